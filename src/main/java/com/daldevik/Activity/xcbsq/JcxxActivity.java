package com.daldevik.Activity.xcbsq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;

/**
 * 基础信息: 当前登录人员(与 SfrzActivity 所示同一人)的姓名、证件号码、手机号与参保信息。
 */
public class JcxxActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jcxx);
        ((TextView) findViewById(R.id.textInfo)).setText("姓名：" + Activity_Main.MG.get_user_name()
                + "\n身份证号：" + Activity_Main.MG.get_Login_name()
                + "\n手机号码：" + Activity_Main.MG.get_user_phone()
                + "\n参保类型：" + Activity_Main.MG.get_type_name()
                + "\n参保地区：" + Activity_Main.MG.Select_city);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
