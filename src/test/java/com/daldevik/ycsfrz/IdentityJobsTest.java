package com.daldevik.ycsfrz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.daldevik.Activity.Activity_getsfz_BR;
import com.daldevik.Activity.Activity_sfzrz;
import com.daldevik.Activity.Activity_sfzrz_BR;
import com.daldevik.Activity.Face_Activity;
import com.daldevik.Activity.myapp;
import com.galviro.ppdata.PPDataSDK;
import com.norvedex.h264coder.H264Encoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import server.TestServer;

/**
 * Identity checks: the face check, the ID card by camera and by Bluetooth reader, staff registration and review.
 * The test plays the operator at the far end of the P2P cloud: it calls PPDataSDK's *_JavaCB methods, and reads
 * what the app sent from the cloud stand-in's log (system property ppdata.log).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {
    static final String ZHANG = "110101196001011233", ZHAO = "110102198505054320";
    final File log = new File("target/ppdata.log"), cardFile = new File("target/card.txt");
    Host host;

    /** The device: a back and a front camera, a hardware H.264 encoder, a mobile (LTE) network. */
    @Before
    public void device() throws Exception {
        log.delete();
        System.setProperty("ppdata.log", log.getPath());
        System.clearProperty("senter.card.file");
        for (int i = 0; i < 2; i++) {
            Camera.CameraInfo c = new Camera.CameraInfo();
            c.facing = i;
            ShadowCamera.addCameraInfo(i, c);
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hw.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(ni, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
        host = new Host();
    }

    @Test
    public void faceCheckStreamsTheCameraToTheOperatorUntilItEnds() throws Exception {
        // the check module is paid for: the test sets this user's product status
        TestServer.store().add("status", "UserId", "1", "ProductId", "1", "status", "-1");
        host.start();
        host.login(ZHANG, "123456");
        My_Button.Button_Click(2, "审核认证");
        assertTrue(host.until(() -> host.top() instanceof Face_Activity));
        Face_Activity face = host.top();
        Camera front = surface(face);
        // several accounts: the user picks one, and the check logs in with its credentials for this user
        assertTrue(host.until(() -> dialog() != null && "请选择社保类型".equals(shadowOf(dialog()).getTitle())));
        assertEquals(2, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(Activity_Main.MG.Select_n);
        assertTrue(host.until(() -> host.texts().contains("登录成功")));
        assertEquals("L1 BJ01|aaaa|" + ZHANG, rec(sent().get(0)));
        cloud().OnUserListEvent_JavaCB(3, new byte[3], new String[]{"RCSERVER01", "u1", "u2"});
        assertTrue(host.until(() -> host.texts().contains("您当前排在第3位，请耐心等待。")));
        cloud().OnUserOfflineEvent_JavaCB("u1");
        assertTrue(host.until(() -> host.texts().contains("您当前排在第2位，请耐心等待。")));
        cloud().OnP2PConnectedEvent_JavaCB(0, 1, 0);
        assertTrue(host.until(() -> host.texts().contains("连接成功")));

        // a preview frame goes out on channel 3: MD5 of the rest, frame number, attitude, H.264
        shadowOf(front).invokePreviewCallback(frame());
        byte[] p0 = last('D', 3);
        assertFrame(p0, 0, 88);
        say(3, "1"); // the operator asks for frame 0 again
        assertArrayEquals(p0, last('D', 3));
        say(1, "请正视摄像头");
        assertTrue(host.texts().contains("请正视摄像头"));
        assertEquals(3, Activity_Main.af_SoundPool.s_Current);
        shadowOf(front).invokePreviewCallback(frame());
        assertFrame(last('D', 3), 1, 0);
        // turned to landscape, the user switches to the back camera: frames go out unrotated
        RuntimeEnvironment.setQualifiers("+land");
        face.findViewById(R.id.face_switch_camera).performClick();
        shadowOf((Camera) field(face, "camera")).invokePreviewCallback(frame());
        byte[] p2 = last('D', 3);
        assertFrame(p2, 2, 0);

        // the operator ends the session
        say(1, "核查成功");
        assertTrue(System.currentTimeMillis() - Face_Activity.operations_l < 5000);
        say(1, "断开连接");
        assertEquals("核查成功,断开连接", shadowOf(dialog()).getMessage().toString());
        assertEquals('O', sent().get(sent().size() - 1)[0]);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.until(() -> host.top() instanceof Activity_Main));

        // the frames were cut from the middle of the preview and turned upright (front camera, portrait),
        // or left as they were (landscape): the same H.264 as the operator would get from the pictures
        assertArrayEquals(h264(240, 320), Arrays.copyOfRange(p0, 40, p0.length));
        assertArrayEquals(h264(320, 240), Arrays.copyOfRange(p2, 40, p2.length));
        // a check that just ended is not started again
        My_Button.Button_Click(2, "审核认证");
        assertEquals("您已核查成功,请等待下次通知...", shadowOf(dialog()).getMessage().toString());
    }

    // ---------------------------------------------------------------------------------------------

    /** The operator's P2PSDK: the one the screen registered with the application. */
    static PPDataSDK cloud() throws Exception {
        return (PPDataSDK) field(myapp.app, "ppSDK");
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
        if (!log.exists()) return l;
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(log.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) {
            char t = (char) b.get();
            int n = b.getInt();
            byte[] x = new byte[b.getInt()];
            b.get(x);
            l.add(new Object[]{t, n, x});
        }
        return l;
    }

    static String rec(Object[] r) {
        return r[0] + "" + r[1] + " " + new String((byte[]) r[2], StandardCharsets.UTF_8);
    }

    byte[] last(char tag, int n) throws Exception {
        byte[] x = null;
        for (Object[] r : sent()) if (r[0].equals(tag) && r[1].equals(n)) x = (byte[]) r[2];
        return x;
    }

    /** A video packet: 32 hex chars of the MD5 of what follows, the frame number, the attitude, an H.264 stream. */
    static void assertFrame(byte[] p, int n, int attitude) throws Exception {
        assertEquals(Face_Activity.getFileMD5(Arrays.copyOfRange(p, 32, p.length)), new String(p, 0, 32, "US-ASCII"));
        ByteBuffer b = ByteBuffer.wrap(p, 32, 12).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(n, b.getInt());
        assertEquals(attitude, b.getInt());
        assertEquals(1, b.getInt() >>> 24);
    }

    /** A 640x480 NV21 preview frame of one colour. */
    static byte[] frame() {
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, 0, 640 * 480, (byte) 100);
        Arrays.fill(f, 640 * 480, f.length, (byte) 40);
        return f;
    }

    /** The H.264 a new encoder makes of a w x h picture of the colour of frame(). */
    static byte[] h264(int w, int h) {
        byte[] in = new byte[w * h * 3 / 2], out = new byte[w * h * 3];
        Arrays.fill(in, 0, w * h, (byte) 100);
        Arrays.fill(in, w * h, in.length, (byte) 40);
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
        return (Camera) field(a, "camera");
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog d, int which) throws Exception {
        d.getButton(which).performClick();
        host.run(300);
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
    }
}
