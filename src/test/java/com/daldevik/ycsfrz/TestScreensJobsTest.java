package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.daldevik.Activity.Activity_cs;
import com.daldevik.Activity.Activity_cs_jiekou;
import com.daldevik.Activity.Activity_geren;
import com.daldevik.Activity.Activity_grzx;
import com.daldevik.ycsfrz.ccb.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TestScreensJobsTest {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void updateCheckFindsNoNewerVersionAndStartUpGoesOn() throws Exception {
        Host host = new Host();
        Activity_Main main = host.start();
        assertFalse(main.BDUpdate_b);
        assertNotNull(main.f_home);
        // 检查更新 (My_Button 1): no dialog, the main screen stays
        My_Button.Button_Click(1, "检查更新");
        host.run(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.BDUpdate_b);
        assertSame(main, host.top());
    }

    @Test
    public void testScreenShowsTheRepliesAndThePersonalScreensOpen() throws Exception {
        Host host = new Host();
        Activity_Main main = host.start();
        host.login("110101196001011233", "123456");
        // 个人中心 (26) and 个人 (57) as written: a save dialog, an empty page
        My_Button.Button_Click(26, "个人中心");
        assertTrue(host.until(() -> host.top() instanceof Activity_grzx));
        host.top().findViewById(R.id.button_qr).performClick();
        assertEquals("保存成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.top().findViewById(R.id.imageButton_return).performClick();
        assertTrue(host.until(() -> host.top() == main));
        My_Button.Button_Click(57, "个人");
        assertTrue(host.until(() -> host.top() instanceof Activity_geren));
        host.top().finish();
        assertTrue(host.until(() -> host.top() == main));

        // test mode: the 全部 tab shows the 测试 button (-1), which opens Activity_cs
        Activity_Main.MG.cs = true;
        main.onTabSelected(1);
        assertTrue(host.until(() -> host.texts().contains("[测试]")));
        Host.button(main.getWindow().getDecorView(), "测试").performClick();
        assertTrue(host.until(() -> host.top() instanceof Activity_cs));
        Activity cs = host.top();
        // its fixed LAN address goes through the proxy to the server replacement
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "6012");
        try {
            cs.findViewById(R.id.button10).performClick();
            assertTrue(host.until(() -> text(cs, R.id.textView).contains("已发送到13800000000")));
            assertEquals("测试发送", TestServer.lastSms("13800000000"));
            cs.findViewById(R.id.button16).performClick();
            assertTrue(host.until(() -> text(cs, R.id.textView).startsWith("code:200 msg:SELECT_person")));
            cs.findViewById(R.id.button13).performClick(); // 6788
            assertTrue(host.until(() -> text(cs, R.id.textView).contains("\"Code\"")));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        cs.findViewById(R.id.button5).performClick();
        assertTrue(host.until(() -> text(cs, R.id.textView).contains("\"Code\":200")));
        cs.findViewById(R.id.button3).performClick();
        assertTrue(host.until(() -> host.top() instanceof ResultActivity));
        host.top().finish();
        assertTrue(host.until(() -> host.top() == cs));
        // 接口测试页: a plain login with the stored credentials, the reply shown and copied
        cs.findViewById(R.id.button17).performClick();
        assertTrue(host.until(() -> host.top() instanceof Activity_cs_jiekou));
        Activity jk = host.top();
        jk.findViewById(R.id.button18).performClick();
        assertTrue(host.until(() -> text(jk, R.id.editText23).contains("\"Code\":200")));
        assertTrue(text(jk, R.id.editText23).contains("BJ01"));
        jk.findViewById(R.id.button19).performClick();
        assertEquals(text(jk, R.id.editText23), ((ClipboardManager) jk.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
