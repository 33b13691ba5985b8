package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldevik.Activity.Activity_lookup_apply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import server.Store;
import server.TestServer;

/** The home, all and find tabs, help and the lookup screens, each from its button, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeLookupJobsTest {
    static final String ZS = "110101196001011233", WF = "310101197502022346";

    @Test
    public void tabsShowTheAccountsModulesBannerAndPage() throws Exception {
        Host host = new Host();
        // 社保卡进度 marked in development for this account
        TestServer.store().add("usermodules", "IdCard", "", "account", "BJ01", "areacode", "110100", "code", "62", "state", "1");
        Activity_Main main = host.start();
        host.login(ZS, "123456");
        // home: the check button, the 常用功能 grid and the 便民服务 buttons of BJ01's templates
        assertTrue(host.until(() -> host.texts().contains("[审核认证]\n[养老金查询]\n[账户查询]\n[通知公告]\n[消息通知]\n"
                + "[帮助与注意事项]\n[个人申请]\n[申请记录查询]")));
        // the banner: the city's and account's carousel in sort order; a tap opens the shown picture's link
        assertTrue(host.until(() -> keys().equals(Arrays.asList("d1", "d2", "bj1"))));
        for (Fragment_home.SowingMap_Module m : Fragment_home.SowingMap_l_show) assertEquals(320, m.bmp.getWidth());
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.roll_view_pager)).getChildAt(0);
        View[] shown = new View[1];
        assertTrue(host.until(() -> (shown[0] = pageAt(pager)) != null));
        shown[0].performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Fragment_home.SowingMap_l_show.get(pager.getCurrentItem() % 3).href, open.getDataString());
        assertTrue(Arrays.asList(main.fileList()).contains("RCSFRZ110100BJ01SowingMap.sm"));

        // all: one section per template (the account's insurance); 账单 is hidden for this user, 社保卡进度 shows the mark
        main.onTabSelected(1);
        assertTrue(host.until(() -> host.texts().contains("北京市城乡居民养老保险\n[审核认证]\n[养老金查询]\n[账户查询]\n[通知公告]\n[核查记录]\n"
                + "[消息通知]\n[个人申请]\n[申请记录]\n[社保卡申请]\n[社保卡进度]\n")));
        Host.button(main.f_all.getView(), "社保卡进度").performClick();
        host.run(300);
        assertEquals("开发中,敬请期待...", ShadowToast.getTextOfLatestToast());
        assertSame(main, host.top());

        // find: the account's page, and the error page when it cannot load
        main.onTabSelected(2);
        assertTrue(host.until(() -> main.f_find != null && main.f_find.getView() != null));
        WebView web = main.f_find.getView().findViewById(R.id.Toweb);
        String page = "http://127.0.0.1:6788/!FilesData/!html/110100/BJ01/App_FatherPage.html";
        assertTrue(host.until(() -> page.equals(shadowOf(web).getLastLoadedUrl())));
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", page);
        assertEquals("file:///android_asset/error_handle.html", shadowOf(web).getLastLoadedUrl());

        // staff see their own check button and no 便民服务
        Activity_Main.MG.CSI_Personnel = true;
        main.onTabSelected(0);
        assertTrue(host.until(() -> host.texts().contains("[工作人员审核]")));
        assertFalse(host.texts().contains("[审核认证]") || host.texts().contains("[帮助与注意事项]"));
    }

    @Test
    public void lookupsListTheUsersRowsNewestFirstWithTotals() throws Exception {
        Host host = new Host();
        Store st = TestServer.store();
        // 养老金查询 is priced: here the user has it as after a payment (-1: free to use)
        st.add("status", "UserId", "1", "ProductId", "2", "status", "-1");
        st.add("salary", "IdCard", ZS, "account", "BJ01", "ffmonth", "2025-07-15 00:00:00", "wages", "2900.05", "btwages", "120.5");
        st.one("acct", "IdCard", ZS).put("grzh", "35210.56");
        st.add("orders", "UserId", "1", "pname", "养老金查询", "totalamount", "5.5", "paid", "1", "updatetime", "2025-05-01 10:00:00");
        st.add("orders", "UserId", "1", "pname", "审核认证", "totalamount", "10", "paid", "1", "updatetime", "2025-06-01 10:00:00");
        st.add("orders", "UserId", "1", "pname", "审核认证", "totalamount", "10", "paid", "0", "updatetime", "2025-06-02 10:00:00");
        st.add("applies", "account", "BJ01", "id", "9", "uid", "1", "typename", "修改身份证号码", "remarks", "号码有误", "thumbnailpath", "up\\9",
                "state", "0", "indate", "2025-05-02 08:00:00", "reviewdate", "2025-05-03 08:00:00", "nopauseremarks", "照片不清");
        st.files.put("up\\9", Arrays.asList(png(20), png(20)));
        st.files.put("up\\9\\src", Arrays.asList(png(30), png(40)));
        host.start();
        host.login(ZS, "123456");

        String t = open(host, 33, "总计");
        assertTrue(t, t.contains("1\n发放养老金 : 2900.05 元\n养老金补贴 : 120.5 元\n时间 : 2025-07-15 00:00:00\n2\n发放养老金 : 2900 元\n"));
        assertTrue(t, t.contains("4\n发放养老金 : 2860 元\n养老金补贴 : 120 元\n时间 : 2025-04-15 00:00:00\n总计 : 4 条记录"));
        close(host);
        t = open(host, 36, "总计");
        assertTrue(t, t.contains("1\n个人账户累计储存额\n35210.56 元\n总计 : 1 条记录"));
        close(host);
        t = open(host, 32, "总计");
        assertTrue(t, t.contains("1\n申请类型 : 修改身份证号码\n申请理由 : 号码有误\n审核状态 : 未通过 原因 : 照片不清\n"
                + "审核日期 : 2025-05-03 08:00:00\n时间 : 2025-05-02 08:00:00\n总计 : 1 条记录"));
        LinearLayout thumbs = host.top().findViewById(R.id.LinearLayout_img);
        assertTrue(host.until(() -> thumbs.getChildCount() == 2));
        assertEquals(20, bitmapWidth(thumbs.getChildAt(1)));
        thumbs.getChildAt(1).performClick();
        assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "图片查看".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(40, bitmapWidth(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()));
        close(host);
        t = open(host, 10, "总计");
        assertTrue(t, t.contains("审核认证\n- 10元\n2025-06-01 10:00:00\n养老金查询\n- 5.5元\n2025-05-01 10:00:00\n总计 : 2 条记录"));
        close(host);
        t = open(host, 30, "总计");
        assertTrue(t, t.contains("1\n核查方式 : 人像\n核查类型 : 正常核查\n核查备注 : 远程认证\n时间 : 2025-07-01 10:12:00\n"
                + "2\n核查方式 : 人像\n核查类型 : 正常核查\n核查备注 : \n时间 : 2024-07-02 09:30:00\n总计 : 2 条记录"));
        close(host);
        t = open(host, 35, "总计");
        assertTrue(t, t.contains("2025 年 06 月\n1\n认证提醒 : \n请于7月底前完成年度认证。\n时间 : 2025-06-20 08:00:00\n总计 : 1 条记录"));
        close(host);

        // help: 注意事项 first; 审核说明 is the account's remarks text; 帮助 the FAQ
        open(host, 6, "注意事项");
        host.run(1000);
        host.top().findViewById(R.id.help_button_check).performClick();
        assertTrue(host.texts().startsWith("审核说明\n"));
        assertTrue(host.texts().contains("请本人持身份证进行认证。\n\n每年认证一次。"));
        host.top().findViewById(R.id.help_button_Return).performClick();
        assertTrue(host.texts().contains("一、智能身份认证软件操作步骤："));
    }

    @Test
    public void paymentsSumWithCentsAndTheEmptyErrorAndHiddenBranches() throws Exception {
        Host host = new Host();
        Store st = TestServer.store();
        st.add("payments", "account", "SH01", "IdCard", WF, "fee", "300.25", "jfyear", "2025", "indate", "2025-03-05 14:20:00");
        st.one("notices", "IdCard", WF).put("send_indate", "2025/05/10");
        st.one("accounts", "InsuranceAccount", "SH01").put("remarks", "");
        st.one("users", "IdCard", WF).put("PhoneIsVerify", "1");
        host.start();
        host.login(WF, "654321");

        // personal contributions (Ptype 1): rows as sent, their sum, and the account's update date
        String t = open(host, 41, "更新时间");
        assertTrue(t, t.contains("更新时间 : 2025-06-30 00:00:00\n缴费合计 : 500.25 元\n总和 : 500.25 元\n"
                + "1\n缴纳年份 : 2024 年\n缴费金额 : 200.0 元\n时间 : 2024-03-05 14:20:00\n"
                + "2\n缴纳年份 : 2025 年\n缴费金额 : 300.25 元\n时间 : 2025-03-05 14:20:00\n总计 : 2 条记录"));
        close(host);
        // a notice whose date does not parse: its dialog, no rows, and the screen stays
        t = open(host, 35, "总计");
        assertTrue(t, t.contains("总计 : 0 条记录"));
        assertEquals("时间转换失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        close(host);
        // no bills: no rows, no total, no dialog
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        My_Button.Button_Click(10, "");
        assertTrue(host.until(() -> host.top() != host.stack.get(0).get()));
        host.run(1500);
        assertEquals("支付订单查询\n", host.texts());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        close(host);
        // a server error code (no application records): its message
        host.launch(new Intent(host.top(), Activity_lookup_apply.class));
        assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        assertEquals("没有申请记录", Host.message());
        close(host);

        // help without review text: the face-action guide; with "隐藏": no 审核说明 tab
        open(host, 6, "注意事项");
        host.run(1000);
        host.top().findViewById(R.id.help_button_check).performClick();
        assertNotNull(host.top().findViewById(R.id.gif_zm));
        close(host);
        st.one("accounts", "InsuranceAccount", "SH01").put("remarks", "隐藏");
        host.run(2000);
        open(host, 6, "注意事项");
        View tab = host.top().findViewById(R.id.help_button_check);
        assertTrue(host.until(() -> tab.getVisibility() == View.GONE));
        assertTrue(host.texts().startsWith("注意事项\n"));
    }

    /** Clicks a module button's id (what its view's click calls) and waits for the new screen to show the text. */
    static String open(Host host, int id, String text) throws Exception {
        My_Button.Button_Click(id, "");
        assertTrue(text, host.until(() -> host.stack.size() > 1 && host.texts().contains(text)));
        return host.texts();
    }

    static void close(Host host) throws Exception {
        host.top().finish();
        assertTrue(host.until(() -> host.stack.size() == 1));
    }

    static List<String> keys() {
        List<String> l = new ArrayList<>();
        for (Fragment_home.SowingMap_Module m : Fragment_home.SowingMap_l_show) l.add(m.key);
        return l;
    }

    /** The banner page the pager shows (at rest). */
    static View pageAt(ViewPager p) {
        for (int i = 0; i < p.getChildCount(); i++) if (p.getChildAt(i).getLeft() == p.getScrollX()) return p.getChildAt(i);
        return null;
    }

    static int bitmapWidth(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth();
    }

    static byte[] png(int w) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, w / 2, BufferedImage.TYPE_INT_RGB), "png", b);
        return b.toByteArray();
    }
}
