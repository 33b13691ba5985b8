package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldevik.ycsfrz.lw.lw_ApplicationImageActivity;
import com.daldevik.ycsfrz.lw.lw_ApplicationRecordActivity;
import com.daldevik.ycsfrz.lw.lw_ApplicationSingleImageActivity;
import com.daldevik.ycsfrz.lw.lw_CheckRecordActivity2;
import com.daldevik.ycsfrz.lw.lw_PictureLotActivity;
import com.daldevik.ycsfrz.lw.lw_PictureMainActivity2;
import com.daldevik.ycsfrz.lw.lw_SmsReadActivity2;
import com.daldevik.ycsfrz.lw.lw_SmsReadActivity3;
import com.daldevik.ycsfrz.lw.lw_SalaryActivity;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SoapJobsTest {

    /** 点击图片按钮, 在选择框中选相机或相册, 扮演相机/相册与裁剪程序把一张图片交回 */
    static void choose(Activity a, int button, boolean camera, int color, int w) throws Exception {
        a.findViewById(button).performClick();
        Host.tap(ShadowDialog.getLatestDialog(), camera ? "拍照" : "从相册选取");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Intent back = null;
        if (camera) {
            Host.picture((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), w, 300, color);
        } else {
            File f = new File(a.getCacheDir(), "album" + color + ".jpg");
            Host.picture(Uri.fromFile(f), w, 300, color);
            back = new Intent().setData(Uri.fromFile(f));
        }
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, back);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Host.picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), w, 300, color);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** 点击列表的第i行 */
    static void row(Host host, int list, int i) throws Exception {
        RecyclerView rv = host.top().findViewById(list);
        assertTrue(host.until(() -> rv.getChildCount() > i));
        rv.getChildAt(i).performClick();
        host.run(300);
    }

    @Test
    public void pensionChecksAndLogUpload() throws Exception {
        Host host = new Host();
        // 养老金查询已付费(在 pay() 之后)
        TestServer.store().add("status", "UserId", "1", "ProductId", "2", "status", "5");
        host.start();
        host.login("110101196001011233", "123456");
        My_Button.Button_Click(51, "养老金查询");
        assertTrue(host.until(() -> host.top() instanceof lw_SalaryActivity && host.texts().contains("应发金额：2900")));
        assertEquals(3, ((RecyclerView) host.top().findViewById(R.id.salary_view)).getAdapter().getItemCount());
        back(host);
        My_Button.Button_Click(54, "历史核查记录");
        assertTrue(host.until(() -> host.top() instanceof lw_CheckRecordActivity2 && host.texts().contains("备注：远程认证")));
        back(host);
        My_Button.Button_Click(56, "上报日志");
        assertTrue(host.until(() -> TestServer.store().rows("logs").size() == 1));
        Map<String, Object> log = TestServer.store().rows("logs").get(0);
        assertEquals("110101196001011233", log.get("fileuser"));
        assertTrue(new String(Base64.getDecoder().decode((String) log.get("filedata")), "UTF-8").contains("点击ID:56"));
        My_Button.Button_Click(34, "上报日志");
        assertTrue(host.until(() -> TestServer.store().rows("logs").size() == 2));
        log = TestServer.store().rows("logs").get(1);
        assertTrue(new String(Base64.getDecoder().decode((String) log.get("filedata")), "UTF-8").contains("点击ID:34"));
        // a phone whose storage has no log folder: nothing is sent, 34 says so and closes its progress
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("nolog"));
        My_Button.Button_Click(56, "上报日志");
        My_Button.Button_Click(34, "上报日志");
        assertTrue(host.until(() -> "没有找到需要上传的日志".equals(Host.message())));
        assertTrue(host.until(() -> !lw_ZProgressHUD.getInstance(Activity_Main.main_Activity).isShowing()));
        assertEquals(2, TestServer.store().rows("logs").size());
    }

    /** A single pension record comes as one element, not a list, and is shown. */
    @Test
    public void onePensionRecordIsShown() throws Exception {
        Host host = new Host();
        TestServer.store().add("status", "UserId", "1", "ProductId", "2", "status", "5");
        TestServer.store().rows("salary").subList(1, 3).clear();
        host.start();
        host.login("110101196001011233", "123456");
        My_Button.Button_Click(51, "养老金查询");
        assertTrue(host.until(() -> host.top() instanceof lw_SalaryActivity && host.texts().contains("应发金额：2860")));
        assertEquals(1, ((RecyclerView) host.top().findViewById(R.id.salary_view)).getAdapter().getItemCount());
    }

    @Test
    public void pictureApplicationAndRecords() throws Exception {
        Host host = new Host();
        TestServer.store().add("status", "UserId", "1", "ProductId", "3", "status", "5");
        host.start();
        host.login("110101196001011233", "123456");
        My_Button.Button_Click(52, "个人申请");
        // 北京的首个申请类型为"1": 身份证模式, 3张图片
        assertTrue(host.until(() -> host.top() instanceof lw_PictureMainActivity2 && host.texts().contains("修改身份证号")));
        Activity a = host.top();
        choose(a, R.id.sfz_zm_button, true, Color.RED, 400);
        choose(a, R.id.sfz_fm_button, false, Color.GREEN, 500);
        choose(a, R.id.sfz_sqcl_button, false, Color.BLUE, 600);
        ((EditText) a.findViewById(R.id.idcard_sqcl_explain)).setText("身份证号码登记有误");
        a.findViewById(R.id.sumbit_image).performClick();
        assertTrue(host.until(() -> host.top() instanceof lw_PictureLotActivity && host.texts().contains("文件上传成功")));
        String path = "upload\\BJ01\\101";
        assertEquals(3, TestServer.store().files.get(path).size());
        assertEquals(3, TestServer.store().files.get(path + "\\src").size());
        back(host);
        back(host);
        // 上传即为该用户的待审核申请, 申请记录列出它和它的图片
        Map<String, Object> app = TestServer.store().one("applies", "account", "BJ01", "filepath", path);
        assertEquals("1|1|0", app.get("uid") + "|" + app.get("typeid") + "|" + app.get("state"));
        My_Button.Button_Click(55, "申请记录查询");
        assertTrue(host.until(() -> host.top() instanceof lw_ApplicationRecordActivity && host.texts().contains("共1条申请记录")
                && host.texts().contains("申请类型：修改身份证号码\n审核状态：0")));
        row(host, R.id.application_record_view, 1);
        assertTrue(host.until(() -> host.top() instanceof lw_ApplicationImageActivity));
        RecyclerView grid = host.top().findViewById(R.id.application_image_view);
        assertTrue(host.until(() -> grid.getChildCount() == 3));
        row(host, R.id.application_image_view, 1);
        assertTrue(host.until(() -> host.top() instanceof lw_ApplicationSingleImageActivity));
        ImageView iv = host.top().findViewById(R.id.imagedown_imagesingle);
        assertTrue(host.until(() -> iv.getDrawable() != null));
        // 第二张(宽500)
        assertEquals(500, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void messagesReadCountedAndCached() throws Exception {
        Host host = new Host();
        // external storage (Host's /sdcard) holds no message cache of an earlier run
        new File(Environment.getExternalStorageDirectory(), "rcdownload/xml/110101196001011233message.txt").delete();
        host.start();
        host.login("110101196001011233", "123456");
        My_Button.Button_Click(53, "消息通知");
        assertTrue(host.until(() -> host.top() instanceof lw_SmsReadActivity2 && host.texts().contains("请按时完成年度认证。")));
        String t = host.texts();
        assertTrue(t, t.contains("未读(2)") && t.contains("已读(0)") && t.contains("全部(2)"));
        // update_sms_message: 已读
        assertTrue(TestServer.store().find("messages", "state", "0").isEmpty());
        row(host, R.id.sms_view, 0);
        assertTrue(host.until(() -> host.top() instanceof lw_SmsReadActivity3));
        assertTrue(host.texts().contains("发送者：社保中心"));
        back(host);
        back(host);
        host.run(1500);
        // 再次打开: 没有新消息, 两条来自本地缓存
        My_Button.Button_Click(53, "消息通知");
        assertTrue(host.until(() -> host.top() instanceof lw_SmsReadActivity2 && host.texts().contains("全部(2)")));
        t = host.texts();
        assertTrue(t, t.contains("未读(0)") && t.contains("已读(2)") && t.contains("六月养老金已发放。"));
    }

    @Test
    public void emptyListTooFewPicturesAndSoapFault() throws Exception {
        Host host = new Host();
        // 上海的首个申请类型不为"1": 远程核查模式, 2张图片
        Map<String, Object> t1 = TestServer.store().one("apptypes", "account", "SH01", "id", "1");
        TestServer.store().rows("apptypes").remove(t1);
        TestServer.store().rows("apptypes").add(t1);
        host.start();
        host.login("310101197502022346", "654321");
        My_Button.Button_Click(51, "养老金查询");
        assertTrue(host.until(() -> host.top() instanceof lw_SalaryActivity && host.texts().contains("没有保险数据！")));
        assertEquals("没有保险资料！", ShadowToast.getTextOfLatestToast());
        back(host);
        My_Button.Button_Click(52, "个人申请");
        assertTrue(host.until(() -> host.top() instanceof lw_PictureMainActivity2 && host.texts().contains("申请远程认证核查")));
        Activity a = host.top();
        choose(a, R.id.sfz_fm_button, false, Color.GREEN, 500);
        ((EditText) a.findViewById(R.id.idcard_sqcl_explain)).setText("远程认证");
        a.findViewById(R.id.ychc_sumbit_image).performClick();
        host.run(300);
        assertEquals("您选择的照片不够2张", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(host.top() == a && TestServer.store().files.isEmpty());
        back(host);
        // 服务到期: 服务端以 soap:Fault 应答
        TestServer.store().one("accounts", "InsuranceAccount", "SH01").put("ServiceEnd", "2020-01-01");
        My_Button.Button_Click(54, "历史核查记录");
        assertTrue(host.until(() -> "读取历史记录失败".equals(ShadowToast.getTextOfLatestToast())));
        // 失败时关闭本页
        assertTrue(host.until(() -> !(host.top() instanceof lw_CheckRecordActivity2)));
    }

    static void back(Host host) throws Exception {
        host.top().finish();
        host.run(300);
    }
}
