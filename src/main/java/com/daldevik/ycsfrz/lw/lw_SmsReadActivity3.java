package com.daldevik.ycsfrz.lw;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldevik.ycsfrz.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情: extra "JSON" 为 lw_SmsReadActivity2.message_record 的 JSON, "URL" 为消息服务器
 * (http://IP:8090/), 正文按 HTML 显示, 其中的相对地址相对于该服务器。
 */
public class lw_SmsReadActivity3 extends lw_BaseActivity {

    @Override
    protected void initTitleView(Bundle savedInstanceState) {
        setContentView(R.layout.lw_sms_read_activity3);
        initTitleBar();
        setMidTxt("消息详情");
        try {
            JSONObject m = new JSONObject(getIntent().getStringExtra("JSON"));
            ((TextView) findViewById(R.id.sms_read_info)).setText(m.optString("typename")
                    + "\n发送者：" + m.optString("senduser") + "  " + m.optString("sendphone")
                    + "\n时间：" + m.optString("indate"));
            ((WebView) findViewById(R.id.sms_read_content)).loadDataWithBaseURL(getIntent().getStringExtra("URL"),
                    m.optString("msgcontent"), "text/html", "utf-8", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }
}
