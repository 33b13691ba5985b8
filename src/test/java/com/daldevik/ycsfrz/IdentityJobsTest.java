package com.daldevik.ycsfrz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevik.Activity.Activity_getsfz_BR;
import com.daldevik.Activity.Activity_sfzrz;
import com.daldevik.Activity.Activity_sfzrz_BR;
import com.daldevik.Activity.Face_Activity;
import com.daldevik.Activity.myapp;
import com.galviro.ppdata.PPDataSDK;
import com.norvedex.h264coder.H264Encoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.TestServer;

/**
 * Identity checks. The test plays the operator at the far end of the P2P cloud: it calls PPDataSDK's *_JavaCB
 * methods, and reads what the app sent from the cloud stand-in's log (system property ppdata.log).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {
    static final String ZHANG = "110101196001011233", ZHAO = "110102198505054320";
    final File log = new File("target/ppdata.log"), cardFile = new File("target/card.txt");
    Host host;

    /** The device: a back and a front camera, a hardware H.264 encoder (Host: a mobile network). */
    @Before
    public void device() throws Exception {
        log.delete();
        System.setProperty("ppdata.log", log.getPath());
        for (int i = 0; i < 2; i++) {
            Camera.CameraInfo c = new Camera.CameraInfo();
            c.facing = i;
            ShadowCamera.addCameraInfo(i, c);
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hw.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        host = new Host();
        // statics a previous run may leave: no check has just ended, no other person is waiting
        Face_Activity.operations_l = 0;
        Face_Activity.Login_name_temporary = "";
    }

    @After
    public void away() {
        System.clearProperty("ppdata.log");
        System.clearProperty("senter.card.file");
    }

    @Test
    public void faceCheckStreamsTheCameraToTheOperatorUntilItEnds() throws Exception {
        // the check module is paid for: the test sets this user's product status
        TestServer.store().add("status", "UserId", "1", "ProductId", "1", "status", "-1");
        host.start();
        host.login(ZHANG, "123456");
        My_Button.Button_Click(2, "审核认证");
        on(Face_Activity.class);
        Face_Activity face = host.top();
        Camera front = surface(face);
        // several accounts: the user picks one, and the check logs in with its credentials for this user
        assertEquals("L1 BJ01|aaaa|" + ZHANG, faceLogin());
        cloud().OnUserListEvent_JavaCB(3, new byte[3], new String[]{"RCSERVER01", "u1", "u2"});
        shows("您当前排在第3位，请耐心等待。");
        cloud().OnUserOfflineEvent_JavaCB("u1");
        shows("您当前排在第2位，请耐心等待。");
        cloud().OnP2PConnectedEvent_JavaCB(0, 1, 0);
        shows("连接成功");

        // a preview frame goes out on channel 3: MD5 of the rest, frame number, attitude, H.264
        shadowOf(front).invokePreviewCallback(frame(640, 480));
        byte[] p0 = last('D', 3);
        assertFrame(p0, 0, 88);
        say(3, "1"); // the operator asks for frame 0 again
        assertArrayEquals(p0, last('D', 3));
        say(1, "请正视摄像头");
        assertTrue(host.texts().contains("请正视摄像头"));
        assertEquals(3, Activity_Main.af_SoundPool.s_Current);
        shadowOf(front).invokePreviewCallback(frame(640, 480));
        assertFrame(last('D', 3), 1, 0);
        say(4, "sjboson"); // the face frame, and hints
        say(5, "光线不足");
        assertTrue(host.texts().contains("请将头像放入镜框内\n光线不足\n"));
        byte[] voice = {82, 73, 70, 70, 1, 2, 3};
        cloud().OnP2PDataArrivedEvent_JavaCB(0, 2, 0, 0, 0, voice, voice.length);
        host.run(300);
        assertArrayEquals(voice, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ts.rs").toPath()));
        assertEquals(88, Activity_Main.af_SoundPool.s_Current);
        // turned to landscape, the user switches to the back camera: frames go out unrotated
        RuntimeEnvironment.setQualifiers("+land");
        face.findViewById(R.id.face_switch_camera).performClick();
        shadowOf((Camera) getField(face, "camera")).invokePreviewCallback(frame(640, 480));
        byte[] p2 = last('D', 3);
        assertFrame(p2, 2, 0);

        // the operator ends the session
        say(1, "核查成功");
        assertTrue(System.currentTimeMillis() - Face_Activity.operations_l < 5000);
        say(1, "断开连接");
        assertEquals("核查成功,断开连接", Host.message());
        assertEquals('O', sent().get(sent().size() - 1)[0]);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        on(Activity_Main.class);

        // the frames were cut from the middle of the preview and turned upright (front camera, portrait),
        // or left as they were (landscape): the same H.264 as the operator would get from the pictures
        assertArrayEquals(h264(240, 320), Arrays.copyOfRange(p0, 40, p0.length));
        assertArrayEquals(h264(320, 240), Arrays.copyOfRange(p2, 40, p2.length));
        // a check that just ended is not started again
        My_Button.Button_Click(2, "审核认证");
        assertEquals("您已核查成功,请等待下次通知...", Host.message());
    }

    @Test
    public void idCardByCameraIsUploadedAndThePassGoesOnToTheFaceCheck() throws Exception {
        // 张三 is not yet registered nor ID-checked in 北京: 自助登记 starts with the ID card by camera
        Map<String, Object> p = TestServer.store().one("persons", "IdCard", ZHANG, "account", "BJ01");
        p.put("return_value", "0");
        p.put("idcardverify", "0");
        host.start();
        host.login(ZHANG, "123456");
        My_Button.Button_Click(14, "自助登记");
        on(Activity_sfzrz.class);
        Activity_sfzrz s = host.top();
        click(dialog(), DialogInterface.BUTTON_POSITIVE); // the help
        shadowOf(surface(s)).invokePreviewCallback(frame(640, 480));
        shows("正在排队中，请耐心等待。");
        assertEquals("L33 BJ01|aaaa|" + ZHANG, rec(sent().get(0)));
        cloud().OnP2PConnectedEvent_JavaCB(0, 1, 0);
        assertTrue(host.until(() -> host.texts().contains("连接成功") && s.findViewById(R.id.imageButton_sfz_pzrz).isShown()));
        s.findViewById(R.id.imageButton_sfz_pzrz).performClick();
        assertEquals("尺寸:640×480 大小:460800", Host.message());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // on channel 4: the MD5 of the rest, the type 1, the photo as JPEG
        ByteBuffer u = md5ed(last('D', 4));
        assertEquals(1, u.getInt());
        assertTrue(u.remaining() > 0);
        say(1, "1&请稍候|88&身份证认证成功");
        assertEquals(1, Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).idcardverify);
        assertEquals("身份证认证成功", Host.message());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // on to the police face check, for the logged-in user
        on(Face_Activity.class);
        assertEquals(32, Face_Activity.Land_ID);
        assertEquals("L1 BJ01|aaaa|" + ZHANG, faceLogin());
    }

    @Test
    public void staffRegistrationReadsTheCardAndChecksItsHolder() throws Exception {
        host.start();
        host.login(ZHANG, "123456");
        Activity_Main.MG.BR = true;
        My_Button.Button_Click(11, "工作人员登记");
        on(Activity_sfzrz_BR.class);
        Activity_sfzrz_BR r = host.top();
        // no card on the reader
        r.findViewById(R.id.button2_scj_dq).performClick();
        assertTrue(host.until(() -> "获取身份证信息失败,读卡失败,请放卡!".equals(ShadowToast.getTextOfLatestToast())));
        card();
        host.run(3000);
        r.findViewById(R.id.button2_scj_dq).performClick();
        shows("正在排队中，请耐心等待。");
        String text = ((TextView) r.findViewById(R.id.textView39)).getText().toString();
        assertTrue(text, text.startsWith("姓名:赵丽\n性别:女\n") && text.contains("身份证号码:" + ZHAO + "\n"));
        assertTrue(((ImageView) r.findViewById(R.id.imageView12)).getDrawable() != null);
        assertEquals("L33 BJ01|aaaa|" + ZHAO, rec(sent().get(0)));
        // the operator connects: the card goes up on channel 4, type 2
        cloud().OnP2PConnectedEvent_JavaCB(0, 1, 0);
        host.run(300);
        ByteBuffer u = md5ed(last('D', 4));
        assertEquals(2, u.getInt());
        byte[] t = new byte[u.getInt()];
        u.get(t);
        assertEquals(text, new String(t, StandardCharsets.UTF_8));
        assertTrue(u.remaining() > 0);
        say(1, "88&已通过");
        on(Activity_Main.class);
        // the card holder's phone, then the face check of the card holder
        phone("13900000009");
        on(Face_Activity.class);
        assertEquals(32, Face_Activity.Land_ID);
        assertEquals("L1 BJ01|aaaa|" + ZHAO, faceLogin());
    }

    @Test
    public void staffReviewTakesTheCardOrATypedNumber() throws Exception {
        host.start();
        host.login(ZHANG, "123456");
        Activity_Main.MG.BR = true;
        My_Button.Button_Click(12, "工作人员审核");
        on(Activity_getsfz_BR.class);
        // typed instead: a wrong number is refused and the dialog stays
        host.top().findViewById(R.id.button2_scj_dq2).performClick();
        host.run(300);
        AlertDialog d = dialog();
        type(d, "110101196001011234");
        assertEquals("输入的身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // a right one: the person's state is checked, then the phone is asked; the staff gives up there
        type(d, ZHAO);
        assertTrue(host.until(() -> dialog() != d));
        assertEquals("请输入手机号码", Host.message());
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", Face_Activity.Login_name_temporary); // a check after this is the user's own again
        // read from the card: the holder's state is checked, then the phone and the face check of the holder
        card();
        host.run(2000);
        // a read that ends after the staff closed the screen hands nothing on
        My_Button.Button_Click(12, "工作人员审核");
        on(Activity_getsfz_BR.class);
        host.top().findViewById(R.id.button2_scj_dq).performClick();
        host.top().findViewById(R.id.button).performClick();
        AlertDialog closed = dialog();
        host.run(2000);
        assertTrue(host.top() instanceof Activity_Main && dialog() == closed);
        My_Button.Button_Click(12, "工作人员审核");
        on(Activity_getsfz_BR.class);
        host.top().findViewById(R.id.button2_scj_dq).performClick();
        phone("13900000009");
        on(Face_Activity.class);
        Face_Activity f = host.top();
        assertEquals("L1 BJ01|aaaa|" + ZHAO, faceLogin());
        // back leaves the check and logs out
        f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        on(Activity_Main.class);
        assertEquals('O', sent().get(sent().size() - 1)[0]);
    }

    @Test
    public void idCardScreenKeepsTheChosenCameraAndShowsLoginFailures() throws Exception {
        TestServer.store().one("persons", "IdCard", ZHANG, "account", "BJ01").put("return_value", "0");
        host.start();
        host.login(ZHANG, "123456");
        My_Button.Button_Click(15, "身份证认证");
        on(Activity_sfzrz.class);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        surface(host.top());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        host.top().findViewById(R.id.imageButton_sfz_zhsxt).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // pay paused (code 10): the user may go on after a 5 s countdown, logging in again with type 2
        byte[] t = "本月待遇暂停".getBytes("GBK");
        byte[] x = ByteBuffer.allocate(4 + t.length).order(ByteOrder.LITTLE_ENDIAN).putInt(10).put(t).array();
        cloud().OnLoginEvent_JavaCB(0, x, x.length);
        host.run(300);
        AlertDialog d = dialog();
        assertEquals("人员工资已暂停发放\n本月待遇暂停", Host.message());
        Button go = d.getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(!go.isEnabled());
        assertTrue(host.until(() -> go.isEnabled() && "继续".equals(go.getText().toString())));
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.until(() -> rec(sent().get(sent().size() - 1)).startsWith("L2 BJ01|aaaa|" + ZHANG)));
        // too many users online: the screen says so and closes
        cloud().OnLoginEvent_JavaCB(-4, new byte[0], 0);
        host.run(300);
        assertEquals("登录失败--在线用户数过多,请稍后再试!", Host.message());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        on(Activity_Main.class);
        // next time the screen opens the camera chosen last
        host.run(1500);
        My_Button.Button_Click(15, "身份证认证");
        on(Activity_sfzrz.class);
        surface(host.top());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    // ---------------------------------------------------------------------------------------------

    /** The face check's account choice (several): the user takes the current one; returns the login the cloud saw. */
    String faceLogin() throws Exception {
        assertTrue(host.until(() -> dialog() != null && "请选择社保类型".equals(shadowOf(dialog()).getTitle())));
        assertEquals(2, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(Activity_Main.MG.Select_n);
        shows("登录成功");
        return rec(sent().get(sent().size() - 1));
    }

    /** A card on the reader: 赵丽's, with a small photo. */
    void card() throws Exception {
        BufferedImage photo = new BufferedImage(102, 126, BufferedImage.TYPE_INT_RGB);
        photo.getGraphics().fillOval(20, 15, 62, 80);
        ImageIO.write(photo, "jpg", new File("target/card.jpg"));
        Files.write(cardFile.toPath(), ("name=赵丽\nsex=女\nethnicity=汉\nbirth=19850505\naddress=北京市西城区\ncardNo=" + ZHAO
                + "\nauthority=北京市公安局西城分局\nperiod=2015.01.01-2035.01.01\nphoto=card.jpg\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("senter.card.file", cardFile.getPath());
    }

    /** Types into an input dialog and confirms. */
    void type(AlertDialog d, String s) throws Exception {
        ((EditText) shadowOf(d).getView()).setText(s);
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    void phone(String s) throws Exception {
        // a new one: an earlier phone dialog, dismissed, is still the latest until this one shows
        assertTrue(host.until(() -> dialog() != null && dialog().isShowing() && "请输入手机号码".equals(Host.message())));
        type(dialog(), s);
    }

    /** The operator's side: the SDK the screen registered with the application. */
    static PPDataSDK cloud() throws Exception {
        return getField(myapp.app, "ppSDK");
    }

    /** The operator sends a GBK text on a channel. */
    void say(int channel, String text) throws Exception {
        byte[] b = text.getBytes("GBK");
        cloud().OnP2PDataArrivedEvent_JavaCB(0, channel, 0, 0, 0, b, b.length);
        host.run(300);
    }

    /** What the far end received: {tag, int, bytes} per call. */
    List<Object[]> sent() throws Exception {
        List<Object[]> l = new ArrayList<>();
        ByteBuffer b = ByteBuffer.wrap(log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0]).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) {
            Object[] r = {(char) b.get(), b.getInt(), new byte[b.getInt()]};
            b.get((byte[]) r[2]);
            l.add(r);
        }
        return l;
    }

    /** A call the far end saw, as tag, int and text. */
    static String rec(Object[] r) {
        return r[0] + "" + r[1] + " " + new String((byte[]) r[2], StandardCharsets.UTF_8);
    }

    byte[] last(char tag, int n) throws Exception {
        byte[] x = null;
        for (Object[] r : sent()) if (r[0].equals(tag) && r[1].equals(n)) x = (byte[]) r[2];
        return x;
    }

    /** An upload: 32 hex chars of the MD5 of what follows, then that, read from after the MD5. */
    static ByteBuffer md5ed(byte[] p) throws Exception {
        assertEquals(Face_Activity.getFileMD5(Arrays.copyOfRange(p, 32, p.length)), new String(p, 0, 32, "US-ASCII"));
        return ByteBuffer.wrap(p, 32, p.length - 32).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A video packet: the frame number, the attitude, an H.264 stream. */
    static void assertFrame(byte[] p, int n, int attitude) throws Exception {
        ByteBuffer b = md5ed(p);
        assertEquals(n, b.getInt());
        assertEquals(attitude, b.getInt());
        assertEquals(1, b.getInt() >>> 24);
    }

    /** A w x h YUV420sp picture of one colour. */
    static byte[] frame(int w, int h) {
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, 0, w * h, (byte) 100);
        Arrays.fill(f, w * h, f.length, (byte) 40);
        return f;
    }

    /** The H.264 a new encoder makes of a w x h picture of that colour. */
    static byte[] h264(int w, int h) {
        byte[] in = frame(w, h), out = new byte[w * h * 3];
        H264Encoder e = new H264Encoder(w, h);
        e.OpenCoder();
        int n = e.StartCodec(in, in.length, out);
        e.CloseCoder();
        return Arrays.copyOf(out, n);
    }

    /** The system creates the screen's camera surface; returns the camera the screen opened. */
    static Camera surface(Activity a) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.CameraSurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) {
            cb.surfaceCreated(h);
            cb.surfaceChanged(h, 0, 640, 480);
        }
        return getField(a, "camera");
    }

    void on(Class<?> screen) throws Exception {
        assertTrue(host.until(() -> screen.isInstance(host.top())));
    }

    void shows(String text) throws Exception {
        assertTrue(host.until(() -> host.texts().contains(text)));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog d, int which) throws Exception {
        d.getButton(which).performClick();
        host.run(300);
    }

}
