/*
 * Shows the login user's messages in a list. get_date asks the web service for the user's
 * messages, decrypts the reply and passes the text to initView. initView merges that fresh batch
 * with batches kept from earlier visits in a per-login text file on external storage, and appends
 * the fresh batch to that file. It then sends an update_sms_message request and installs the list
 * adapter and the three count labels only when that second call succeeds. The adapter reads the
 * shared dataall list at bind time, and tapping a row opens lw_SmsReadActivity3 with that record
 * as JSON.
 */
package com.daldevik.ycsfrz.lw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.GsonUtil;
import com.daldevik.ycsfrz.Utils.RecycleViewDivider;
import com.daldevik.ycsfrz.Utils.StringEncryptionUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.XmlUtil;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overrides initTitleView and onClickLeftBtn from lw_BaseActivity and calls its initTitleBar and
 * setMidTxt.
 */
public class lw_SmsReadActivity2 extends lw_BaseActivity {

    TextView textView;         //温馨提示
    //声明GsonUtil对象
    GsonUtil gsonUtil = new GsonUtil();

    /*
     * WebService 参数
     */
    String methodName = "DynamicInvoke";


    /**
     * Backing list for the adapter: initView appends the fresh batch first and the stored records
     * after it, nothing here clears it, and getItemCount and onBindViewHolder read it by position.
     */
    private ArrayList<message_record> dataall = new ArrayList<>();  //总数据源

    private RecyclerView recyclerView = null;//申明RecyclerView

    /**
     * Records parsed from every line of the per-login message file; it is replaced by a new empty
     * list when readFileToString returns null.
     */
    private ArrayList<message_record> dataread = new ArrayList<>();  //已读数据源

    /**
     * Records parsed from the text initView receives; it stays the empty list when that text
     * carries the reason or no-data marker, and becomes null when the text itself is null.
     */
    private ArrayList<message_record> datanoread = new ArrayList<>();  //未读数据源

    /**
     * Holds the list parsed from one file line until it is added to dataread; it is reassigned on
     * each loop pass.
     */
    private ArrayList<message_record> datatemp = new ArrayList<>();  //临时数据源



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * The layout has to be set before get_date starts, because get_date's callback calls initView,
     * which looks up the buttons and the RecyclerView in this layout.
     */
    @Override
    protected void initTitleView(Bundle savedInstanceState) {
        setContentView(R.layout.lw_sms);
        get_date();
        initTitleBar();
        setMidTxt("");
    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }

