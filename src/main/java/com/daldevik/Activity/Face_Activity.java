/*
 * Runs a remote face check. onCreate builds the screen, registers the camera surface callbacks and
 * starts PPDataSDK with this activity registered for its events. Three seconds later
 * select_ACCOUNT picks an account entry, by dialog when there are several, and calls Login_cloud.
 * SDK callbacks then drive the flow: OnLoginEvent reports the login result, OnP2PConnectedEvent
 * stores the socket index nSckIdx, and from then on onPreviewFrame crops, rotates and
 * H.264-encodes each preview frame and sends it on channel 3 behind an MD5 hex string, a frame
 * counter and a pose id. Data on channels 1 to 5 brings prompt text, voice clips, resend requests
 * (answered by h264_again from v_h264), overlay changes and light notices, and every main-text
 * change passes through mHandler_update_UI to Analysis_Msg, which picks the sound, the GIF and the
 * pose id from the wording and can end the session. The over flag makes teardown in onPause or
 * Login_off run once and stops frame and data handling afterwards.
 */
package com.daldevik.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Region;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvedex.h264coder.H264Encoder;
import com.galviro.ppdata.PPDataEvent;
import com.galviro.ppdata.PPDataSDK;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.GifView;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.camera.CameraInterface;
import com.daldevik.ycsfrz.camera.CameraSurfaceView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class Face_Activity extends Activity implements PPDataEvent, Camera.PreviewCallback {

    /**
     * Set by the callers before this screen starts: Land_ID 0 = staff check, 31 = ID entry,
     * 32 = police check; rw 1 = register, 2 = check; switch_zzdj 1/2 = self registration step.
     * The check logs in for Login_name_temporary (the ID number just read or typed for another
     * person, taken once) when it is set, else for the logged-in user. operations_l is the time
     * the last check ended.
     */
    public static int Land_ID = 0;
    public static int rw = 0;
    public static int switch_zzdj = 0;
    public static long operations_l = 0;
    public static String Login_name_temporary = "";
    // ID number of the person this check is for
    private String Login_name = "";


    TextView text_main;
    TextView text_auxiliary;

    /**
     * Shows the head-frame overlay picked by update_UI_RXK_auxiliary; face_0head_ui and
     * face_0head_ui_l are loaded there on first use and then reused, so each is decoded at most
     * once per screen.
     */
    ImageView image_face_box;
    Bitmap face_0head_ui;
    Bitmap face_0head_ui_l;

    ImageButton ib_switch_camera;
    ImageButton ib_exit;
    Button button_zt;
    /**
     * Set when teardown starts in onPause or Login_off; once true, onPreviewFrame,
     * OnP2PDataArrivedEvent, h264_again and Analysis_Msg return at their first check, and a second
     * teardown is skipped.
     */
    boolean over = false;
    /**
     * False only while onPreviewFrame is working on a frame; Login_off polls it before it closes
     * the camera and the SDK.
     */
    boolean handle_ok = true;

    /**
     * Prompt pool for MyThread, which posts one entry chosen at random each second; with eight
     * entries the pick is HQ_suiji(0, 7).
     */
    String str_cs_l[] = new String[]{"请正视摄像头","请向左轻微转动","请向右轻微转动","请轻微左右摇头","请正面摄像头闭眼","请正面摄像头抬头","请正面摄像头低头","等待"};
    /**
     * Keeps MyThread looping; the back key clears it, and the thread ends after its current
     * one-second sleep.
     */
    boolean cs_t_k = true;

    Random rand = new Random();

    /**
     * Id of the GIF now shown, 0 to 8, set in update_UI_GIF_auxiliary; the start value 88 matches
     * none of them, so the first matching text always loads a movie.
     */
    int GIF_ID = 88;
    /**
     * Last overlay id passed to update_UI_RXK_auxiliary; because it starts at 0, a first call with
     * id 0 returns at once and draws nothing.
     */
    int RXK_ID = 0;

    /**
     * Seconds left before the two buttons dim; the handler in ib_show decrements it once per tick
     * and ib_show sets it back to 5.
     */
    int time_ib = 0;
    /**
     * True while the countdown thread started by ib_show is running.
     */
    boolean T_ib = false;
    Handler mHandler_ib;

    /**
     * Becomes true once the delayed account step has run; until then TS_Quit shows no dialog, so
     * the exit button does nothing.
     */
    boolean ACCOUNT_T_b = false;
    Handler mHandler_ACCOUNT;

    /**
     * Index of the current P2P socket, or -1 with no connection; frames are encoded and sent only
     * while it is above -1, and queue events are handled only while it is -1.
     */
    private int nSckIdx = -1;
    /**
     * First socket index seen by OnP2PDataArrivedEvent, kept only to log a later change of
     * nSckIdx.
     */
    private int nSckIdx_2 = -1;

    /**
     * Seconds the continue button in zanting stays disabled; zanting sets it to 5 on each call.
     */
    int time_zt = 5;
    Handler mHandler_zt;
    private PPDataSDK lPpSDK = null;
    /**
     * Names from the last user list without those containing RCSERVER, plus one "additional" entry
     * when any remain; its size is the queue position DisplayPersonCurrentPosition shows.
     */
    private List<String> ListPerson = new ArrayList<String>();
    private myapp myApp;

    /**
     * Last text taken from channel 1; the same text arriving again is dropped before it reaches
     * the screen or Analysis_Msg.
     */
    String str_news_limit = "";

    CameraSurfaceView sView;
    SurfaceHolder surfaceHolder;

    private CameraInterface cameraInterface = null;

    Camera camera;
    /**
     * Camera index passed to Camera.open; 1 unless the open_Camera preference holds a number,
     * which switchCamera writes after each switch.
     */
    private int cameraId = 1;
    boolean isPreview = false;
    private H264Encoder MyEncoder;
    /**
     * Rotation chosen by initCamera: 1 for a back camera in portrait, -1 for a front camera in
     * portrait, 0 in landscape; YUV420spProcess turns it into a 90° turn, a 270° turn or no turn.
     */
    private int RotateFlag = 0;
    /**
     * Encoder frame size; initCamera overwrites it with Settings_Width × Settings_Height, swapped
     * to 240 × 320 in portrait, before surfaceCreated or switchCamera builds the H264Encoder from
     * it.
     */
    private int EncWidth = 640;
    private int EncHeight = 480;
    private int DecWidth = 640;
    private int DecHeight = 480;
    /**
     * Size of the centre crop cut from every preview frame before rotation and encoding; it must
     * not exceed the preview size, or YUV420spCut gets negative offsets.
     */
    public int Settings_Width = 320;
    public int Settings_Height = 240;
    /**
     * Guards the one-time allocation of m_YuvBytes in initCamera, sized from the first EncWidth ×
     * EncHeight: 240 × 320 × 3 / 2 = 115200 bytes in portrait.
     */
    private boolean m_runVideoFlag = false;
    private byte[] m_YuvBytes = null;
    /**
     * Throttles the send-failure toast: a failure at 0 shows it and sets 30, and the next 30
     * failures only count down, so one toast appears per 31 failed sends.
     */
    int shibai_n = 0;

    /**
     * Resend bookkeeping for channel-3 requests ending in 1: the highest frame number asked for
     * and how often it was asked again; a third repeat triggers h264_again.
     */
    int Return_id = 0;
    int Return_n = 0;
    /**
     * Same bookkeeping for requests ending in 2, kept apart so the two kinds of request do not
     * reset each other's counts.
     */
    int Return_cache_id = 0;
    int Return_cache_n = 0;

    /**
     * One encoded frame as sent on channel 3: frame number, pose id, H.264 bytes and an uppercase
     * MD5 hex string over them, kept so h264_again can send the identical packet again.
     */
    public class h264_c {
        int move_n = 0;
        byte[] h264;
        String str_md5 = "";
        int Attitude_id = 0;

        h264_c(int n, byte[] h264_B, int Attitude) {
            move_n = n;
            h264 = h264_B;
            Attitude_id = Attitude;

            // The digest covers the 4-byte little-endian frame number, then the 4-byte pose id,
            // then the frame bytes, the same bytes that follow the hex string in the sent packet;
            // if MD5 is unavailable the exception is swallowed and str_md5 keeps its initial
            // value.
            byte[] tC = byteMerger(intToBytes(move_n), intToBytes(Attitude_id));
            tC = byteMerger(tC, h264);
            try {
                str_md5 = getFileMD5(tC);
            } catch (NoSuchAlgorithmException e) {

            } catch (IOException e) {

            }
        }
    }

    /**
     * Store of sent frames that h264_again searches by frame number; OnP2PConnectedEvent empties
     * it on each new connection.
     */
    Vector<h264_c> v_h264 = new Vector<h264_c>();
    /**
     * Pose id written into each frame, set by Analysis_Msg from the prompt wording; it stays 88
     * until a prompt sets it.
     */
    int Attitude_n = 88;

    /**
     * Frame counter: the next encoded frame gets this number, it grows by one per encoded frame
     * and restarts at 0 on each successful connection.
     */
    int DUP_n = 0;

    /**
     * Counts consecutive resends of frame cf_id; when cf_n passes cf_max the resent packet is
     * written out as text by createFileWithByte and the count restarts.
     */
    int cf_n = 0;
    int cf_max = 30;
    int cf_id = 0;

    /**
     * Outcome prefix such as "登记成功," set by Analysis_Msg and put in front of the disconnect
     * dialog's text.
     */
    String Check_s = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_face);

        MyLog.deleteFile();

        // Must run before the first update_UI_text_main below, which posts to mHandler_update_UI;
        // without it the send throws a NullPointerException that update_UI_text_main catches and
        // logs, and the text never appears.
        update_UI();

        text_main = (TextView) findViewById(R.id.text_main);
        text_auxiliary = (TextView) findViewById(R.id.text_auxiliary);
        ((TextView) findViewById(R.id.textView_yc)).setText("");
        ((TextView) findViewById(R.id.textView_gx)).setText("");
        ((TextView) findViewById(R.id.textView_rxk)).setText("");

        // The handler also runs Analysis_Msg on this text, but it holds none of the phrases
        // checked there, so it only sets the main text.
        update_UI_text_main("资源加载中...");
        // Called directly, not through the handler, so GIF_ID becomes 0 and the auxiliary text
        // "等待中..." is posted before the camera and SDK start.
        update_UI_GIF_auxiliary("等待");

        image_face_box = (ImageView) findViewById(R.id.image_sfz_box);

        // Only registers the surface callbacks; the camera itself opens in surfaceCreated once the
        // view's surface exists.
        Camera_Init();

        ib_switch_camera = ((ImageButton) findViewById(R.id.face_switch_camera));
        ib_exit = ((ImageButton) findViewById(R.id.face_exit));

        ib_switch_camera.setOnTouchListener(Activity_Main.MG.TouchLight);
        ib_exit.setOnTouchListener(Activity_Main.MG.TouchDark);

        ib_switch_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ib_show();
                switchCamera();
            }
        });

        ib_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ib_show();
                TS_Quit("确定退出吗?", true);
            }
        });

        // Starts the fade thread; with time_ib still 0 the buttons dim after about a second.
        ib_show();

        myApp = (myapp) getApplication();

        lPpSDK = new PPDataSDK();

        // The SDK gets the app's private files directory and the external storage root as its two
        // paths.
        String szWorkPath = getApplicationContext().getFilesDir().getAbsolutePath();

        String szSDPath = getNormalSDCardPath();

        lPpSDK.Initialize(szWorkPath, szSDPath);
        // Registers this activity for the SDK's callbacks, so login, user-list, P2P connection and
        // data events arrive at the On...Event methods below.
        lPpSDK.PPDataSDK_RegEvents(this);

        boolean bOK = lPpSDK.RegSDK("YOUR_APP_ID", "YOUR_APP_KEY");
        myApp.setPpSDK(lPpSDK);

        MyLog.i("PPD初始化注册", "注册结果: " + ((bOK) ? "成功" : "失败"));

        Activity_Main.MG.GetCurrentNetType(this);

        Login_name = Login_name_temporary.length() > 0 ? Login_name_temporary : Activity_Main.MG.get_Login_name();
        Login_name_temporary = "";

        // Login does not start here: select_ACCOUNT waits three seconds on a worker thread first.
        select_ACCOUNT();
    }


    /**
     * Returns a value from min to max inclusive: with n = max + 1 - min, nextInt() % n lies in
     * -(n-1)..n-1 and SF_jdz folds it to 0..n-1; e.g. min 0, max 7 gives n = 8 and a result in
     * 0..7. max must be at least min, as n = 0 throws ArithmeticException.
     */
    public int HQ_suiji(int min, int max) {
        return SF_jdz(rand.nextInt() % (max + 1 - min)) + min;
    }

    /**
     * The back key stops MyThread's loop and finishes; finishing pauses the activity, so onPause
     * performs the camera and SDK teardown. Returning false leaves every key, back included,
     * unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cs_t_k = false;
            finish();
        }
        return false;
    }

    /**
     * Any pause ends the check: on the first pass it stops the prompt sound, closes the camera,
     * logs out of the SDK and finishes. Setting over first stops frame and data handling and makes
     * a later Login_off return at once.
     */
    @Override
    protected void onPause() {

        MyLog.i("onPause", "1");
        if (!over) {
            MyLog.i("Activity暂停", "此时退出当前Activity");
            over = true;
            Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
            Camera_Close();
            Login_Logout();
            finish();
        }
        super.onPause();
        MyLog.i("onPause", "2");
    }


    Handler mHandler_update_UI;

    /**
     * Creates the handler that moves text updates onto the thread running onCreate: what 0 sets
     * the main text and feeds it to Analysis_Msg, what 1 sets the auxiliary text. Because every
     * main-text change passes Analysis_Msg, the wording itself drives sounds, GIFs and
     * disconnects.
     */
    public void update_UI() {

        MyLog.i("update_UI", "1");

        mHandler_update_UI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Messages without a string are dropped here, which is why the empty messages sent
                // by update_UI_text_main, update_UI_text_auxiliary and MyThread change nothing.
                if (msg.obj == null) {
                    return;
                }

                switch (msg.what) {
                    case 0:
                        text_main.setText((String) msg.obj);

                        Analysis_Msg((String) msg.obj);
                        break;

                    case 1:
                        text_auxiliary.setText((String) msg.obj);
                        break;
                }
            }
        };

        MyLog.i("update_UI", "2");
    }

    /**
     * Can be called from SDK and worker threads, since the text is applied later by the handler;
     * the change has not happened yet when this method returns.
     */
    public void update_UI_text_main(String str) {
        MyLog.i("update_UI_text_main", "1");

        MyLog.i("更新UI主文字", "1~ " + str);

        try {
            // This empty message reaches the handler with a null obj and is ignored; only the
            // message built below carries the text.
            mHandler_update_UI.sendEmptyMessage(0);


            Message msg = new Message();
            msg.what = 0;
            msg.obj = str;
            mHandler_update_UI.sendMessage(msg);
        } catch (RuntimeException e_1) {
            MyLog.i("更变界面内容函数出错", e_1.toString());
        }

        MyLog.i("更新UI主文字", "2~ " + str);


        MyLog.i("update_UI_text_main", "2");
    }

    public void update_UI_text_auxiliary(String str) {
        MyLog.i("update_UI_text_auxiliary", "1");

        MyLog.i("更新UI辅助文字", "1~ " + str);

        try {
            // Also sends what 0 with no obj, which the handler ignores; the what-1 message below
            // sets the auxiliary text.
            mHandler_update_UI.sendEmptyMessage(0);


            Message msg = new Message();
            msg.what = 1;
            msg.obj = str;
            mHandler_update_UI.sendMessage(msg);
        } catch (RuntimeException e_1) {
            MyLog.i("界面辅助文字内容更变出错", e_1.toString());
        }

        MyLog.i("更新UI辅助文字", "1~ " + str);

        MyLog.i("update_UI_text_auxiliary", "2");

    }

    /**
     * Looked up lazily on the first call of update_UI_GIF_auxiliary.
     */
    GifView gif_v;

    /**
     * Maps prompt wording to one of nine GIFs by testing keywords in a fixed order, first match
     * wins; e.g. "请正面摄像头抬头" has no "正视", "向左", "向右", "闭眼" or "张开嘴" and stops at "抬头", id 6. Asking
     * again for the GIF already shown returns early, and text with no keyword leaves the GIF as it
     * is. Each switch also posts a short auxiliary text.
     */
    public void update_UI_GIF_auxiliary(String str) {
        MyLog.i("update_UI_GIF_auxiliary", "1");

        MyLog.i("切换GIF", "1~ " + str);

        try {

            if (gif_v == null) {
                gif_v = (GifView) findViewById(R.id.gif_Example);
            }


            // Tested first, so any text containing "正视", such as "正在检测,请正视摄像头", shows the
            // front-facing GIF even if a later keyword is also present.
            if (str.indexOf("正视") >= 0) {

                // Returning here also skips the end-of-method logging.
                if (GIF_ID == 1) {
                    return;
                }

                GIF_ID = 1;
                update_UI_text_auxiliary("请正视");
                gif_v.setMovieResource(R.mipmap.gif_zhengmian);
            } else if (str.indexOf("向左") >= 0) {

                if (GIF_ID == 2) {
                    return;
                }

                GIF_ID = 2;
                update_UI_text_auxiliary("请向左轻微转动");
                gif_v.setMovieResource(R.mipmap.gif_xiangzuo);
            } else if (str.indexOf("向右") >= 0) {

                if (GIF_ID == 3) {
                    return;
                }

                GIF_ID = 3;
                update_UI_text_auxiliary("请向右轻微转动");
                gif_v.setMovieResource(R.mipmap.gif_xiangyou);
            } else if (str.indexOf("闭眼") >= 0) {

                if (GIF_ID == 4) {
                    return;
                }

                GIF_ID = 4;
                update_UI_text_auxiliary("请正面闭眼");
                gif_v.setMovieResource(R.mipmap.gif_biyan);
            } else if (str.indexOf("张开嘴") >= 0) {

                if (GIF_ID == 5) {
                    return;
                }

                GIF_ID = 5;
                update_UI_text_auxiliary("请张开嘴");
                gif_v.setMovieResource(R.mipmap.gif_zhangzui);
            } else if (str.indexOf("抬头") >= 0) {

                if (GIF_ID == 6) {
                    return;
                }

                GIF_ID = 6;
                update_UI_text_auxiliary("请抬头");
                gif_v.setMovieResource(R.mipmap.gif_zhengmian);
            } else if (str.indexOf("低头") >= 0) {

                if (GIF_ID == 7) {
                    return;
                }

                GIF_ID = 7;
                update_UI_text_auxiliary("请低头");
                gif_v.setMovieResource(R.mipmap.gif_zhengmian);
            } else if (str.indexOf("左右摇头") >= 0) {

                if (GIF_ID == 8) {
                    return;
                }

                GIF_ID = 8;
                update_UI_text_auxiliary("请左右摇头");
                gif_v.setMovieResource(R.mipmap.gif_yaotou);
            } else if (str.indexOf("等待") >= 0) {

                if (GIF_ID == 0) {
                    return;
                }

                GIF_ID = 0;
                update_UI_text_auxiliary("等待中...");
                gif_v.setMovieResource(R.mipmap.gif_zhengmian);
            }
        } catch (RuntimeException e2) {
            MyLog.i("切换GIF错误", e2.toString());
        }

        MyLog.i("切换GIF", "2~ " + str);

        MyLog.i("update_UI_GIF_auxiliary", "2");
    }

    /**
     * Chooses the overlay: 1 and 2 show cached head-frame bitmaps, 3 draws three nested black
     * outlines over face_0head_ui_l, and any other id outlines the middle half of the camera view.
     * Repeating the current id returns at once, so id 3 and the default case are drawn only when
     * the id changes.
     */
    public void update_UI_RXK_auxiliary(int id) {
        MyLog.i("update_UI_RXK_auxiliary", "1");

        if (RXK_ID == id) {
            return;
        }

        RXK_ID = id;

        switch (id) {
            case 1:
                if (face_0head_ui == null) {
                    face_0head_ui = Method_General.getBitmap(R.mipmap.face_0head_ui);

                }

                image_face_box.setImageBitmap(face_0head_ui);
                break;

            case 2:
                if (face_0head_ui_l == null) {
                    face_0head_ui_l = Method_General.getBitmap(R.mipmap.face_0head_ui_l);
                }

                image_face_box.setImageBitmap(face_0head_ui_l);
                break;

            case 3:

                // Rectangles inset by a quarter, a sixth and an eighth of each side; for a 480 ×
                // 360 bitmap the insets are 120/90, 80/60 and 60/45 pixels.
                Bitmap b = Bitmap.createBitmap(Method_General.getBitmap(R.mipmap.face_0head_ui_l).getWidth(), Method_General.getBitmap(R.mipmap.face_0head_ui_l).getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);

                Paint pp = new Paint();
                pp.setStyle(Paint.Style.STROKE);
                pp.setColor(Color.BLACK);

                canvas.clipRect(0, 0, b.getWidth(), b.getHeight(), Region.Op.REPLACE);

                canvas.drawBitmap(Method_General.getBitmap(R.mipmap.face_0head_ui_l), 0, 0, pp);
                canvas.drawRect(b.getWidth() / 4, b.getHeight() / 4, b.getWidth() - b.getWidth() / 4, b.getHeight() - b.getHeight() / 4, pp);
                canvas.drawRect(b.getWidth() / 6, b.getHeight() / 6, b.getWidth() - b.getWidth() / 6, b.getHeight() - b.getHeight() / 6, pp);
                canvas.drawRect(b.getWidth() / 8, b.getHeight() / 8, b.getWidth() - b.getWidth() / 8, b.getHeight() - b.getHeight() / 8, pp);

                image_face_box.setImageBitmap(b);
                break;

            default:
                // Sized from the camera view, which must already be laid out, since a width or
                // height of 0 makes createBitmap throw; a 640 × 480 view gets an outline from
                // (160, 120) to (480, 360).
                CameraSurfaceView cSv = ((CameraSurfaceView) findViewById(R.id.CameraSurfaceView));
                b = Bitmap.createBitmap(cSv.getWidth(), cSv.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(b);

                pp = new Paint();
                pp.setStyle(Paint.Style.STROKE);
                pp.setColor(Color.BLACK);

                canvas.clipRect(0, 0, b.getWidth(), b.getHeight(), Region.Op.REPLACE);

                canvas.drawRect(b.getWidth() / 4, b.getHeight() / 4, b.getWidth() / 4 + b.getWidth() / 2, b.getHeight() / 4 + b.getHeight() / 2, pp);

                image_face_box.setImageBitmap(b);
                break;
        }

        MyLog.i("update_UI_RXK_auxiliary", "2");
    }

    /**
     * If the countdown thread is already running, restores full opacity and restarts the 5-second
     * countdown. Otherwise it only starts the thread; time_ib is then at or below 0, so the first
     * tick dims the buttons to alpha 100 about a second later and the thread stops.
     */
    public void ib_show() {
        MyLog.i("ib_show", "1");

        if (T_ib) {
            ib_switch_camera.getBackground().setAlpha(255);
            ib_exit.getBackground().setAlpha(255);
            time_ib = 5;
            return;
        } else {
            T_ib = true;

            mHandler_ib = null;

            // Created on the calling thread, normally the main thread, so the alpha changes run
            // there while the worker thread only counts seconds.
            mHandler_ib = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            time_ib--;
                            if (time_ib <= 0) {
                                ib_switch_camera.getBackground().setAlpha(100);
                                ib_exit.getBackground().setAlpha(100);
                            }
                            break;
                    }
                }
            };

            new Thread(new Runnable() {
                public void run() {
                    while (T_ib) {
                        try {
                            Thread.sleep(1000);
                            mHandler_ib.sendEmptyMessage(0);

                            // Read right after posting the tick, possibly before the handler has
                            // decremented it, so the thread can post one extra tick; the handler's
                            // <= 0 test covers that.
                            if (time_ib <= 0) {
                                T_ib = false;
                            }
                        } catch (InterruptedException e_1) {
                            e_1.printStackTrace();
                        }
                    }
                }
            }).start();
        }

        MyLog.i("ib_show", "2");
    }

    /**
     * Tears down once: over is set first so onPreviewFrame stops starting new frames, then
     * handle_ok is polled every 200 ms for up to about 2 s so a frame in progress can finish
     * before the camera and SDK go away. After the wait it closes regardless of handle_ok.
     */
    public void Login_off() {
        MyLog.i("Login_off", "1");

        if (over) return;

        over = true;


        try {

            for (int x = 0; x < 10; x++) {
                if (handle_ok) {
                    break;
                }
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {

        }

        Camera_Close();
        Login_Logout();
        myApp = null;
        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
        MyLog.i("Login_off", "2");
    }

    /**
     * Shows a non-cancelable confirm dialog whose OK runs Login_off and finishes; with pb false
     * the negative button has an empty label and is disabled, leaving OK as the only way out.
     * Nothing happens before the account step has run.
     */
    public void TS_Quit(String quit_s, boolean pb) {

        MyLog.i("TS_Quit", "1");

        if (!ACCOUNT_T_b) {
            return;
        }

        AlertDialog AnswerDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(quit_s)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Login_off();
                        finish();
                    }
                })
                .setNegativeButton(pb ? "取消" : "", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MyLog.i("取消退出", "");
                    }
                }).create();

        // Consumes the back and menu keys so the dialog cannot be dismissed around its buttons;
        // other keys pass through.
        AnswerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {

                if (i == KeyEvent.KEYCODE_BACK) {

                    return true;
                } else {
                    return (i == KeyEvent.KEYCODE_MENU);
                }
            }
        });


        AnswerDialog.show();

        // getButton is read after show(), as the dialog's buttons exist only once it is shown.
        if (!pb) {
            ((AlertDialog) AnswerDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        }

        MyLog.i("TS_Quit", "2");

    }


    /**
     * Any touch wakes the buttons through ib_show; pointer positions are read for at most two
     * pointers, and the event is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MyLog.i("onTouchEvent", "1");
        int action = event.getAction();
        int p_n = event.getPointerCount();

        if (p_n > 2) {
            p_n = 2;
        }

        int[] x = new int[p_n];
        int[] y = new int[p_n];
        int i;
        for (i = 0; i < p_n; i++) {
            x[i] = (int) event.getX(i);
            y[i] = (int) event.getY(i);
        }


        ib_show();

        MyLog.i("onTouchEvent", "2");
        return true;
    }

    /**
     * After a three-second wait on a worker thread, posts to a handler on the calling thread that
     * either shows a single-choice list of csi_data type names (when there are two or more) or
     * logs in at once with the current Select_n. Picking an item stores its index in Select_n and
     * logs in with flag 1; cancel finishes the activity.
     */
    public void select_ACCOUNT() {
        MyLog.i("select_ACCOUNT", "1");
        mHandler_ACCOUNT = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:

                        if (Activity_Main.MG.csi_data.size() > 1)
                        {

                            String[] items = new String[Activity_Main.MG.csi_data.size()];
                            int i;

                            for (i = 0; i < items.length; i++) {
                                items[i] = Activity_Main.MG.csi_data.get(i).type_name;
                            }

                            final AlertDialog dialog = new AlertDialog.Builder(Face_Activity.this)
                                    .setTitle("请选择社保类型")
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setSingleChoiceItems(items, Activity_Main.MG.Select_n, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Activity_Main.MG.Select_n = which;
                                            Toast.makeText(Face_Activity.this, Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).type_name, Toast.LENGTH_SHORT).show();
                                            Login_cloud(1);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            finish();
                                        }
                                    }).create();


                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                                        return true;
                                    } else {
                                        return (keyCode == KeyEvent.KEYCODE_MENU);
                                    }
                                }
                            });

                            dialog.show();
                        } else {
                            Login_cloud(1);
                        }

                        // Set after the dialog is shown rather than after a choice, so the exit
                        // button works while the list is still open.
                        ACCOUNT_T_b = true;
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);

                    if (mHandler_ACCOUNT == null) {
                        return;
                    }

                    mHandler_ACCOUNT.sendEmptyMessage(0);

                } catch (InterruptedException e) {
                    MyLog.i("等待加载声音文件错误", "错误代码:" + e.getMessage());
                }
            }
        }).start();

        MyLog.i("select_ACCOUNT", "2");
    }

    /**
     * Keeps at least 6 s between successful logins. If the last one was 2 s ago, the login is
     * posted again on mHandler_update_UI and runs 4 s later. T_login is updated only on success.
     */
    public void Login_cloud(int flag) {
        MyLog.i("Login_cloud", "1");

        update_UI_text_main("登录中,请稍后...");

        // A negative value, as when the clock has moved back, also counts as too soon and makes
        // the delay longer than 6 s.
        long tim = System.currentTimeMillis() - Activity_Main.MG.T_login;


        if (tim < 6000) {
            final int delayed_flag = flag;
            mHandler_update_UI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry runs only while the SDK exists; Login_Logout sets lPpSDK to null,
                    // so a retry still pending at teardown does nothing.
                    if (lPpSDK != null) {
                        Login_cloud(delayed_flag);
                    }
                }
            }, 6000 - tim);
            return;
        }

        MyLog.i("二层云执行登录", "用户:IP:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD_Server + "工作组:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name + " 登陆标识:" + flag);

        // A true return only stores the login time and shows the account type name; the server's
        // result codes are handled separately in OnLoginEvent. A false return shows a dialog whose
        // only exit is OK, which finishes the screen.
        if (lPpSDK.Login(Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD_Server, Activity_Main.MG.Port_PPD, Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name, Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_PASSWORD, Login_name, Activity_Main.MG.Local_IP, Activity_Main.MG.nSignType, new byte[1], flag) == true) {
            Activity_Main.MG.T_login = System.currentTimeMillis();
            ((TextView) findViewById(R.id.text_ACCOUNT)).setText(Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).type_name);

        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage("登陆失败")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        return true;
                    } else {
                        return (keyCode == KeyEvent.KEYCODE_MENU);
                    }
                }
            });

            dialog.show();
        }
        MyLog.i("Login_cloud", "2");
    }

    /**
     * Disconnects the P2P socket if one is held, logs out, uninitializes and drops the SDK; the
     * null check makes a second call do nothing.
     */
    public void Login_Logout() {
        MyLog.i("Login_Logout", "1");

        if (lPpSDK != null) {
            if (nSckIdx != -1) {
                lPpSDK.P2PUdpDisconnect(nSckIdx);
            }
            MyLog.i("二层云执行下线", "nSckIdx:" + nSckIdx + " 用户:" + Activity_Main.MG.get_Login_name() + "IP:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD + "工作组:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name);

            lPpSDK.Logout();

            lPpSDK.Uninitialize();
            lPpSDK = null;
        }
        MyLog.i("Login_Logout", "2");
    }

    /**
     * The external storage root, used as the SDK's second path in onCreate.
     */
    public static String getNormalSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public void OnDebugEvent(String strText) {
        MyLog.i("OnDebugEvent", "nSckIdx:" + nSckIdx + " PPD日志: " + strText);
    }

    public void OnReLoginEvent() {
        MyLog.i("OnReLoginEvent", "nSckIdx:" + nSckIdx + " ");

    }

    /**
     * Extra data longer than 4 bytes starts with a little-endian int tag followed by GBK text: tag
     * 1 ends handling silently, tag 10 opens the zanting dialog instead of the result dialog, tags
     * 12 and 13 replace nResult with -12 or -13 so the text appears in the dialog below, and other
     * tags leave nResult as given. E.g. bytes 0D 00 00 00 then text give "登陆失败\n" plus that text.
     */
    public void OnLoginEvent(int nResult, byte[] szExtData, int nDataSize) {
        MyLog.i("OnLoginEvent", "1");
        MyLog.i("OnLoginEvent", "nSckIdx:" + nSckIdx + " ");

        String str_data = "";

        if (szExtData != null && szExtData.length > 4)
        {
            try {
                byte[] HTD = new byte[4];
                System.arraycopy(szExtData, 0, HTD, 0, HTD.length);

                int i_HTD = bytesToInt(HTD, 0);

                if (i_HTD == 1) {
                    return;
                }

                byte[] S_Data;

                switch (i_HTD) {
                    case 10:
                        S_Data = new byte[szExtData.length - HTD.length];
                        System.arraycopy(szExtData, HTD.length, S_Data, 0, S_Data.length);
                        str_data = new String(S_Data, "GBK");
                        str_data = "人员工资已暂停发放\n" + str_data;

                        nResult = -10;
                        zanting(str_data);
                        return;

                    case 12:

                        S_Data = new byte[szExtData.length - HTD.length];
                        System.arraycopy(szExtData, HTD.length, S_Data, 0, S_Data.length);
                        str_data = new String(S_Data, "GBK");
                        nResult = -12;
                        break;

                    case 13:

                        S_Data = new byte[szExtData.length - HTD.length];
                        System.arraycopy(szExtData, HTD.length, S_Data, 0, S_Data.length);
                        str_data = new String(S_Data, "GBK");
                        nResult = -13;
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                MyLog.i("登录返回结果解析错误", "错误代码:" + e.getMessage());
            }
        }

        // Only 0 counts as success; every other code sets the main text to "登录失败" and shows a
        // dialog whose OK finishes the activity.
        if (nResult == 0) {
            MyLog.i("登录结果", "登录成功");
            update_UI_text_main("登录成功");
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        } else {
            String msg = "";

            SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

            switch (nResult) {
                case -1:
                    msg = "登录失败--远程网络访问超时!";
                    break;

                case -2:
                    msg = "登录失败--身份证号码不存在!";
                    break;

                case -3:
                    msg = " 登录失败--远程账号或密码错误!";
                    break;

                case -4:
                    msg = "登录失败--在线用户数已达授权值!";
                    break;

                case -5:
                    msg = "登录失败--服务已到期,请续费!";
                    break;

                case -6:
                    msg = " 登录失败--已审核通过,不能再次登录!";
                    break;

                case -7:
                    msg = "登录失败--服务器无人员在线，请稍后再试或联系社保中心!";
                    break;

                case -8:
                    msg = "登录失败--已登记,请等待核查通知!";
                    break;

                case -10:
                    msg = "人员工资已暂停发放\n" + str_data;
                    break;

                case -12:
                    msg = "本次认证已成功\n" + str_data;
                    break;

                case -13:
                    msg = "登陆失败\n" + str_data;
                    break;

                // Any code not listed above lands here.
                default:
                    msg = "登录失败 -- 请重新下载应用";
                    break;
            }

            MyLog.i("登录结果", "登录失败:" + msg);

            update_UI_text_main("登录失败");

            soundPool.play(1, 1, 1, 0, 0, 1);
            soundPool.release();


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();


            // Back and menu are consumed, so the dialog ends only through OK and the activity is
            // finished after every non-zero result.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        return true;
                    } else {
                        return (keyCode == KeyEvent.KEYCODE_MENU);
                    }
                }
            });
            dialog.show();

        }

        MyLog.i("OnLoginEvent", "2");
    }

    /**
     * Shows the tag-10 text with "继续认证", which logs in again with flag 2, and "退出认证", which
     * finishes. The continue button stays disabled for time_zt seconds: a worker thread posts a
     * tick each second and the handler counts down on the button text, e.g. 5 → "继续(4)" after one
     * second, then "继续" and enabled after five.
     */
    public void zanting(String str_data) {
        MyLog.i("zanting", "1");

        time_zt = 5;

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(str_data)
                .setPositiveButton("继续认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Login_cloud(2);
                    }
                })
                .setNegativeButton("退出认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                } else {
                    return (keyCode == KeyEvent.KEYCODE_MENU);
                }
            }
        });

        dialog.show();

        // Fetched after show(), as the dialog's buttons exist only once shown; the tick handler
        // below updates it.
        button_zt = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button_zt.setEnabled(false);


        mHandler_zt = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:

                        time_zt--;

                        button_zt.setText("继续(" + time_zt + ")");

                        if (time_zt <= 0) {
                            button_zt.setText("继续");
                            button_zt.setEnabled(true);
                        }

                        break;
                }
            }
        };

        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        mHandler_zt.sendEmptyMessage(0);

                        // Checked right after posting, possibly before the handler has
                        // decremented, so one or two extra ticks can be posted; the handler's <= 0
                        // test keeps the button enabled on them.
                        if (time_zt <= 0) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        MyLog.i("zanting", "2");
    }

    /**
     * Reads four bytes from index as a little-endian int, the inverse of intToBytes: {0x0A, 0, 0,
     * 0} gives 10. index + 3 must be inside the array.
     */
    public static int bytesToInt(byte[] bytes, int index) {
        int addr = bytes[index + 0] & 0xFF
                | (bytes[index + 1] & 0xFF) << 8
                | (bytes[index + 2] & 0xFF) << 16
                | (bytes[index + 3] & 0xFF) << 24;
        return addr;
    }

    /**
     * nSckIdx_t is used as the number of names, so lpUserName must hold at least that many. E.g.
     * three names with one containing RCSERVER keep two, the added "additional" makes three, and
     * the screen shows place 3; with none kept the list stays empty and the queue text has no
     * number.
     */
    public void OnUserListEvent(int nSckIdx_t, byte[] szData, String[] lpUserName) {
        MyLog.i("OnUserListEvent", "1");
        MyLog.i("OnUserListEvent", "nSckIdx:" + nSckIdx + " ");

        ListPerson.clear();

        for (int i = 0; i < nSckIdx_t; i++) {
            if (lpUserName != null) {
                if (lpUserName[i].indexOf("RCSERVER") < 0) {
                    ListPerson.add(lpUserName[i]);
                }
            }
        }

        if (ListPerson.size() > 0) {
            ListPerson.add("additional");
        }

        DisplayPersonCurrentPosition();
        MyLog.i("OnUserListEvent", "2");
    }

    /**
     * While no P2P connection exists, only redraws the queue text from the unchanged list; the
     * name is not added.
     */
    public void OnUserOnlineEvent(String lpUserName) {
        MyLog.i("OnUserOnlineEvent", "1");
        MyLog.i("OnUserOnlineEvent", "nSckIdx:" + nSckIdx + " szUserName:" + lpUserName);

        if (nSckIdx != -1) {
            return;
        }


        if (nSckIdx == -1) {
            DisplayPersonCurrentPosition();
        }

        MyLog.i("OnUserOnlineEvent", "2");
    }

    /**
     * While not connected, removes the first matching name and redraws the queue position; once
     * connected, the event is ignored.
     */
    public void OnUserOfflineEvent(String lpUserName) {
        MyLog.i("OnUserOfflineEvent", "1");
        MyLog.i("OnUserOfflineEvent", "nSckIdx:" + nSckIdx + " szUserName:" + lpUserName);

        if (nSckIdx != -1) {
            return;
        }

        if (lpUserName != null && ListPerson.contains(lpUserName)) {
            ListPerson.remove(lpUserName);
        }

        if (nSckIdx == -1) {
            DisplayPersonCurrentPosition();
        }

        MyLog.i("OnUserOfflineEvent", "2");
    }

    /**
     * Posts the queue text; since it goes through update_UI_text_main it also passes Analysis_Msg.
     */
    public void DisplayPersonCurrentPosition() {
        int n = ListPerson.size();

        if (n == 0) {
            update_UI_text_main("正在排队中，请耐心等待。");
        } else {
            update_UI_text_main("您当前排在第" + n + "位，请耐心等待。");
        }
    }

    /**
     * nSckIdx_t carries the reason here: 1 for a login elsewhere, 0 for a timeout; any other value
     * leaves Msg empty. Both texts contain "断开连接", so when the posted main text reaches
     * Analysis_Msg it runs Login_off and may show the TS_Quit dialog too; the OK here then finds
     * over set, so its Login_off returns at once and it only finishes.
     */
    public void OnSelfOfflineEvent(int nSckIdx_t, long nSelfIP, long nDestIP) {
        MyLog.i("OnSelfOfflineEvent", "1");
        MyLog.i("OnSelfOfflineEvent", "nSckIdx:" + nSckIdx + " ");

        String Msg = "";

        switch (nSckIdx_t) {
            case 1:
                Msg = "自己被迫离线，用户在别处登录!";
                Msg = Msg + ",断开连接";
                break;

            case 0:
                Msg = "自己被迫离线，网络连接超时!";
                Msg = Msg + ",断开连接";
                break;
        }

        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);

        MyLog.i("被迫离线", "" + Msg);

        update_UI_text_main(Msg);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(Msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Login_off();
                        finish();
                    }
                }).create();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                } else {
                    return (keyCode == KeyEvent.KEYCODE_MENU);
                }
            }
        });
        dialog.show();

        MyLog.i("OnSelfOfflineEvent", "2");
    }

    public void OnUserInfoEvent(int nSckIdx_t, String szUserId, int nIsLock) {
        MyLog.i("OnUserInfoEvent", "nSckIdx:" + nSckIdx + " szUserName:" + szUserId);
    }

    public void OnP2PMsgSendedEvent(int nResult, String szRcvUser, int nAppID, int nType) {
        MyLog.i("P2P消息发送结果通知", "nResult: " + nResult + " 接收方szRcvUser: " + szRcvUser + " nAppID: " + nAppID + " nType:" + nType);
    }

    /**
     * The GBK text is shown as the main text and so also passes Analysis_Msg.
     */
    public void OnP2PMsgReceivedEvent(String szSndUser, int nAppID, int nType, byte[] szRcvData, int nDataSize) {
        MyLog.i("OnP2PMsgReceivedEvent", "1");
        String Msg = "";

        try {
            Msg = new String(szRcvData, "GBK");
        } catch (UnsupportedEncodingException e) {
            MyLog.i("字符串解析", "字符串解析错误,云服务器消息");
        }

        MyLog.i("OnP2PMsgReceivedEvent", "nSckIdx:" + nSckIdx + " 内容:" + Msg);

        update_UI_text_main(Msg);

        MyLog.i("OnP2PMsgReceivedEvent", "2");
    }

    /**
     * While one socket is held, events for any other index are ignored. On success it keeps the
     * new index, empties the frame store, restarts frame numbers at 0 and posts "连接成功", whose
     * sound Analysis_Msg plays; on failure nSckIdx returns to -1, which stops sending, and error
     * types 0–2, 11 and 12 post a "连接失败" text while the rest post an empty one.
     */
    public void OnP2PConnectedEvent(int nSocketIndex, int nResult, int nErrorType) {
        MyLog.i("OnP2PConnectedEvent", "1");
        MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIndex + "1");

        if (nSckIdx != -1 && nSckIdx != nSocketIndex) {
            MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIndex + " 发生重连问题");

            return;
        }

        String Msg = "";

        if (nResult == 1)
        {
            if (nSckIdx > -1) {
                lPpSDK.P2PUdpDisconnect(nSckIdx);
            }
            nSckIdx = -1;
            nSckIdx = nSocketIndex;

            if (v_h264 != null) {
                v_h264.removeAllElements();
            }

            DUP_n = 0;

            update_UI_text_main("连接成功");
            MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " 2_连接成功");
        } else {
            switch (nErrorType) {
                case 0:
                case 1:
                case 2:
                    Msg = "连接失败，UDP穿透失败!";
                    break;

                case 3:
                    break;

                case 4:
                    break;

                case 5:
                    break;

                case 6:
                    break;

                case 7:
                    break;

                case 8:
                    break;

                case 9:
                    break;

                case 10:
                    break;

                case 11:
                case 12:
                    Msg = "连接失败，UDP穿透失败!";
                    break;
            }

            nSckIdx = -1;

            update_UI_text_main(Msg);
            MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " 3 连接失败_" + Msg);
        }

        MyLog.i("OnP2PConnectedEvent", "2");
    }

    public void OnP2PDisconnectedEvent(int nSocketIndex) {
        MyLog.i("OnP2PDisconnectedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIndex);
    }

    public void OnP2PDataProgressEvent(int nSckIdx_t, int nChannelIdx, int nResult, int nPercent_Snd,
                                       int nPercent_Rcv, String szFile_Snd, String szFile_Rcv) {
        MyLog.i("OnP2PDataProgressEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSckIdx_t + " nChannelIdx:" + nChannelIdx + " nResult:" + nResult +
                " nPercent_Snd:" + nPercent_Snd + " nPercent_Rcv:" + nPercent_Rcv + " szFile_Snd:" + szFile_Snd + " szFile_Rcv:" + szFile_Rcv);
    }

    /**
     * Handles data only from the current socket. The buffer is first cut to nDataSize, so a
     * 1024-byte buffer with nDataSize 12 becomes a 12-byte copy, while a size of 0 or a buffer
     * shorter than nDataSize is dropped. nAppID picks the channel: 1 prompt text, 2 voice clip, 3
     * resend request, 4 overlay switch, 5 light or other notice; other ids are ignored.
     */
    public void OnP2PDataArrivedEvent(int nSckIdx_t, int nAppID, int nType, int nDataBufIndex,
                                      int nTransformType, byte[] szRcvData, int nDataSize) {
        MyLog.i("OnP2PDataArrivedEvent", "1");

        if (over) {
            return;
        }

        MyLog.i("OnP2PDataArrivedEvent", "1.1");

        if (szRcvData == null) {
            MyLog.i("OnP2PDataArrivedEvent", "nSckIdx:" + nSckIdx + " 收到空Buffer");
        }

        MyLog.i("OnP2PDataArrivedEvent", "1.2");

        MyLog.i("OnP2PDataArrivedEvent", "nSckIdx:" + nSckIdx + " 收到消息: " + nAppID + "Buffer: " + szRcvData.length + "nDataSize: " + nDataSize);

        MyLog.i("OnP2PDataArrivedEvent", "1.3");

        if (nDataSize == 0) {
            MyLog.i("OnP2PDataArrivedEvent", "收到消息长度为0");
            return;
        }

        if (szRcvData.length < nDataSize) {
            MyLog.i("OnP2PDataArrivedEvent", "收到消息长度小于nDataSize");
            return;
        }

        if (szRcvData.length != nDataSize) {
            byte[] fb = new byte[nDataSize];
            System.arraycopy(szRcvData, 0, fb, 0, nDataSize);

            szRcvData = new byte[nDataSize];
            System.arraycopy(fb, 0, szRcvData, 0, nDataSize);

            MyLog.i("OnP2PDataArrivedEvent", "数组长度与传来的长度不一致Buffer: " + szRcvData.length + "nDataSize: " + nDataSize);
        }

        if (nSckIdx_2 == -1) {
            nSckIdx_2 = nSckIdx;
        } else if (nSckIdx_2 != nSckIdx) {
            MyLog.i("OnP2PDataArrivedEvent", "nSckIdx发生变化,之前:" + nSckIdx_2 + " 当前:" + nSckIdx);
        }

        String Msg = "";

        if (nSckIdx_t == nSckIdx) {
            int t_d0 = 0;
            switch (nAppID) {
                case 1:
                    try {
                        Msg = new String(szRcvData, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        MyLog.i("字符串解析", "字符串解析错误");
                    }

                    MyLog.i("OnP2PDataArrivedEvent", "收到命令通道1,内容:" + Msg);

                    // Repeats of the previous channel-1 text are dropped, so the same prompt does
                    // not retrigger Analysis_Msg.
                    if (str_news_limit.equals(Msg)) {
                        return;
                    }

                    str_news_limit = Msg;

                    update_UI_text_main(Msg);

                    t_d0 = szRcvData[0];

                    if (t_d0 == 0 || t_d0 == 1)
                    {
                        break;
                    }

                    t_d0 = szRcvData[0];


                    break;

                case 2:

                    MyLog.i("OnP2PDataArrivedEvent", "收到语音通道2");

                    try {
                        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);

                        // The clip is written to ts.rs at the external storage root, replacing the
                        // previous one, then loaded into sound slot 26.
                        createFileWithByte_s(szRcvData, "/ts.rs");

                        Activity_Main.af_SoundPool.s_id[26] = Activity_Main.af_SoundPool.soundPool.load(Environment.getExternalStorageDirectory() + "/ts.rs", 1);
                        // 88 matches no prompt sound id, so the next prompt in Analysis_Msg is not
                        // taken as already playing and will play.
                        Activity_Main.af_SoundPool.s_Current = 88;

                        // Playback starts from the load-complete listener because SoundPool cannot
                        // play a sample before it has loaded; the returned stream id goes to s_n
                        // so later stop() calls reach it.
                        Activity_Main.af_SoundPool.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                Activity_Main.af_SoundPool.s_n = soundPool.play(Activity_Main.af_SoundPool.s_id[26], 1, 1, 0, 0, 1);
                            }
                        });
                    } catch (Exception e) {
                        MyLog.i("OnP2PDataArrivedEvent", "语音文件解析错误:" + e.getMessage());
                    }

                    break;

                case 3:

                    try {
                        Msg = new String(szRcvData, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        MyLog.i("字符串解析", "字符串解析错误,通道" + nAppID);
                    }

                    MyLog.i("OnP2PDataArrivedEvent", "收到命令通道3,内容:" + Msg);


                    int hf_id = 0;

                    try {
                        // Text that is not a number leaves hf_id at 0, which matches no branch
                        // below.
                        hf_id = Integer.parseInt(Msg);
                    } catch (Exception e) {

                    }

                    int min_b = 10000;
                    int i;

                    for (i = 0; i < v_h264.size(); i++) {
                        if (v_h264.elementAt(i).move_n < min_b) {
                            min_b = v_h264.elementAt(i).move_n;
                        }
                    }

                    Log.d("mini", "<<<< " + min_b + "<<<<" + hf_id);

                    // Values of 10 and above carry a frame number and a kind digit: 421 means
                    // frame 42, kind 1. The first request for a higher frame only records it; each
                    // repeat counts, and the third repeat resends the frame and resets the count,
                    // so the fourth "421" in a row triggers h264_again(42). Requests for lower
                    // frames and kinds other than 1 and 2 are ignored.
                    if (hf_id >= 10) {
                        if (hf_id % 10 == 1)
                        {
                            hf_id = hf_id / 10;

                            if (Return_id == hf_id) {
                                Return_n++;

                                if (Return_n >= 3) {
                                    Return_n = 0;
                                    h264_again(hf_id);
                                }

                            } else if (hf_id > Return_id) {
                                Return_id = hf_id;
                                Return_n = 0;
                            }
                        } else if (hf_id % 10 == 2)
                        {
                            hf_id = hf_id / 10;

                            if (Return_cache_id == hf_id) {
                                Return_cache_n++;

                                if (Return_cache_n >= 3) {
                                    Return_cache_n = 0;
                                    h264_again(hf_id);
                                }

                            } else if (hf_id > Return_cache_id) {
                                Return_cache_id = hf_id;
                                Return_cache_n = 0;
                            }
                        }

                    } else {
                        // A bare 1 before any kind-1 request resends frame 0 at once, every time
                        // it arrives.
                        if ((Return_id == 0) && (hf_id == 1)) {
                            h264_again(0);
                        }
                    }

                    break;

                case 4:

                    try {
                        Msg = new String(szRcvData, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        MyLog.i("字符串解析", "字符串解析错误,通道" + nAppID);
                    }

                    // "sjbosok" is tested first and switches to overlay 2 with the hint cleared;
                    // "sjboson" switches to overlay 1 and shows the hint to put the head inside
                    // the frame.
                    if (Msg.indexOf("sjbosok") >= 0)
                    {
                        update_UI_RXK_auxiliary(2);
                        ((TextView) findViewById(R.id.textView_rxk)).setText("");
                    } else if (Msg.indexOf("sjboson") >= 0)
                    {
                        update_UI_RXK_auxiliary(1);
                        ((TextView) findViewById(R.id.textView_rxk)).setText("请将头像放入镜框内");
                    }

                    break;

                case 5:

                    try {
                        Msg = new String(szRcvData, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        MyLog.i("字符串解析", "字符串解析错误,通道" + nAppID);
                    }

                    if (Msg.indexOf("光线") >= 0) {
                        MyLog.i("OnP2PDataArrivedEvent", "收到光线数据通道2,内容:" + Msg);

                        // Keeps the light notice for 30 preview frames; onPreviewFrame counts
                        // light_t down and clears textView_gx when it reaches 0.
                        light_t = 30;

                        ((TextView) findViewById(R.id.textView_gx)).setText(Msg);
                    } else
                    {
                        ((TextView) findViewById(R.id.textView_yc)).setText(Msg);
                    }
                    break;
            }
        }

        MyLog.i("OnP2PDataArrivedEvent", "nSckIdx:" + nSckIdx + " 收到消息: " + nAppID + "结束");
        MyLog.i("OnP2PDataArrivedEvent", "2");
    }


    /**
     * Replaces the file at Loc under the external storage root with the given bytes; errors are
     * only printed. out was flushed already, so closing the FileOutputStream before the buffered
     * stream loses nothing.
     */
    private void createFileWithByte_s(byte[] bytes, String Loc) {
        MyLog.i("createFileWithByte_s", "1");
        File file = new File(Environment.getExternalStorageDirectory(), Loc);
        FileOutputStream ins = null;
        BufferedOutputStream out = null;
        try {
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            ins = new FileOutputStream(file);
            out = new BufferedOutputStream(ins);
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyLog.i("createFileWithByte_s", "2");
    }



    /**
     * Requests the camera permission with request code 1 on API levels above 22, where it is
     * granted at run time, and only when it is not granted yet; it returns without waiting, and
     * the answer goes to the activity's onRequestPermissionsResult.
     */
    public static void verifyPermissions_Camera(Activity MainActivity) {
        MyLog.i("verifyPermissions_Camera", "1");

        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(MainActivity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity, new String[]{Manifest.permission.CAMERA}, 1);
                MyLog.i("摄像头", "动态申请权限");
            }
        }

        MyLog.i("verifyPermissions_Camera", "2");

    }

    /**
     * Finds the preview view, reads the saved camera index and registers the surface callbacks
     * that open the camera and the encoder when the surface is created, refocus when it changes
     * and release the camera when it is destroyed.
     */
    public void Camera_Init() {
        MyLog.i("Camera_Init", "1");

        cameraInterface = new CameraInterface();
        sView = ((CameraSurfaceView) findViewById(R.id.CameraSurfaceView));
        surfaceHolder = sView.getHolder();

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String str_Sn = SP.getString("open_Camera", "");

        if (str_Sn.trim().length() > 0) {
            // A non-numeric preference would throw NumberFormatException here; in this class only
            // switchCamera writes it, always with a number.
            cameraId = Integer.valueOf(str_Sn);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

                // The preview is restarted and autofocus cancelled only when focusing succeeds.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            cameraInterface.setCameraFocusMode(camera);
                            camera.startPreview();
                            camera.cancelAutoFocus();
                        }
                    }
                });
            }

            public void surfaceCreated(SurfaceHolder arg0) {
                initCamera();
                camera.cancelAutoFocus();
                // The encoder is built after initCamera because initCamera sets EncWidth and
                // EncHeight.
                MyEncoder = new H264Encoder(EncWidth, EncHeight);
                MyEncoder.OpenCoder();
            }

            public void surfaceDestroyed(SurfaceHolder arg0) {
                if (camera != null) {
                    camera.setPreviewCallback(null);

                    if (isPreview)
                        camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        });

        MyLog.i("Camera_Init", "2");

    }

    /**
     * Opens cameraId only when no preview is running, then chooses preview and picture sizes near
     * 640 × 480, the frame rate, display rotation and encoder size, sets NV21 preview with this
     * activity as frame callback and starts the preview. Any exception is logged and isPreview
     * stays false.
     */
    private void initCamera() {
        MyLog.i("initCamera", "1");

        if (!isPreview) {
            camera = Camera.open(cameraId);
        }

        if (camera != null && !isPreview) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Picks the supported preview size nearest 640 × 480 by the rules in
                // getOptimalPreviewSize.
                Camera.Size s_p = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 640, 480);
                List<int[]> ts = parameters.getSupportedPreviewFpsRange();



                int[] R = new int[2];

                // R ends as the last range in the list, so the fps range used is whichever the
                // camera lists last; with an empty list it stays {0, 0}.
                for (int i = 0; i < ts.size(); i++) {
                    R = ts.get(i);
                }

                parameters.setPreviewFpsRange(R[0], R[1]);
                parameters.setPreviewSize(s_p.width, s_p.height);

                Camera.Size s = getOptimalPreviewSize(parameters.getSupportedPictureSizes(), 640, 480);
                parameters.setPictureSize(s.width, s.height);

                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    camera.setDisplayOrientation(90);

                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);

                    if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        RotateFlag = -1;
                    } else {
                        RotateFlag = 1;
                    }

                    // These picture-size values are overwritten on the next lines, so the encoder
                    // always gets Settings_Height × Settings_Width, 240 × 320, in portrait;
                    // landscape below gets 320 × 240.
                    EncWidth = s.height;
                    EncHeight = s.width;

                    EncWidth = Settings_Height;
                    EncHeight = Settings_Width;
                } else {
                    camera.setDisplayOrientation(0);
                    RotateFlag = 0;

                    EncWidth = s.width;
                    EncHeight = s.height;

                    EncWidth = Settings_Width;
                    EncHeight = Settings_Height;
                }

                parameters.setPreviewFormat(ImageFormat.NV21);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(this);

                if (m_runVideoFlag == false) {
                    m_runVideoFlag = true;
                    // Allocated only on the first successful start, from that start's encoder
                    // size.
                    m_YuvBytes = new byte[(EncWidth) * (EncHeight) * 3 / 2];
                }

                camera.setParameters(parameters);
                camera.startPreview();
                tryAutoFocus(true, true);
                isPreview = true;

                MyLog.i("摄像头", "开启完成");

            } catch (Exception e) {
                MyLog.i("摄像头开启错误", "错误内容:" + e.getMessage());
            }
        }

        MyLog.i("initCamera", "2");
    }

    /**
     * Closes the encoder, clears the frame callback so onPreviewFrame stops, stops the preview if
     * it runs and releases the camera; with no open camera it does nothing.
     */
    private void Camera_Close() {
        MyLog.i("Camera_Close", "1");

        if (camera != null) {
            MyEncoder.CloseCoder();
            camera.setPreviewCallback(null);

            if (isPreview) {
                camera.stopPreview();
                isPreview = false;
            }

            camera.release();
            camera = null;
        }

        MyLog.i("Camera_Close", "2");
    }

    /**
     * First keeps sizes whose width/height ratio is within 0.1 of w/h and takes the one with
     * height nearest h; only if none qualifies does a second pass ignore the ratio. E.g. for 640 ×
     * 480 (1.333), 1280 × 720 (1.778) is skipped and 640 × 480 wins with difference 0 over 800 ×
     * 600 with 120. Ties keep the earlier size; a null list gives null.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

        MyLog.i("getOptimalPreviewSize", "1");

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;


        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }


        if (optimalSize == null) {

            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        MyLog.i("getOptimalPreviewSize", "2");

        return optimalSize;

    }

    /**
     * Focuses only in AUTO or MACRO focus mode. With detectTap a flash that is not off is turned
     * off for the focus, and only then the callback sets it to AUTO afterwards.
     */
    private void tryAutoFocus(boolean detectTap, boolean detectFace) {
        MyLog.i("tryAutoFocus", "1");

        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            String currentFocusMode = params.getFocusMode();

            if (currentFocusMode != null && (currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO))) {
                String currentFlashMode = params.getFlashMode();

                final boolean flashOff = detectTap && currentFlashMode != null && !currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
                if (flashOff) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                }

                Camera.AutoFocusCallback autoFocusHandler = new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera theCamera) {
                        if (flashOff) {
                            Camera.Parameters afParams = theCamera.getParameters();
                            afParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);

                            theCamera.setParameters(afParams);
                        }
                    }
                };

                try {
                    camera.autoFocus(autoFocusHandler);
                } catch (RuntimeException re) {
                    autoFocusHandler.onAutoFocus(false, camera);
                    re.printStackTrace();
                }
            }
        }

        MyLog.i("tryAutoFocus", "2");
    }

    /**
     * With two or more cameras, closes the encoder and camera, moves to the next index modulo the
     * count (with two: 1 → 0 → 1), reopens through initCamera, saves the index to open_Camera and
     * builds a new encoder from the sizes initCamera set. With one camera it does nothing.
     */
    private void switchCamera() {
        MyLog.i("switchCamera", "1");

        int cameraCount = Camera.getNumberOfCameras();

        if (cameraCount > 1) {
            if (camera != null) {
                MyEncoder.CloseCoder();
                camera.setPreviewCallback(null);

                if (isPreview) {
                    camera.stopPreview();
                    // isPreview must be false before initCamera, which opens a camera only when no
                    // preview is running.
                    isPreview = false;
                }

                camera.release();
                camera = null;
            }

            cameraId = (cameraId + 1) % cameraCount;


            initCamera();
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor sed = SP.edit();
            sed.putString("open_Camera", String.valueOf(cameraId));
            sed.apply();

            MyEncoder = new H264Encoder(EncWidth, EncHeight);
            MyEncoder.OpenCoder();
        }
        MyLog.i("switchCamera", "2");
    }


    byte[] D2_data;

    /**
     * Frames left before the light notice in textView_gx is cleared; channel 5 sets it to 30.
     */
    int light_t = 0;

    /**
     * Runs for every preview frame but encodes only while a socket is held: the frame is
     * centre-cropped and rotated, encoded, stored in v_h264 and sent on channel 3. handle_ok is
     * false during the work so Login_off can wait for it, and any RuntimeException is logged so
     * handle_ok is always restored.
     */
    public void onPreviewFrame(final byte[] D2, Camera camera) {

        MyLog.i("onPreviewFrame", "1");

        if (over) {
            return;
        }

        handle_ok = false;


        try {

            // Counts down once per frame whether or not a connection exists.
            if (light_t > 0) {
                light_t--;

                if (light_t <= 0) {
                    ((TextView) findViewById(R.id.textView_gx)).setText("");
                }
            }


            if (nSckIdx > -1) {
                D2_data = new byte[D2.length];
                System.arraycopy(D2, 0, D2_data, 0, D2.length);
                // Output buffer of EncWidth × EncHeight × 3 bytes, twice a raw frame's size:
                // 230400 bytes for 240 × 320; the code treats StartCodec's return as the number of
                // encoded bytes in it.
                byte[] H264_A = new byte[(EncWidth) * (EncHeight) * 3];
                // Holds the cropped, rotated semi-planar frame: 320 × 240 × 3 / 2 = 115200 bytes.
                byte[] I420 = new byte[(Settings_Width) * (Settings_Height) * 3 / 2];

                int x, y;
                x = camera.getParameters().getPreviewSize().width;
                y = camera.getParameters().getPreviewSize().height;

                // Cuts the Settings-sized centre from the x × y preview and rotates it according
                // to RotateFlag.
                YUV420spProcess(D2_data, x, y, I420, Settings_Width, Settings_Height, RotateFlag);

                int h264_n = 0;

                // Removing at index i while the list shrinks drops every other element; as each
                // frame adds one, the store is empty after this loop and holds only the newest
                // frame after the add below, so the size check below passes.
                for (int i = 0; i < v_h264.size(); i++) {
                    v_h264.remove(i);
                }

                if (v_h264.size() < 10) {
                    h264_n = MyEncoder.StartCodec(I420, I420.length, H264_A);
                } else {
                    D2_data = null;
                }


                // A zero return means the encoder gave no data for this frame, so nothing is sent
                // and DUP_n does not advance.
                if (h264_n > 0) {
                    byte[] H264 = new byte[h264_n];
                    System.arraycopy(H264_A, 0, H264, 0, h264_n);


                    v_h264.addElement(new h264_c(DUP_n, H264, Attitude_n));


                    // Packet layout: MD5 hex text, 4-byte frame number, 4-byte pose id, H.264
                    // data, with little-endian ints; a 1500-byte frame gives 32 + 4 + 4 + 1500 =
                    // 1540 bytes. h264_again builds the same layout.
                    byte[] tA = intToBytes(v_h264.elementAt(v_h264.size() - 1).move_n);
                    byte[] Attitude = intToBytes(v_h264.elementAt(v_h264.size() - 1).Attitude_id);
                    byte[] tB = byteMerger(v_h264.elementAt(v_h264.size() - 1).str_md5.getBytes(), byteMerger(tA, Attitude));
                    tB = byteMerger(tB, v_h264.elementAt(v_h264.size() - 1).h264);

                    int c_n = tB.length;
                    // Incremented after the frame is stored, so the first frame after a connection
                    // carries number 0.
                    DUP_n++;

                    MyLog.i("传输摄像头捕捉内容", "nSckIdx:" + nSckIdx + "张数ID:" + DUP_n + "长度:" + tB.length);

                    boolean nDistance = lPpSDK.P2PUdpData(nSckIdx, 3, tB, tB.length, false, true);

                    MyLog.i("传输摄像头捕捉内容", ((nDistance == true) ? "发送成功" : "发送失败") + "nSckIdx:" + nSckIdx + "传输执行完成");

                    if (!nDistance) {

                        if (shibai_n == 0) {
                            Toast.makeText(this, "传输失败", Toast.LENGTH_SHORT).show();
                            shibai_n = 30;
                        } else {
                            shibai_n--;
                        }
                    }


                }
            }

        } catch (RuntimeException e_1) {
            MyLog.i("摄像头回调出错", e_1.toString());
        }

        handle_ok = true;
        MyLog.i("onPreviewFrame", "2");
    }


    /**
     * Decodes compressed image bytes with BitmapFactory; an empty array gives null, as does data
     * BitmapFactory cannot decode.
     */
    public Bitmap BytesBimap(byte[] HByte) {
        Bitmap pt1 = null;

        if (HByte.length != 0 && HByte != null) {
            pt1 = BitmapFactory.decodeByteArray(HByte, 0, HByte.length);
        }
        return pt1;
    }

    /**
     * Converts an NV21 frame of width × height into packed ARGB ints with full alpha, one per
     * pixel; rgb needs width × height entries. Each chroma pair serves a 2 × 2 block: one chroma
     * row per two luma rows, read on even columns and reused on odd ones.
     */
    public static void decodeYUV420SPrgb565(int[] rgb, byte[] yuv, int width, int height) {
        int frameSize = width * height;
        int nv_start = frameSize;

        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = nv_start + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                // Luma below 16 is treated as 16, i.e. black.
                int y = (0xff & ((int) yuv[yp])) - 16;
                if (y < 0) y = 0;
                if ((i & 1) == 0) {
                    // NV21: V comes before U in each chroma pair
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }

                // Fixed-point with coefficients scaled by 1024, so after clamping each channel
                // lies in 0..262143 (18 bits); the shifts keep its top 8 bits, e.g. r = 262143
                // gives 0xff0000 and b = 262143 gives 0xff.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                rgb[yp] = 0xff000000 |
                        ((r << 6) & 0xff0000) |
                        ((g >> 2) & 0xff00) |
                        ((b >> 10) & 0xff);

            }
        }
    }


    /**
     * Crops the preview into b_temp, then rotates into async: 90 degrees for RotateFlag 1, 270 for
     * -1. After rotation the frame is s_Height wide and s_Width tall. For RotateFlag 0 the crop is
     * copied as it is.
     */
    private void YUV420spProcess(byte[] data, int width, int height, byte[] async, int s_Width, int s_Height, int RotateFlag) {




        // Crop buffer of s_Width × s_Height × 3 / 2 bytes, 115200 for 320 × 240; async must be at
        // least that large.
        byte[] b_temp = new byte[s_Width * s_Height * 3 / 2];

        switch ("不缩放") {
            case "不缩放":
                YUV420spCut(data, width, height, b_temp, s_Width, s_Height);

                if (RotateFlag == 1) {
                    YUV420sp90(b_temp, async, s_Width, s_Height);
                } else if (RotateFlag == -1) {
                    YUV420sp270(b_temp, async, s_Width, s_Height);
                } else {
                    // Landscape: the crop is copied without rotation.
                    System.arraycopy(b_temp, 0, async, 0, b_temp.length);
                }
                break;

            case "缩放":
                YUV420spCut(data, width, height, b_temp, s_Width, s_Height);

                if (RotateFlag == 1) {
                    YUV420sp90(b_temp, async, s_Width, s_Height);
                } else if (RotateFlag == -1) {
                    YUV420sp270(b_temp, async, s_Width, s_Height);
                }
                break;
        }



    }

    /**
     * Cuts a B2_w × B2_h window from the centre of a w × h NV21 frame. Both offsets are rounded
     * down to even so each copied chroma pair lines up with its 2 × 2 luma block: 640 × 480 to 320
     * × 240 gives (160, 120), and a 650-wide frame gives x = 165 → 164. The target must not exceed
     * the source.
     */
    private void YUV420spCut(byte[] data, int w, int h, byte[] b2, int B2_w, int B2_h) {

        int i, j;


        int x = (w - B2_w) / 2;

        if (x % 2 != 0)
        {
            x = x - 1;
        }

        int y = (h - B2_h) / 2;

        if (y % 2 != 0)
        {
            y = y - 1;
        }

        for (i = 0; i < B2_h; i++) {
            for (j = 0; j < B2_w; j++) {
                b2[i * B2_w + j] = data[(y + i) * w + j + x];
            }
        }

        // Start of the window's chroma: the chroma plane begins at w × h and holds one row per two
        // luma rows, so the window's first chroma row is y / 2 rows in and x bytes across.
        int S_h = w * h + ((y / 2) * w) + x;
        int index;

        index = (B2_w) * (B2_h);

        for (i = 0; i < B2_h / 2; i++) {
            for (j = 0; j < B2_w / 2; j++)
            {

                // Each pair is written second byte first, so NV21's V-then-U order becomes
                // U-then-V in b2.
                b2[index++] = data[S_h + 1 + 2 * j + i * w];
                b2[index++] = data[S_h + 2 * j + i * w];
            }
        }
    }


    /**
     * Rotates a w × h semi-planar frame 90° clockwise into an h-wide, w-tall one: output row i is
     * source column i read from the bottom row up. Chroma moves in pairs at half resolution,
     * keeping each pair's byte order.
     */
    private void YUV420sp90(byte[] src, byte[] dst, int w, int h) {


        int wh = w * h;
        int uvHeight = h >> 1;
        int k = 0;
        for (int i = 0; i < w; i++) {
            for (int j = h - 1; j >= 0; j--) {
                dst[k++] = src[w * j + i];
            }
        }
        for (int i = 0; i < w; i += 2) {
            for (int j = uvHeight - 1; j >= 0; j--) {
                dst[k++] = src[wh + w * j + i];
                dst[k++] = src[wh + w * j + i + 1];
            }
        }
    }

    /**
     * Rotates 90° counter-clockwise (270° clockwise): output row i is source column w - 1 - i read
     * top down, and chroma pairs are taken from the right-hand edge inward with their byte order
     * kept.
     */
    private void YUV420sp270(byte[] src, byte[] dst, int w, int h) {


        int wh = w * h;
        int k = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                dst[k++] = src[w - 1 - i + w * j];
            }
        }
        for (int i = 0; i < w; i += 2) {
            for (int j = 0; j < h / 2; j++) {
                dst[k++] = src[wh + w - i - 2 + j * w];
                dst[k++] = src[wh + w - i - 1 + j * w];
            }
        }
    }


    /**
     * Little-endian: 258 becomes {2, 1, 0, 0}; negative values keep their two's-complement bytes,
     * so -1 gives four 0xFF bytes. bytesToInt reverses it.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value & 0xFF000000) >> 24);
        src[2] = (byte) ((value & 0x00FF0000) >> 16);
        src[1] = (byte) ((value & 0x0000FF00) >> 8);
        src[0] = (byte) ((value & 0x000000FF));
        return src;
    }

    /**
     * Returns a new array holding bt1 then bt2; neither may be null.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }


    /**
     * MD5 over the whole array, returned as 32 uppercase hex characters.
     */
    public static String getFileMD5(byte[] data) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");

        md.update(data, 0, data.length);

        byte[] digest = md.digest();

        return toHexString(digest);
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Two characters per byte, high nibble first: 0x3C becomes "3C" and -1 becomes "FF".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);

        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Resends the stored frame numbered cf_ID with the packet layout onPreviewFrame uses; if that
     * frame is no longer in v_h264, nothing is sent and the counters stay. If the resend fails, a
     * fixed four-byte packet goes out on the same channel.
     */
    public void h264_again(int cf_ID) {

        MyLog.i("h264_again", "1");

        // over is set before Login_Logout drops lPpSDK, so this check also keeps the SDK calls
        // below from running after teardown.
        if (over) {
            return;
        }

        for (int i = 0; i < v_h264.size(); i++) {
            if (v_h264.elementAt(i).move_n == cf_ID) {
                byte[] tA = intToBytes(v_h264.elementAt(i).move_n);
                byte[] Attitude = intToBytes(v_h264.elementAt(i).Attitude_id);
                byte[] tB = byteMerger(v_h264.elementAt(i).str_md5.getBytes(), byteMerger(tA, Attitude));
                tB = byteMerger(tB, v_h264.elementAt(i).h264);
                boolean nDistance;
                nDistance = lPpSDK.P2PUdpData(nSckIdx, 3, tB, tB.length, false, true);

                MyLog.i("重发" + ((nDistance == true) ? "发送成功" : "发送失败"), "nSckIdx:" + nSckIdx + " cf_ID " + cf_ID + " ");

                if (!nDistance) {
                    byte[] m_b = new byte[4];

                    m_b[0] = 0;
                    m_b[1] = 1;
                    m_b[2] = 2;
                    m_b[3] = 3;

                    nDistance = lPpSDK.P2PUdpData(nSckIdx, 3, m_b, m_b.length, false, true);

                    MyLog.i("重发测试" + ((nDistance == true) ? "发送成功" : "发送失败"), "nSckIdx:" + nSckIdx);
                }


                // Consecutive resends of one frame are counted and a different frame restarts at
                // 0, so the dump fires on the 32nd resend in a row, when cf_n reaches 31; frame 0
                // gets there one resend sooner, as cf_id starts at 0.
                if (cf_id == cf_ID) {
                    cf_n++;
                } else {
                    cf_id = cf_ID;
                    cf_n = 0;
                }

                if (cf_n > cf_max) {
                    cf_n = 0;
                    String L_lo = "";

                    // Each byte is written as a signed decimal followed by a comma, e.g. {0x7F,
                    // -1} becomes "127,-1,".
                    for (int s = 0; s < tB.length; s++) {
                        L_lo = L_lo + tB[s] + ",";
                    }
                    createFileWithByte(L_lo.getBytes());
                }

                MyLog.i("重发", "cf_max: " + cf_max + " cf_n: " + cf_n);
                break;
            }
        }
        MyLog.i("h264_again", "2");
    }

    /**
     * Replaces cfnr.txt at the external storage root with the given bytes; errors are only
     * printed.
     */
    private void createFileWithByte(byte[] bytes) {
        MyLog.i("createFileWithByte", "1");
        File file = new File(Environment.getExternalStorageDirectory(), "cfnr.txt");
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);

            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        MyLog.i("createFileWithByte", "2");
    }

    /**
     * Posts a random prompt from str_cs_l each second while cs_t_k is true; a new Message's what
     * is 0, so each prompt sets the main text and passes through Analysis_Msg like server text.
     */
    class MyThread implements Runnable {
        @Override
        public void run() {

            while (cs_t_k) {
                try {
                    Thread.sleep(1000);

                    int x = HQ_suiji(0, str_cs_l.length - 1);

                    // This empty message has no obj and is dropped by the handler.
                    mHandler_update_UI.sendEmptyMessage(0);

                    Message msg = new Message();
                    msg.obj = str_cs_l[x];
                    mHandler_update_UI.sendMessage(msg);

                } catch (InterruptedException e_1) {
                    MyLog.i("循环线程出错", "错误代码:" + e_1.getMessage());
                }
            }
        }
    }


    /**
     * Tests the text against a fixed list of phrases, first match wins, and sets the sound id S_n,
     * its loop count and the pose id Attitude_n; 88 in S_n means no sound. If the matched sound is
     * already the current one (s_Current), S_n goes back to 88 so a repeated prompt does not
     * restart it. Order matters: "正在检测,请正视摄像头" is tested before "请正视摄像头" and gets sound 12 instead
     * of 3. "断开连接" is checked separately and also ends the session.
     */
    public void Analysis_Msg(String text) {
        MyLog.i("Analysis_Msg", "1");

        if (over) {
            return;
        }

        // loop count of the prompt sound: -1 repeats it until it is stopped
        int light_D = 0;
        int S_n = 88;

        // Login_off sets over, but the rest of this call still runs, so a matching phrase below
        // can still start a sound.
        if (text.indexOf("断开连接") >= 0) {
            MyLog.i("分析内容", "收到断开命令");
            Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
            Login_off();
            TS_Quit(Check_s + "断开连接", false);
        }


        if (text.indexOf("连接成功") >= 0) {
            S_n = 0;
            Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
        } else if (text.indexOf("连接失败") >= 0) {
            Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
            S_n = 1;
        } else if (text.indexOf("秒钟后开始登记") >= 0) {
            S_n = 2;

            // s_Current records the sound last started; switching to a new one stops the playing
            // stream first, so only one prompt sounds at a time.
            if (Activity_Main.af_SoundPool.s_Current != 2) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 2;
            } else {
                S_n = 88;
            }


        } else if (text.indexOf("进行人像核查") >= 0) {
            S_n = 9;


            if (Activity_Main.af_SoundPool.s_Current != 9) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 9;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("开始姿态检测") >= 0) {
            S_n = 14;

            if (Activity_Main.af_SoundPool.s_Current != 14) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 14;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("重新进行姿态检测") >= 0) {
            S_n = 15;

            if (Activity_Main.af_SoundPool.s_Current != 15) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 15;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请将头部向右轻微转动") >= 0) {
            S_n = 18;
            light_D = -1;

            // Pose ids set here and below: 0 face forward, 1 left turn, 2 right turn, 3 head up, 4
            // head down, 5 mouth open, 8 eyes closed; "请轻微左右摇头" leaves it unchanged.
            Attitude_n = 2;

            if (Activity_Main.af_SoundPool.s_Current != 18) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 18;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请将头部向左轻微转动") >= 0) {
            S_n = 19;
            light_D = -1;

            Attitude_n = 1;

            if (Activity_Main.af_SoundPool.s_Current != 19) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 19;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请张开嘴") >= 0) {
            S_n = 20;
            light_D = -1;

            Attitude_n = 5;

            if (Activity_Main.af_SoundPool.s_Current != 20) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 20;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("验证成功,剩余") >= 0) {
            S_n = 21;

            if (Activity_Main.af_SoundPool.s_Current != 21) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 21;
            } else {
                S_n = 88;
            }


        } else if (text.indexOf("姿态验证成功") >= 0) {
            // Only stops the current sound, unless it is sound 23 used for "静态人像验证成功" and "核查成功";
            // S_n stays 88, so nothing new plays.
            if (Activity_Main.af_SoundPool.s_Current != 23) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
            }

        } else if (text.indexOf("秒钟后开始检测") >= 0) {
            S_n = 10;

            if (Activity_Main.af_SoundPool.s_Current != 10) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 10;
            } else {
                S_n = 88;
            }


        } else if (text.indexOf("审核图片达到上限") >= 0) {
            S_n = 11;

            if (Activity_Main.af_SoundPool.s_Current != 11) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 11;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("正在检测,请正视摄像头") >= 0) {
            S_n = 12;
            // A loop count of 1 plays this prompt twice, unlike the endless -1 of the pose
            // prompts.
            light_D = 1;
            Attitude_n = 0;

            if (Activity_Main.af_SoundPool.s_Current != 12) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 12;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("静态人像验证成功") >= 0) {
            S_n = 23;

            if (Activity_Main.af_SoundPool.s_Current != 23) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 23;
            } else {
                S_n = 88;
            }


        } else if (text.indexOf("请正视摄像头") >= 0) {
            S_n = 3;
            light_D = -1;
            Attitude_n = 0;

            if (Activity_Main.af_SoundPool.s_Current != 3) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 3;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请向左轻微转动") >= 0) {
            S_n = 4;
            light_D = -1;
            Attitude_n = 1;

            if (Activity_Main.af_SoundPool.s_Current != 4) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 4;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请向右轻微转动") >= 0) {
            S_n = 5;
            light_D = -1;
            Attitude_n = 2;

            if (Activity_Main.af_SoundPool.s_Current != 5) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 5;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请轻微左右摇头") >= 0) {
            S_n = 25;
            light_D = -1;

            if (Activity_Main.af_SoundPool.s_Current != 25) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 25;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请正面摄像头闭眼") >= 0) {
            S_n = 6;
            light_D = -1;
            Attitude_n = 8;

            if (Activity_Main.af_SoundPool.s_Current != 6) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 6;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请正面摄像头抬头") >= 0) {
            S_n = 27;
            light_D = -1;
            Attitude_n = 3;

            if (Activity_Main.af_SoundPool.s_Current != 27) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 27;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("请正面摄像头低头") >= 0) {
            S_n = 28;
            light_D = -1;
            Attitude_n = 4;

            if (Activity_Main.af_SoundPool.s_Current != 28) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 28;
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("登记成功") >= 0) {
            S_n = 7;
            Check_s = "登记成功,";
            // Stamps the end time of the check into the static operations_l.
            operations_l = System.currentTimeMillis();


            if (Activity_Main.af_SoundPool.s_Current != 7) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                // Only on the first "登记成功" does the overlay reset to 1 and the hint clear; a
                // repeat stays silent and changes nothing.
                Activity_Main.af_SoundPool.s_Current = 7;
                ((TextView) findViewById(R.id.textView_rxk)).setText("");
                update_UI_RXK_auxiliary(1);
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("登记失败") >= 0) {
            S_n = 8;
            Check_s = "登记失败,";

            if (Activity_Main.af_SoundPool.s_Current != 8) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 8;
                ((TextView) findViewById(R.id.textView_rxk)).setText("");
                update_UI_RXK_auxiliary(1);

            } else {
                S_n = 88;
            }

        } else if (text.indexOf("核查成功") >= 0) {
            S_n = 23;
            Check_s = "核查成功,";
            operations_l = System.currentTimeMillis();
            if (Activity_Main.af_SoundPool.s_Current != 23) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 23;
                ((TextView) findViewById(R.id.textView_rxk)).setText("");

                update_UI_RXK_auxiliary(1);
            } else {
                S_n = 88;
            }

        } else if (text.indexOf("核查失败") >= 0) {
            Check_s = "核查失败,";

            // Unlike the other branches, S_n is set only when sound 24 is not already current, so
            // a repeated "核查失败" plays nothing.
            if (Activity_Main.af_SoundPool.s_Current != 24) {
                Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                Activity_Main.af_SoundPool.s_Current = 24;
                ((TextView) findViewById(R.id.textView_rxk)).setText("");
                update_UI_RXK_auxiliary(1);
                S_n = 24;
            } else {
                S_n = 88;
            }
        }

        // Runs for every text, matched above or not; update_UI_GIF_auxiliary does its own keyword
        // search.
        update_UI_GIF_auxiliary(text);

        // Overrides the choices above: any text with "等待结果" shows the waiting GIF, stops the sound
        // and plays nothing.
        if (text.indexOf("等待结果") >= 0) {
            update_UI_GIF_auxiliary("等待");
            Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
            S_n = 88;
        }

        if (S_n != 88) {
            // Plays at full volume, priority 0 and normal rate; the stream id goes to s_n so the
            // stop() calls elsewhere can end it.
            Activity_Main.af_SoundPool.s_n = Activity_Main.af_SoundPool.soundPool.play(Activity_Main.af_SoundPool.s_id[S_n], 1f, 1f, 0, light_D, 1f);
        }

        MyLog.i("Analysis_Msg", "2");

    }

    /**
     * Returns the absolute value; Integer.MIN_VALUE comes back unchanged because 0 - MIN_VALUE
     * overflows, which cannot occur for the remainders HQ_suiji passes.
     */
    public int SF_jdz(int n) {
        if (n < 0) {
            return 0 - n;
        }

        return n;
    }
}
