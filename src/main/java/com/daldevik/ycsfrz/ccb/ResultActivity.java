package com.daldevik.ycsfrz.ccb;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 建行支付结果页: 结果由返回本应用的链接带回(SUCCESS=Y 为成功, ERRMSG 为失败原因);
 * 没有带回结果时显示"暂无支付结果"。
 */
public class ResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String text = "暂无支付结果";
        if (uri != null && uri.isHierarchical()) {
            text = "Y".equalsIgnoreCase(uri.getQueryParameter("SUCCESS")) ? "支付成功"
                    : "支付失败\n" + uri.getQueryParameter("ERRMSG");
        }
        TextView tv = new TextView(this);
        tv.setTextSize(20);
        tv.setPadding(40, 40, 40, 40);
        tv.setText(text);
        setContentView(tv);
    }
}
