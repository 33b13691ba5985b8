/*
 * Lets a signed-in user change their password: a click handler checks three text fields against
 * each other and against Activity_Main.MG.get_Login_Password(). It then disables the button and
 * calls web_implement_c, which posts the new password and user ID to the cloud endpoint from a
 * background thread. The reply returns through a Handler on the UI thread and is read as a
 * BaseDto. Code 200 runs MG.PPD_Cancel, closes the screen and calls My_Button.Button_Click(3,
 * ...); any other outcome shows a dialog.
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
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.My_Button;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_modify_Password extends AppCompatActivity {

    /**
     * Disabled once validation passes and re-enabled as soon as the Handler receives the reply,
     * before any result branch runs.
     */
    Button Button_ok;
    // 访问新版接口
    public Handler mHandler_web_api_c;
    /**
     * POST form fields, kept across clicks; each request overwrites the same three keys (action,
     * obname, jsondata), which the TreeMap iterates in key order.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        ImageButton imageButton_return = (ImageButton) findViewById(R.id.imageButton_return);
        imageButton_return.setOnTouchListener(Activity_Main.MG.TouchDark);
        imageButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button_ok = (Button) findViewById(R.id.button_register_ok);
        Button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // editText_Password_3 holds the old password, editText_Password2 the new one and
                // editText_Password_ the confirmation.
                EditText editText_Password_3 = (EditText) findViewById(R.id.editText_Password_3);
                String Password_3 = editText_Password_3.getText().toString();
                EditText editText_Password2 = (EditText) findViewById(R.id.editText_Password2);
                String Password2 = editText_Password2.getText().toString();
                EditText editText_Password_ = (EditText) findViewById(R.id.editText_Password_);
                String Password = editText_Password_.getText().toString();

                // 判断旧密码正确性
                if (!Password_3.equals(Activity_Main.MG.get_Login_Password())) {
                    Toast.makeText(Activity_modify_Password.this, "旧密码输入错误,请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Runs before the new password's emptiness and length checks, so typing old
                // "123456" again as the new one stops here with the same-password toast.
                if (Password_3.equals(Password2)) {
                    Toast.makeText(Activity_modify_Password.this, "新密码不能与旧密码相同", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The if body is empty and rejection happens in the else: any non-empty text other
                // than the literal 空 passes.
                if ((Password2 != null) && (Password2.length() >= 1) && (!Password2.equals("空"))) {
                } else {
                    Toast.makeText(Activity_modify_Password.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // String length counts UTF-16 chars, so exactly six are needed; "12345" and
                // "1234567" are both refused.
                if (Password2.length() != 6) {
                    Toast.makeText(Activity_modify_Password.this, "请输入6位密码", Toast.LENGTH_SHORT).show();
                    return;

                }

                if ((Password != null) && (Password.length() >= 1) && (!Password.equals("空"))) {
                } else {
                    Toast.makeText(Activity_modify_Password.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only with a non-empty six-char new password and a non-empty
                // confirmation, so a match here means the confirmation meets the same rules.
                if (!Password2.equals(Password)) {
                    Toast.makeText(Activity_modify_Password.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 屏蔽按钮
                Button_ok.setEnabled(false);

                web_implement_c(Password2);
            }
        });

    }

    /**
     * Back finishes the activity; every key, back included, gets false as the return value.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    // 访问新版接口修改密码-----------------------------------------------------------------------------------
    private void web_implement_c(final String PassWord) {

        MyLog.i("修改密码", "进入方法");
        // Built from the click path on the UI thread, so this no-arg Handler binds to the main
        // Looper and handleMessage can touch views and show toasts; each call replaces the field
        // with a new Handler.
        mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // 恢复按钮
                    Button_ok.setEnabled(true);

                    String result = (String) msg.obj;
                    // A null reply from WebServiceUtils.HttpRequest is reported to the user as a
                    // connection timeout.
                    if (result != null) {
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                        // If the body doesn't parse as BaseDto, one is built with Code 700 and the
                        // raw text as Msg, so the failure dialog shows what the server returned.
                        if (baseDto == null) {
                            baseDto = new BaseDto();
                            baseDto.Code = 700;
                            baseDto.Msg = result;
                        }
                        if (baseDto.Code == 200) {
                            JSONObject myJsonObject = null;
                            try {
                                // Data is re-serialized and parsed as a JSONObject; if that
                                // throws, none of the success steps below run and the JSON error
                                // dialog appears instead.
                                String json = JsonUtils.ToJSon(baseDto.Data);
                                myJsonObject = new JSONObject(json);
                                Activity_Main.MG.PPD_Cancel();
                                MyLog.i("修改密码", "成功");
                                Toast.makeText(Activity_modify_Password.this, "修改密码成功,请重新登录", Toast.LENGTH_SHORT).show();
                                finish();
                                My_Button.Button_Click(3, "修改密码后跳转登录");

                            } catch (JSONException e) {
                                MyLog.i("修改密码", "修改密码失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_modify_Password.this);
                                builder.setTitle("修改密码失败,解析JSON失败").setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            MyLog.i("修改密码", "修改密码失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_modify_Password.this);
                            // The dialog is skipped once the activity is finishing, so it is not
                            // attached to a closing window.
                            if (!Activity_modify_Password.this.isFinishing())
                                builder.setTitle("修改密码失败").setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_modify_Password.this);
                        if (!Activity_modify_Password.this.isFinishing())
                            builder.setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                    }
                }
            }
        };

        // Example: user ID 42 and new password 654321 give jsondata
        // {"id":"42","password":"654321"}, sent with action=update and obname=password.
        param_c.put("action", "update");
        param_c.put("obname", "password");

        SortedMap<String, String> zip = new TreeMap<String, String>();
        zip.put("password", PassWord);
        zip.put("id", Activity_Main.MG.get_user_ID() + "");

        Gson gson = new Gson();
        String jsondata = gson.toJson(zip);
        param_c.put("jsondata", jsondata);

        // The blocking HTTP call runs off the UI thread; its result, possibly null, goes back as a
        // message with what=0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String result = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                // Delivers the result to the Handler assigned above, which is set before this
                // thread starts.
                mHandler_web_api_c.sendMessage(msg);
            }
        }).start();

    }
}
