package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.daldevik.Activity.Activity_Apply;
import com.daldevik.Activity.Activity_pay;
import com.daldevik.Activity.Activity_pay_gr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import server.TestServer;

/** Apply with photos, pay for a module, pay personal contributions. */
@RunWith(RobolectricTestRunner.class)
public class ApplyPayJobsTest {
    /** Fills picture slot n the way a user does: the slot's button, the sheet's choice, the camera or album, the crop. */
    static void slot(Host host, Activity_Apply a, int n, boolean camera) throws Exception {
        ((ViewGroup) a.findViewById(R.id.check_ll)).getChildAt(n).findViewById(R.id.button_sqcl).performClick();
        host.run(100);
        Host.tap(ShadowDialog.getLatestDialog(), camera ? "拍照" : "从相册选取");
        host.run(100);
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri shot = camera ? req.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(new File(a.getFilesDir(), "album.jpg"));
        Host.picture(shot, 800, 600, Color.TRANSPARENT);
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, camera ? null : new Intent().setData(shot));
        host.run(100);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Host.picture(out, 300, 400, Color.TRANSPARENT);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(out));
        host.run(100);
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    /** The pay screen's button: an order at AppPay, then the CCB stand-in, which answers unpaid. */
    static Map<String, Object> payUnpaid(Host host) throws Exception {
        assertTrue(host.until(() -> host.top() instanceof Activity_pay));
        int orders = TestServer.store().rows("orders").size();
        host.top().findViewById(R.id.pay_button).performClick();
        assertTrue(host.until(() -> dialog().contains("建行支付失败")));
        List<Map<String, Object>> l = TestServer.store().rows("orders");
        assertEquals(orders + 1, l.size());
        assertEquals("0", l.get(orders).get("paid"));
        return l.get(orders);
    }

    /** Among the tests alone: the order is paid, and CCB's SDK tells the pay screen so. */
    static void paid(Host host, Map<String, Object> order) throws Exception {
        order.put("paid", "1");
        Field f = Activity_pay.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((CcbPayResultListener) f.get(host.top())).onSuccess(Collections.singletonMap("SUCCESS", "Y"));
        host.run(1500);
    }

    @Test
    public void applyWithPhotosIsListedAndBlocksANewOne() throws Exception {
        Host host = new Host();
        // 个人申请 paid for (5 uses): the gate lets the user through
        TestServer.store().add("status", "UserId", "1", "ProductId", "3", "status", "5");
        host.start();
        host.login("110101196001011233", "123456");
        My_Button.Button_Click(31, "个人申请");
        assertTrue(host.until(() -> host.top() instanceof Activity_Apply));
        Activity_Apply apply = host.top();
        assertTrue(host.until(() -> dialog().startsWith("请选择申请类型")));
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[修改身份证号码, 申请远程认证核查, 其他申请]", java.util.Arrays.toString(shadowOf(types).getItems()));
        shadowOf(types).clickOnItem(2);
        host.run(200);
        apply.findViewById(R.id.button_tjsqcl).performClick();
        assertTrue(host.texts().startsWith("其他申请\n"));
        slot(host, apply, 0, true);
        slot(host, apply, 1, false);
        ((TextView) apply.findViewById(R.id.idcard_sqcl_explain)).setText("补充材料");
        apply.findViewById(R.id.button_scsq).performClick();
        assertTrue(host.until(() -> dialog().endsWith("上传申请成功")));
        Map<String, Object> row = TestServer.store().one("applies", "uid", "1", "account", "BJ01");
        assertEquals("3", row.get("typeid"));
        assertEquals("补充材料", row.get("remarks"));
        assertEquals("2", row.get("state"));
        // the cropped pictures, each in full and as a thumbnail in a 200 box
        String sizes = "";
        for (String k : new String[]{row.get("filepath").toString(), row.get("thumbnailpath").toString()})
            for (byte[] b : TestServer.store().files.get(k)) {
                BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
                sizes += im.getWidth() + "x" + im.getHeight() + " ";
            }
        assertEquals("300x400 300x400 150x200 150x200 ", sizes);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(500);
        My_Button.Button_Click(32, "申请记录");
        assertTrue(host.until(() -> host.texts().contains("申请理由 : 补充材料")));
        assertTrue(host.texts().contains("申请类型 : 其他申请"));
        // a new application waits for this one's review
        host.top().finish();
        host.run(300);
        My_Button.Button_Click(31, "个人申请");
        assertTrue(host.until(() -> dialog().contains("您有未审核的申请")));
    }

    @Test
    public void applyRefusesAMissingReasonPictureOrType() throws Exception {
        Host host = new Host();
        TestServer.store().rows("apptypes").clear();
        host.start();
        host.login("110101196001011233", "123456");
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Activity_Apply.class));
        Activity_Apply apply = host.top();
        host.run(2000);
        View submit = apply.findViewById(R.id.button_scsq);
        submit.performClick();
        assertEquals("申请原因为空,请输入申请原因!!", ShadowToast.getTextOfLatestToast());
        ((TextView) apply.findViewById(R.id.idcard_sqcl_explain)).setText("补充材料");
        apply.findViewById(R.id.button_tjsqcl).performClick();
        submit.performClick();
        assertEquals("有申请材料为空,请添加申请材料!!", ShadowToast.getTextOfLatestToast());
        // no type to choose (the account lists none): nothing is sent
        slot(host, apply, 0, false);
        submit.performClick();
        host.run(1000);
        assertEquals("没有选择申请类型!!", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.store().files.isEmpty());
    }

    @Test
    public void payForAModuleAnswersUnpaidUntilPaid() throws Exception {
        Host host = new Host();
        host.start();
        host.login("110101196001011233", "123456");
        // the pay module (id 9) offers the product named on its button
        My_Button.Button_Click(9, "审核认证");
        assertTrue(host.until(() -> host.top() instanceof Activity_pay));
        assertTrue(host.texts().startsWith("审核认证\n¥ 10.0\n一次认证\n"));
        host.top().findViewById(R.id.pay_button_off).performClick();
        host.run(300);
        // an unpaid module goes to the pay screen; the unpaid answer keeps the gate closed
        My_Button.Button_Click(31, "个人申请");
        assertTrue(host.until(() -> host.top() instanceof Activity_pay));
        assertTrue(host.texts().startsWith("个人申请\n¥ 5.0\n一次申请\n"));
        Map<String, Object> order = payUnpaid(host);
        assertEquals("3", order.get("productid"));
        assertEquals("4", order.get("payaction"));
        host.run(500);
        assertTrue(host.top() instanceof Activity_pay);
        assertEquals(0, Activity_Main.MG.get_CSI_data().pay_module("个人申请").status);
        // paid: the screen behind the gate opens and the product's uses are read back
        TestServer.store().add("status", "UserId", "1", "ProductId", "3", "status", "3");
        paid(host, order);
        assertTrue(host.until(() -> host.top() instanceof Activity_Apply));
        assertTrue(host.until(() -> Activity_Main.MG.get_CSI_data().pay_module("个人申请").status == 3));
    }

    /** An account with no recorded payments can choose every pending year. */
    @Test
    public void personalContributionsWithoutEarlierPayments() throws Exception {
        Host host = new Host();
        TestServer.store().rows("payments").clear();
        host.start();
        host.login("310101197502022346", "654321");
        My_Button.Button_Click(40, "个人缴费");
        assertTrue(host.until(() -> host.top() instanceof Activity_pay_gr));
        Spinner years = host.top().findViewById(R.id.spinner_jfnf);
        assertTrue(host.until(() -> years.getCount() == 2));
    }

    @Test
    public void payPersonalContributionsRecordsTheYear() throws Exception {
        Host host = new Host();
        TestServer.store().add("feeyears", "areacode", "310100", "account", "SH01", "feeyear", "2026");
        host.start();
        host.login("310101197502022346", "654321");
        My_Button.Button_Click(40, "个人缴费");
        assertTrue(host.until(() -> host.top() instanceof Activity_pay_gr));
        Activity_pay_gr gr = host.top();
        Spinner years = gr.findViewById(R.id.spinner_jfnf), fees = gr.findViewById(R.id.spinner_jfje);
        // 2024 is paid already
        assertTrue(host.until(() -> years.getCount() == 2 && fees.getCount() == 2));
        assertEquals("2025", years.getItemAtPosition(0));
        assertEquals("500.0", fees.getItemAtPosition(1));
        assertTrue(host.texts().contains("王芳\n310101197502022346"));
        gr.findViewById(R.id.gps_button_switching6).performClick();
        assertTrue(host.until(() -> host.top() instanceof Activity_pay));
        assertTrue(host.texts(), host.texts().startsWith("个人缴费\n¥ 200.0\n年缴200元\n请选择缴费年份和档次后支付。"));
        Map<String, Object> order = payUnpaid(host);
        assertNull(TestServer.store().one("payments", "IdCard", "310101197502022346", "jfyear", "2025"));
        paid(host, order);
        assertTrue(host.until(() -> host.top() == gr && dialog().endsWith("缴费成功")));
        assertEquals("200.0", TestServer.store().one("payments", "IdCard", "310101197502022346", "jfyear", "2025").get("fee"));
        assertEquals(1, years.getCount());
        // 2026 was paid elsewhere meanwhile
        TestServer.store().add("payments", "account", "SH01", "IdCard", "310101197502022346", "pid", "6002", "fee", "500.0", "jfyear", "2026");
        gr.findViewById(R.id.gps_button_switching6).performClick();
        paid(host, payUnpaid(host));
        assertTrue(host.until(() -> host.top() == gr && dialog().contains("当前年份已经缴纳")));
        My_Button.Button_Click(41, "个人缴费查询");
        assertTrue(host.until(() -> host.texts().contains("缴纳年份 : 2025 年")));
        assertTrue(host.texts().contains("缴纳年份 : 2026 年"));
    }
}
