/*
 * Shows the pension payment records of the currently selected person. onCreate sets the heading
 * and close button, finds the row container llt, then calls new_web_c, which builds a form with
 * action, obname and a jsondata packet made by xml_utils from the selected entry's user_ID_2, and
 * posts it through Utils_WebAPI. The reply callback decodes a BaseDto; on Code 200 it turns Data
 * into a JSON array, keeps the records whose ffmonth parses as a timestamp, sorts them newest
 * first, inflates one row per record into llt and shows the count. Other codes, a null reply or a
 * JSON error are shown in a dialog. web_implement_c sends the same request on its own thread and
 * hands the reply back to the UI thread through mHandler_web_api_c.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.xml_utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查询养老金
public class Activity_lookup_Salary extends Activity {
    /********变量********/
    public String name="养老金查询";
    //WEB异步
    public Handler mHandler_web_api_c;//WEBapi
    ConstraintLayout modular_find_bottom;
    /**
     * Form fields for web_implement_c; a TreeMap keeps its keys sorted, so they are iterated as
     * action, jsondata, obname. new_web_c declares a local map of the same name, which hides this
     * field inside that method.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();
    //找到的模块
    LinearLayout llt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById, and llt has to be assigned before
        // new_web_c runs, because the reply callback adds its rows to llt.
        setContentView(R.layout.activity_check);
        TextView tv_s=(TextView)findViewById(R.id.textView_check_s);
        // The name field is the heading here and also tags the log lines and dialog titles below.
        tv_s.setText(name);
        ImageButton ib_close = (ImageButton)findViewById(R.id.imageButton_return);
        ib_close.setOnTouchListener(Method_General.TouchDark);
        //灰按钮画幕///
        //退出
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_close();
            }
        });
        modular_find_bottom=(ConstraintLayout)findViewById(R.id.modular_find_bottom);
        /***************加入ITEM**************/
        llt = (LinearLayout) findViewById(R.id.check_ll);
        /**********取数据WebAPI*************/
        new_web_c();
    }

    /**
     * Shared exit path for the close button and the back key; finish ends the activity without
     * setting a result.
     */
    public void a_close(){
        finish();
    }
    /*
     * 启用捕捉屏幕按钮键 返回键
     * 点--关闭按钮
     * ***************
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //退出
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            a_close();
        }
        // Every key, back included, is reported as unhandled; for back the activity is already
        // finishing through a_close.
        return false;
    }


    /**********************自定义方法开始***********************/
    //WEB查询(Handler + 子线程方式)
    private void web_implement_c(){
        // The Handler has to be created before the thread starts and on the calling thread, since
        // the no-argument Handler binds to that thread's Looper and the worker sends its reply
        // into it.
        MyLog.i(name,"进入方法");
        mHandler_web_api_c=new Handler(){
            @Override public void handleMessage(Message msg_input) {
                super.handleMessage(msg_input);
                // 0 is the only what value the worker sends; obj holds the reply text, or null
                // when HttpRequest gave null, which the else branch reports as a timeout.
                if (msg_input.what ==0) {
                    String result = (String) msg_input.obj;
                    if (result != null) {
                        // When the text does not decode into a BaseDto, one is built with Code 700
                        // and the raw text as Msg, so the non-200 branch shows that text in a
                        // dialog.
                        BaseDto obr = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                        if (obr==null){
                            obr = new BaseDto();
                            obr.Code=700;
                            obr.Msg=result;
                        };
                        if(obr.Code==200){
                            try {
                                String jd=JsonUtils.ToJSon(obr.Data);
                                // Data is serialised back to JSON text; short results end the
                                // handler with no dialog, for example an empty array "[]" has
                                // length 2, so the list and the total stay as they were.
                                if(jd==null||jd=="null"||jd.length()<10){
                                    return;
                                }
                                //成功code200
                                JSONArray jsonArray = new JSONArray(jd);
                                int sl=jsonArray.length();
                                if(sl>0){
                                    //时间排序(从大到小)--先推送至集合
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    List<String[]> simpleList = new ArrayList<>();
                                    //取出数据，格式化，放入集合"数据","ITEM 的 N"
                                    for (int i = 0; i < sl; i++) {
                                        //取出时间
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // The T separator of an ISO timestamp becomes a space so
                                        // the text fits the parse pattern.
                                        String tmp = jsonObject.optString("ffmonth").replace("T"," ");
                                        //解析时间
                                        try {
                                            // The parsed Date is discarded; a record is kept only
                                            // if parsing succeeds. Each failure opens its own
                                            // dialog, so three bad rows give three dialogs, while
                                            // the good rows still load.
                                            simpleDateFormat.parse(tmp);
                                            // Each entry pairs the time text with the record's
                                            // position in jsonArray, stored as a string, so the
                                            // JSON object can be found again after sorting.
                                            simpleList.add(new String[]{tmp,i+""});
                                        } catch (ParseException e) {
                                            AlertDialog.Builder build = new AlertDialog.Builder(Activity_lookup_Salary.this).
                                                    setTitle("时间转换失败").
                                                    setMessage(e.getMessage()).
                                                    setPositiveButton("确定", null);
                                            build.show();
                                        }
                                    }
                                    //日期从大到小
                                    Collections.sort(simpleList, new Comparator<String[]>() {
                                        @Override
                                        public int compare(String[] lhs, String[] rhs) {
                                            // Arguments are swapped to give descending order,
                                            // newest first.
                                            return rhs[0].compareTo(lhs[0]);
                                        }
                                    });
                                    //循环加入
                                    for (int i = 0; i < simpleList.size(); i++) {
                                        //养老金Json
                                        JSONObject jsonObject = jsonArray.getJSONObject(Integer.parseInt(simpleList.get(i)[1]));

                                        //取时间
                                        String tmp = jsonObject.optString("ffmonth").replace("T"," ");
                                        //先找出View对像
                                        View view = getLayoutInflater().inflate(R.layout.activity_check_salary, null);
                                        // The view is inflated without a parent, and only the
                                        // modular_modular layout from it is added to llt.
                                        ConstraintLayout a_modular = (ConstraintLayout)view.findViewById(R.id.modular_modular);
                                        //值
                                        TextView dt_name1 = (TextView)view.findViewById(R.id.textView_modular_1);
                                        String ss1=jsonObject.optString("wages").replace(".0", "");
                                        dt_name1.setText("发放养老金 : "+ss1+" 元");
                                        TextView dt_name2 = (TextView)view.findViewById(R.id.textView_modular_2);
                                        String ss2=jsonObject.optString("btwages").replace(".0", "");
                                        dt_name2.setText("养老金补贴 : "+ss2+" 元");
                                        TextView dt_time = (TextView)view.findViewById(R.id.textView_modular_time);
                                        dt_time.setText("时间 : "+tmp);
                                        //第几个
                                        TextView dt_n = (TextView)view.findViewById(R.id.textView_modular_n);
                                        // Numbering follows the sorted order, so row 1 is the
                                        // newest record.
                                        dt_n.setText((i+1)+"");
                                        //加入ITEM
                                        llt.addView(a_modular);
                                    }
                                    //显示总数
                                    TextView tv_Max = (TextView)findViewById(R.id.textView_max);
                                    // The total counts only the rows shown; with 5 records of
                                    // which 1 has a bad ffmonth it reads 4.
                                    tv_Max.setText("总计 : "+simpleList.size()+" 条记录");
                                }
                            } catch (JSONException e) {
                                // A malformed array or element stops the rendering part way,
                                // leaving rows already added in llt; the exception text only
                                // reaches the log, while the dialog shows obr.Msg.
                                MyLog.i(name,name+"失败,解析JSON失败,错误:"+e.getMessage());
                                AlertDialog.Builder build = new AlertDialog.Builder(Activity_lookup_Salary.this).
                                        setTitle(name+"失败,解析JSON失败").
                                        setMessage(obr.Msg).
                                        setPositiveButton("确定", null);
                                build.show();
                            }
                        }else{
                            // This dialog has no title and shows the server message, or the raw
                            // reply when it could not be decoded.
                            MyLog.i(name,name+"失败,Code:"+obr.Code+"错误内容:"+obr.Msg);
                            AlertDialog.Builder build = new AlertDialog.Builder(Activity_lookup_Salary.this).
                                    setMessage(obr.Msg).
                                    setPositiveButton("确定", null);
                            build.show();
                        }
                    } else {
                        // A null reply is the only case treated as a timeout.
                        MyLog.i("连接超时","连接超时.");
                        AlertDialog.Builder build = new AlertDialog.Builder(Activity_lookup_Salary.this).
                                setTitle(name+"失败").
                                setMessage("连接超时,稍后再试").
                                setPositiveButton("确定", null);
                        build.show();
                    }
                }
            }
        };

        //创建参数xml
        final xml_utils xmlUtilsHelper =new xml_utils( "select_salary",Activity_Main.MG.get_ACCOUNT_name());
        xmlUtilsHelper.no_add("pid", Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).user_ID_2);
        // These puts overwrite the same three keys on each call, so the shared field only ever
        // holds the latest request.
        param_c.put("action","interface");//查询
        param_c.put("obname","invoke");//名称
        param_c.put("jsondata", xmlUtilsHelper.get_String());//封包JSONDATA
        MyLog.i("web新接口json", param_c.toString());
        // The network call runs off the UI thread; the result goes back as a Message instead of
        // touching any view here.
        new Thread(new Runnable() {
            public void run() {
                // The base address from Activity_Main.MG is joined with the fixed interface path.
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";//设置访问路径
                MyLog.i("web新接口path", path);
                // HttpRequest posts the form as UTF-8 and returns the reply text on this worker
                // thread.
                String result = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                Message message_002 = new Message();
                message_002.what = 0;
                message_002.obj = result;
                //通知主线程
                mHandler_web_api_c.sendMessage(message_002);
            }
        }).start();
    }

    //WEB查询(Utils_WebAPI方式)
    public void new_web_c(){
        //WEB参数
        SortedMap<String, String> param_c = new TreeMap<String, String>();
        //WEB表参数
        final xml_utils xmlUtilsHelper =new xml_utils( "select_salary",Activity_Main.MG.get_ACCOUNT_name());
        xmlUtilsHelper.no_add("pid", Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).user_ID_2);
        //WEB参数设置
        param_c.put("action","interface");//查询
        // A fresh local map per call, so repeated queries never share form state.
        param_c.put("obname","invoke");//名称
        param_c.put("jsondata", xmlUtilsHelper.get_String());//封包JSONDATA
        //设置路径
        String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";//设置访问路径
        //开始请求
        Utils_WebAPI wa = new Utils_WebAPI();
        // The activity is passed as the context for the request; result receives the reply text,
        // or null, which the callback treats as a timeout.
        wa.WebAPI_Request(this, path, param_c, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String result) {
                if (result != null) {
                    // Undecodable text gets Code 700 with the raw reply as Msg, so it reaches the
                    // error dialog below.
                    BaseDto obr = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                    if (obr==null){
                        obr = new BaseDto();
                        obr.Code=700;
                        obr.Msg=result;
                    };
                    if(obr.Code==200){
                        try {
                            String jd=JsonUtils.ToJSon(obr.Data);
                            // Nothing is shown for short Data; an empty array "[]" is 2 characters
                            // long, so the screen keeps its earlier state.
                            if(jd==null||jd=="null"||jd.length()<10){
                                return;
                            }
                            //成功code200
                            JSONArray jsonArray = new JSONArray(jd);
                            int sl=jsonArray.length();
                            if(sl>0){
                                //时间排序(从大到小)--先推送至集合
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                List<String[]> simpleList = new ArrayList<>();
                                //取出数据，格式化，放入集合"数据","ITEM 的 N"
                                for (int i = 0; i < sl; i++) {
                                    //取出时间
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String tmp = jsonObject.optString("ffmonth").replace("T"," ");
                                    //解析时间
                                    try {
                                        // A record enters simpleList only when its time parses;
                                        // every failure shows its own dialog and the loop goes on
                                        // with the next record.
                                        simpleDateFormat.parse(tmp);
                                        // The record's index is kept as text so the JSON object
                                        // can be fetched again once the list is reordered.
                                        simpleList.add(new String[]{tmp,i+""});
                                    } catch (ParseException e) {
                                        AlertDialog.Builder build = new AlertDialog.Builder(Activity_lookup_Salary.this).
                                                setTitle("时间转换失败").
                                                setMessage(e.getMessage()).
                                                setPositiveButton("确定", null);
                                        build.show();
                                    }
                                }
                                //日期从大到小
                                Collections.sort(simpleList, new Comparator<String[]>() {
                                    @Override
                                    public int compare(String[] lhs, String[] rhs) {
                                        // Swapped operands sort newest first.
                                        return rhs[0].compareTo(lhs[0]);
                                    }
                                });
                                //循环加入
                                for (int i = 0; i < simpleList.size(); i++) {
                                    //养老金Json
                                    JSONObject jsonObject = jsonArray.getJSONObject(Integer.parseInt(simpleList.get(i)[1]));

                                    //取时间
                                    String tmp = jsonObject.optString("ffmonth").replace("T"," ");
                                    //先找出View对像
                                    View view = getLayoutInflater().inflate(R.layout.activity_check_salary, null);
                                    // The inflated view has no parent; only its modular_modular
                                    // layout is added to llt.
                                    ConstraintLayout a_modular = (ConstraintLayout)view.findViewById(R.id.modular_modular);
                                    //值
                                    TextView dt_name1 = (TextView)view.findViewById(R.id.textView_modular_1);
                                    // For example, "1500.0" becomes "1500" and "1500.05" stays. A
                                    // missing key shows an empty amount.
                                    String ss1=jsonObject.optString("wages").replaceAll("\\.0$", "");
                                    dt_name1.setText("发放养老金 : "+ss1+" 元");
                                    TextView dt_name2 = (TextView)view.findViewById(R.id.textView_modular_2);
                                    // The subsidy amount gets the same trailing ".0" trim as the
                                    // pension amount.
                                    String ss2=jsonObject.optString("btwages").replaceAll("\\.0$", "");
                                    dt_name2.setText("养老金补贴 : "+ss2+" 元");
                                    TextView dt_time = (TextView)view.findViewById(R.id.textView_modular_time);
                                    dt_time.setText("时间 : "+tmp);
                                    //第几个
                                    TextView dt_n = (TextView)view.findViewById(R.id.textView_modular_n);
                                    // Numbers follow the sorted order, so 1 marks the newest
                                    // record.
                                    dt_n.setText((i+1)+"");
                                    //加入ITEM
                                    llt.addView(a_modular);
                                }
                                //显示总数
                                TextView tv_Max = (TextView)findViewById(R.id.textView_max);
                                // Counts shown rows only, so records dropped for a bad ffmonth are
                                // left out of the total.
                                tv_Max.setText("总计 : "+simpleList.size()+" 条记录");
                            }
                        } catch (JSONException e) {
                            // The log gets the exception text, while the dialog shows obr.Msg;
                            // rows added before the error stay in llt.
                            MyLog.i(name,name+"失败,解析JSON失败,错误:"+e.getMessage());
                            AlertDialog.Builder build = new AlertDialog.Builder(Activity_lookup_Salary.this).
                                    setTitle(name+"失败,解析JSON失败").
                                    setMessage(obr.Msg).
                                    setPositiveButton("确定", null);
                            build.show();
                        }
                    }else{
                        // Any code other than 200, including the 700 set for undecodable replies,
                        // ends here with an untitled dialog.
                        MyLog.i(name,name+"失败,Code:"+obr.Code+"错误内容:"+obr.Msg);
                        AlertDialog.Builder build = new AlertDialog.Builder(Activity_lookup_Salary.this).
                                setMessage(obr.Msg).
                                setPositiveButton("确定", null);
                        build.show();
                    }
                } else {
                    // Only a null result is reported as a timeout.
                    MyLog.i("连接超时","连接超时.");
                    AlertDialog.Builder build = new AlertDialog.Builder(Activity_lookup_Salary.this).
                            setTitle(name+"失败").
                            setMessage("连接超时,稍后再试").
                            setPositiveButton("确定", null);
                    build.show();
                }
            }
        });
    }

}
