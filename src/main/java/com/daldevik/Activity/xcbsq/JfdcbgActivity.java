package com.daldevik.Activity.xcbsq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.CSI_data;
import com.daldevik.ycsfrz.R;

/**
 * 人力库标情况信息查询(模块17): 当前人员在所选参保账户下的登记、身份证认证与公安验证情况。
 */
public class JfdcbgActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfdcbg);
        CSI_data csi = Activity_Main.MG.get_CSI_data();
        ((TextView) findViewById(R.id.textInfo)).setText("姓名：" + Activity_Main.MG.get_user_name()
                + "\n身份证号：" + Activity_Main.MG.get_Login_name()
                + "\n参保类型：" + csi.type_name
                + "\n人员登记：" + (csi.register == 1 ? "已登记" : "未登记")
                + "\n身份证认证：" + (csi.idcardverify == 1 ? "已通过" : "未通过")
                + "\n公安验证：" + (csi.policeverify == 1 ? "已通过" : "未通过")
                + (csi.Check_msg.length() > 0 ? "\n核查信息：" + csi.Check_msg : ""));
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
