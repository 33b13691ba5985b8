/*
 * Handles the phone-number step. One button requests an SMS verification code and starts a
 * 30-second countdown on that button. The other button checks the phone and code and then sends
 * the GeneralUser registration request. That request carries the stored ID and password, the
 * phone, the device IMEI and IMSI, and phoneIsVerify set to 1. On code 200 the ID is copied to
 * Login_Activity.Register_ic and the final step is swapped in. The countdown thread posts one
 * message per second to a Handler, which updates the button on the thread that created it.
 */
package com.daldevik.Activity.register;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldevik.Activity.Login_Activity;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI_Return;
import com.daldevik.ycsfrz.Utils.Verification_code;

import java.util.Map;

public class Fragment_register_sjh extends Fragment {
    View view;
    Button button_vc;
    /**
     * Built when the fragment object is created, using whatever Activity_register.activity holds
     * at that moment, so the activity must already exist.
     */
    Verification_code verification_code = new Verification_code(Activity_register.activity);
    /**
     * Seconds left before another code can be requested; zero or less means the code button
     * accepts clicks.
     */
    int vc_time = 0;
    Button button_xyb;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.register_new_fragment_sjh, container, false);
        button_xyb =  (Button) view.findViewById(R.id.button_xyb);
        button_xyb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled to block repeat submissions; each early return below and the server
                // reply turn it back on.
                button_xyb.setEnabled(false);
                String phone = ((EditText)Fragment_register_sjh.this.view.findViewById(R.id.editText_phone)).getText().toString();
                String yzm = ((EditText)Fragment_register_sjh.this.view.findViewById(R.id.editText_yzm)).getText().toString();

                // Checks only that the phone has exactly 11 characters, not which characters they
                // are.
                if(phone!=null&&phone.length()!=11){
                    Toast.makeText(Activity_register.activity,"手机号码输入有误",Toast.LENGTH_SHORT).show();
                    if(button_xyb!=null)
                        button_xyb.setEnabled(true);
                    return;
                }
                if(yzm!=null&&yzm.length()<=0){
                    Toast.makeText(Activity_register.activity,"验证码不能为空",Toast.LENGTH_SHORT).show();
                    if(button_xyb!=null)
                        button_xyb.setEnabled(true);
                    return;
                }
                // The verification helper decides whether the typed code is accepted for this
                // phone; a false result ends the submission.
                if(!verification_code.Input_detection(phone, yzm)){
                    if(button_xyb!=null)
                        button_xyb.setEnabled(true);
                    return;}
                // Stored before the request so that the parameters below and later steps read the
                // same phone from the activity.
                Activity_register.activity.register_phone = phone;
                String webAPI_Url = Activity_Main.MG.IP_first_cloud + "/api/new_Interface/Interface";
                Utils_newWebAPI Splice = new Utils_newWebAPI(webAPI_Url, "RegistLogin", "GeneralUser", null);
                Splice.Parameter_List_add("idCard", Activity_register.activity.register_sfz);/*添加请求参数*/
                Splice.Parameter_List_add("phoneNum", Activity_register.activity.register_phone);/*添加请求参数*/
                Splice.Parameter_List_add("password", Activity_register.activity.register_Password);/*添加请求参数*/
                Splice.Parameter_List_add("IMEI", Activity_Main.MG.get_IMEI());/*添加请求参数*/
                Splice.Parameter_List_add("IMSI", Activity_Main.MG.get_IMSI());/*添加请求参数*/
                Splice.Parameter_List_add("phoneIsVerify", 1);/*添加请求参数*/
                // Unlike the ID step, this passes the registration activity as the context for the
                // request.
                Splice.WebAPI_Request(Activity_register.activity, new Utils_newWebAPI.Return_result() {
                    @Override
                    public void result(Utils_newWebAPI_Return uwapir) {

                        // Re-enabled for every reply, success or not, before the code is examined.
                        if(button_xyb!=null)
                            button_xyb.setEnabled(true);
                        String msg_Code = uwapir.Code + "";
                        if (msg_Code.equals("200")) {
                            if (uwapir.Parameter_List != null) {
                                for (Map.Entry<String, Object> entry :
                                        uwapir.Parameter_List.entrySet()) {
                                    String key = entry.getKey();
                                    Object value = entry.getValue();

                                }
                            }
                            // Hands the registered ID number to the login screen through its
                            // static field before the final step appears.
                            Login_Activity.Register_ic = Activity_register.activity.register_sfz;
                            Activity_register.QH_fragment(new Fragment_register_over());
                        } else {
                            new AlertDialog.Builder(Activity_register.activity).setMessage(uwapir.Msg).setPositiveButton("确定", null).show();
                        }
                    }
                });
            }
        });
        button_vc = (Button)view.findViewById(R.id.gps_button_switching4);
        button_vc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks during a running countdown are ignored.
                if(vc_time<=0){
                    String phone = ((EditText) Fragment_register_sjh.this.view.findViewById(R.id.editText_phone)).getText().toString();
                    MyLog.i("获取验证码",phone);
                    if(phone!=null&&phone.length()!=11){
                        Toast.makeText(Fragment_register_sjh.this.view.getContext(),"手机号码输入有误",Toast.LENGTH_SHORT).show();

                    }else {
                        // The countdown starts before the request is sent, so even a failed
                        // request locks the button for the full 30 seconds.
                        verification_code_b();
                        get_Verification_code(phone);
                    }

                }
            }

        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    public void verification_code_b(){
        button_vc.setEnabled(false);
        vc_time = 30;
        button_vc.setText("重新获取("+vc_time+"s)");
        // A new Handler is created for each countdown and replaces the previous one. Because it is
        // built from a click on the UI thread, handleMessage runs there and may update the button.
        mHandler_vc = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage( msg );
                switch ( msg.what )
                {
                    case 0:
                        // Messages from an older countdown thread reach its own, now-replaced
                        // handler and are dropped here, so only the latest countdown moves
                        // vc_time.
                        if (this != mHandler_vc) break;
                        // Starting from 30, the thirtieth message brings vc_time to 0, which
                        // re-enables the button and restores its original label.
                        vc_time--;
                        button_vc.setText("重新获取("+vc_time+"s)");
                        if(vc_time<=0){
                            button_vc.setEnabled(true);
                            button_vc.setText("获取验证码");
                        }
                        break ;
                }
            }};
        // Ticks the countdown once per second until it reaches zero
        final Handler handler = mHandler_vc;
        // The tick count is copied so the thread sends exactly that many messages, 30 here,
        // whatever later happens to vc_time.
        final int ticks = vc_time;
        new Thread(new Runnable() {
            public void run() {
                int left = ticks;
                while (true) {
                    try {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage( 0 );
                        // An interrupt during sleep skips this block, so that pass sends no
                        // message and the loop simply tries again.
                        if(--left<=0)break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    Handler mHandler_vc ;
    /**
     * Asks the helper to send a code to this phone with type 1; the reply only stores the code and
     * does not touch the countdown.
     */
    public void get_Verification_code(String phone) {

        verification_code.get_Verification_code(phone, 1, new Utils_newWebAPI.Return_result() {
            @Override
            public void result(Utils_newWebAPI_Return uwapir) {
                if (Activity_register.activity == null) {
                    return;
                }
                String msg_Code = uwapir.Code + "";
                if (msg_Code.equals("200")) {
                    if (uwapir.Parameter_List != null) {
                        for (Map.Entry<String, Object> entry :
                                uwapir.Parameter_List.entrySet()) {
                            String key = entry.getKey();
                            Object value = entry.getValue();
                            // The code returned by the server is kept in the helper, which holds
                            // it for the check made on submission.
                            if (key.equals("VerificationCode")) {
                                verification_code.setVerification_Code(value.toString());
                            }
                        }
                        // When MG.get_cs() is true, the received code is also filled into the
                        // input field.
                        if (Activity_Main.MG.get_cs()) {
                            ((EditText) view.findViewById(R.id.editText_yzm)).setText(verification_code.Verification_Code);
                        }
                    }

                } else {
                    // Any code other than 200 shows the server's message, while the countdown
                    // keeps running.
                    new AlertDialog.Builder(Activity_register.activity).setMessage(uwapir.Msg).setPositiveButton("确定", null).show();
                }
            }
        });
    }
}
