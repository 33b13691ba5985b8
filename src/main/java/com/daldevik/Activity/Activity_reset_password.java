/*
 * Resets the signed-in user's password on the server to the fixed value "000000", optionally after
 * SMS verification. onCreate fills the phone field from the selected entry of
 * Activity_Main.MG.csi_data and locks it. It wires a code button that starts a 30-second countdown
 * and requests a code through the Verification_code helper, and an OK button that validates input
 * before calling web_implement_c. Each network call runs on a new thread that posts its raw
 * response string as message 0 to a Handler created on the UI thread. That Handler parses a
 * BaseDto and shows the result.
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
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

public class Activity_reset_password extends AppCompatActivity {

    Button button_vc;
    Button Button_ok;
    Handler mHandler_vc;
    public Handler mHandler_web_api ;
    public Handler mHandler_web_api_c ;
    /**
     * Filled only by web_verify_implement from the "hmac" field of a successful reply, and cleared
     * at the start of each such call.
     */
    String Verification_Code="";//验证码
    /**
     * Records the phone field's text at the moment web_verify_implement got a successful reply;
     * the OK handler only logs it.
     */
    String phone_number_Verification="";

    /**
     * Shared helper that requests codes, holds the received code in Verification_Code and checks
     * user input against it through Input_detection.
     */
    Verification_code verification_code = new Verification_code(this);

    /**
     * Seconds left in the resend countdown; 0 or less means the code button may request a new
     * code.
     */
    int vc_time=0;
    /**
     * Request parameters kept as fields and refilled with put on each call, so a repeated call
     * overwrites the same keys. TreeMap keeps them in key order.
     */
    SortedMap<String, String> param = new TreeMap<String, String>();
    SortedMap<String, String> param_c = new TreeMap<String, String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        ImageButton imageButton_return = (ImageButton)findViewById(R.id.imageButton_return);
        imageButton_return.setOnTouchListener(Method_General.TouchDark);
        imageButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Pressing this button requests a code only when no countdown is running. During a
        // countdown it only copies the held code into the input field, and only in a test build.
        button_vc = (Button)findViewById(R.id.gps_button_switching2);
        button_vc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(vc_time<=0){
                    String strUrl=(String)((EditText)findViewById(R.id.editText_register2)).getText().toString();
                    MyLog.i("获取验证码",strUrl);
                    // getText().toString() gives a non-null string, so in practice this test only
                    // checks for exactly 11 characters.
                    if(strUrl!=null&&strUrl.length()!=11){
                        Toast.makeText(Activity_reset_password.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    }else {

                        // The countdown starts before the request is sent, so the button is locked
                        // for 30 seconds even if the request fails.
                        verification_code_b();

                        get_Verification_code(strUrl);

                    }

                }else {
                    if(Activity_Main.MG.get_cs()) {
                        //在测试版里直接在后台显示验证码


                        ((EditText) findViewById(R.id.editText_register6)).setText(verification_code.Verification_Code);

                    }
                }
            }
        });

        Button_ok = (Button)findViewById(R.id.button_register_ok);
        Button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String strUrl=(String)((EditText)findViewById(R.id.editText_register2)).getText().toString();
                String pwd_s=((EditText)findViewById(R.id.editText_register6)).getText().toString();


                MyLog.i("确定事件", strUrl+" "+"获取验证码的手机号:"+phone_number_Verification);

                // The reset always sets "000000", so it is refused when the stored login password
                // already equals that value.
                if(Activity_Main.MG.get_Login_Password().equals("000000")){
                    Toast.makeText(Activity_reset_password.this,"新密码不能与旧密码相同",Toast.LENGTH_SHORT).show();
                }else {
                    if(strUrl!=null&&strUrl.length()!=11){
                        Toast.makeText(Activity_reset_password.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    }else {
                        // An empty code is rejected only when verification is enabled through
                        // yzm_state. With it off, the code field is hidden further down and
                        // ignored here.
                        if(pwd_s!=null&&pwd_s.length()<=0 && Activity_Main.MG.yzm_state){  //需不需要验证码
                            Toast.makeText(Activity_reset_password.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        }else {

                            // If Input_detection returns false, this handler does nothing more.
                            // The button is disabled until the reply handler re-enables it, which
                            // blocks a second submit while the request is in flight.
                            if(!Activity_Main.MG.yzm_state || verification_code.Input_detection(strUrl,pwd_s)){

                                Button_ok.setEnabled(false);
                                web_implement_c("000000");

                            }

                        }
                    }
                }
            }
        });


        // With verification off, the code button and code field are both hidden, so only the
        // locked phone number and OK remain.
        if(!Activity_Main.MG.yzm_state){
            Button button2 = (Button)findViewById(R.id.gps_button_switching2);
            button2.setVisibility(View.GONE);

            EditText editText = (EditText)findViewById(R.id.editText_register6);
            editText.setVisibility(View.GONE);
        }


        ((EditText)findViewById(R.id.editText_register2)).setText(Activity_Main.MG.csi_data.get( Activity_Main.MG.Select_n).user_phone);
        ((EditText)findViewById(R.id.editText_register2)).setFocusable(false);//不能焦点
    }



    /**
     * Starts a 30-second countdown on the code button. A new Handler decrements vc_time on each
     * message 0, and a worker thread sends one message per second, 30 in all. Example: vc_time 30
     * shows "重新获取(30s)", then 29, ..., and at 0 the button text and background go back to their
     * ready state.
     */
    public void verification_code_b(){
        vc_time=30;
        button_vc.setBackgroundColor(0xFF808080);
        button_vc.setText("重新获取("+vc_time+"s)");
        mHandler_vc = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {

                    // Each call replaces mHandler_vc, so ticks arriving at a Handler from an
                    // earlier countdown are dropped and cannot decrement the current count twice.
                    if (this != mHandler_vc) return;
                    vc_time--;
                    button_vc.setText("重新获取("+vc_time+"s)");

                    if(vc_time<=0){
                        button_vc.setBackgroundColor(0xFFFF983D);
                        button_vc.setText("获取验证码");
                    }
                }

            }
        };

        final Handler handler = mHandler_vc;
        // The thread counts down its own copy of the tick total rather than vc_time, so it always
        // sends exactly that many messages.
        final int ticks = vc_time;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int left = ticks;
                while (true) {
                    try {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(0);
                        if(--left<=0){
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }








    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
        }
        return false;
    }


    /**
     * Requests an SMS code through the generic AppInvoke endpoint (action "verify", obname
     * "msghmacnew") with the phone and the selected city id as JSON. On code 200 it stores the
     * reply's "hmac" value in Verification_Code.
     */
    private void web_verify_implement(final String phone){
        MyLog.i("新短信验证码接口","进入方法");
        Verification_Code="";

        mHandler_web_api = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String strResult = (String) msg.obj;
                    if (strResult != null) {
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject(strResult, BaseDto.class);
                        if (baseDto == null) {
                            baseDto = new BaseDto();
                            baseDto.Code = 700;
                            baseDto.Msg = strResult;
                        }
                        if (baseDto.Code == 200) {
                            try {
                                MyLog.i("新短信验证码","成功");
                                phone_number_Verification=((EditText)findViewById(R.id.editText_register2)).getText().toString();
                                //json解析
                                String strJson = JsonUtils.ToJSon(baseDto.Data);
                                JSONObject jsonObject = new JSONObject(strJson);
                                Verification_Code = jsonObject.optString("hmac");
                                if(Activity_Main.MG.get_cs()) {
                                    //在测试版里直接在后台显示验证码
                                    ((EditText) findViewById(R.id.editText_register6)).setText(Verification_Code);
                                }
                            } catch (JSONException e) {
                                MyLog.i("新短信验证码", "新短信验证码失败,解析JSON失败,错误:" + e.getMessage());
                                new AlertDialog.Builder(Activity_reset_password.this)
                                        .setTitle("短信验证码失败,解析JSON失败")
                                        .setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }


                        } else {
                            MyLog.i("新短信验证码", "新短信验证码失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                            if (!Activity_reset_password.this.isFinishing())
                                new AlertDialog.Builder(Activity_reset_password.this)
                                        .setTitle("新短信验证码失败")
                                        .setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                        }

                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        if (!Activity_reset_password.this.isFinishing())
                            new AlertDialog.Builder(Activity_reset_password.this)
                                    .setTitle("Web注册失败")
                                    .setMessage("连接超时,稍后再试")
                                    .setPositiveButton("确定", null)
                                    .show();


                    }
                }

            }
        };

        param.put("action", "verify");
        param.put("obname", "msghmacnew");

        SortedMap<String, String> jsonp = new TreeMap< String, String>();

        jsonp.put("telephone",phone);
        jsonp.put("AreaCode", Activity_Main.MG.Select_city_id);
        Gson gson= new Gson();
        String jsonstr=gson.toJson(jsonp);
        param.put("jsondata", jsonstr);

        MyLog.i("web新接口json", jsonstr);

        // The HTTP call blocks, so it runs off the UI thread. The result goes back through
        // mHandler_web_api, read when the call finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strReturn = "";
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                strReturn = WebServiceUtils.HttpRequest(path, param, "UTF-8", "POST");
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.obj = strReturn;
                mHandler_web_api.sendMessage(msg);

            }
        }).start();



    }



    /**
     * Posts action "update" / obname "password" with jsondata built from a TreeMap, so keys
     * serialize in sorted order. Example: user id 42 gives {"id":"42","password":"000000"}. The
     * reply handler re-enables OK and then reports success or failure.
     */
    private void web_implement_c(final String pwd){
        MyLog.i("重置密码","进入方法");


        mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // OK is re-enabled as soon as any reply arrives, including timeouts and
                    // failures, so the user can retry.
                    Button_ok.setEnabled(true);
                    String strResult = (String) msg.obj;
                    if (strResult != null) {
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject(strResult, BaseDto.class);
                        if (baseDto == null) {
                            baseDto = new BaseDto();
                            baseDto.Code = 700;
                            baseDto.Msg = strResult;
                        }
                        if (baseDto.Code == 200) {
                            try {

                                String strJson = JsonUtils.ToJSon(baseDto.Data);
                                // Data must be a JSON object even though nothing is read from it.
                                // Otherwise JSONException skips the logout and shows the
                                // parse-failure dialog.
                                JSONObject jsonObject = new JSONObject(strJson);

                                // After a successful reset the session is cancelled, this screen
                                // closes, and the button action with id 3 leads back to login with
                                // the new password.
                                Activity_Main.MG.PPD_Cancel();

                                MyLog.i("重置密码", "成功");


                                Toast.makeText(Activity_reset_password.this,"重置密码成功,重置后密码为000000,请重新登录",Toast.LENGTH_SHORT).show();
                                finish();

                                    My_Button.Button_Click(3, "重置密码后跳转登录");





                            } catch (JSONException e) {
                                MyLog.i("重置密码", "重置密码失败,解析JSON失败,错误:" + e.getMessage());
                                new AlertDialog.Builder(Activity_reset_password.this)
                                        .setTitle("修改密码失败,解析JSON失败")
                                        .setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }


                        } else {
                            MyLog.i("重置密码", "重置密码失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                            if (!Activity_reset_password.this.isFinishing())
                                new AlertDialog.Builder(Activity_reset_password.this)
                                        .setTitle("重置密码失败")
                                        .setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                        }

                    } else {
                        // A null result from WebServiceUtils.HttpRequest is reported as a
                        // connection timeout.
                        MyLog.i("连接超时", "连接超时.");
                        if (!Activity_reset_password.this.isFinishing())
                            new AlertDialog.Builder(Activity_reset_password.this)
                                    .setTitle("重置密码失败")
                                    .setMessage("连接超时,稍后再试")
                                    .setPositiveButton("确定", null)
                                    .show();


                    }
                }

            }
        };

        param_c.put("action", "update");
        param_c.put("obname", "password");

        SortedMap<String, String> jsonp = new TreeMap< String, String>();

        jsonp.put("password",pwd);
        jsonp.put("id",""+Activity_Main.MG.get_user_ID());
        Gson gson= new Gson();
        String jsonstr=gson.toJson(jsonp);
        param_c.put("jsondata", jsonstr);

        MyLog.i("web新接口json", jsonstr);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String strReturn = "";
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                strReturn = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.obj = strReturn;
                mHandler_web_api_c.sendMessage(msg);

            }
        }).start();



    }




    /**
     * Asks the Verification_code helper for a code for this phone, passing 0 as the second
     * argument. On Code 200 the callback stores the returned "VerificationCode" entry in the
     * helper, which Input_detection later uses in the OK handler.
     */
    public void get_Verification_code(String phone){



        verification_code.get_Verification_code(phone,0, new Utils_newWebAPI.Return_result() {
            @Override
            public void result(Utils_newWebAPI_Return WB) {

                if(WB.Code==200){
                    if(WB.Parameter_List!=null){

                        // The reply's parameter list is searched for a "VerificationCode" key. If
                        // it is absent, the helper's code is left unchanged.
                        for (Map.Entry entry : WB.Parameter_List.entrySet()) {
                            if(((String) entry.getKey()).equals("VerificationCode")){
                                verification_code.setVerification_Code(entry.getValue().toString());
                            }
                        }


                        if(Activity_Main.MG.get_cs()) {
                            //在测试版里直接在后台显示验证码

                            ((EditText) findViewById(R.id.editText_register6)).setText(verification_code.Verification_Code);

                        }
                    }
                }else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_reset_password.this);
                    dialog.setMessage(WB.Msg);
                    dialog.setPositiveButton("确定", null);
                    // The dialog is skipped if the screen is already closing, since showing a
                    // dialog for a finishing activity can fail.
                    if (!Activity_reset_password.this.isFinishing())
                        dialog.show();
                }

            }
        });





    }









}
