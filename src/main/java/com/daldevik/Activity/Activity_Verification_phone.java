/*
 * Runs a phone-verification screen: the number field is prefilled from the selected entry in
 * MG.csi_data, one button requests a verification code and starts a 30-second countdown, and the
 * other checks the number and code locally. After those checks pass, it posts an update of the
 * user's telephone to the cloud AppInvoke endpoint on a background thread. Replies return through
 * Handlers on the main thread. A 200 reply calls PPD_Cancel, finishes the screen and fires
 * My_Button.Button_Click(3, ...), and the back key also calls PPD_Cancel before finishing.
 */
package com.daldevik.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.My_Button;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI_Return;
import com.daldevik.ycsfrz.Utils.Verification_code;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Verification_phone extends AppCompatActivity {
    /**
     * Shared by both buttons: it requests the code, stores the returned code and checks the typed
     * code in Input_detection.
     */
    Verification_code verification_code = new Verification_code(this);
    /**
     * Seconds left in the resend countdown; the get-code button only acts while this is 0 or less.
     */
    int vc_time = 0;
    Button button_vc;
    /**
     * Replaced on every countdown start; ticks still queued for an older handler are dropped by
     * the identity check in handleMessage.
     */
    Handler mHandler_vc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_new_fragment_sjh);
        Toast.makeText(this, "手机号码未验证,请验证手机号码", Toast.LENGTH_SHORT).show();
        Button button_xyb = (Button) findViewById(R.id.button_xyb);
        button_xyb.setText("验证");
        button_xyb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((EditText) findViewById(R.id.editText_phone)).getText().toString();
                String ver = ((EditText) findViewById(R.id.editText_yzm)).getText().toString();
                // Only an exact length of 11 characters passes; the characters themselves are not
                // checked here.
                if (phone != null && phone.length() != 11) {
                    Toast.makeText(Activity_Verification_phone.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ver != null && ver.length() <= 0) {
                    Toast.makeText(Activity_Verification_phone.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A false result from Input_detection stops the submit without any message from
                // this listener.
                if(!verification_code.Input_detection(phone, ver)){return;}
                web_implement_c(phone);//验证或修改手机号码
            }
        });
        button_vc = (Button) findViewById(R.id.gps_button_switching4);
        button_vc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a countdown is running, so a second code request cannot start
                // until vc_time reaches 0.
                if (vc_time <= 0) {
                    String phone = ((EditText) findViewById(R.id.editText_phone)).getText().toString();
                    MyLog.i("获取验证码", phone);
                    if (phone != null && phone.length() != 11) {
                        Toast.makeText(Activity_Verification_phone.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The countdown starts before the request is sent, so the button stays
                    // disabled even if the request fails.
                    verification_code_b();
                    get_Verification_code(phone);
                }
            }
        });
        ((EditText) findViewById(R.id.editText_phone)).setText(Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).user_phone);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//当按下了返回键
            // Cancels through PPD_Cancel before finishing, the same call a successful update
            // makes.
            Activity_Main.MG.PPD_Cancel();
            MyLog.i("手机号码未验证", "手机号码未验证,点击返回按钮");
            Toast.makeText(this, "手机号码未验证,请重新登录", Toast.LENGTH_SHORT).show();
            finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Disables the button, sets a 30-second count and starts a thread that posts one message per
     * second, ticks times. Each message decrements vc_time and relabels the button, and at 0 the
     * button is re-enabled with its original label. For example, a count of 30 goes 29, 28 and so
     * on down to 0 about 30 seconds later. An interrupted sleep sends no message and does not
     * count toward the ticks.
     */
    public void verification_code_b() {
        button_vc.setEnabled(false);
        vc_time = 30;
        button_vc.setText("重新获取(" + vc_time + "s)");
        mHandler_vc = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // A newer call to verification_code_b replaces mHandler_vc, so messages the
                    // older thread still sends to this handler are ignored instead of decrementing
                    // twice.
                    if (this != mHandler_vc) return;
                    vc_time -= 1;
                    button_vc.setText("重新获取(" + vc_time + "s)");
                    if (vc_time <= 0) {
                        button_vc.setEnabled(true);
                        button_vc.setText("获取验证码");
                    }
                }
            }
        };
        // Captured as finals so the thread keeps posting to the handler it was started with, even
        // after mHandler_vc is replaced.
        final Handler handler = mHandler_vc;
        final int ticks = vc_time;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int left = ticks;
                while (true) {
                    try {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (--left <= 0) {
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Sets the login name as idCard, then requests a code for PhoneNumber with type 1. On Code 200
     * the VerificationCode entry of Parameter_List is stored; any other code shows uwapir.Msg in a
     * dialog unless the screen is finishing.
     */
    public void get_Verification_code(String PhoneNumber) {
        verification_code.idCard=Activity_Main.MG.get_Login_name();
        verification_code.get_Verification_code(PhoneNumber, 1, new Utils_newWebAPI.Return_result() {
            @Override
            public void result(Utils_newWebAPI_Return uwapir) {
                if (uwapir.Code == 200) {//获取验证码成功
                    if (uwapir.Parameter_List != null) {
                        for (Map.Entry obj : uwapir.Parameter_List.entrySet()) {
                            if (((String) obj.getKey()).equals("VerificationCode")) {
                                verification_code.setVerification_Code(obj.getValue().toString());
                            }
                        }
                        // When MG.get_cs() is true, the received code is also written into the
                        // code field.
                        if (Activity_Main.MG.get_cs()) {
                            ((EditText) findViewById(R.id.editText_yzm)).setText(verification_code.Verification_Code);
                        }
                    }
                } else {
                    if (!Activity_Verification_phone.this.isFinishing())
                        new AlertDialog.Builder(Activity_Verification_phone.this)
                                .setMessage(uwapir.Msg)
                                .setPositiveButton("确定", null).show();
                }
            }
        });
    }

    /**
     * web新接口：验证或修改手机号码
     */
    public Handler mHandler_web_api_c;
    /**
     * Reused across submits: each call puts the same three keys again, overwriting the earlier
     * values, and as a TreeMap it iterates in key order action, jsondata, obname.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();

    /**
     * Builds the reply handler, then the parameters, then starts the thread; the thread reads
     * mHandler_web_api_c at send time, so a reply goes to the handler made by the latest call.
     */
    private void web_implement_c(String phone) {//验证或修改手机号码
        MyLog.i("验证或修改手机号码", "进入方法");
        mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // Once the screen is finishing, replies are dropped with no dialog and no
                    // PPD_Cancel.
                    if (Activity_Verification_phone.this.isFinishing()) return; // 已返回的界面: 不提示, 不再退出登录
                    // The get-code button is re-enabled on any reply, whether or not its countdown
                    // is still running.
                    button_vc.setEnabled(true);
                    String result = (String) msg.obj;
                    if (result != null) {
                        BaseDto bdto = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                        // Text that does not parse as a BaseDto becomes Code 700 with the raw text
                        // as Msg, so it takes the failure dialog below.
                        if (bdto == null) {
                            bdto = new BaseDto();
                            bdto.Code = 700;
                            bdto.Msg = result;
                        }
                        if (bdto.Code == 200) {
                            try {
                                // Data is serialized back to JSON and parsed as a JSONObject; if
                                // it is not a JSON object, the JSONException branch shows a
                                // parse-failure dialog instead of the success path.
                                String data = JsonUtils.ToJSon(bdto.Data);
                                JSONObject user = new JSONObject(data);
                                //成功--------------------------
                                Activity_Main.MG.PPD_Cancel();
                                MyLog.i("验证或修改手机号码", "成功:" + Activity_Main.MG.get_user_phone());
                                Toast.makeText(Activity_Verification_phone.this, "验证或修改手机号码成功,请重新登录", Toast.LENGTH_SHORT).show();
                                finish();
                                My_Button.Button_Click(3, "验证或修改手机号码后跳转登录");

                            } catch (JSONException ex) {

                                MyLog.i("验证或修改手机号码", "验证或修改手机号码失败,解析JSON失败,错误:" + ex.getMessage());
                                new AlertDialog.Builder(Activity_Verification_phone.this).setTitle("验证或修改手机号码失败,解析JSON失败")
                                        .setMessage(bdto.Msg)
                                        .setPositiveButton("确定", null).show();
                            }
                        } else {
                            MyLog.i("验证或修改手机号码号码", "验证或修改手机号码失败,Code:" + bdto.Code +"错误内容:"+bdto.Msg);
                            new AlertDialog.Builder(Activity_Verification_phone.this).setTitle("验证或修改手机号码失败")
                                    .setMessage(bdto.Msg)
                                    .setPositiveButton("确定", null).show();
                        }
                    } else {
                        // A null reply from HttpRequest is treated as a connection timeout.
                        MyLog.i("连接超时", "连接超时.");
                        new AlertDialog.Builder(Activity_Verification_phone.this).setTitle("Web注册失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null).show();
                    }
                }
            }
        };
        param_c.put("action", "update");
        param_c.put("obname", "telephone");
        SortedMap<String, String> jsl = new TreeMap<String, String>();
        // Sorted keys put uppercase TelePhone before id, and the id becomes a string through
        // concatenation, so for user ID 7 the JSON reads {"TelePhone":"<phone>","id":"7"}.
        jsl.put("TelePhone", phone);
        jsl.put("id", "" + Activity_Main.MG.get_user_ID());
        String jsl_json = new Gson().toJson(jsl);
        param_c.put("jsondata", jsl_json);
        MyLog.i("web新接口json", jsl_json);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String API_URL = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";

                MyLog.i("web新接口path", API_URL);
                // The blocking POST runs off the main thread, and the reply, possibly null,
                // reaches the handler as message 0.
                String re_Data = WebServiceUtils.HttpRequest(API_URL, param_c, "UTF-8", "POST");
                Message message = new Message();
                message.what = 0;
                message.obj = re_Data;
                mHandler_web_api_c.sendMessage(message);
            }
        }).start();
    }
}