    /* 初始化页面 */
    private void initView(String decrypted) {
        // 去除button文字
        lw_ImageTextButton btnunread = findViewById(R.id.btnnoread);
        // The three filter buttons get blank text now and receive their counts only after the
        // update call below succeeds.
        btnunread.setTextViewText("");

        // 已读文字
        lw_ImageTextButton btnread = findViewById(R.id.btnread);
        btnread.setTextViewText("");

        // 全部文字
        lw_ImageTextButton btnall = findViewById(R.id.btnall);
        btnall.setTextViewText("");

        //温馨提示
        textView = (TextView) findViewById(R.id.sms_message);


        // Vertical list with a divider drawable between rows; the adapter is attached later,
        // inside the web service callback.
        recyclerView = findViewById(R.id.sms_view);
        //设置RecyclerView 布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置分隔线
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, R.drawable.lw_divider_mileage));


        // Builds Request > data(modular_code, code=update_sms_message, group=account name) > no >
        // receiveuser(login name), which XmlUtil turns into the Xml parameter sent below.
        HashMap<String, String> param = new HashMap<String, String>();
        Element xmlData = new Element("Request");//创建根节点
        Element child = new Element("data");
        child.addProperty("modular_code", "Sms_Message");
        child.addProperty("code", "update_sms_message");
        child.addProperty("group", Activity_Main.MG.get_ACCOUNT_name());
        xmlData.addChild(child);
        Element data = new Element("no");
        child.addChild(data);
        Element receiveuser = new Element("receiveuser");
        receiveuser.setNodeText(Activity_Main.MG.get_Login_name());
        data.addChild(receiveuser);

        int l = 0;

        param.put("Xml", XmlUtil.elementToXml(xmlData));//将xml转成String并装入WebService的参数里
        // Messages from earlier visits are kept under rcdownload/xml on external storage; mkdirs
        // creates any missing folders first, because createNewFile fails when the parent directory
        // does not exist.
        String smsPath = Environment.getExternalStorageDirectory() + File.separator + "rcdownload/xml/";
        // 创建路径
        File smsFile = new File(smsPath);
        if (!smsFile.exists()){
            smsFile.mkdirs();
        }
        // 创建文件
        smsPath = smsPath + "/" + Activity_Main.MG.get_Login_name() + "message.txt";
        // There is one file per login name, so each login keeps its own store; File collapses the
        // doubled separator left by the join, and an IOException from createNewFile is only
        // printed.
        File file=new File(smsPath);
        try {
            if(!file.exists()){//如果文件不存在
                file.createNewFile();//创建文件
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 读取txt
        if (StringEncryptionUtils.readFileToString(file) != null){
            // 解密
            String txt = StringEncryptionUtils.JM(StringEncryptionUtils.readFileToString(file));
            // The whole file is first passed through StringEncryptionUtils.JM and then split on
            // newlines. Each line is one earlier batch, a JSON array of records, so two stored
            // lines of 2 records each leave dataread with 4 records in file order.
            String[] weChat = txt.split("\n");
            if (weChat.length !=0 && txt != null){
                for (l=0 ; l<weChat.length ; l++){
                    datatemp = gsonUtil.jsonToArrayList(weChat[l], message_record.class);
                    dataread.addAll(datatemp);
                }
            }
        }else {
            // A null read leaves dataread as an empty list, so the merge and the count label still
            // work.
            dataread = new ArrayList<>();
        }


        // The file is read before this append, so the batch saved now is not counted in dataread
        // on this visit; the next initView call reads it back. Append mode keeps the older lines,
        // and the newline added before KL is what the newline split in the reading step relies on.
        try {
            // 加密后追加保存
            if (decrypted != null && !decrypted.contains("reason") && !decrypted.contains("没有找到您要的相关数据")) {
                FileWriter fw = new FileWriter(file, true);
                fw.write(StringEncryptionUtils.KL(decrypted + "\n"));
                fw.flush();
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        // A marker text leaves datanoread as the empty list from its declaration; a null text sets
        // it to null, which the merge below checks.
        if (decrypted != null) {
            if (!decrypted.contains("reason") && !decrypted.contains("没有找到您要的相关数据")) {
                datanoread = gsonUtil.jsonToArrayList(decrypted, message_record.class);//将执行结果转成ArrayList
            }

        }else {
            datanoread = null;
        }

        // 合并两个列表
        if (datanoread != null){
            dataall.addAll(datanoread);
        }
        if (dataread != null){
            dataall.addAll(dataread);
        }



        String postIP = Activity_Main.MG.get_type_two_Service_port() + "/webandroid.asmx";//WebService主机地址
        // The call uses this address, port 9090 on the configured IP.
        postIP = "http://" + Activity_Main.MG.get_type_IP() + ":9090/webandroid.asmx";//WebService主机地址
        // The progress indicator stays up until the callback, which dismisses it before it looks
        // at error or result.
        lw_ZProgressHUD progressHUD = lw_ZProgressHUD.getInstance(lw_SmsReadActivity2.this);
        progressHUD.setMessage("");
        progressHUD.show();
        // The list is shown only when this update_sms_message call comes back successful; every
        // other path below leaves the RecyclerView without an adapter.
        WebServiceUtils.callWebService(postIP, methodName, param, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(String remoteIP, String result, String error) // 回调函数，在这里获取返回信息
            {
                progressHUD.dismissWithSuccess("");
                // A non-null error means the call itself failed. On devices whose Build.BRAND
                // contains either of the two checked names, a dialog with an empty message is
                // shown; on others, a toast with the error text. Nothing else runs after that.
                if (null != error)//如果error信息不为null则证明网络连接等操作发生异常了
                {

                    // 判断手机类型
                    String FI = android.os.Build.BRAND;
                    if (FI.contains("HONOR") || FI.contains("HUAWEI")){
                        new android.app.AlertDialog.Builder(lw_SmsReadActivity2.this).setMessage("")
                                .setPositiveButton("", null).show();
                    } else {
                        Toast.makeText(lw_SmsReadActivity2.this, error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                /**
                 * 在这里请处理返回结果
                 */

                if (null!=result&&(!result.contains("Error"))&&(!result.contains("reason"))&&(!result.contains("没有找到您要的相关数据")))//只要返回信息不带Error则证明操作正常
                {

                    DataExchangeModel dataExchangeModel = new DataExchangeModel();//实例化对象
                    dataExchangeModel.GetPropertiesFromJsonText(result);//将json转成对象的属性
                    //判断该请求是否真正的成功了还是连接成功但请求已经过期骗人的
                    String exchange_state = dataExchangeModel.get_exchange_state();//得到函数调用标识
                    // exchange_state tells whether the server-side function really ran; any other
                    // value shows execution_result in a dialog.
                    if (exchange_state.equals("true"))//如果函数真实调用结果为true
                    {
                        if (null != dataExchangeModel.get_execution_result()) {
                            try {
                                // The execution result is checked again for the reason and no-data
                                // markers before the adapter is built.
                                if ((!dataExchangeModel.get_execution_result().contains("reason"))
                                        && (!dataExchangeModel.get_execution_result().contains("没有找到您要的相关数据"))){

                                    // The anonymous adapter holds no data of its own and reads
                                    // dataall by position on every bind.
                                    RecyclerView.Adapter adapter = new RecyclerView.Adapter(){


                                        /*
                                            onCreateViewHolder是类似于ListView的getView，
                                            用来创建每一个Item的布局，只不过RecyclerView用ViewHolder。
                                        */
                                        //用来获取每一项的View
                                        //设置每一项的View
                                        @NonNull
                                        @Override
                                        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                                                                          int i) {

                                            //绑定布局
                                            View view = LayoutInflater.from(lw_SmsReadActivity2.this).inflate(R.layout.lw_sms_item,viewGroup, false);
                                            // ViewHolder wraps the inflated lw_sms_item row;
                                            // onBindViewHolder fills its number_one to number_four
                                            // fields.
                                            ViewHolder viewHolder = new ViewHolder(view);
                                            return viewHolder;
                                        }

                                        /*
                                            onBindViewHolder是返回每一个Item的子布局中的组件（类似于adapter的绑定）
                                            position 是对应的数据
                                        */
                                        @Override
                                        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {


                                            final ViewHolder holder = (ViewHolder)viewHolder;

                                            // Row i shows the typename, senduser and msgcontent of
                                            // dataall.get(i).
                                            holder.number_one.setText(dataall.get(i).getTypename());  //类型
                                            holder.number_two.setText(dataall.get(i).getSenduser());  //发送者
                                            holder.number_three.setText(dataall.get(i).getMsgcontent());  //消息正文
                                            // indate is split on spaces and only the first piece,
                                            // the text before the first space, is shown; an indate
                                            // with no space is shown whole.
                                            String[] timestr;

                                            // 分割时间
                                            timestr = dataall.get(i).getIndate().split(" ");

                                            // 显示日期
                                            holder.number_four.setText(timestr[0]);

                                            // The listener captures i from this bind. On a tap it
                                            // serializes that record with Gson into the JSON
                                            // extra, passes the port 8090 base address as URL, and
                                            // starts the screen from Activity_Main.main_Activity
                                            // rather than from this activity.
                                            holder.itemView.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    Intent intent = new Intent(Activity_Main.main_Activity, lw_SmsReadActivity3.class);
                                                    intent.putExtra("JSON", new Gson().toJson(dataall.get(i)));
                                                    intent.putExtra("URL", "http://" + Activity_Main.MG.get_type_IP() + ":8090/");
                                                    Activity_Main.main_Activity.startActivity(intent);
                                                }
                                            });


                                        }

                                        /*
                                            getItemCount主要是为了告诉应用程序，一共有多少条数据。
                                        */
                                        @Override
                                        public int getItemCount() {
                                            if (dataall == null) {
                                                return 0;
                                            } else {
                                                return dataall.size();
                                            }
                                        }
                                    };

                                    //设置RecyclerView的适配器
                                    recyclerView.setAdapter(adapter);
                                    // With the example above (3 fresh and 4 stored records), the
                                    // buttons read (3), (4) and (7).
                                    btnunread.setTextViewText("("+datanoread.size()+")");
                                    btnread.setTextViewText("("+dataread.size()+")");
                                    btnall.setTextViewText("("+dataall.size()+")");
                                }else {
                                    // A marker in execution_result gives a dialog with an empty
                                    // message and no list.
                                    new android.app.AlertDialog.Builder(lw_SmsReadActivity2.this)
                                            .setMessage("")
                                            .setPositiveButton("", null).show();

                                }

                            } catch (Exception e) {
                                // Any exception thrown while building the adapter or the labels
                                // lands here and is shown in a long toast with its message.
                                Toast.makeText(lw_SmsReadActivity2.this, "AES解密异常:" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // A null execution_result also ends with a dialog that has an empty
                            // message.
                            new android.app.AlertDialog.Builder(lw_SmsReadActivity2.this)
                                    .setMessage("")
                                    .setPositiveButton("", null).show();
                        }
                    } else {

                        new android.app.AlertDialog.Builder(lw_SmsReadActivity2.this)
                                .setMessage(dataExchangeModel.get_execution_result())
                                .setPositiveButton("", null).show();
                    }
                } else {
                    // The two checks are independent. A result with the reason marker shows a
                    // toast and then, unless it also has the no-data marker, the dialog. A result
                    // with only the no-data marker shows just a toast. A null result, or one with
                    // Error, shows the dialog.
                    if (null!=result && result.contains("reason")){
                        Toast.makeText(lw_SmsReadActivity2.this, "", Toast.LENGTH_SHORT).show();
                    }
                    if (result != null && result.contains("没有找到您要的相关数据")){
                        Toast.makeText(lw_SmsReadActivity2.this, "", Toast.LENGTH_SHORT).show();
                    } else {
                        new android.app.AlertDialog.Builder(lw_SmsReadActivity2.this)
                                .setMessage("")
                                .setPositiveButton("", null).show();
                    }
                }
            }
        });
    }

    /**
     * Asks select_message for the login user's records with state 0, decrypts the answer and hands
     * it to initView; this is the first of the two calls, and the update call in initView is the
     * second.
     */
    private void get_date() {


        HashMap<String, String> param = new HashMap<String, String>();
        Element xmlData = new Element("Request");//创建根节点
        Element child = new Element("data");
        child.addProperty("code", "select_message");
        child.addProperty("group", Activity_Main.MG.get_ACCOUNT_name());
        xmlData.addChild(child);
        Element data = new Element("no");
        child.addChild(data);
        Element receiveuser = new Element("receiveuser");
        receiveuser.setNodeText(Activity_Main.MG.get_Login_name());
        data.addChild(receiveuser);
        // Unlike the update request in initView, this request has a state node and no modular_code
        // property.
        Element state = new Element("state");
        state.setNodeText("0");
        data.addChild(state);
        param.put("Xml", XmlUtil.elementToXml(xmlData));//将xml转成String并装入WebService的参数里

        String postIP = Activity_Main.MG.get_type_two_Service_port() + "/webandroid.asmx";//WebService主机地址
        postIP = "http://" + Activity_Main.MG.get_type_IP() + ":9090/webandroid.asmx";//WebService主机地址
        WebServiceUtils.callWebService(postIP, methodName, param, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(String remoteIP, String result, String error) // 回调函数，在这里获取返回信息
            {
                /**
                 * 在这里请处理返回结果
                 */

                if (null != result && (!result.contains("Error"))) {
                    // Only a non-null result without Error is parsed; exchange_state must equal
                    // true for anything further to happen, and otherwise no message is shown.
                    DataExchangeModel dataExchangeModel = new DataExchangeModel();//实例化对象
                    dataExchangeModel.GetPropertiesFromJsonText(result);//将json转成对象的属性
                    //判断该请求是否真正的成功了还是连接成功但请求已经过期骗人的
                    String exchange_state = dataExchangeModel.get_exchange_state();//得到函数调用标识
                    if (exchange_state.equals("true"))//如果函数真实调用结果为true
                    {

                        // Starts as null so that a failed decryption still reaches the finally
                        // block, carrying null.
                        String decrypted = null;
                        //解密处理
                        try {
                            // The key and IV are read through the get_type_one_aes_key and
                            // get_type_one_aes_iv getters, and AESDecrypt turns execution_result
                            // into plain text.
                            String AESKey = Activity_Main.MG.get_type_one_aes_key();//得到AES数据传输过程中的密钥Key
                            String AESIV = Activity_Main.MG.get_type_one_aes_iv();//得到AES数据传输过程中的初始化向量IV
                            /**
                             * StringEncryptionUtils.AESDecrypt
                             * 用AES的key和IV解密base64密文
                             */
                            decrypted = StringEncryptionUtils.AESDecrypt(dataExchangeModel.get_execution_result(), AESKey, AESIV);
                        } catch (Exception e) {
                            // A decryption failure shows an empty toast and leaves decrypted null.
                            Toast.makeText(lw_SmsReadActivity2.this,"", Toast.LENGTH_SHORT).show();
                        } finally {

                            // The finally block runs after either outcome. So when the
                            // authorization result is true, initView also runs after a failed
                            // decryption and receives null; it then skips the file append and sets
                            // datanoread to null.
                            String auth_state =  dataExchangeModel.get_authorization_result();
                            switch (auth_state) {
                                case "true":
                                    initView(decrypted);//初始化页面

                                    break;
                                // IV_ERROR shows a dialog with an empty message plus a long toast
                                // of the raw, undecrypted execution_result; any other value does
                                // nothing.
                                case "IV_ERROR":
                                    new android.app.AlertDialog.Builder(lw_SmsReadActivity2.this)
                                            .setMessage("")
                                            .setPositiveButton("", null).show();
                                    Toast.makeText(lw_SmsReadActivity2.this, dataExchangeModel.get_execution_result(), Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    break;
                            }
                        }


                    }
                } else {
                    // A result containing Error gives an empty toast; a null result shows nothing.
                    if (null!=result){
                        Toast.makeText(lw_SmsReadActivity2.this,"", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Row model for one message; Gson uses these field names as JSON keys by default when the
     * click handler serializes a record.
     */
    public class message_record {
        private String id;
        private String typename;
        private String receiveuser;
        private String receivephone;
        private String senduser;
        private String sendphone;
        private String indate;
        private String msgcontent;
        private String state;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }


        public String getReceiveuser() {
            return receiveuser;
        }

        public void setReceiveuser(String receiveuser) {
            this.receiveuser = receiveuser;
        }

        public String getReceivephone() {
            return receivephone;
        }

        public void setReceivephone(String receivephone) {
            this.receivephone = receivephone;
        }

        public String getSenduser() {
            return senduser;
        }

        public void setSenduser(String senduser) {
            this.senduser = senduser;
        }

        public String getSendphone() {
            return sendphone;
        }

        public void setSendphone(String sendphone) {
            this.sendphone = sendphone;
        }

        public String getMsgcontent() {
            return msgcontent;
        }

        public void setMsgcontent(String msgcontent) {
            this.msgcontent = msgcontent;
        }

        public String getIndate() {
            return indate;
        }

        public void setIndate(String indate) {
            this.indate = indate;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

}
