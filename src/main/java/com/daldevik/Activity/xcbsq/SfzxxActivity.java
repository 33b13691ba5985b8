package com.daldevik.Activity.xcbsq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;

/**
 * 身份证信息: 姓名、公民身份号码, 以及由18位号码得出的出生日期和性别。
 */
public class SfzxxActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfzxx);
        String id = Activity_Main.MG.get_Login_name();
        String text = "姓名：" + Activity_Main.MG.get_user_name() + "\n公民身份号码：" + id;
        // 第7-14位为出生日期, 第17位奇数为男、偶数为女
        if (id.length() == 18) {
            text += "\n出生日期：" + id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14)
                    + "\n性别：" + ((id.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        }
        ((TextView) findViewById(R.id.textInfo)).setText(text);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
