package com.daldevik.Activity.xcbsq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;

/**
 * 银行卡信息: 持卡人姓名、证件号码与预留手机号。
 */
public class YhkxxActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yhkxx);
        ((TextView) findViewById(R.id.textInfo)).setText("持卡人：" + Activity_Main.MG.get_user_name()
                + "\n证件号码：" + Activity_Main.MG.get_Login_name()
                + "\n预留手机号：" + Activity_Main.MG.get_user_phone());
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
