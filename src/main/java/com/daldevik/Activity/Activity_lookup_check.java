/*
 * Shows the check records returned for the "idcard" value taken from get_Login_name. onCreate sets
 * up the activity_check layout and the return button, then calls new_web_c. new_web_c posts an
 * action=interface, obname=invoke request to the type-two service port through Utils_WebAPI, and
 * the reply reaches mResult_DE. mResult_DE unwraps a BaseDto and reads its Data as a JSONArray. It
 * orders the records by their parsed "indate" times, appends one inflated activity_check_record
 * row per record to check_ll, and finally sets the total label. web_implement_c builds the same
 * request on its own worker thread and hands the reply back through mHandler_web_api_c, whose
 * handling matches mResult_DE.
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
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取核查记录
 */
public class Activity_lookup_check extends Activity {
    /**
     * Shown as the screen title, and reused as the log tag and as the prefix of the failure dialog
     * titles.
     */
    public String name = "核查记录查询";

    /**
     * Looked up from activity_check in onCreate.
     */
    ConstraintLayout modular_find_bottom;//布局配置
    /**
     * Container that the record rows are appended to. Rows are only ever added here, so a second
     * successful reply would place its rows after the first set.
     */
    LinearLayout llt;
    /**
     * Request parameters for web_implement_c. A TreeMap keeps its keys in sorted order. The worker
     * thread reads this map only after the put calls are done, because the thread is started after
     * them.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();//参数
    /**
     * Receives the worker thread's reply in web_implement_c. It is assigned before that thread
     * starts, so the sendMessage call always finds it set.
     */
    public Handler mHandler_web_api_c;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title, return button and check_ll lookups below depend on this layout being set
        // first.
        setContentView(R.layout.activity_check);
        TextView title = findViewById(R.id.textView_check_s);
        title.setText(name);

