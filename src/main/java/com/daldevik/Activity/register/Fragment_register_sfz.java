/*
 * Collects and checks an ID number, a password and its confirmation on the device. It then asks
 * the server, through the RegistLogin/IdCardDetectionExists call, whether the ID can be
 * registered. On code 200 it stores the ID and password in Activity_register's fields and swaps in
 * the phone-number step. Any other code shows the server's message in a dialog. An underlined link
 * also opens the registration agreement page from the same server in a browser.
 */
package com.daldevik.Activity.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.IDCard;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI_Return;

import java.text.ParseException;
import java.util.Map;

public class Fragment_register_sfz extends Fragment {
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.register_new_fragment_sfz, container, false);
        Button button_xyb =  (Button) view.findViewById(R.id.button_xyb);
        button_xyb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String sfz = ((EditText) Fragment_register_sfz.this.view.findViewById(R.id.editText_register8)).getText().toString();
                String Password = ((EditText) Fragment_register_sfz.this.view.findViewById(R.id.editText_Password3)).getText().toString();
                String Password_1 = ((EditText) Fragment_register_sfz.this.view.findViewById(R.id.editText_Password_4)).getText().toString();

                // An empty field and the placeholder string are both treated as missing input.
                if(sfz==null||sfz.length()<1||sfz.equals("空")){
                    Toast.makeText(Activity_register.activity,"请输入身份证号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A false result and a ParseException from the validator produce the same format
                // message, so either way the step stops here.
                try {
                   Boolean sff= IDCard.IDCardValidate(sfz);
                    if(!sff){
                        Toast.makeText(Activity_register.activity,"输入的身份证号码格式不正确",Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    Toast.makeText(Activity_register.activity,"输入的身份证号码格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(Password==null||Password.length()<1||Password.equals("空")){
                    Toast.makeText(Activity_register.activity,"请输入密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password must be exactly six characters; for example "12345" and "1234567"
                // are both rejected, and content is not checked.
                if(Password.length()!=6){
                    Toast.makeText(Activity_register.activity,"请输入6位密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(Password_1==null||Password_1.length()<1||Password_1.equals("空")){
                    Toast.makeText(Activity_register.activity,"请输入确认密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The match check runs only after both fields have passed the presence checks, so
                // a missing confirmation gets its own message first.
                if(!Password.equals(Password_1)){
                    Toast.makeText(Activity_register.activity,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                    return;
                }
                String webAPI_Url = Activity_Main.MG.IP_first_cloud+"/api/new_Interface/Interface";
                Utils_newWebAPI Splice = new Utils_newWebAPI(webAPI_Url,"RegistLogin","IdCardDetectionExists", null);
                Splice.Parameter_List_add("idCard", sfz);

                // The reply arrives later in this callback, which is why the next line checks
                // whether the registration screen is still open.
                Splice.WebAPI_Request(Activity_Main.main_Activity, new Utils_newWebAPI.Return_result() {
                    @Override
                    public void result(Utils_newWebAPI_Return uwapir) {
                        if (Activity_register.activity == null) {
                            return;
                        }
                        // The code is turned into text and compared with "200", so any other
                        // value, including a failed request's code, goes to the dialog branch.
                        String msg_Code = uwapir.Code+"";
                        if (msg_Code.equals("200")) {
                            if(uwapir.Parameter_List!=null) {
                                for (Map.Entry<String, Object> entry :
                                        uwapir.Parameter_List.entrySet()) {
                                    String key = entry.getKey();
                                    Object value = entry.getValue();

                                }
                            }
                            // Reads the fields again when the reply arrives rather than reusing
                            // the values checked at click time. Edits made while waiting are
                            // therefore what get stored.
                            Activity_register.activity.register_sfz = ((EditText) Fragment_register_sfz.this.view.findViewById(R.id.editText_register8)).getText().toString();
                            Activity_register.activity.register_Password = ((EditText) Fragment_register_sfz.this.view.findViewById(R.id.editText_Password3)).getText().toString();
                            // The ID and password must be stored before this swap, because the
                            // phone step sends them from the activity fields in its final request.
                            Activity_register.QH_fragment(new Fragment_register_sjh());
                        } else {
                            new AlertDialog.Builder(Activity_register.activity).setMessage(uwapir.Msg).setPositiveButton("确定",null).show();
                        }
                    }
                });

            }
        });
        TextView textView =  (TextView) view.findViewById(R.id.textView92);
        // The HTML u tag renders the agreement label underlined so that it reads as a link.
        textView.setText(Html.fromHtml("<u>用户注册协议</u>"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(Activity_Main.MG.IP_first_cloud+"/!FilesData/Agreement.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }


}
