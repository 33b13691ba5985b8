/*
 * Shows a personal-payment screen with one spinner of fee amounts and one of payable years; the OK
 * button hands the chosen fee item to Activity_pay and then posts the payment record. onCreate
 * starts two independent request chains. idcardinfor verifies the login ID and, on success, fills
 * the fee spinner from local pay data via Commodity_price and loads the payment remarks.
 * getbaseyear collects payable years into jfny, then web_implement_c_jf drops the years already
 * paid and copies jfny into the year spinner. jfny is the shared working list of years, rebuilt by
 * njtj and njzl, and the Handler-based methods apply their results in handleMessage after a worker
 * thread finishes the HTTP call.
 */
package com.daldevik.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.Module_template;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.xml_utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_pay_gr extends AppCompatActivity {
    /**
     * Backs spinner_fee. Commodity_price adds one price per entry of list_jfje, in list order, and
     * Button_ok relies on that order.
     */
    private ArrayAdapter<String> provinceAdapter;
    /**
     * Backs spinner_jfyear. It is cleared and refilled from jfny whenever a response handler
     * changes jfny.
     */
    private ArrayAdapter<String> provinceAdapter_nf;
    Spinner spinner_fee;
    Spinner spinner_jfyear;
    /**
     * Adapter position of the selected fee plus one, set by setListener, and -1 until the spinner
     * reports a selection. Button_ok reads list_jfje at spinner_n-1, so position 2 gives spinner_n
     * 3 and index 2.
     */
    int spinner_n = -1;
    /**
     * Used as the log tag and as the prefix of failure dialog titles.
     */
    String name = "个人缴费";
    /**
     * Each handler field is assigned just before its worker thread starts, because the thread
     * calls sendMessage on the field. The no-argument Handler binds to the looper of the thread
     * that runs the creating method.
     */
    public Handler mHandler_web_api_c_jf;
    public Handler mHandler_web_api_c;
    public Handler mHandler_web_api_s;
    /**
     * Working list of payable years. getbaseyear replaces this initial list with an empty array
     * during onCreate, before anything reads it, so the spinner shows only years that come from
     * the server.
     */
    String[] jfny = new String[]{"2018","2017","2016","2015","2014","2013","2012","2011","2010","2009","2008","2007","2006","2005","2004","2003","2002","2001","2000"};
    Activity_pay_gr activity;
    Button Button_ok;
    /**
     * Request parameters for web_implement_s and web_implement_c_jf. They are kept as fields
     * because the worker thread reads them, and each call overwrites the same three keys.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();
    SortedMap<String, String> param_c_jf = new TreeMap<String, String>();
    /**
     * Fee items sorted by ascending price. It stays null until idcardinfor succeeds and calls
     * Commodity_price.
     */
    List<Map.Entry<String, Double>> list_jfje;
    /**
     * Static, so the remarks text outlives this activity instance. get_Testing blanks it before
     * each request, so a failed or empty reply leaves no text from an earlier load.
     */
    public static String Payment_instructions= "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_gr);

        // Kept for the anonymous callbacks, which pass it as the request and dialog context.
        activity = this;

        ImageButton imb = (ImageButton) findViewById(R.id.imageButton_return);
        imb.setOnTouchListener(Method_General.TouchDark);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both spinners need a non-empty selection. The fee position picks the commodity name from
        // list_jfje, and payment only proceeds if the CSI data has a pay module for that name.
        Button_ok = (Button)findViewById(R.id.gps_button_switching6);
        Button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinner_jfyear.getSelectedItem()!=null&&spinner_jfyear.getSelectedItem().toString().length()>=1 ){
                    if (spinner_fee.getSelectedItem()!=null&&spinner_fee.getSelectedItem().toString().length()>=1 ){
                        // spinner_n-1 equals the fee adapter position because Commodity_price adds
                        // prices in list_jfje order.
                        String commodity_name = list_jfje.get(spinner_n-1).getKey();
                        if(Activity_Main.MG.get_CSI_data().pay_module_b(commodity_name)){
                            Activity_pay.pay_module_name = commodity_name;
                            // The callback takes a boolean result. Only true posts the payment
                            // record through web_implement_s, so false changes nothing on this
                            // screen.
                            Activity_pay.pay_adopt = new Activity_pay.Pay_adopt() {
                                @Override
                                public void adopt(boolean b) {
                                    if (b){
                                        web_implement_s();
                                    }
                                }
                            };
                            Activity_Main.main_Activity.A_switch(Activity_pay.class);
                        }else {
                            MyLog.i(name,name+"失败,没有找到支付模块: 个人缴费"+spinner_n);
                            AlertDialog builder =  new AlertDialog.Builder(Activity_pay_gr.this)
                                    .setTitle(name+"失败")
                                    .setMessage("当前缴费失败,没有找到支付模块")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    }else new AlertDialog.Builder(activity)
                            .setMessage("缴费金额不能为空" )
                            .setPositiveButton("确定", null)
                            .show();
                }else new AlertDialog.Builder(activity)
                        .setMessage("缴费年份不能为空" )
                        .setPositiveButton("确定", null)
                        .show();
            }
        });

        // The header shows the account type name, the user name and the login name, all taken from
        // the shared MG state.
        TextView textView8 = (TextView)findViewById(R.id.textView8);
        textView8.setText( Module_template.getModule_type_name(Activity_Main.MG.get_ACCOUNT_name()) );

        TextView textView78 = (TextView)findViewById(R.id.textView78);
        textView78.setText(  Activity_Main.MG.get_user_name() );

        TextView textView79 = (TextView)findViewById(R.id.textView79);
        textView79.setText(  Activity_Main.MG.get_Login_name() );


        // Items use style_spinner_text when closed and a multiple-choice list row when dropped
        // down. Both adapters start empty and are filled by the network callbacks.
        provinceAdapter = new ArrayAdapter<String>(this, R.layout.style_spinner_text );
        provinceAdapter.setDropDownViewResource( android.R.layout.simple_list_item_multiple_choice );
        spinner_fee = (Spinner) findViewById(R.id.spinner_jfje);
        spinner_fee.setAdapter( provinceAdapter );
        spinner_fee.setSelection(0);

        provinceAdapter_nf = new ArrayAdapter<String>(this, R.layout.style_spinner_text );
        provinceAdapter_nf.setDropDownViewResource( android.R.layout.simple_list_item_multiple_choice );
        spinner_jfyear = (Spinner) findViewById(R.id.spinner_jfnf);
        spinner_jfyear.setAdapter( provinceAdapter_nf );
        spinner_jfyear.setSelection(0);


        // The listener is attached before any request is sent, so spinner_n tracks the selection
        // as soon as the fee adapter is filled.
        setListener();
        // idcardinfor and getbaseyear run concurrently but fill different adapters and state, so
        // their completion order does not matter.
        idcardinfor();

        getbaseyear();





    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. false is returned for every key, so no key is reported as
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    /**
     * Requests the payable years for the selected area and account. jfny is emptied synchronously
     * first, then each returned feeyear is appended. When at least one year came back,
     * web_implement_c_jf filters out the paid years and fills the spinner.
     */
    private void getbaseyear(){
        jfny = new String[]{};
        String Web_name = "select";
        String Web_type = "baseyear";
        SortedMap<String,String> param = new TreeMap<String, String>();
        param.put("action",Web_name);
        param.put("obname",Web_type);
        SortedMap<String,String> JsonMap = new TreeMap<String, String>();
        JsonMap.put("areacode",Activity_Main.MG.Select_city_id);
        JsonMap.put("account",Activity_Main.MG.get_ACCOUNT_name());
        String json = new Gson().toJson(JsonMap);
        param.put("jsondata",json);
        // Every AppInvoke call shares this cloud base URL and differs only in the action, obname
        // and jsondata values.
        final String url = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
        new Utils_WebAPI().WebAPI_Request(activity, url, param, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String outcome) {
                if (outcome != null){
                    BaseDto baseDto = (BaseDto) JsonUtils.GetObject( outcome, BaseDto.class );
                    // An unparsable reply becomes a Code 700 DTO carrying the raw text, so it
                    // takes the non-200 branch instead of failing on null.
                    if (baseDto == null) {baseDto = new BaseDto();baseDto.Code = 700;baseDto.Msg = outcome;}
                    if (baseDto.Code==200){
                        try {
                            if(baseDto.Data!=null){
                                String a = JsonUtils.ToJSon(baseDto.Data);
                                JSONArray jsonArray = new JSONArray(a);
                                int length = jsonArray.length();
                                // A non-null but empty array ends here with no dialog and no
                                // payment-record query, and the year spinner stays empty.
                                if (length > 0) {
                                    for(int i=0;i<length;i++){

                                        // Strips a numeric suffix, so a year serialized as 2017.0
                                        // becomes 2017 and can match the text of the payment
                                        // records.
                                        String feeyear = jsonArray.getJSONObject(i).optString("feeyear").replace(".0","");


                                        njtj(feeyear);
                                    }

                                    // Started only after every year has been appended, because its
                                    // handler filters jfny against the paid records.
                                    web_implement_c_jf();
                                }



                            }
                            else {

                                // Blocking dialog: it cannot be cancelled and its key listener
                                // swallows back and menu. Only the OK button closes it, and that
                                // button finishes the activity.
                                AlertDialog pDialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                                        .setCancelable(false)
                                        .setMessage("当前社保没有待缴年份")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加"Yes"按钮
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .create();
                                pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            return true;
                                        }
                                        if (keyCode == KeyEvent.KEYCODE_MENU) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                pDialog.show();
                            }
                            MyLog.i("获取缴费年月","成功");
                        }catch (JSONException e){
                            MyLog.i("获取缴费年月","获取缴费年月失败,解析JSON失败,错误:"+e.getMessage());
                            // The dialog shows the server message. The exception text goes only to
                            // the log.
                            new AlertDialog.Builder(activity)
                                    .setTitle("获取缴费年月失败,解析JSON失败")
                                    .setMessage(baseDto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    }else {
                        // Other codes are only logged, and the year spinner stays empty.
                        MyLog.i("获取缴费年月","获取缴费年月失败,Code:"+baseDto.Code+"错误内容:"+baseDto.Msg);
                    }
                }else {
                    MyLog.i("连接超时","连接超时.");
                    AlertDialog builder = new AlertDialog.Builder(activity)
                            .setTitle("获取缴费年月")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });


    }

    /**
     * Same shape as getbaseyear, but it queries personpayment with fixed areacode, account and
     * personid values. It empties jfny and appends each feeyear, with no follow-up query and no
     * refill of the year spinner.
     */
    private void getpersonpayment(){
        jfny = new String[]{};
        String Web_name = "select";
        String Web_type = "personpayment";
        SortedMap<String,String> param = new TreeMap<String, String>();
        param.put("action",Web_name);
        param.put("obname",Web_type);
        SortedMap<String,String> JsonMap = new TreeMap<String, String>();
        JsonMap.put("areacode","140828");
        JsonMap.put("account","ACCOUNT01");
        JsonMap.put("personid","374507");
        String json = new Gson().toJson(JsonMap);
        param.put("jsondata",json);
        final String url = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
        new Utils_WebAPI().WebAPI_Request(activity, url, param, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String outcome) {
                if (outcome != null){
                    BaseDto baseDto = (BaseDto) JsonUtils.GetObject( outcome, BaseDto.class );
                    if (baseDto == null) {baseDto = new BaseDto();baseDto.Code = 700;baseDto.Msg = outcome;}
                    if (baseDto.Code==200){
                        try {
                            if(baseDto.Data!=null){
                                String a = JsonUtils.ToJSon(baseDto.Data);
                                JSONArray jsonArray = new JSONArray(a);
                                int length = jsonArray.length();
                                if (length > 0) {
                                    for(int i=0;i<length;i++){

                                    String feeyear = jsonArray.getJSONObject(i).optString("feeyear").replace(".0","");


                                        njtj(feeyear);
                                    }
                                }



                            }
                            else {

                                AlertDialog pDialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                                        .setCancelable(false)
                                        .setMessage("当前社保没有待缴年份")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加"Yes"按钮
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .create();
                                pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            return true;
                                        }
                                        if (keyCode == KeyEvent.KEYCODE_MENU) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                pDialog.show();
                            }
                            MyLog.i("获取缴费年月","成功");
                        }catch (JSONException e){
                            MyLog.i("获取缴费年月","获取缴费年月失败,解析JSON失败,错误:"+e.getMessage());
                            new AlertDialog.Builder(activity)
                                    .setTitle("获取缴费年月失败,解析JSON失败")
                                    .setMessage(baseDto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    }else {
                        MyLog.i("获取缴费年月","获取缴费年月失败,Code:"+baseDto.Code+"错误内容:"+baseDto.Msg);
                    }
                }else {
                    MyLog.i("连接超时","连接超时.");
                    AlertDialog builder = new AlertDialog.Builder(activity)
                            .setTitle("获取缴费年月")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });
    }

    /**
     * Verifies the login ID in the selected area. Any non-empty result array enables the page: fee
     * items are loaded from local data and the payment remarks are fetched. A non-200 code shows a
     * blocking dialog that closes the activity.
     */
    private void idcardinfor(){
        String Web_name = "verify";
        String Web_type = "idcardinfor";
        SortedMap<String,String> param = new TreeMap<String, String>();
        param.put("action",Web_name);
        param.put("obname",Web_type);
        SortedMap<String,String> JsonMap = new TreeMap<String, String>();
        JsonMap.put("AreaCode",Activity_Main.MG.Select_city_id);
        JsonMap.put("IdCard",Activity_Main.MG.get_Login_name());
        String json = new Gson().toJson(JsonMap);
        param.put("jsondata",json);
        final String url = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
        new Utils_WebAPI().WebAPI_Request(activity, url, param, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String outcome) {
                if (outcome != null){
                    BaseDto baseDto = (BaseDto) JsonUtils.GetObject( outcome, BaseDto.class );
                    if (baseDto == null) {baseDto = new BaseDto();baseDto.Code = 700;baseDto.Msg = outcome;}
                    if (baseDto.Code==200){
                        try {
                            String a = JsonUtils.ToJSon(baseDto.Data);
                            JSONArray jsonArray = new JSONArray(a);
                            int length = jsonArray.length();
                            // An empty array leaves the fee spinner empty and shows no message.
                            if (length > 0) {
                                Commodity_price();
                                // Runs only after verification succeeds, so otherwise
                                // Payment_instructions keeps its current value.
                                get_Testing();
                            }
                            MyLog.i("查询人员在当前城市的数据","成功");
                        }catch (JSONException e){
                            MyLog.i("查询人员在当前城市的数据","查询人员在当前城市的数据失败,解析JSON失败,错误:"+e.getMessage());
                            new AlertDialog.Builder(activity)
                                    .setTitle("查询人员在当前城市的数据失败,解析JSON失败")
                                    .setMessage(baseDto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    }else {
                        MyLog.i("Web查询人员在当前城市的数据","查询人员在当前城市的数据失败,Code:"+baseDto.Code+"错误内容:"+baseDto.Msg);
                        // Same blocking dialog pattern as in getbaseyear, and closing it finishes
                        // the activity.
                        AlertDialog pDialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                                .setCancelable(false)
                                .setMessage("没有查询到您的待缴数据")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加"Yes"按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .create();
                        pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                if (keyCode == KeyEvent.KEYCODE_MENU) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        pDialog.show();
                    }
                }else {
                    MyLog.i("连接超时","连接超时.");
                    // This timeout dialog is plain and cancelable, so the activity stays open with
                    // an empty fee spinner.
                    AlertDialog pDialog = new AlertDialog.Builder(activity).setTitle("Web注册失败")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });


    }

    /**
     * Fetches the payment remarks for the area and account. On Code 200 the text comes from Data2,
     * not Data, and is stored in the static Payment_instructions.
     */
    public void get_Testing(){
        Payment_instructions= "";
        SortedMap<String,String> param = new TreeMap<String, String>();
        param.put("action","select");
        param.put("obname","remarks");
        SortedMap<String,String> JsonMap = new TreeMap<String, String>();
        JsonMap.put("areacode",Activity_Main.MG.Select_city_id);
        JsonMap.put("account",Activity_Main.MG.get_ACCOUNT_name());
        String json = new Gson().toJson(JsonMap);
        param.put("jsondata",json);
        final String url = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
        new Utils_WebAPI().WebAPI_Request(activity, url, param, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String outcome) {
                if (outcome != null){
                    BaseDto baseDto = (BaseDto) JsonUtils.GetObject( outcome, BaseDto.class );
                    if (baseDto == null) {baseDto = new BaseDto();baseDto.Code = 700;baseDto.Msg = outcome;}
                    if (baseDto.Code==200){

                        // When Data2 is null the field stays blank from the reset at the start of
                        // the method.
                        if(baseDto.Data2!=null){
                            Payment_instructions = baseDto.Data2.toString();


                        }

                    }else {
                        MyLog.i("获取缴费说明失败","获取缴费说明失败,Code:"+baseDto.Code+"错误内容:"+baseDto.Msg);
                        AlertDialog builder = new AlertDialog.Builder(activity)
                                .setMessage(baseDto.Msg)
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }else {
                    MyLog.i("连接超时","连接超时.");
                    AlertDialog builder = new AlertDialog.Builder(activity)
                            .setTitle("获取缴费说明失败")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });
    }

    /**
     * Requests base fee values for the area and account on a worker thread, and the handler
     * appends each feebase string to the fee adapter. Those items have no entry in list_jfje, so
     * mixing them with the output of Commodity_price would shift the spinner_n-to-list_jfje
     * mapping that Button_ok uses.
     */
    private void web_implement_c(){
        MyLog.i(name,"进入方法");
        mHandler_web_api_c = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 0){
                    String outcome = (String)msg.obj;
                    if (outcome != null){
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject( outcome, BaseDto.class );
                        if (baseDto == null) {baseDto = new BaseDto();baseDto.Code = 700;baseDto.Msg = outcome;}
                        if (baseDto.Code==200){
                            try{
                                String Data = JsonUtils.ToJSon(baseDto.Data);
                                // Any serialized Data shorter than 10 characters, such as [] at 2
                                // characters, counts as empty and leaves the adapter untouched.
                                if (Data == null || Data == "null" || Data.length() < 10) {
                                    return;
                                }
                                JSONArray jsonArray_Data = new JSONArray(Data);
                                int length = jsonArray_Data.length();
                                if (length > 0){

                                    for (int i = 0 ;i < length; i ++){
                                        JSONObject jsonObject = jsonArray_Data.getJSONObject(i);

                                        // optString reads feebase as text, giving one adapter item
                                        // per record.
                                        provinceAdapter.add(jsonObject.optString("feebase"));
                                    }
                                }

                            }catch (JSONException e){
                                MyLog.i(name,name+"失败,解析JSON失败,错误:"+e.getMessage());
                                new AlertDialog.Builder(Activity_pay_gr.this)
                                        .setTitle(name+"失败,解析JSON失败")
                                        .setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                        }else {
                            MyLog.i(name,name+"失败,Code:"+baseDto.Code+"错误内容:"+baseDto.Msg);
                            new AlertDialog.Builder(Activity_pay_gr.this)
                                    .setMessage(baseDto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    }else {
                        MyLog.i("连接超时","连接超时.");
                        new AlertDialog.Builder(Activity_pay_gr.this)
                                .setTitle(name+"失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }
        };
        // The HTTP call blocks, so it runs off the main thread. The result goes back through the
        // handler with what set to 0, and the handler treats a null result as a timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String Web_name = "select";
                String Web_type ="basefee";
                SortedMap<String,String> SortedMap_ex = new TreeMap<String, String>();
                SortedMap_ex.put("action",Web_name);
                SortedMap_ex.put("obname",Web_type);
                SortedMap<String,String> JsonMap = new TreeMap<String, String>();
                JsonMap.put("areacode",Activity_Main.MG.Select_city_id);
                JsonMap.put("account",Activity_Main.MG.get_ACCOUNT_name());
                String json = new Gson().toJson(JsonMap);
                SortedMap_ex.put("jsondata",json);
                MyLog.i("web新接口json",SortedMap_ex.toString());

                final String url = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";

                MyLog.i("web新接口path",url);
                String outcome = WebServiceUtils.HttpRequest(url, SortedMap_ex, "UTF-8", "POST" );

                Message msg = new Message();
                msg.what = 0;
                msg.obj = outcome;
                //传到handle
                mHandler_web_api_c.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds list_jfje from the local pay items whose pname contains the personal-payment marker.
     * The TreeMap keys on pname, so a repeated name keeps its last price. Entries are then sorted
     * by price, and each price is added to the fee adapter as String.valueOf(double). Example: P1
     * at 300.0 and P2 at 180.0 give list_jfje [P2, P1] and spinner items 180.0 and 300.0, so
     * position 0 maps to P2.
     */
    private void Commodity_price(){
        Map<String, Double> map = new TreeMap<String, Double>();
        for (int i = 0; i < Activity_Main.MG.get_CSI_data().data_pay.size(); i++) {
            if (Activity_Main.MG.get_CSI_data().data_pay.get(i).pname.indexOf("个人缴费") >= 0) {
                map.put(Activity_Main.MG.get_CSI_data().data_pay.get(i).pname,Activity_Main.MG.get_CSI_data().data_pay.get(i).price);
            }
        }
        list_jfje = new ArrayList<Map.Entry<String, Double>>(map.entrySet());
        Collections.sort(list_jfje, new Comparator<Map.Entry<String, Double>>() {
            public int compare(Map.Entry<String, Double> o1,
                               Map.Entry<String, Double> o2) {
                // Compares the prices exactly, so 100.5 sorts after 100.0.
                return Double.compare(o1.getValue(), o2.getValue());
            }
        });
        for (int i = 0; i < list_jfje.size(); i++) {
            provinceAdapter.add(""+String.valueOf(list_jfje.get(i).getValue())  );
        }
    }




    /**
     * Posts the payment record for the selected person, fee and year to the type-two service. On
     * Code 200 the selected year is removed from jfny and the year spinner is rebuilt, so that
     * year cannot be picked again. Code 201 means the year was already paid, and other codes show
     * the server message.
     */
    private void web_implement_s(){
        MyLog.i(name,"进入方法");
        mHandler_web_api_s = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 0){
                    String outcome = (String)msg.obj;
                    if (outcome != null){
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject( outcome, BaseDto.class );
                        if (baseDto == null) {baseDto = new BaseDto();baseDto.Code = 700;baseDto.Msg = outcome;}
                        if (baseDto.Code==200){
                            // Reads the year selection at response time, and njzl removes the
                            // first jfny entry contained in that text.
                            njzl(spinner_jfyear.getSelectedItem().toString());
                            // Cleared first so the adapter matches jfny exactly instead of
                            // collecting duplicates.
                            provinceAdapter_nf.clear();
                            for(int i=0;i<jfny.length;i++) {                         //重新铺充年份
                                provinceAdapter_nf.add(jfny[i]);
                            }
                             new AlertDialog.Builder(Activity_pay_gr.this)
                                    .setMessage("缴费成功")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }else if (baseDto.Code == 201){
                            new AlertDialog.Builder(Activity_pay_gr.this)
                                    .setMessage("当前年份已经缴纳,请选择其他年份")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }else {
                            MyLog.i(name,name+"失败,Code:"+baseDto.Code+"错误内容:"+baseDto.Msg);
                            new AlertDialog.Builder(Activity_pay_gr.this)
                                    .setMessage(baseDto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    }else {
                        MyLog.i("连接超时","连接超时.");
                        new AlertDialog.Builder(Activity_pay_gr.this)
                                .setTitle(name+"失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }
        };
        // The request is built on the main thread from the current spinner selections before the
        // worker starts, so later selection changes do not alter what is sent.
        xml_utils xml = new xml_utils("insert_payment", Activity_Main.MG.get_ACCOUNT_name());
        // pid comes from the csi_data entry at Select_n.
        xml.no_add("pid", Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).user_ID_2);
        // Strips a trailing " 元" unit if present. Prices added by Commodity_price carry no unit,
        // so 300.0 is sent as 300.0.
        xml.no_add("fee", spinner_fee.getSelectedItem().toString().replace(" 元",""));
        xml.no_add("jfyear", spinner_jfyear.getSelectedItem().toString());

        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", xml.get_String());
        MyLog.i("web新接口json",param_c.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Payment calls go to the Interface endpoint of the type-two service rather than
                // to the AppInvoke URL.
                final String url = Activity_Main.MG.get_type_two_Service_port()+"/api/Interfaces/Interface";
                MyLog.i("web新接口path",url);
                String outcome = WebServiceUtils.HttpRequest(url, param_c, "UTF-8", "POST" );

                Message msg = new Message();
                msg.what = 0;
                msg.obj = outcome;
                //传到handle
                mHandler_web_api_s.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Records position+1 in spinner_n. onNothingSelected leaves the last value in place.
     */
    private void setListener(){
        spinner_fee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
                spinner_n = position+1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Loads the paid records for this account and login ID, removes each paid year from jfny with
     * njzl, then copies jfny into the year spinner. If no year remains, a blocking dialog closes
     * the activity.
     */
    private void web_implement_c_jf(){
        MyLog.i(name,"进入方法");
        mHandler_web_api_c_jf = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 0){
                    String outcome = (String)msg.obj;
                    if (outcome != null){
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject( outcome, BaseDto.class );
                        if (baseDto == null) {baseDto = new BaseDto();baseDto.Code = 700;baseDto.Msg = outcome;}
                        if (baseDto.Code==200){
                            try{
                                String Data = JsonUtils.ToJSon(baseDto.Data);
                                // A short or empty Data means no recorded payments, so the
                                // pending years are shown unfiltered before returning.
                                if (Data == null || Data == "null" || Data.length() < 10) {
                                    provinceAdapter_nf.clear();
                                    for(int i=0;i<jfny.length;i++){
                                        provinceAdapter_nf.add(jfny[i]);
                                    }
                                    return;
                                }
                                JSONArray jsonArray_Data = new JSONArray(Data);
                                int length = jsonArray_Data.length();
                                if (length > 0){

                                    for (int i = 0 ;i < length; i ++){
                                        JSONObject jsonObject = jsonArray_Data.getJSONObject(i);
                                        // Each record removes at most one jfny entry, so a year
                                        // that njtj appended twice needs two records before it
                                        // disappears.
                                        String yearname = jsonObject.optString("jfyear");
                                        njzl(yearname);                         //去掉已缴年份
                                    }

                                    // Checked only after all records are applied. For example,
                                    // pending {2018, 2017} and records 2018 and 2017 leave zero
                                    // years.
                                    if(jfny.length<1){
                                        AlertDialog pDialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                                                .setCancelable(false)
                                                .setMessage("已缴过所有待缴费用")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加"Yes"按钮
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .create();
                                        pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    return true;
                                                }
                                                if (keyCode == KeyEvent.KEYCODE_MENU) {
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });
                                        pDialog.show();
                                    }

                                }

                            }catch (JSONException e){
                                MyLog.i(name,name+"失败,解析JSON失败,错误:"+e.getMessage());
                                new AlertDialog.Builder(Activity_pay_gr.this)
                                        .setTitle(name+"失败,解析JSON失败")
                                        .setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                        }
                    }else {
                        MyLog.i("连接超时","连接超时.");
                        new AlertDialog.Builder(Activity_pay_gr.this)
                                .setTitle(name+"失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                    // Runs after the timeout branch, after a JSON error and after any non-200
                    // code, which has no branch of its own, so the spinner shows the current jfny.
                    // Only the early return above skips it, and that path does its own refill.
                    provinceAdapter_nf.clear();
                    for(int i=0;i<jfny.length;i++){
                        provinceAdapter_nf.add(jfny[i]);
                    }
                }
            }
        };
        // Built before the worker starts. param_c_jf is a field, so the thread reads the finished
        // map.
        xml_utils xml = new xml_utils("select_payment_record", Activity_Main.MG.get_ACCOUNT_name());
        xml.no_add("account", Activity_Main.MG.get_ACCOUNT_name());
        xml.no_add("iccard", Activity_Main.MG.get_Login_name());

        param_c_jf.put("action", "interface");
        param_c_jf.put("obname", "invoke");
        param_c_jf.put("jsondata", xml.get_String());
        MyLog.i("web新接口json",param_c_jf.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = Activity_Main.MG.get_type_two_Service_port()+"/api/Interfaces/Interface";
                MyLog.i("web新接口path",url);
                String outcome = WebServiceUtils.HttpRequest(url, param_c_jf, "UTF-8", "POST" );

                Message msg = new Message();
                msg.what = 0;
                msg.obj = outcome;
                //传到handle
                mHandler_web_api_c_jf.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Removes the first jfny entry that occurs as a substring of yearname, then rebuilds jfny with
     * every .0 stripped. Example: jfny {2018, 2017} and yearname 2017 give {2018}, while a
     * yearname that contains no listed year leaves the contents unchanged.
     */
    public void njzl(String yearname){

        // Arrays.asList is fixed-size, so it is copied into an ArrayList before the removal.
        List a = Arrays.asList(jfny);
        List b = new ArrayList(a);

        for(int i=0;i<b.size();i++){
            if (yearname.indexOf(b.get(i).toString())>=0){
                b.remove(i);
                // break stops after one removal, which also avoids skipping the element shifted
                // into index i.
                break;
            }
        }


        jfny = new String[b.size()];

        for(int i=0;i<b.size();i++) {
            jfny[i] = b.get(i).toString().replace(".0","");
        }
    }

    /**
     * Appends feeyear to jfny without checking for duplicates, then rebuilds the array and strips
     * every .0 from all entries. For example, {2018} plus 2017 gives {2018, 2017}.
     */
    public void njtj(String feeyear){

        List a = Arrays.asList(jfny);
        List b = new ArrayList(a);

            // Years keep the server's order, and that is the order the year spinner shows.
            b.add(feeyear);

        jfny = new String[b.size()];
        for(int i=0;i<b.size();i++) {
            jfny[i] = b.get(i).toString().replace(".0","");
        }
    }



}
