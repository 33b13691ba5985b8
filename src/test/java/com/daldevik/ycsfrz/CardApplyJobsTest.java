package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldevik.Activity.sbkzzsl.Activity_sbkzzsl;
import com.daldevik.Activity.xcbsq.JfdcbgActivity;
import com.daldevik.Activity.xcbsq.SfrzActivity;
import com.daldevik.Activity.xcbsq.XcbsqActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import server.TestServer;

/** The social-security card application (module 61), its progress (62) and the xcbsq screens (17, 18). */
@RunWith(RobolectricTestRunner.class)
public class CardApplyJobsTest {
    static final String ID = "110101196001011233", PHONE = "13800000001";

    @Test
    public void applicationSubmittedThenItsProgressShown() throws Exception {
        Host host = new Host();
        Activity_Main main = host.start();
        host.login(ID, "123456");
        open(host, main);
        // 姓名 entered, ID number and phone as logged in, the SMS code as received
        assertEquals(ID, get(R.id.editText4));
        assertEquals(PHONE, get(R.id.editText51));
        set(R.id.editText5, "张三");
        click(R.id.button_qr2);
        assertTrue(host.until(() -> TestServer.lastSms(PHONE) != null));
        set(R.id.editText41, TestServer.lastSms(PHONE));
        click(R.id.button_qr);
        assertTrue(host.until(() -> shows("采集人：张三      状态：采集中")));

        // 通讯信息: the insurance type from the area's list, the region from the picker, an address
        section(host, R.id.constraintLayout_xxcj1);
        click(R.id.editText5);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("企业职工基本养老保险", types.getListView().getAdapter().getItem(1));
        types.getListView().performItemClick(null, 1, 1);
        click(R.id.editText22);
        Dialog picker = ShadowDialog.getLatestDialog();
        turn(picker, 0, "山西省");
        turn(picker, 1, "运城市");
        turn(picker, 2, "临猗县");
        tap(picker, "确定");
        set(R.id.editText7, "临猗县某街1号");
        save(host);
        // 个人信息: nation and the ID card's validity from the date picker
        section(host, R.id.constraintLayout_xxcj2);
        set(R.id.editText_mz, "汉族");
        date(R.id.editText_qs, 2015, 0, 1);
        date(R.id.editText_js, 2035, 0, 1);
        save(host);
        // 证件信息: both sides of the ID card, from the album, cropped
        section(host, R.id.constraintLayout_xxcj3);
        assertFalse(shows("本人户口页"));
        click(R.id.imageView15);
        album(host);
        click(R.id.imageView16);
        album(host);
        save(host);
        // 照片信息: taken on the portrait camera screen (the device has a front camera)
        section(host, R.id.constraintLayout_xxcj4);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        click(R.id.imageView14);
        tap(ShadowDialog.getLatestDialog(), "拍照");
        host.run(300);
        Activity zp = host.top();
        SurfaceView sv = zp.findViewById(R.id.surfaceView_zp);
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(sv.getHolder());
        zp.findViewById(R.id.button_pz).performClick();
        assertTrue(host.until(() -> host.top() instanceof Activity_sbkzzsl));
        ShadowCamera.clearCameraInfo();
        save(host);

        assertTrue(shows("采集人：张三      状态：采集完成"));
        assertFalse(shows("未采集"));
        click(R.id.button_qr);
        assertTrue(host.until(() -> dialog() != null && dialog().isShowing()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.until(() -> host.top() instanceof Activity_Main));
        Map<String, Object> row = TestServer.store().one("cardapps", "idcard", ID);
        assertEquals("山西省|运城市|临猗县|临猗县某街1号|企业职工基本养老保险|汉族|20350101|110100", row.get("province") + "|" + row.get("city") + "|"
                + row.get("county") + "|" + row.get("address") + "|" + row.get("insurancetype") + "|" + row.get("nation") + "|"
                + row.get("cardvalidenddate") + "|" + row.get("areacode"));
        for (String k : new String[]{"idcardfront", "idcardback", "photo", "backphoto"}) assertTrue(k, ((String) row.get(k)).startsWith("/9j/"));

        // 进度查询
        My_Button.Button_Click(62, "社保卡进度");
        assertTrue(host.until(() -> card().findViewById(R.id.p1) != null));
        set(R.id.editText5, "张三");
        click(R.id.button_qr);
        assertTrue(host.until(() -> shows("审核中...")));
        assertEquals(3, step());
        // the office reviews it: the personal part fails, with its remarks
        row.put("private", "-1");
        row.put("communication", "1");
        row.put("replyremarks", "民族填写有误+请重新提交");
        click(R.id.button_qr);
        assertTrue(host.until(() -> shows("个人信息未通过\n\n民族填写有误\n请重新提交")));
        assertEquals(4, step());
    }

    @Test
    public void xcbsqScreensShowTheUser() throws Exception {
        Host host = new Host();
        host.start();
        host.login(ID, "123456");
        My_Button.Button_Click(18, "新参保申请");
        assertTrue(host.until(() -> host.top() instanceof SfrzActivity));
        assertTrue(host.texts().contains("张三\n" + ID + "\n" + PHONE));
        host.top().findViewById(R.id.nextStepButton).performClick();
        assertTrue(host.until(() -> host.top() instanceof XcbsqActivity));
        int[] buttons = {R.id.jcButton, R.id.sfzButton, R.id.hkbButton, R.id.yhkButton};
        String[] shown = {"手机号码：" + PHONE, "出生日期：1960-01-01\n性别：男", "户籍地区：北京市", "持卡人：张三"};
        for (int i = 0; i < 4; i++) {
            Activity hub = host.top();
            hub.findViewById(buttons[i]).performClick();
            assertTrue(host.until(() -> host.top() != hub));
            assertTrue(host.texts(), host.texts().contains(shown[i]));
            host.top().findViewById(R.id.backButton).performClick();
            assertTrue(host.until(() -> host.top() == hub));
        }
        host.top().findViewById(R.id.backButton).performClick();
        assertTrue(host.until(() -> host.top() instanceof SfrzActivity));
        host.top().findViewById(R.id.backButton).performClick();
        assertTrue(host.until(() -> host.top() instanceof Activity_Main));
        My_Button.Button_Click(17, "人力库标情况");
        assertTrue(host.until(() -> host.top() instanceof JfdcbgActivity));
        assertTrue(host.texts().contains("身份证认证：已通过\n公安验证：已通过"));
    }

    @Test
    public void wrongSmsCodeThenAnApprovedApplicationIsLoaded() throws Exception {
        Host host = new Host();
        Map<String, Object> r = TestServer.store().add("cardapps", "idcard", ID, "name", "张三", "areacode", "110100", "telephone", PHONE,
                "insurancetype", "企业职工基本养老保险", "address", "东城区某街1号", "nation", "汉族", "cardvalidstartdate", "20150101",
                "cardvalidenddate", "20350101", "communication", "1", "private", "1", "certificate", "1", "iphoto", "1");
        for (String k : "insuranceunit,province,city,county,ctelephone,cphone,guardianrelation,guardian,guardiancard,guardianphone,idcardself".split(","))
            r.put(k, "");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        for (String k : "idcardfront,idcardback,photo".split(",")) r.put(k, java.util.Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        Activity_Main main = host.start();
        host.login(ID, "123456");
        open(host, main);
        set(R.id.editText5, "张三");
        click(R.id.button_qr);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(R.id.button_qr2);
        assertTrue(host.until(() -> TestServer.lastSms(PHONE) != null));
        set(R.id.editText41, TestServer.lastSms(PHONE).equals("000000") ? "000001" : "000000");
        click(R.id.button_qr);
        assertEquals("您输入的验证码有误", ShadowToast.getTextOfLatestToast());
        host.run(500);
        assertTrue(shows("获取验证码") || shows("重新获取"));
        set(R.id.editText41, TestServer.lastSms(PHONE));
        click(R.id.button_qr);
        assertTrue(host.until(() -> shows("采集人：张三      状态：已通过")));
        assertFalse(shows("未采集"));
        click(R.id.button_qr);
        assertEquals("您的申领已通过,请勿重复申领", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void minorInACityWithoutSmsCode() throws Exception {
        Host host = new Host();
        // the phone's GPS is off: start-up locates no city (the user picks one) and fetches the cities without SMS code
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        String minor = "310101201205050024";
        TestServer.store().add("users", "Id", "4", "IdCard", minor, "PassWord", "222222", "Name", "xiaoming", "TelePhone", "13800000004",
                "PhoneIsVerify", "1", "IMEI", "", "IMSI", "");
        TestServer.store().add("persons", "IdCard", minor, "account", "SH01", "UserName", "小明", "userid", "6003", "idcardverify", "1",
                "policeverify", "1", "return_value", "1", "return_msg", "", "remotelock", "0");
        Activity_Main main = host.start();
        host.login(minor, "222222");
        // the city picker: 上海市, where this account needs no SMS code
        main.f_home.getView().findViewById(R.id.textView_t_City).performClick();
        AccountJobsTest.pick(host, "上海市");
        assertTrue(host.until(() -> host.top() == main && "310100".equals(Activity_Main.MG.Select_city_id)));
        host.run(1500);
        assertFalse(Activity_Main.MG.yzm_state);
        open(host, main);
        set(R.id.editText5, "小明");
        click(R.id.button_qr);
        assertTrue(host.until(() -> shows("采集人：小明      状态：采集中")));
        click(R.id.button_qr);
        assertEquals("还有未采集完成的数据", ShadowToast.getTextOfLatestToast());
        // 通讯信息 without the region stays open
        section(host, R.id.constraintLayout_xxcj1);
        set(R.id.editText5, "城乡居民基本养老保险");
        set(R.id.editText7, "黄浦区某路2号");
        click(R.id.button_qr);
        assertEquals("所住地区不能为空", ShadowToast.getTextOfLatestToast());
        host.run(300);
        assertTrue(shows("黄浦区某路2号"));
        click(R.id.imageButton_return);
        host.run(300);
        // a minor's personal information asks for the guardian, the documents for the household page
        section(host, R.id.constraintLayout_xxcj2);
        assertTrue(shows("监护人姓名"));
        click(R.id.imageButton_return);
        host.run(300);
        section(host, R.id.constraintLayout_xxcj3);
        assertTrue(shows("本人户口页"));
        click(R.id.imageView15);
        album(host);
        click(R.id.imageView16);
        album(host);
        click(R.id.button_qr);
        assertEquals("本人户口页不能为空", ShadowToast.getTextOfLatestToast());
        click(R.id.imageView14);
        album(host);
        save(host);
        assertTrue(shows("证件信息\n已采集"));
    }

    // ---- the user's way in, taps and entries on the card screens

    /** Module 61 on the 全部 tab, then the terms page: its button works once the countdown has run. */
    static void open(Host host, Activity_Main main) throws Exception {
        main.onTabSelected(1);
        assertTrue(host.until(() -> host.texts().contains("[社保卡申请]")));
        Host.find(main.getWindow().getDecorView(), v -> v instanceof My_Button && ((My_Button) v).button_ID == 61).performClick();
        assertTrue(host.until(() -> host.top() instanceof Activity_sbkzzsl && shows("请仔细阅读")));
        // the terms page of the selected area, as the server has it
        String terms = shadowOf((WebView) card().findViewById(R.id.Toweb)).getLastLoadedUrl();
        assertEquals(Activity_Main.MG.IP_first_cloud + "/webtext/" + Activity_Main.MG.Select_city_id + "/App_CardApplyPage.html", terms);
        assertTrue(new Scanner(new URL(terms).openStream(), "UTF-8").useDelimiter("\\A").next().contains("社会保障卡申领须知"));
        click(R.id.button_qr);
        host.run(200);
        assertTrue(shows("请仔细阅读"));
        assertTrue(host.until(() -> shows("我同意")));
        click(R.id.button_qr);
        assertTrue(host.until(() -> shows("获取验证码")));
    }

    static Activity_sbkzzsl card() {
        return Activity_sbkzzsl.activity;
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    static boolean shows(String s) {
        StringBuilder b = new StringBuilder();
        texts(card().getWindow().getDecorView(), b);
        return b.toString().contains(s);
    }

    static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    static void click(int id) {
        card().findViewById(id).performClick();
    }

    static void set(int id, String s) {
        ((EditText) card().findViewById(id)).setText(s);
    }

    static String get(int id) {
        return ((EditText) card().findViewById(id)).getText().toString();
    }

    static void section(Host host, int id) throws Exception {
        click(id);
        host.run(500);
    }

    static void save(Host host) throws Exception {
        click(R.id.button_qr);
        host.run(300);
    }

    /** The reached step of the progress chart. */
    static int step() throws Exception {
        Field f = ProcessChart.class.getDeclaredField("reached");
        f.setAccessible(true);
        return f.getInt(card().findViewById(R.id.p1));
    }

    /** The system's album and crop screens: the user picks a picture and crops it. */
    static void album(Host host) throws Exception {
        Intent pick = shadowOf(card()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(card()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(card()).getNextStartedActivityForResult().intent;
        Host.picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 60, 80, Color.TRANSPARENT);
        shadowOf(card()).receiveResult(crop, Activity.RESULT_OK, new Intent());
        host.run(200);
    }

    static void date(int id, int y, int m, int d) {
        click(id);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(y, m, d);
        p.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns wheel n of the option picker to the item s, as a swipe does: the next wheels follow. */
    static void turn(Dialog picker, int n, String s) {
        int[] i = {0};
        NumberPicker p = (NumberPicker) Host.find(picker.getWindow().getDecorView(), v -> v instanceof NumberPicker && i[0]++ == n);
        int old = p.getValue(), to = java.util.Arrays.asList(p.getDisplayedValues()).indexOf(s);
        assertTrue(s, to >= 0);
        p.setValue(to);
        NumberPicker.OnValueChangeListener l = shadowOf(p).getOnValueChangeListener();
        if (l != null) l.onValueChange(p, old, to);
    }

    static void tap(Dialog d, String label) {
        Host.tap(d, label);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
