/*
 * Provides a screen that sends a login request to the cloud AppInvoke endpoint and shows its raw
 * reply. One button assembles an action, obname and jsondata parameter map from the credentials
 * held in Login_Activity, the city code and the device identifiers, then sends it through
 * Utils_WebAPI. The reply text goes into a result field, or a timeout dialog appears when the
 * reply is null. A second button copies that field to the system clipboard, and the back key
 * closes the screen.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;

import java.util.SortedMap;
import java.util.TreeMap;

public class Activity_cs_jiekou extends Activity {

    /**
     * Holds this instance so the anonymous listeners and the result callback can pass the activity
     * as a Context.
     */
    Activity_cs_jiekou activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cs_jiekou);
        activity = this;
        ((Button) findViewById(R.id.button18)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String IDCard = ((EditText) findViewById(R.id.editText24)).getText().toString();//登录用户
                String PayCode = ((EditText) findViewById(R.id.editText25)).getText().toString();//查询社保卡线上申领进度接口参数PayCode
                SortedMap<String, String> p = new TreeMap<>();
                p.put("action", "login");
                p.put("obname", "generaluser");
                // As a TreeMap, the JSON keys come out sorted with uppercase first: IMEI, IMSI,
                // LoginAction, areacode, loginway, name, neararea, password.
                SortedMap<String, String> jsndata_sm = new TreeMap<>();
                jsndata_sm.put("loginway", "5");
                jsndata_sm.put("name", Login_Activity.str_ip);//(String):登录账号,
                jsndata_sm.put("password", Login_Activity.str_Password);//(String):登录密码,
                jsndata_sm.put("LoginAction", "1");//(int):1 登录
                String gps_city_id = Activity_Main.MG.get_gps_city_id();
                // A null, empty or 空 GPS city code falls back to MG.Select_city_id, and the
                // fallback is logged with the recorded city name.
                if (gps_city_id == null || gps_city_id.length() < 1 || gps_city_id.equals("空")) {//如果GPS定位的城市编码为空
                    gps_city_id = Activity_Main.MG.Select_city_id;//选择的城市编码
                    MyLog.i("web新接口", "城市编码为空,使用记录的城市:" + Activity_Main.MG.Select_city + "编码:" + gps_city_id);
                }
                jsndata_sm.put("areacode", gps_city_id);//(String):城市编码
                jsndata_sm.put("IMEI", Activity_Main.MG.get_IMEI());//(String):手机串号
                jsndata_sm.put("IMSI", Activity_Main.MG.get_IMSI());//(String):手机识别号(SIM卡ID)
                jsndata_sm.put("neararea", "");//(String):附近城市的编码
                String jsndata = new Gson().toJson(jsndata_sm);
                String jsndatas = jsndata;
                p.put("jsondata", jsndatas);
                String API_URL = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                // The reply arrives through the Return_result callback, and a null reply is
                // reported as a connection timeout.
                new Utils_WebAPI().WebAPI_Request(activity, API_URL, p, new Utils_WebAPI.Return_result() {
                    @Override
                    public void result(String re) {
                        if (re != null) {//显示返回结果
                            ((EditText) findViewById(R.id.editText23)).setText(re);
                        } else {
                            MyLog.i("连接超时", "连接超时.");
                            new AlertDialog.Builder(activity).setTitle("查询社保卡申领进度失败")
                                    .setMessage("连接超时,稍后再试")
                                    .setPositiveButton("确定", null).show();
                        }
                    }
                });
            }
        });

        ((Button) findViewById(R.id.button19)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the result field currently holds, even when empty, replacing the
                // clipboard text.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(((EditText) findViewById(R.id.editText23)).getText().toString());
            }
        });
    }

    /**
     * 关闭页面
     */
    public void a_close() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through a_close; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//当按下了返回键
            a_close();
        }
        return false;
    }
}
