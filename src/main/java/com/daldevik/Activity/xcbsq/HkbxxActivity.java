package com.daldevik.Activity.xcbsq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;

/**
 * 户口簿信息: 姓名、身份证号, 以及由号码前6位得出的户籍地区。
 */
public class HkbxxActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hkbxx);
        String id = Activity_Main.MG.get_Login_name();
        String text = "姓名：" + Activity_Main.MG.get_user_name() + "\n身份证号：" + id;
        // 前6位为户籍所在地行政区划代码
        if (id.length() == 18) {
            text += "\n户籍地区：" + Activity_Main.MG.City_Code.GetCityName(id.substring(0, 6));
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