        ImageButton imageButton_return = findViewById(R.id.imageButton_return);
        imageButton_return.setOnTouchListener(Activity_Main.MG.TouchDark);
        imageButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_close();
            }
        });

        modular_find_bottom = findViewById(R.id.modular_find_bottom);
        llt = findViewById(R.id.check_ll);
        // The request is sent last, after llt is assigned, because the reply handling adds rows to
        // llt.
        new_web_c();
    }
    @Override//点返回键关闭
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                a_close();
                break;
            default:
                break;
        }
        // Returns false for every key, back included, so the event is not consumed and the default
        // handling still runs; for back, finish() has already been requested.
        return false;
    }
    /**
     * 退出活动
     */
    public void a_close(){
        // Shared by the return button and the back key.
        this.finish();
    }

    /**
     * WEB请求新接口
     */
    private void web_implement_c() {
        MyLog.i(name,"进入方法");
        // A Handler built without an explicit Looper binds to the calling thread's Looper. This
        // method therefore has to run on a thread that has one, such as the main thread, and
        // handleMessage then runs there, where it can touch views.
        mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 0x00 is the only what value the worker thread sends. Any other value passes
                    // through the switch untouched.
                    case 0x00:
                        String return_str_api = (String) msg.obj;
                        //判断数据是否为空
                        if (return_str_api != null) {
                            BaseDto baseDto_users = (BaseDto) JsonUtils.GetObject(return_str_api, BaseDto.class);
                            // When the reply does not map to a BaseDto, a substitute with Code 700
                            // and the raw reply as Msg is built. It then fails the 200 check, so
                            // the raw server text is shown.
                            if (baseDto_users == null) {
                                baseDto_users = new BaseDto();
                                baseDto_users.Code = 700;
                                baseDto_users.Msg = return_str_api;
                            }
                                if (baseDto_users.Code == 200) {
                                    try {
                                        // Data is serialized back to JSON text so it can be parsed
                                        // as a JSONArray. Short payloads are dropped: an empty
                                        // array "[]" has length 2, so it returns without touching
                                        // the rows or the total label.
                                        String Data = JsonUtils.ToJSon(baseDto_users.Data);
                                        if (Data != null && Data != "null") {
                                            if (Data.length() < 10) {//长度不足10不处理
                                                return;
                                            }
                                            JSONArray jsonArray = new JSONArray(Data);
                                            int max = jsonArray.length();
                                            if (max>0) {
                                        //第一步封装时间
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        ArrayList<long[]> now_time_list = new ArrayList<>();//时间List
                                        for (int m = 0; m < max; m++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(m);
                                            String b = jsonObject.optString("indate").replace("T", " ");
                                            try {//防异常
                                                long now_time_long;
                                                now_time_long = simpleDateFormat.parse(b).getTime();
                                                //添加进入list
                                                long[] now_new_s = {now_time_long, m};//时间与下标
                                                now_time_list.add(now_new_s);
                                            } catch (ParseException e1) {
                                                new AlertDialog.Builder(Activity_lookup_check.this)
                                                        .setTitle("时间转换失败")
                                                        .setMessage(e1.getMessage())
                                                        .setPositiveButton("确定", null)
                                                        .show();
                                            }
                                        }
                                        //封装完成时间
                                        //第二步排序
                                        now_time_list = Method_General.bubble_sort(now_time_list);
                                        for (int n = 0 ; n < now_time_list.size() ; n++) {
                                            long[] list = now_time_list.get(n);
                                            // list[1] holds the original position m, cast back
                                            // from long to int.
                                            JSONObject jsonObject = jsonArray.getJSONObject((int) list[1]);
                                            // Codes may arrive as "1.0"; removing ".0" turns that
                                            // into "1" so it matches a case. Platforms: 1 local, 2
                                            // remote, 3 mobile platform, 4 automatic all-in-one
                                            // machine, 5 automatic check. Any other value is kept
                                            // as its raw text.
                                            String w = jsonObject.optString("way").replace(".0", "");//核查平台
                                            switch (w) {
                                                case "1":
                                                    w = "本地核查";
                                                    break;
                                                case "2":
                                                    w = "远程核查";
                                                    break;
                                                case "3":
                                                    w = "移动平台";
                                                    break;
                                                case "4":
                                                    w = "自动一体机";
                                                    break;
                                                case "5":
                                                    w = "自动核查";
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Same normalization as above. Methods: 1 portrait, 2
                                            // fingerprint, 3 forced pass; any other value stays as
                                            // sent.
                                            String checkvoid = jsonObject.optString("checkvoid").replace(".0", "");//核查方式
                                            switch (checkvoid) {
                                                case "1":
                                                    checkvoid = "人像";
                                                    break;
                                                case "2":
                                                    checkvoid = "指纹";
                                                    break;
                                                case "3":
                                                    checkvoid = "强制通过";
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Types: 1 normal check, 2 low-positioning check, 3
                                            // low-threshold check; any other value stays as sent.
                                            String type = jsonObject.optString("type").replace(".0", "");//核查类型
                                            switch (type) {
                                                case "1":
                                                    type = "正常核查";
                                                    break;
                                                case "2":
                                                    type = "低定位核查";
                                                    break;
                                                case "3":
                                                    type = "低阈值核查";
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // optString returns an empty string for a missing key,
                                            // so absent remarks or indate show only their label.
                                            String remarks = jsonObject.optString("remarks");//备注
                                            String indate = jsonObject.optString("indate").replace("T", " ");

                                            //添加到布局
                                            View view = getLayoutInflater().inflate(R.layout.activity_check_record, null);
                                            ConstraintLayout modular_modular = view.findViewById(R.id.modular_modular);//模板
                                            TextView textView_modular_1 = view.findViewById(R.id.textView_modular_1);//核查平台
                                            TextView textView_modular_2 = view.findViewById(R.id.textView_modular_2);//核查方式
                                            TextView textView_modular_3 = view.findViewById(R.id.textView_modular_3);//核查类型
                                            TextView textView_modular_4 = view.findViewById(R.id.textView_modular_4);//核查备注
                                            TextView textView_modular_time = view.findViewById(R.id.textView_modular_time);//核查时间

                                            TextView textView_modular_n = view.findViewById(R.id.textView_modular_n);//序号

                                            String platform_text = "核查平台 : " + w;//核查平台文本,未显示
                                            textView_modular_1.setText("");//核查平台留空
                                            textView_modular_2.setText("核查方式 : " + checkvoid);//核查方式
                                            textView_modular_3.setText("核查类型 : " + type);//核查类型
                                            textView_modular_4.setText("核查备注 : " + remarks);//核查备注
                                            textView_modular_time.setText("时间 : " + indate);//核查时间
                                            // The number counts from 1 in display order, so the
                                            // first sorted record shows 1.
                                            textView_modular_n.setText((n+1)+"");//序号

                                            llt.addView(modular_modular);//添加控件
                                        }

                                        // The total counts only records whose date parsed; for
                                        // example, 5 records with 1 unparseable date show 4.
                                        TextView textView_max = findViewById(R.id.textView_max);//总计
                                        textView_max.setText("总计 : " + now_time_list.size() + " 条记录");//总状态总计
                                    } else {
                                        return;
                                    }
                                        }
                                    } catch (JSONException e) {
                                        MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                                        new AlertDialog.Builder(Activity_lookup_check.this)
                                                .setTitle(name + "失败,解析JSON失败")
                                                .setMessage(baseDto_users.Msg)
                                                .setPositiveButton("确定", null)
                                                .show();
                                    }
                                } else {
                                    // Any code other than 200, including the substitute 700, is
                                    // logged and its Msg is shown in an untitled dialog.
                                    MyLog.i(name, name + "失败,Code:" + baseDto_users.Code + "错误内容:" + baseDto_users.Msg);
                                    new AlertDialog.Builder(Activity_lookup_check.this)
                                            .setMessage(baseDto_users.Msg)
                                            .setPositiveButton("确定", null)
                                            .show();
                                }
                        } else {
                            // Reached only when the worker thread posted a null result.
                            MyLog.i("连接超时", "连接超时.");
                            new AlertDialog.Builder(Activity_lookup_check.this)
                                    .setTitle(name + "失败")
                                    .setMessage("连接超时,稍后再试")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                        break;
                }
            }
        };
        // Request body: an xml_utils built with "select_check_recrod" and the account name, plus
        // an "idcard" entry from get_Login_name. It is sent as jsondata. Calling this again
        // overwrites the same three keys in param_c.
        xml_utils xml = new xml_utils("select_check_recrod",Activity_Main.MG.get_ACCOUNT_name());
        xml.no_add("idcard",Activity_Main.MG.get_Login_name());
        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", xml.get_String());

        MyLog.i("web新接口json", param_c.toString());
        // The HTTP call runs off the calling thread. Its result, null included, is posted back as
        // what 0x00 so that all view work happens on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Base address from get_type_two_Service_port with the fixed interface path
                // appended; new_web_c uses the same URL.
                String path = Activity_Main.MG.get_type_two_Service_port()+"/api/Interfaces/Interface";
                MyLog.i("web新接口path",path);
                String result = WebServiceUtils.HttpRequest(path,param_c,"UTF-8", "POST");//访问WEB接口
                Message msg = new Message();
                msg.what = 0x00;
                msg.obj = result;
                mHandler_web_api_c.sendMessage(msg);
            }
        }).start();
    }

    public void new_web_c(){
        // A fresh local map on each call, so repeated calls share no parameter state with each
        // other or with web_implement_c.
        SortedMap<String, String> param_c_001 = new TreeMap<String, String>();//参数
        xml_utils xml = new xml_utils("select_check_recrod",Activity_Main.MG.get_ACCOUNT_name());
        xml.no_add("idcard",Activity_Main.MG.get_Login_name());
        param_c_001.put("action", "interface");
        param_c_001.put("obname", "invoke");
        param_c_001.put("jsondata", xml.get_String());
        String url_cp = Activity_Main.MG.get_type_two_Service_port()+"/api/Interfaces/Interface";
        final Utils_WebAPI utils_webAPI = new Utils_WebAPI();
        // Passes this activity, the URL, the parameters and mResult_DE. The outcome arrives only
        // through mResult_DE.result.
        utils_webAPI.WebAPI_Request(this, url_cp, param_c_001, mResult_DE);
    }

    /**
     * 访问网络后返回结果
     */
    Utils_WebAPI.Return_result mResult_DE = new Utils_WebAPI.Return_result() {
        @Override
        public void result(String result) {
            // mResult_DE is created with the instance, before onCreate, so it exists when
            // new_web_c passes it. A null result is handled as a timeout, just like a null reply
            // from the worker thread.
            String return_str_api = (String) result;
            //判断数据是否为空
            if (return_str_api != null) {
                BaseDto baseDto_users = (BaseDto) JsonUtils.GetObject(return_str_api, BaseDto.class);
                // Same substitute as in the handler: Code 700 with the raw text as Msg, so an
                // unparseable reply lands in the non-200 branch.
                if (baseDto_users == null) {
                    baseDto_users = new BaseDto();
                    baseDto_users.Code = 700;
                    baseDto_users.Msg = return_str_api;
                }
                if (baseDto_users.Code == 200) {
                    try {
                        String Data = JsonUtils.ToJSon(baseDto_users.Data);
                        if (Data != null && Data != "null") {
                            // Payloads under 10 characters, such as "[]", return quietly and leave
                            // the screen unchanged.
                            if (Data.length() < 10) {//长度不足10不处理
                                return;
                            }
                            JSONArray jsonArray = new JSONArray(Data);
                            int max = jsonArray.length();
                            if (max>0) {
                                //第一步封装时间
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                ArrayList<long[]> now_time_list = new ArrayList<>();//时间List
                                for (int m = 0; m < max; m++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(m);
                                    String b = jsonObject.optString("indate").replace("T", " ");
                                    try {//防异常
                                        long now_time_long;
                                        now_time_long = simpleDateFormat.parse(b).getTime();
                                        //添加进入list
                                        long[] now_new_s = {now_time_long, m};//时间与下标
                                        now_time_list.add(now_new_s);
                                    } catch (ParseException e1) {
                                        new AlertDialog.Builder(Activity_lookup_check.this)
                                                .setTitle("时间转换失败")
                                                .setMessage(e1.getMessage())
                                                .setPositiveButton("确定", null)
                                                .show();
                                    }
                                }
                                //封装完成时间
                                //第二步排序
                                now_time_list = Method_General.bubble_sort(now_time_list);
                                for (int n = 0 ; n < now_time_list.size() ; n++) {
                                    long[] list = now_time_list.get(n);
                                    JSONObject jsonObject = jsonArray.getJSONObject((int) list[1]);
                                    // Stripping ".0" lets "2.0" match case "2". Codes with no case
                                    // are shown as sent.
                                    String w = jsonObject.optString("way").replace(".0", "");//核查平台
                                    switch (w) {
                                        case "1":
                                            w = "本地核查";
                                            break;
                                        case "2":
                                            w = "远程核查";
                                            break;
                                        case "3":
                                            w = "移动平台";
                                            break;
                                        case "4":
                                            w = "自动一体机";
                                            break;
                                        case "5":
                                            w = "自动核查";
                                            break;
                                        default:
                                            break;
                                    }
                                    String checkvoid = jsonObject.optString("checkvoid").replace(".0", "");//核查方式
                                    switch (checkvoid) {
                                        case "1":
                                            checkvoid = "人像";
                                            break;
                                        case "2":
                                            checkvoid = "指纹";
                                            break;
                                        case "3":
                                            checkvoid = "强制通过";
                                            break;
                                        default:
                                            break;
                                    }
                                    String type = jsonObject.optString("type").replace(".0", "");//核查类型
                                    switch (type) {
                                        case "1":
                                            type = "正常核查";
                                            break;
                                        case "2":
                                            type = "低定位核查";
                                            break;
                                        case "3":
                                            type = "低阈值核查";
                                            break;
                                        default:
                                            break;
                                    }
                                    // Missing keys yield empty strings, so the row shows just its
                                    // label.
                                    String remarks = jsonObject.optString("remarks");//备注
                                    String indate = jsonObject.optString("indate").replace("T", " ");

                                    //添加到布局
                                    View view = getLayoutInflater().inflate(R.layout.activity_check_record, null);
                                    ConstraintLayout modular_modular = view.findViewById(R.id.modular_modular);//模板
                                    TextView textView_modular_1 = view.findViewById(R.id.textView_modular_1);//核查平台
                                    TextView textView_modular_2 = view.findViewById(R.id.textView_modular_2);//核查方式
                                    TextView textView_modular_3 = view.findViewById(R.id.textView_modular_3);//核查类型
                                    TextView textView_modular_4 = view.findViewById(R.id.textView_modular_4);//核查备注
                                    TextView textView_modular_time = view.findViewById(R.id.textView_modular_time);//核查时间

                                    TextView textView_modular_n = view.findViewById(R.id.textView_modular_n);//序号

                                    String platform_text = "核查平台 : " + w;//核查平台文本,未显示
                                    textView_modular_1.setText("");//核查平台留空
                                    textView_modular_2.setText("核查方式 : " + checkvoid);//核查方式
                                    textView_modular_3.setText("核查类型 : " + type);//核查类型
                                    textView_modular_4.setText("核查备注 : " + remarks);//核查备注
                                    textView_modular_time.setText("时间 : " + indate);//核查时间
                                    // The row number is n+1, so display numbering starts at 1.
                                    textView_modular_n.setText((n+1)+"");//序号

                                    llt.addView(modular_modular);//添加控件
                                }

                                // Counts only the records that reached the list, which excludes
                                // any with unparseable dates.
                                TextView textView_max = findViewById(R.id.textView_max);//总计
                                textView_max.setText("总计 : " + now_time_list.size() + " 条记录");//总状态总计
                            } else {
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                        new AlertDialog.Builder(Activity_lookup_check.this)
                                .setTitle(name + "失败,解析JSON失败")
                                .setMessage(baseDto_users.Msg)
                                .setPositiveButton("确定", null)
                                .show();
                    }
                } else {
                    // Non-200 codes, including the substitute 700, show Msg without a title.
                    MyLog.i(name, name + "失败,Code:" + baseDto_users.Code + "错误内容:" + baseDto_users.Msg);
                    new AlertDialog.Builder(Activity_lookup_check.this)
                            .setMessage(baseDto_users.Msg)
                            .setPositiveButton("确定", null)
                            .show();
                }
            } else {
                // Covers a null result from Utils_WebAPI.
                MyLog.i("连接超时", "连接超时.");
                new AlertDialog.Builder(Activity_lookup_check.this)
                        .setTitle(name + "失败")
                        .setMessage("连接超时,稍后再试")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }
    };
}
