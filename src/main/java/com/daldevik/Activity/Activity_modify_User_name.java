/*
 * Lets the user change their login name: the click handler checks the input is non-empty, disables
 * the button and calls web_implement_c. That method posts the new name and user ID to the cloud
 * endpoint from a background thread. The reply arrives through a Handler on the UI thread and is
 * read as a BaseDto. On Code 200 the NAME field of its Data is copied into
 * Activity_Main.MG.Login_name_id and the screen closes; otherwise a dialog shows the server
 * message. The field param_c is filled on the UI thread and read by the worker thread.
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
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_modify_User_name extends AppCompatActivity {

    /**
     * Disabled once the name passes the check and re-enabled when the Handler gets the reply,
     * before any result branch.
     */
    Button Button_ok;
    // 访问新版接口
    public Handler mHandler_web_api_c;
    /**
     * POST form fields reused across clicks; the keys action, obname and jsondata are overwritten
     * on every request.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_name);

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

                EditText editText_username = (EditText) findViewById(R.id.editText_register5);
                String username = editText_username.getText().toString();

                // The if body is empty; only the else rejects, so any non-empty text other than
                // the literal 空 goes on to the request.
                if ((username != null) && (username.length() >= 1) && (!username.equals("空"))) {
                } else {
                    Toast.makeText(Activity_modify_User_name.this, "请输入登录名", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 屏蔽按钮
                Button_ok.setEnabled(false);
                // Called only after the button is disabled; the Handler turns it back on when the
                // reply arrives.
                web_implement_c(username);
            }
        });

    }

    /**
     * Back closes the screen; false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    // 访问新版接口修改用户名-----------------------------------------------------------------------------------
    private void web_implement_c(final String username) {

        MyLog.i("修改登录名", "进入方法");
        // Created on the UI thread, so handleMessage runs on the main Looper and may update views,
        // MG fields and toasts.
        mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // 恢复按钮
                    Button_ok.setEnabled(true);

                    String result = (String) msg.obj;
                    if (result != null) {
                        // A null result skips this and shows the timeout dialog; a non-null body
                        // that fails to parse becomes a BaseDto with Code 700 and the raw text as
                        // Msg.
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                        if (baseDto == null) {
                            baseDto = new BaseDto();
                            baseDto.Code = 700;
                            baseDto.Msg = result;
                        }
                        if (baseDto.Code == 200) {
                            JSONObject myJsonObject = null;
                            try {
                                // Data must re-serialize to a JSON object for the name to be read;
                                // otherwise JSONException leads to the parse-failure dialog.
                                String json = JsonUtils.ToJSon(baseDto.Data);
                                myJsonObject = new JSONObject(json);
                                // The stored login name comes from the server's NAME field, not
                                // from the text typed; optString does not throw when the field is
                                // absent.
                                Activity_Main.MG.Login_name_id = myJsonObject.optString("NAME");
                                MyLog.i("修改登录名", "成功:" + Activity_Main.MG.Login_name_id);
                                Toast.makeText(Activity_modify_User_name.this, "修改登录名成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (JSONException e) {
                                MyLog.i("修改登录名", "修改登录名失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_modify_User_name.this);
                                // Like the other dialogs here, shown only while the activity is
                                // not finishing.
                                if (!Activity_modify_User_name.this.isFinishing())
                                    builder.setTitle("修改登录名失败,解析JSON失败").setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            MyLog.i("修改登录名", "修改登录名失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_modify_User_name.this);
                            if (!Activity_modify_User_name.this.isFinishing())
                                builder.setTitle("修改登录名失败").setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_modify_User_name.this);
                        if (!Activity_modify_User_name.this.isFinishing())
                            builder.setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                    }
                }
            }
        };

        // Example: user ID 7 and name "newname" give jsondata {"id":"7","username":"newname"},
        // with keys in TreeMap order.
        param_c.put("action", "update");
        param_c.put("obname", "username");

        SortedMap<String, String> zip = new TreeMap<String, String>();
        zip.put("username", username);
        zip.put("id", Activity_Main.MG.get_user_ID() + "");

        Gson gson = new Gson();
        String jsondata = gson.toJson(zip);
        param_c.put("jsondata", jsondata);

        MyLog.i("web新接口json", jsondata);

        // The blocking request runs on a new thread so the UI thread keeps handling input; only
        // the Handler touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String result = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                // Sends the result, possibly null, as what=0, the only message code the Handler
                // acts on.
                mHandler_web_api_c.sendMessage(msg);
            }
        }).start();

    }
}
