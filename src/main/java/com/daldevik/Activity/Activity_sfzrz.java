/*
 * Runs a camera screen where a signed-in user photographs a card and sends the shot to a remote
 * peer through the PPData SDK. onCreate wires the buttons and registers a surface callback that
 * opens the camera. It then registers this object for SDK events, builds the UI handler and starts
 * a throttled login; every later status text goes through that handler. Each preview frame is kept
 * as raw NV21 bytes, and the upload button turns the latest one into a bitmap, JPEG bytes and a
 * checksum-prefixed packet. SDK callbacks drive login errors, the queue position, connection
 * state, the command channel and audio clips, and onPause releases the camera and logs out before
 * finishing.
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
import android.graphics.ImageFormat;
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
import android.view.KeyEvent;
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
import com.daldevik.ycsfrz.HardCoding.AvcEncoder;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.My_Button;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.camera.CameraInterface;
import com.daldevik.ycsfrz.camera.CameraSurfaceView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives SDK callbacks through PPDataEvent and raw frames through Camera.PreviewCallback, so one
 * instance owns both the camera session and the network session, and onPause tears both down
 * together.
 */
public class Activity_sfzrz extends Activity implements PPDataEvent, Camera.PreviewCallback {

    ///////////////////////////////////////////////////////
    //开启摄像功能
    CameraSurfaceView sView;                          //摄像头显示
    SurfaceHolder surfaceHolder;                      //摄像头容器
    Camera camera;                                    //摄像头

    private H264Encoder MyEncoder;                    //软编码
    AvcEncoder      avcCodec;                         //创建编码器

    /**
     * Time in milliseconds of the last accepted focus click; the focus button compares against it
     * to reject clicks less than 2000 ms apart, and the initial zero lets the first click through.
     */
    public long myButton_T_l = 0;                  //上一次点击对焦按钮的时间

    /**
     * Static, so its value outlives this instance: Parsing_Message raises it from 2 to 8 on a
     * success text, and TS_Quit acts on 8 and then resets it to -1.
     */
    static public byte switch_garz = -1;            //从本界面切换到其他界面的值

    /**
     * Seconds left on the attention_v countdown; reset to 10 on each call and decremented only by
     * that method's handler.
     */
    int attention_time = 10;
    Handler mHandler_ACCOUNT;                  //开启线程显示倒数
    Button button_ACCOUNT; //注意事项对话框的继续按钮
    private myapp myApp;
    private CameraInterface cameraInterface = null;             //摄像头控制类
    private int cameraId = 0;                                   //摄像头ID
    /**
     * True only between a successful initCamera and a stop; initCamera skips Camera.open and the
     * whole setup while it is set, and the close paths stop the preview only when it is set.
     */
    boolean isPreview = false;                                  //摄像头是否正在预览
    /**
     * Set by initCamera: in portrait -1 for a front camera and 1 for a back camera, in landscape
     * 0; YUV420spProcess tests the same three values to pick a rotation.
     */
    private int RotateFlag = 0;                                 //旋转角度
    /**
     * Encoder frame size; initCamera overwrites both with Settings_Width and Settings_Height
     * (swapped in portrait), and the encoders are built from them only after initCamera has run.
     */
    private int EncWidth = 640;                                 //编码帧宽度
    private int EncHeight = 480;                                //编码帧高度
    /**
     * Size that rawByteArray2RGBABitmap2 assumes for D2_data when the upload button decodes the
     * frame.
     */
    private int DecWidth = 640;                                 //解码帧宽度
    private int DecHeight = 480;                                //解码帧高度
    public int Settings_Width = 320;                            //手动设置宽度
    public int Settings_Height = 240;                           //手动设置高度
    private boolean m_runVideoFlag = false;                     //启动视频收发指令
    private byte[] m_YuvBytes = null;                           //编码解码缓存
    Bitmap bmp_ID_Photo;    //身份证照片
    ImageButton img_b_rz; //认证按钮
    /**
     * Copy of the newest preview frame in NV21 layout, null until the first frame arrives; the
     * upload button stops with a message while it is null.
     */
    byte[] D2_data = null; //最新一帧预览数据
    //定义硬编码
    boolean hc_Use = true;                                       //是否使用硬编码
    /**
     * Frame rate and bitrate handed to AvcEncoder each time hardware encoding is set up in
     * surfaceCreated or switchCamera.
     */
    int hc_frame = 9;                                           //设置帧率
    int hc_bitrate = 900000;                                     //设置码流
    int hc_delay = 90;                                          //设置延迟


    ///////////////////////////////////////////////////////
    //开启P2P功能
    private PPDataSDK lPpSDK = null;
    private String Login_name = "";
    /**
     * Extra login attempts left after result -1; OnLoginEvent decrements it and retries while it
     * is above zero.
     */
    int fail_repeat_l = 2;//登录失败重试次数
    /**
     * Index of the connected P2P socket, or -1 when there is none; the queue display, the data
     * callbacks, uploads and logout all test or use it.
     */
    private int nSckIdx = -1;
    /**
     * First socket index seen by OnP2PDataArrivedEvent, kept only to log when nSckIdx later
     * differs from it.
     */
    private int nSckIdx_2 = -1;

    ///////////////////////////////////////////////////////
    TextView text_main;//主显示框
    /**
     * Seconds left on the zanting countdown before its continue button is enabled.
     */
    int time_zt = 5;
    Handler mHandler_zt; //开启线程显示倒数
    Button button_zt; //暂停提示框的继续认证按钮

    //定义消息

    Handler mHandler_update_UI;                        //UI更新的Handler
    /**
     * Names from the last user list minus server entries, plus one extra entry when non-empty; its
     * size is the queue position shown to the user.
     */
    private List<String> ListPerson = new ArrayList<String>();

    //////////////////////////////////////////////////////

    //临时
    String str_news_limit = "";

    //命令通道
    boolean Send_b = false;
    /**
     * Set by the first type-88 command so repeat disconnect commands in later messages are
     * ignored.
     */
    boolean message_88 = false;

    /**
     * Remaining polls of the send_gzry thread; each 500 ms tick lowers it, so the starting value
     * 30 gives about 15 seconds.
     */
    int send_gzry_n = 0;
    /**
     * Set by a type-6 reply containing ok; the send_gzry thread stops polling once it reads true.
     */
    boolean send_gzry_b = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏最上面的Bar 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake while the camera runs; Camera_Init adds the same flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sfzrz);
        // Camera_Init only registers the surface callback; the camera itself opens later, when the
        // surface is created, so camera is still null here.
        Camera_Init();

//        按钮：帮助
        ImageButton imageButton_sfz_help = (ImageButton) findViewById(R.id.imageButton_sfz_help);
        imageButton_sfz_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attention_help();
            }
        });
        //按钮：对焦
        ImageButton imageButton_focusing = (ImageButton) findViewById(R.id.imageButton_focusing);
        imageButton_focusing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a click 1500 ms after the last accepted one is rejected with a toast,
                // while one at 2500 ms records the new time and proceeds.
                if ((System.currentTimeMillis() - myButton_T_l) < 2000) {
                    MyLog.i("手动对焦", "连续点击到按钮");
                    Toast.makeText(Activity_Main.main_Activity, "请勿连续点击", Toast.LENGTH_SHORT).show();
                } else {
                    myButton_T_l = System.currentTimeMillis();
                    // Focusing is done by reopening the current camera: switchCamera with the same
                    // id closes and reopens it, and initCamera ends with tryAutoFocus.
                    switchCamera(cameraId);
                }
            }
        });
//        按钮：切换摄像头
        ImageButton imageButton_zhsxt = (ImageButton) findViewById(R.id.imageButton_sfz_zhsxt);
        imageButton_zhsxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchCamera reduces the id modulo the camera count, so from the last camera
                // this wraps back to camera 0.
                switchCamera(cameraId + 1);
            }
        });
//        按钮：退出
        ImageButton imageButton_sfz_tc = (ImageButton) findViewById(R.id.imageButton_sfz_tc);
        imageButton_sfz_tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TS_Quit("确定退出吗?", true);
            }
        });
//        按钮：上传用于认证的照片
         img_b_rz = (ImageButton) findViewById(R.id.imageButton_sfz_pzrz);
        img_b_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // D2_data stays null until onPreviewFrame has run once, for example while the
                // camera has not yet delivered a frame.
                if (D2_data == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_sfzrz.this);
                    builder.setMessage("没有得到照片").setPositiveButton("确定", null).show();
                    return;
                }
                // Decodes the frame as DecWidth by DecHeight NV21 and keeps the bitmap in
                // bmp_ID_Photo, so the confirm handler sends the same image the dialog previews.
                bmp_ID_Photo = rawByteArray2RGBABitmap2(D2_data, DecWidth, DecHeight);
                ImageView image = new ImageView(Activity_sfzrz.this);
                image.setImageBitmap(bmp_ID_Photo);

                // Shows the decode size and the raw frame length; for 640x480 NV21 the length is
                // 640*480*3/2 = 460800 bytes.
                String str_msg = "尺寸:" + DecWidth + "×" + DecHeight;
                str_msg += " 大小:" + D2_data.length;

                AlertDialog dialog = new AlertDialog.Builder(Activity_sfzrz.this)
                        .setTitle("确定要上传当前照片吗？")
                        .setCancelable(false)//用户无法通过回退键关闭对话框
                        .setView(image)
                        .setMessage(str_msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyLog.i("身份证认证照片上传", "");
                                update_UI_text_main("认证中,请稍后...");
                                // Runs on the UI thread from the dialog's click handler and sends
                                // on nSckIdx, the socket recorded when a connection succeeds.
                                upload_ID_Photo();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyLog.i("取消上传", "");
                            }
                        }).create();
                // Consuming BACK and MENU here, together with setCancelable(false), leaves the two
                // buttons as the only way to close the dialog.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                            return true;
                        }
                        return false;
                    }
                });
                dialog.show();
            }
        });
        // The upload button and its label start hidden; the UI handler reveals them on a what=2
        // message, which OnP2PConnectedEvent sends after a successful connection.
        img_b_rz.setVisibility(android.view.View.INVISIBLE);
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        textView3.setVisibility(android.view.View.INVISIBLE);
        attention_help();
        //获取当前实例
        myApp = (myapp) getApplication();
        // The SDK is created, initialised with the app files directory and the external storage
        // path, and given this activity as its event sink before registration and login; the same
        // object is handed to the application through setPpSDK.
        lPpSDK = new PPDataSDK();
        lPpSDK.Initialize(this.getApplicationContext().getFilesDir().getAbsolutePath(), getNormalSDCardPath());
        lPpSDK.PPDataSDK_RegEvents(this);
        // The registration result is only logged; setup and login continue either way.
        boolean is_P2P = lPpSDK.RegSDK("YOUR_PPD_APP_ID", "YOUR_PPD_APP_KEY");
        myApp.setPpSDK(lPpSDK);
        MyLog.i("PPD初始化注册", "注册结果: " + (is_P2P ? "成功" : "失败"));
        //获取当前网络类型
        Activity_Main.MG.GetCurrentNetType(this);
        //初始化更新UI所用的Handler
        update_UI();
        // update_UI just above must run before Login_cloud, because Login_cloud posts through
        // mHandler_update_UI; text_main can be looked up afterwards because posted messages are
        // handled only after onCreate returns.
        text_main = (TextView) findViewById(R.id.textView35);
        // Read once here and reused by Login_cloud, including its delayed and repeated attempts.
        Login_name = Activity_Main.MG.get_Login_name();
        // Login is delayed by up to 6000 ms when the previous login was recent.
        Login_cloud(33);
    }

    private void upload_ID_Photo() {
        // Nothing is sent without a decoded photo; the upload button sets bmp_ID_Photo before its
        // confirm dialog appears.
        if (bmp_ID_Photo == null) {
            return;
        }

        // Packet layout, front to back: checksum string bytes, the bytes from intToBytes(1), then
        // the JPEG bytes at quality 80.
        byte[] btmp = getBitmapByte(bmp_ID_Photo, 80);
        //定义发送数据
        byte[] file_byte = btmp;                                   //文件数据
        byte[] file_byte_2 = Face_Activity.intToBytes(1);   //客户端类别
        byte[] temp = Face_Activity.byteMerger(file_byte_2, file_byte);
        String ver_str = "";

        // The checksum covers the client-type bytes plus the JPEG, not the JPEG alone; if it
        // throws, ver_str stays empty and the packet starts directly with that merged data.
        try {
            ver_str = Face_Activity.getFileMD5(temp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] ver_byte = ver_str.getBytes();                      //文件验证
        byte[] send_data = Face_Activity.byteMerger(ver_byte, temp);//数据组合

        // Channel 4 carries the photo; incoming data is dispatched on channels 1 and 2, and
        // send_gzry sends on channel 1.
        int nAppId = 4;
        // The SDK result only chooses the log line and toast; no retry is made on a false return.
        boolean is_P2P = lPpSDK.P2PUdpData(nSckIdx, nAppId, send_data, send_data.length, false, true);
        MyLog.i("上传身份证照片", (is_P2P ? "发送成功" : "发送失败") + " 照片大小:" + send_data.length);
        if (is_P2P) {
            String str_Toast = "上传身份证照片,照片大小:" + send_data.length;
            Toast.makeText(Activity_sfzrz.this, str_Toast, Toast.LENGTH_SHORT).show();
        } else {
            String str_Toast = "上传身份证照片失败!!! 照片大小:" + send_data.length;
            Toast.makeText(Activity_sfzrz.this, str_Toast, Toast.LENGTH_SHORT).show();
        }
    }

    //通过bitmap生成byte[]
    public static byte[] getBitmapByte(Bitmap bitmap, int quality) {
        // Compresses into memory; closing a ByteArrayOutputStream leaves its buffer intact, so
        // toByteArray after close still returns the full JPEG.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    //初始化更新UI所用的Handler
    public void update_UI() {
        // Created without an explicit Looper, so it binds to the thread calling update_UI, which
        // is the UI thread in onCreate; code on other threads reaches the views only through it.
        mHandler_update_UI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages without obj are dropped, including the empty what=0 message
                // update_UI_text_main sends first.
                if (msg.obj == null) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        text_main.setText((String) msg.obj);
                        break;
                    // what 2 marks a live connection: it reveals the upload button and its label
                    // and sets the status text in one step.
                    case 2:
                        img_b_rz.setVisibility(View.VISIBLE);
                        TextView textView3 = (TextView) findViewById(R.id.textView3);
                        textView3.setVisibility(View.VISIBLE);
                        text_main.setText((String) msg.obj);
                        break;
                }
            }
        };
    }

    //更新主显示框文字
    public void update_UI_text_main(String str) {
        MyLog.i("更新UI主文字", "1~ " + str);
        try {
            // This empty message has no obj and the handler ignores it; the following message
            // carries the text. Posting rather than setting the text directly lets SDK callbacks
            // on any thread call this method.
            mHandler_update_UI.sendEmptyMessage(0);
            Message message = new Message();
            message.what = 0;
            message.obj = str;
            mHandler_update_UI.sendMessage(message);
        } catch (RuntimeException re) {
            //如果关闭程序时调用，会出现RuntimeException，不处理即可
            MyLog.i("更变界面内容函数出错", "" + re.toString());
        }
        MyLog.i("更新UI主文字", "2~ " + str);
    }

    //打开帮助
    public void attention_help() {
        String str = "";
        // Built fresh on each call, so onCreate and the help button each show a new dialog.
        str += "身份证认证前请先仔细阅读以下注意事项\n\n";
        str += "1.请确保拍摄的照片上文字清晰,没有模糊与拖影\n\n";
        str += "2.取像的身份证尽量与模板重合,提高认证成功率\n\n";
        str += "3.如果取景框内视频模糊请点击对焦按钮,手动对焦\n\n";
        str += "4.尽量使身份证与手机平行\n\n";
        AlertDialog dialog = new AlertDialog.Builder(Activity_sfzrz.this)
                .setTitle(R.string.app_name)
                .setCancelable(false)//用户无法通过回退键关闭对话框
                .setMessage(str)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    public Bitmap rawByteArray2RGBABitmap2(byte[] data, int width, int height) {
        // data must hold width*height luma bytes followed by width*height/2 interleaved chroma
        // bytes; the ARGB buffer needs only width*height ints, 307200 for 640x480.
        int frameSize = width * height;
        int[] rgba = new int[frameSize];
        decodeYUV420SPrgb565(rgba, data, width, height);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(rgba, 0, width, 0, 0, width, height);
        return bmp;
    }

    ///////////////////////////重载函数///////////////////////////

    //应用的恢复界面时操作
    @Override
    protected void onResume() {
        super.onResume();
    }

    //捕获按键按下时的键值
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only opens the quit confirmation; leaving happens from that dialog's confirm
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyLog.i("按下返回", "");
            TS_Quit("确定退出吗?", true);
        }
        return false;
    }

    //应用切出后执行的函数
    @Override
    protected void onPause() {
        MyLog.i("Activity暂停", "此时退出当前Activity");
        // The camera is released before logout, then finish() ends this screen, so any pause,
        // including switching apps, ends the session instead of keeping it for a later resume.
        Camera_Close();
        // After TS_Quit or another path has run Login_off, lPpSDK is already null, so this call
        // returns at once.
        Login_Logout();     //退出自动发送账户下线通知
        finish();
        super.onPause();
    }

    //显示退出提示框  如果cancel 为 false 则不能取消
    public void TS_Quit(String string, boolean cancel) {
        AlertDialog dialog = new AlertDialog.Builder(Activity_sfzrz.this)
                .setTitle(R.string.app_name)
                .setCancelable(false)//用户无法通过回退键关闭对话框
                .setMessage(string)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Login_off runs before finish, so the socket and session are closed here
                        // and onPause's later Login_Logout finds nothing left to do.
                        Login_off();
                        finish();
                        // 8 is only set by Parsing_Message after a success text while switch_garz
                        // was 2; this hands off to another flow through Face_Activity statics and
                        // My_Button.switch_Check, then clears the flag so it fires once.
                        if (switch_garz == 8) {
                            MyLog.i("切换到公安认证", "");
                            Face_Activity.Land_ID = 32;
                            Face_Activity.switch_zzdj = 2;
                            My_Button.switch_Check();
                            switch_garz = -1;
                        }
                    }
                }).setNegativeButton(cancel ? "取消" : "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyLog.i("取消退出", "");
                    }
                }).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        // getButton returns the button only after show, so disabling must follow show; with cancel
        // false the user can only confirm.
        if (!cancel) {
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnNegative.setEnabled(false);
        }
    }

    //专用警告弹窗
    public void attention_v() {
        attention_time = 10;
        String string = "使用本软件前请先仔细阅读以下注意事项\n\n";
        string += "1.认证开始之前，请保持面部整洁，面部不得有任何遮挡物(帽子、围巾、口罩、眼镜、胡须)，头发不得遮住眼睛和眉毛\n\n";
        string += "2.老人行动不便、需要家人协助认证的人员，可点击转换摄像头，采用后置摄像头认证\n\n";
        string += "3.在识别过程中，请保持一个人在摄像头前，将头部全部放入镜框范围内，不要超出镜框范围\n\n";
        string += "4.尽量使脸部与手机平行\n\n";
        string += "5.左转、右转、张嘴等动作幅度不要太大\n\n";
        string += "6.动作不要太快\n\n";
        string += "7.其他未尽事宜请参阅帮助与注意事项\n\n";
        AlertDialog dialog = new AlertDialog.Builder(Activity_sfzrz.this)
                .setTitle(R.string.app_name)
                .setCancelable(false)//用户无法通过回退键关闭对话框
                .setMessage(string)
                .setPositiveButton("注意事项", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        // The continue button is fetched after show and stays disabled until the countdown ends.
        button_ACCOUNT = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button_ACCOUNT.setEnabled(false);
        // Assigned before the thread starts, so the first tick always finds a handler; it runs on
        // the UI thread and is the only place attention_time is decremented.
        mHandler_ACCOUNT = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Trace from 10: ticks show 继续(9) down to 继续(1), and the tenth tick
                        // reaches 0, sets the plain label and enables the button.
                        attention_time--;
                        button_ACCOUNT.setText("继续(" + attention_time + ")");
                        if (attention_time <= 0) {
                            button_ACCOUNT.setText("继续");
                            button_ACCOUNT.setEnabled(true);
                        }
                        break;
                }
            }
        };
        // Sleeps a second between ticks and stops after reading attention_time at or below zero;
        // because the decrement happens later on the UI thread, extra ticks can push the counter
        // negative, which still meets <= 0 and keeps the button enabled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        mHandler_ACCOUNT.sendEmptyMessage(0);
                        if (attention_time <= 0) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static void verifyPermissions_Camera(Activity activity) {
        // 检测是否有摄像头权限

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runtime permission checks apply only above Lollipop MR1, that is API 23 and later;
            // the request returns before the user answers, and the answer comes back under request
            // code 1.
            int permission_sender = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);

            if (permission_sender != PackageManager.PERMISSION_GRANTED) {
                // 没有摄像头权限，去申请，会弹出对话框
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"
                }, 1);
                MyLog.i("摄像头", "动态申请权限");
            }
        }
    }

    /////////////////////////摄像头设置/////////////////////////////////////////
    //初始化摄像头
    public void Camera_Init() {
        cameraInterface = new CameraInterface();

        sView = (CameraSurfaceView) findViewById(R.id.CameraSurfaceView);
        surfaceHolder = sView.getHolder();                      //获取容器中的摄像头

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A saved id, written by switchCamera as String.valueOf(int), takes precedence; an empty
        // string means no choice was saved.
        String open_Camera = sharedPreferences.getString("open_Camera", "");
        if (open_Camera.trim().length() > 0) {  //这是取值
            cameraId = Integer.valueOf(open_Camera);
        }
        //判断有哪些摄像头,用于选择前后置
        Camera.CameraInfo info = new Camera.CameraInfo();
        int num = Camera.getNumberOfCameras();
        // Without a saved id, each back-facing camera overwrites cameraId, so the last back camera
        // in index order is used; with no back camera the id stays 0.
        for (int i = 0; i < num; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && open_Camera.trim().length() == 0) {
                cameraId = i;
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                // Runs one autofocus per surface change; on success it applies the focus mode
                // through cameraInterface, restarts the preview and cancels the focus cycle.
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

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The camera opens here, once the surface exists, because initCamera sets
                // surfaceHolder as the preview display; the encoder is built afterwards so it uses
                // the EncWidth and EncHeight initCamera chose.
                initCamera();
                camera.cancelAutoFocus();
                //硬编码
                if (hc_Use) {
                    MyLog.i("编码初始化", "使用硬编码");
                    try {
                        // AvcEncoder failures are only logged and leave avcCodec as it was;
                        // Camera_Close and switchCamera check it for null before closing.
                        avcCodec = new AvcEncoder(EncWidth, EncHeight, hc_frame, hc_bitrate);
                        MyLog.i("硬编码初始化", MessageFormat.format("初始化成功,帧率: {0} 质量: {1}", hc_frame, hc_bitrate));
                    } catch (Exception e) {
                        MyLog.i("硬编码初始化", "初始化错误");
                    }
                } else {//软编码
                    MyLog.i("编码初始化", "使用软编码");
                    MyEncoder = new H264Encoder(EncWidth, EncHeight);
                    MyEncoder.OpenCoder();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Clears the preview callback before stopping, so no frame reaches onPreviewFrame
                // while the camera is released.
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    if (isPreview)
                        camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        });
    }

    private void initCamera() {
        if (!isPreview) {
            // While a preview is running the current camera is kept and the whole setup below is
            // skipped.
            camera = Camera.open(cameraId);
        }
        if (camera != null && !isPreview) {
            try {
                // Picks the supported preview size closest to 640x480 by ratio and then height;
                // see getOptimalPreviewSize.
                Camera.Parameters parameters = camera.getParameters();
                //设置预览尺寸
                Camera.Size size_01 = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 640, 480);
                // The sort below orders ranges by minimum, then maximum, and the loop keeps the
                // last one. For [15000,15000], [7000,30000], [30000,30000] the order becomes
                // [7000,30000], [15000,15000], [30000,30000], and [30000,30000] is applied.
                List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
                int[] maxFpsRange = new int[2];
                //按帧率范围升序排序
                Collections.sort(fpsRanges, new Comparator<int[]>() {
                    public int compare(int[] o1, int[] o2) {
                        int i = o1[0] - o2[0];
                        if (i == 0) {
                            i = o1[1] - o2[1];
                        }
                        return i;
                    }
                });
                // maxFpsRange ends as the last sorted range; an empty list would leave it at {0,
                // 0}.
                for (int i = 0; i < fpsRanges.size(); i++) {
                    maxFpsRange = fpsRanges.get(i);
                }
                parameters.setPreviewFpsRange(maxFpsRange[0], maxFpsRange[1]);
                parameters.setPreviewSize(size_01.width, size_01.height);

                //设置拍照尺寸
                Camera.Size size_2 = getOptimalPreviewSize(parameters.getSupportedPictureSizes(), 640, 480);
                parameters.setPictureSize(size_2.width, size_2.height);

                // Portrait turns the display 90 degrees and transposes the encode size, so with
                // the 320x240 settings EncWidth becomes 240 and EncHeight 320.
                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    camera.setDisplayOrientation(90);
                    //根据手机前置还是后置摄像头设置旋转角度
                    Camera.CameraInfo info =
                            new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        RotateFlag = -1;
                    } else {
                        RotateFlag = 1;
                    }
                    // These picture-size values are replaced a few lines below by the Settings
                    // values, which decide the final encode size.
                    EncWidth = size_2.height;
                    EncHeight = size_2.width;

                    //测试
                    EncWidth = Settings_Height;
                    EncHeight = Settings_Width;


                } else {
                    camera.setDisplayOrientation(0);
                    RotateFlag = 0;
                    EncWidth = size_2.width;
                    EncHeight = size_2.height;

                    //测试
                    EncWidth = Settings_Width;
                    EncHeight = Settings_Height;

                }
                // NV21 is the layout every YUV helper here and decodeYUV420SPrgb565 expect: a full
                // luma plane, then interleaved V,U at half resolution.
                parameters.setPreviewFormat(ImageFormat.NV21);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(this);
                //创建存储数据存储
                if (!m_runVideoFlag) {
                    // Allocated once per instance: after the first open m_runVideoFlag stays true,
                    // so later opens keep the first size, e.g. 240*320*3/2 = 115200 bytes in
                    // portrait.
                    m_runVideoFlag = true;
                    m_YuvBytes = new byte[EncWidth * EncHeight * 3 / 2];
                }
                //调整到设置好的参数
                camera.setParameters(parameters);
                // The preview starts before tryAutoFocus, since autofocus needs a running preview;
                // isPreview is set only after both calls return.
                camera.startPreview();
                tryAutoFocus(true, true);
                isPreview = true;
                MyLog.i("摄像头", "开启完成");
            } catch (Exception e) {
                // Any failure in the setup is logged and leaves isPreview false.
                MyLog.i("摄像头开启错误", "错误内容:" + e.getMessage());
            }
        }
    }

    private void Camera_Close() {
        if (camera != null) {
            // The encoder closed matches hc_Use; with software encoding MyEncoder must already
            // exist, as surfaceCreated creates it in that mode.
            if (hc_Use) {
                if (avcCodec != null) avcCodec.close();
            } else {
                MyEncoder.CloseCoder();
            }
            // The callback is cleared first so onPreviewFrame gets no frame from a camera being
            // released; camera is nulled so a second close does nothing.
            camera.setPreviewCallback(null);
            if (isPreview) {
                camera.stopPreview();
                isPreview = false;
            }
            camera.release();
            camera = null;
        }
    }

    private Camera.Size getOptimalPreviewSize(List<Camera.Size> auto_size, int w, int h) {
        //按照宽高比例来筛选合适的预览尺寸
        final double ASPECT_TOLERANCE = 0.1;
        // Example with target 640x480 (ratio 1.333) and sizes 1280x720, 800x600, 640x480: 1280x720
        // (1.778) is off by more than 0.1 and skipped, 800x600 gives height difference 120, then
        // 640x480 gives 0 and wins.
        double targetRatio = (double) w / h;
        // A null list yields null, and the caller's width read then throws into initCamera's
        // catch.
        if (auto_size == null) return null;
        Camera.Size optimalSize = null;//保存最佳的Size
        //设置初始的参考值
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;
        //遍历，筛选比例相近的size中的高度最相近的size
        for (Camera.Size size : auto_size) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback when no size is within 0.1 of the ratio: the height nearest 480 wins
            // regardless of shape, and among equal differences the first listed size stays.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : auto_size) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    private void tryAutoFocus(final boolean bFlash, final boolean auto_track_phone) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            String focusMode = params.getFocusMode();
            // Autofocus is started only in auto or macro mode; any other focus mode returns
            // without touching the camera.
            if (focusMode != null && (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO))) {
                String defaultFlash = params.getFlashMode();
                // With bFlash set and a flash mode other than off, flash is switched off for the
                // focus cycle and flashOff records that it must be restored.
                final boolean flashOff = bFlash && defaultFlash != null && !defaultFlash.equals(Camera.Parameters.FLASH_MODE_OFF);
                if (flashOff) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                }
                Camera.AutoFocusCallback focusCbk = new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Restores flash as FLASH_MODE_AUTO, not the earlier mode read into
                        // defaultFlash.
                        if (flashOff) {
                            Camera.Parameters params = camera.getParameters();
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            camera.setParameters(params);
                        }
                    }
                };
                try {
                    camera.autoFocus(focusCbk);
                } catch (RuntimeException re) {
                    focusCbk.onAutoFocus(false, camera);
                    re.printStackTrace();
                }
            }
        }
    }

    private void switchCamera(int id) {
        int cameraCount = Camera.getNumberOfCameras();
        // With a single camera the call does nothing, including from the focus button, which
        // passes the current id.
        if (cameraCount > 1) {
            if (camera != null) {
                if (hc_Use) {
                    if (avcCodec != null) avcCodec.close();
                } else {
                    MyEncoder.CloseCoder();
                }
                camera.setPreviewCallback(null);
                if (isPreview) {
                    camera.stopPreview();
                    isPreview = false;
                }
                camera.release();
                camera = null;
            }
            // Wraps around: with 2 cameras, id 2 becomes 0 and id 1 stays 1.
            cameraId = id % cameraCount;
            // isPreview was cleared above, so initCamera opens the new id and rebuilds parameters,
            // encode size and preview.
            initCamera();
            // Saved as a string under open_Camera so Camera_Init picks the same camera on the next
            // start.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("open_Camera", String.valueOf(cameraId));//存读方式与Camera_Init中的读取对应
            editor.apply();

            // The encoder is rebuilt after initCamera because that call recomputes EncWidth and
            // EncHeight.
            if (hc_Use) {
                //硬编码
                try {
                    avcCodec = new AvcEncoder(EncWidth, EncHeight, hc_frame, hc_bitrate);
                    MyLog.i("硬编码初始化", MessageFormat.format("初始化成功,帧率: {0} 质量: {1}", hc_frame, hc_bitrate));
                } catch (Exception e) {
                    MyLog.i("硬编码初始化", "初始化错误");
                }
            } else {
                //软编码
                MyEncoder = new H264Encoder(EncWidth, EncHeight);
                MyEncoder.OpenCoder();
            }
        }
    }

    //预览数据，数据回调处，返回的data为yuv数据
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A new array is allocated and filled for each frame, so D2_data does not share the array
        // passed in, and the upload button can read it later without touching the camera's buffer.
        D2_data = new byte[data.length];

        System.arraycopy(data, 0,D2_data, 0, D2_data.length);
    }

    public Bitmap BytesBimap(byte[] b) {
        // An empty array returns null; other input goes to BitmapFactory, which returns null when
        // the bytes are not a decodable image; a null array throws.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    //Yuv420sp转为rgb
    public static void decodeYUV420SPrgb565(int[] rgb, byte[] yuv, int width, int height) {
        final int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            // Each chroma row serves two luma rows, so row j reads from frameSize + (j/2)*width;
            // for 640x480, row 3 starts at 307200 + 640.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv[yp])) - 16;
                if (y < 0) y = 0;
                // A V,U pair is read on even columns and reused for the following odd column,
                // matching 2x2 chroma subsampling.
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                // Fixed point scaled by 1024: 1192, 1634, 833, 400 and 2066 are the BT.601 factors
                // 1.164, 1.596, 0.813, 0.391 and 2.018 times 1024.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
                // Clamping to 262143 (2^18 - 1) keeps each channel within 8 bits after removing
                // the 1024 scale.
                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
                // The shifts move bits 10 to 17 of each 18-bit value into its ARGB byte, with
                // opaque alpha. Trace: y=235 and u=v=128 give y=219, y1192=261048, and each
                // channel becomes 261048 >> 10 = 254.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    //yuv数据转换，包括裁剪与旋转
    private void YUV420spProcess(byte[] src_data, int src_w, int src_h, byte[] dest_data, int dest_w, int dest_h, int mDirectionFlag) {
        // cut_data holds the centred crop at full NV21 size for dest_w by dest_h before any
        // rotation.
        byte[] cut_data = new byte[dest_w * dest_h * 3 / 2];

        //处理方式固定为不缩放
        String mImageMode = "不缩放";
        // mImageMode is fixed, so only the first case runs; with mDirectionFlag 0 neither rotation
        // runs and dest_data is left as it was.
        switch (mImageMode) {
            case "不缩放":// 裁剪提取yuv
                YUV420spCut(src_data, src_w, src_h, cut_data, dest_w, dest_h);
                // Flags follow RotateFlag from initCamera: 1 for a back camera in portrait, -1 for
                // a front camera in portrait.
                if (mDirectionFlag == 1) {    //人像模式
                    YUV420sp90(cut_data, dest_data, dest_w, dest_h);
                } else if (mDirectionFlag == -1)  //横置摄像头的反向操作
                {
                    YUV420sp270(cut_data, dest_data, dest_w, dest_h);
                }
                break;

            case "缩放":// 裁剪提取yuv
                YUV420spCut(src_data, src_w, src_h, cut_data, dest_w, dest_h);
                if (mDirectionFlag == 1) {    //人像模式
                    YUV420sp90(cut_data, dest_data, dest_w, dest_h);
                } else if (mDirectionFlag == -1)  //横置摄像头的反向操作
                {
                    YUV420sp270(cut_data, dest_data, dest_w, dest_h);
                }
                break;


        }
    }


    //裁剪提取  NV21数据格式为  yyyy vu  裁剪需要先裁Y 再裁V U
    private void YUV420spCut(byte[] src_data, int src_w, int src_h, byte[] dest_data, int dest_w, int dest_h) {
        // crop_y is the horizontal offset and crop_x the vertical one, both centred and rounded
        // down to even so the crop starts on a 2x2 chroma block. For 640x480 to 320x240: crop_y =
        // 160, crop_x = 120.
        int crop_y = (src_w - dest_w) / 2;
        if (crop_y % 2 != 0)        //裁剪偏移取双数
            crop_y--;
        int crop_x = (src_h - dest_h) / 2;
        if (crop_x % 2 != 0)
            crop_x--;

        //裁剪y数据
        int count = 0;
        for (int j = 0; j < dest_h; j++) {
            for (int i = 0; i < dest_w; i++) {
                // Row j of the crop reads source row j + crop_x, starting at column crop_y.
                dest_data[count++] = src_data[(j + crop_x) * src_w + i + crop_y];
            }
        }

        //裁剪uv数据，并交换V U的顺序
        count = dest_w * dest_h;
        // Chroma starts after the luma plane, with one chroma row per two luma rows, hence crop_x
        // / 2. For the 640x480 example: 307200 + 60*640 + 160 = 345760.
        int filed_u_raw = src_h * src_w + (crop_x / 2) * src_w + crop_y;       //UV数据起始位置
        byte tmp_u, tmp_v;
        for (int j = 0; j < (dest_h / 2); j++) {
            for (int i = 0; i < (dest_w / 2); i++) {
                // In NV21 the even byte of a pair is V and the odd byte U; writing U first gives
                // U,V order in dest_data.
                tmp_u = src_data[filed_u_raw + j * src_w + i * 2 + 1];
                tmp_v = src_data[filed_u_raw + j * src_w + i * 2];

                dest_data[count] = tmp_u;
                dest_data[count + 1] = tmp_v;
                count += 2;
            }
        }
    }

    /**
     * 旋转处理， 顺时针旋转90度
     *
     **/
    private void YUV420sp90(byte[] yuv420sp, byte[] yuv420sp_2, int width, int height) {
        int i = 0;
        int k = 0;
        //y data
        for (i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                yuv420sp_2[k++] = yuv420sp[width * j + i];
            }
        }
        //u v data
        int index = width * height;
        int nHeight = height / 2;
        // Chroma is moved in 2-byte pairs so V and U stay together; the column index steps by 2
        // and each pair is copied from the bottom chroma row upward.
        for (i = 0; i < width; i += 2) {
            for (int j = nHeight - 1; j >= 0; j--) {
                yuv420sp_2[k] = yuv420sp[index + j * width + i];
                yuv420sp_2[k + 1] = yuv420sp[index + j * width + i + 1];
                k += 2;
            }
        }
    }

    //旋转270度
    private void YUV420sp270(byte[] yuv420sp, byte[] yuv420sp_2, int width, int height) {
        int k = 0;
        //y data
        for (int i = 0; i < width; i++) {
            // Walks source columns starting from the right edge, with rows top to bottom, the
            // reverse order of YUV420sp90.
            for (int j = 0; j < height; j++) {
                yuv420sp_2[k++] = yuv420sp[width * j + width - i];
            }
        }

        //u v data
        int index = width * height;
        int nHeight = height / 2;
        // Chroma pairs are taken from the right end of each chroma row, keeping the two bytes of
        // each pair in their original order.
        for (int i = 0; i < width; i += 2) {
            for (int j = 0; j < nHeight; j++) {
                yuv420sp_2[k] = yuv420sp[index + width * j + width - i - 2];
                yuv420sp_2[k + 1] = yuv420sp[index + width * j + width - i - 1];
                k += 2;
            }
        }
    }

    ////////////////////////P2P相关////////////////////////////////////////////////////////////
    //退出登录
    public void Login_off() {
        // Logout runs first, then myApp is dropped and the shared sound stream s_n is stopped, so
        // no clip keeps playing after the session ends.
        Login_Logout();     //退出自动发送账户下线通知
        myApp = null;
        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
    }

    //账号密码登录
    public void Login_cloud(int nType) {
        update_UI_text_main("登录中,请稍后...");

        // Keeps at least 6000 ms between logins by posting the login again after the remaining
        // time. If the last login was 2500 ms ago, the login runs 3500 ms later.
        long temp_time = System.currentTimeMillis() - Activity_Main.MG.T_login;
        if (temp_time < 6000) {
            final int delayed_type = nType;
            mHandler_update_UI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The null check drops the retry if Login_Logout ran in the meantime, since it
                    // sets lPpSDK to null.
                    if (lPpSDK != null) {
                        Login_cloud(delayed_type);
                    }
                }
            }, 6000 - temp_time);
            return;
        }
        // A one-byte buffer passed to the SDK together with nSignType.
        byte[] signature = new byte[1];
        MyLog.i("二层云执行登录", "用户:" + Login_name + "IP:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD_Server + "工作组:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name + " 登陆标识:" + nType);
        // Server, account and password come from the selected csi_data entry, the rest from shared
        // settings; nType is passed through as given, 33 from onCreate and the -1 retry, 2 from
        // zanting.
        boolean Result = lPpSDK.Login(Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD_Server, Activity_Main.MG.Port_PPD, Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name, Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_PASSWORD, Login_name, Activity_Main.MG.Local_IP, Activity_Main.MG.nSignType, signature, nType);
        if (Result) {
            // Only a true return updates T_login, the timestamp the 6000 ms gate above reads.
            Activity_Main.MG.T_login = System.currentTimeMillis();
        } else {
            // A false return from Login shows a blocking message and closes this screen on
            // confirm.
            AlertDialog dialog = new AlertDialog.Builder(Activity_sfzrz.this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)//用户无法通过回退键关闭对话框
                    .setMessage("登陆失败")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    //退出登陆
    public void Login_Logout() {
        // A second call returns here because the first sets lPpSDK to null, so onPause after
        // Login_off does nothing.
        if (lPpSDK == null)
            return;
        if (nSckIdx != -1) {
            lPpSDK.P2PUdpDisconnect(nSckIdx);
        }
        MyLog.i("二层云执行下线", "nSckIdx:" + nSckIdx + " 用户:" + Activity_Main.MG.get_Login_name() + "IP:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD + "工作组:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name);
        // Resetting nSckIdx turns the queue display back on and makes later callbacks treat the
        // session as unconnected.
        nSckIdx = -1;
        lPpSDK.Logout();
        // Undoes Initialize from onCreate; after this lPpSDK is null and nothing in this class
        // creates it again, so a new login needs a new instance of this screen.
        lPpSDK.Uninitialize();
        lPpSDK = null;

    }

    /**
     * 获取内置SD卡路径
     */
    public static String getNormalSDCardPath() {
        // Passed to the SDK's Initialize in onCreate.
        return Environment.getExternalStorageDirectory().getPath();
    }

    //////////////////二层云PPD回调//////////////////////////
    //PPD服务器回传的日志通知
    @Override
    public void OnDebugEvent(String message) {
        MyLog.i("OnDebugEvent", "nSckIdx:" + nSckIdx + " PPD日志: " + message);
    }

    //PPD服务器请求重新登陆通知
    @Override
    public void OnReLoginEvent() {
        MyLog.i("OnReLoginEvent", "nSckIdx:" + nSckIdx + " ");
    }

    @Override
    //登陆回调
    public void OnLoginEvent(int result, byte[] bytes, int length) {
        MyLog.i("OnLoginEvent", "nSckIdx:" + nSckIdx + " ");
        String String_Exception = "";
        String string_temp = "";
        // When more than 4 extra bytes arrive, the first 4 form a little-endian code and the rest
        // is GBK text. Example: bytes 0A 00 00 00 followed by text give code 10.
        if (bytes != null && bytes.length > 4) {//前4字节为附加代码
            try {
                byte[] code_byte = new byte[4];
                System.arraycopy(bytes, 0, code_byte, 0, code_byte.length);
                int code_int = bytesToInt(code_byte, 0);

                switch (code_int) {
                    // Code 1 ends handling with no message, retry or dialog.
                    case 1:
                        return;
                    // Code 10 shows the countdown dialog from zanting and returns, so the result
                    // assignment here has no effect; the user retries there through
                    // Login_cloud(2).
                    case 10:
                        //newsLimit
                        byte[] now_byte_ID = new byte[bytes.length - code_byte.length];
                        System.arraycopy(bytes, code_byte.length, now_byte_ID, 0, now_byte_ID.length);//来源字符串与起始索引，目标字符串与结束索引
                        String_Exception = new String(now_byte_ID, "GBK");
                        string_temp = "人员工资已暂停发放\n" + String_Exception;
                        result = -10;
                        zanting(string_temp);
                        return;
                    // Codes 12 and 13 replace result with -12 and -13, which the failure switch
                    // below turns into messages carrying the server text.
                    case 12:
                        //newsLimit
                        byte[] now_byte_ID_E = new byte[bytes.length - code_byte.length];
                        System.arraycopy(bytes, code_byte.length, now_byte_ID_E, 0, now_byte_ID_E.length);//来源字符串与起始索引，目标字符串与结束索引
                        String_Exception = new String(now_byte_ID_E, "GBK");
                        result = -12;
                        break;
                    case 13:
                        //newsLimit
                        byte[] now_byte_ID_ES = new byte[bytes.length - code_byte.length];
                        System.arraycopy(bytes, code_byte.length, now_byte_ID_ES, 0, now_byte_ID_ES.length);//来源字符串与起始索引，目标字符串与结束索引
                        String_Exception = new String(now_byte_ID_ES, "GBK");
                        result = -13;
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                MyLog.i("登录返回结果解析错误", "错误代码:" + e.getMessage());
            }
        }
        // result 0 is success: a toast, then a request for the user list that OnUserListEvent
        // turns into the queue position.
        if (result == 0) {
            MyLog.i("登录结果", "登录成功");
            Toast.makeText(Activity_sfzrz.this, "登录成功", Toast.LENGTH_SHORT).show();
            lPpSDK.GetUserList(0);
            return;
        } else {//--------失败成功判断结束  下面为失败处理------------------------------
            SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            switch (result) {
                case -1:
                    string_temp = "登录失败--网络状态不佳,请稍后再试!";
                    // -1 retries with type 33 while fail_repeat_l allows it: starting from 2, the
                    // first two -1 results retry and the third shows the dialog. Each retry still
                    // passes the 6000 ms gate in Login_cloud.
                    if (fail_repeat_l > 0) {
                        fail_repeat_l--;
                        MyLog.i("登录失败", "登录失败错误代码-1,剩余次数:" + fail_repeat_l);
                        Login_cloud(33);
                        soundPool.release();
                        return;
                    }
                    break;
                case -2:
                    string_temp = "登录失败--身份证号码不存在!";
                    break;
                case -3:
                    string_temp = "登录失败--远程账号或密码错误!";
                    break;
                case -4:
                    string_temp = "登录失败--在线用户数过多,请稍后再试!";
                    break;
                case -5:
                    string_temp = "登录失败--服务已到期,请续费!";
                    break;
                case -6:
                    string_temp = "登录失败--已审核通过,不能再次登录!";
                    break;
                case -7:
                    string_temp = "登录失败--服务器无人员在线，请稍后再试或联系社保中心!";
                    break;
                case -8:
                    string_temp = "登录失败--已登记,请等待核查通知!";
                    break;
                case -10:
                    string_temp = "人员工资已暂停发放!\n" + String_Exception;
                    break;
                case -12:
                    string_temp = String_Exception;
                    break;
                case -13:
                    string_temp = "登陆失败,请到本地社保大厅办理业务!\n" + String_Exception;
                    break;
                case -20:
                    // Codes -20 to -22 append the numeric code to the message.
                    string_temp = "登陆失败,请稍后再试!\n" + result;
                    break;
                case -21:
                    string_temp = "登陆失败,请稍后再试!\n" + result;
                    break;
                case -22:
                    string_temp = "登陆失败,请稍后再试!\n" + result;
                    break;
                // Any code not listed above, including codes the extra bytes did not replace, ends
                // up with this message.
                default:
                    string_temp = "登录失败 -- 请重新下载应用!";
                    break;
            }
            MyLog.i("登录结果", "登录失败:" + string_temp);
            //错误提示音
            soundPool.play(1, 1, 1, 0, 0, 1);
            soundPool.release();
            // Every failure that reaches this point closes the screen once the user confirms.
            AlertDialog dialog = new AlertDialog.Builder(Activity_sfzrz.this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)//用户无法通过回退键关闭对话框
                    .setMessage(string_temp)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    //工资暂停发放提示框
    public void zanting(String SSS) {
        // Resets the 5-second countdown; like attention_v, the continue button is disabled after
        // show, a background thread ticks each second, and the UI-thread handler relabels the
        // button and finally enables it.
        time_zt = 5;
        AlertDialog dialog = new AlertDialog.Builder(Activity_sfzrz.this)
                .setTitle(R.string.app_name)
                .setCancelable(false)//用户无法通过回退键关闭对话框
                .setMessage(SSS)
                .setPositiveButton("继续认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue logs in again with type 2, still subject to the 6000 ms gate in
                        // Login_cloud.
                        Login_cloud(2);
                    }
                }).setNegativeButton("退出认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                }).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        button_zt = dialog.getButton(AlertDialog.BUTTON_POSITIVE);//返回当前对话框的“继续认证”按钮
        button_zt.setEnabled(false);       //设置当前的Button(按钮)是不可用的，UI表现为灰色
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
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        mHandler_zt.sendEmptyMessage(0);
                        if (time_zt <= 0) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        int value;
        // Little-endian: bytes[offset] is the lowest byte, and four bytes from offset must exist.
        // Example: 0D 00 00 00 gives 13, and FF FF FF FF gives -1.
        value = (int) ((bytes[offset] & 0xFF)
                | ((bytes[offset + 1] & 0xFF) << 8)
                | ((bytes[offset + 2] & 0xFF) << 16)
                | ((bytes[offset + 3] & 0xFF) << 24));
        return value;
    }

    //获得连接人员列表
    @Override
    public void OnUserListEvent(int nCount, byte[] state, String[] szUserName) {
        MyLog.i("OnUserListEvent", "nSckIdx:" + nSckIdx + " ");
        // The list is rebuilt on each event rather than merged with the previous one.
        ListPerson.clear();
        for (int i = 0; i < nCount; i++) {
            // A null name array skips every entry, leaving the list empty.
            if (szUserName == null) {
                continue;
            } else {
                // Entries whose name contains RCSERVER are left out of the count.
                if (szUserName[i].indexOf("RCSERVER") >= 0) {
                    continue;
                }
                ListPerson.add(szUserName[i]);
            }
        }
        // The extra entry makes the shown position one more than the remaining users: two users
        // give 第3位.
        if (ListPerson.size() > 0) {
            ListPerson.add("additional");
        }
        DisplayPersonCurrentPosition();
    }

    //有用户登陆通知
    @Override
    public void OnUserOnlineEvent(String szUserName) {
        //连接成功后不更新
        if (nSckIdx != -1) return;
        // A new user only triggers a redisplay; the list itself changes only in OnUserListEvent
        // and OnUserOfflineEvent.
        if (nSckIdx == -1) {
            DisplayPersonCurrentPosition();
        }
    }

    //有用户下线通知
    @Override
    public void OnUserOfflineEvent(String szUserName) {
        //连接成功后不更新
        if (nSckIdx != -1) return;
        // Removes the first matching name, lowering the shown position by one.
        if (szUserName != null && ListPerson.contains(szUserName)) {
            ListPerson.remove(szUserName);
        }
        if (nSckIdx == -1) {
            DisplayPersonCurrentPosition();
        }
    }

    //显示人员当前在排队中位置
    public void DisplayPersonCurrentPosition() {

        //连接成功后不更新
        if (nSckIdx != -1) return;
        int nPosition = ListPerson.size();

        // An empty list gives the generic waiting text; otherwise the list size is shown as the
        // position.
        if (nPosition == 0) {
            update_UI_text_main("正在排队中，请耐心等待。");
        } else {
            update_UI_text_main("您当前排在第" + nPosition + "位，请耐心等待。");
        }
    }

    //登陆用户被迫下线通知
    @Override
    public void OnSelfOfflineEvent(int flag, long begin, long end) {
        MyLog.i("OnSelfOfflineEvent", "nSckIdx:" + nSckIdx + " ");
        String string = "";
        // Flags other than 0 and 1 leave the text empty, and the dialog still appears with it.
        switch (flag) {
            case 0:
                string = "自己被迫离线，网络连接超时!,断开连接";
                break;
            case 1:
                string = "自己被迫离线，用户在别处登录!,断开连接";
                break;
        }
        //静音
        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
        MyLog.i("被迫离线", "" + string);
        update_UI_text_main(string);
        AlertDialog dialog = new AlertDialog.Builder(Activity_sfzrz.this)
                .setTitle(R.string.app_name)
                .setCancelable(false)//用户无法通过回退键关闭对话框
                .setMessage(string)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login_off closes the session before finish, so the later onPause logout
                        // finds nothing left to do.
                        Login_off();
                        finish();
                    }
                }).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    //获取自己信息通知
    @Override
    public void OnUserInfoEvent(int nCount, String szUserName, int nCharm) {
        MyLog.i("OnUserInfoEvent", "nSckIdx:" + nSckIdx + " szUserName:" + szUserName);
    }

    //P2P消息发送结果通知
    @Override
    public void OnP2PMsgSendedEvent(int nResult, String szRcvUser, int nAppID, int nType) {
        MyLog.i("P2P消息发送结果通知", "nResult: " + nResult + " 接收方szRcvUser: " + szRcvUser + " nAppID: " + nAppID + " nType:" + nType);
    }

    //接收P2P消息通知
    @Override
    public void OnP2PMsgReceivedEvent(String szSndUser, int nAppID, int nType, byte[] buf, int nSize) {
        String string = "";
        try {//字符串解析
            // The whole buf is decoded as GBK and shown as the status text; on a decoding error
            // the empty string is shown.
            string = new String(buf, "GBK");
        } catch (UnsupportedEncodingException e) {
            MyLog.i("字符串解析", "字符串解析错误,云服务器消息");
        }
        MyLog.i("OnP2PMsgReceivedEvent", "nSckIdx:" + nSckIdx + " 内容:" + string);

        update_UI_text_main(string);
    }

    //P2P连接结果通知
    @Override
    public void OnP2PConnectedEvent(int nSocketIdx, int nResult, int nError) {
        // Once connected, results for other socket indexes are dropped by the check below, so only
        // the first successful socket is kept.
        MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx + "1");
        //已有连接时，忽略其他nSocketIdx的连接结果
        if (nSckIdx != -1 && nSckIdx != nSocketIdx) {
            MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx + " 发生重连问题");
            return;
        }
        String string = "";
        if (nResult == 1) {
            if (nSckIdx > -1) {
                lPpSDK.P2PUdpDisconnect(nSckIdx);
            }
            nSckIdx = -1;
            // From here nSckIdx marks a live connection: queue updates stop, and uploads and
            // incoming data use this index.
            nSckIdx = nSocketIdx;
            string = "连接成功";
            update_UI_text_main(string);
            MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " 2_连接成功");

            // what 2 reveals the upload button and its label through the UI handler.
            Message message = new Message();
            message.what = 2;
            message.obj = string;
            mHandler_update_UI.sendMessage(message);
            //查询更新工作人员是否在线
            send_gzry();


        } else {
            // Only these error codes get a text, and it is only logged; the screen keeps showing
            // the last status.
            switch (nError) {
                case 0:
                case 1:
                case 2:
                case 11:
                case 12:
                    string = "连接失败，UDP穿透失败!";
                    break;
            }
            // A failure resets nSckIdx to -1, which turns queue updates back on.
            this.nSckIdx = -1;
            MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " 3 连接失败_" + string + " nError:" + nError);
        }
    }

    //P2P连接断开结果通知
    @Override
    public void OnP2PDisconnectedEvent(int nSocketIdx) {
        MyLog.i("OnP2PDisconnectedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx);
    }

    //P2P消息进度通知
    @Override
    public void OnP2PDataProgressEvent(int nSocketIdx, int nChannelIdx, int nResult, int nPercent_Snd, int nPercent_Rcv, String szFile_Snd, String szFile_Rcv) {
        MyLog.i("OnP2PDataProgressEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx + " nChannelIdx:" + nChannelIdx + " nResult:" + nResult + " nPercent_Snd:" + nPercent_Snd + " nPercent_Rcv:" + nPercent_Rcv + " szFile_Snd:" + szFile_Snd + " szFile_Rcv:" + szFile_Rcv);
    }

    //来自用户的P2P消息通知
    @Override
    public void OnP2PDataArrivedEvent(int nSocketIdx, int nAppID, int nType, int nReserved1, int nReserved2, byte[] buf, int nSize) {
        if (buf == null) {
            MyLog.i("OnP2PDataArrivedEvent", "nSckIdx:" + nSckIdx + " 收到空Buffer");
            return;
        }
        MyLog.i("OnP2PDataArrivedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx + " 收到消息: " + nAppID + "Buffer: " + buf.length + "nDataSize: " + nSize);
        if (nSize == 0) {
            MyLog.i("OnP2PDataArrivedEvent", "收到消息长度为0");
            return;
        }
        // A buf shorter than nSize is dropped, and a longer one is cut to nSize; a 1024-byte buf
        // with nSize 300 becomes a 300-byte array.
        if (buf.length < nSize) {
            MyLog.i("OnP2PDataArrivedEvent", "收到消息长度小于nDataSize");
            return;
        }
        if (buf.length != nSize) {
            byte[] buf_1 = new byte[nSize];
            System.arraycopy(buf, 0, buf_1, 0, nSize);
            buf = new byte[nSize];
            System.arraycopy(buf_1, 0, buf, 0, nSize);
            MyLog.i("OnP2PDataArrivedEvent", "数组长度与传来的长度不一致Buffer: " + buf.length + "nDataSize: " + nSize);
        }

        //保持SckIdx没有变化
        if (nSckIdx_2 == -1) {
            nSckIdx_2 = nSckIdx;
        } else if (nSckIdx_2 != nSckIdx) {
            MyLog.i("OnP2PDataArrivedEvent", "nSckIdx发生变化,之前:" + nSckIdx_2 + " 当前:" + nSckIdx);
        }

        // Data from any other socket is only logged.
        if (nSocketIdx == nSckIdx) {
            switch (nAppID) {
                case 1://命令通道
                    Parsing_Message(buf);
                    break;
                case 2://音频
                    MyLog.i("OnP2PDataArrivedEvent", "收到语音通道2");
                    try {
                        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                        // Channel 2 clips are written to ts.rs on external storage, loaded into
                        // the shared SoundPool as slot 26 and played by the load-complete
                        // listener, which stores the new stream id in s_n so later stops can end
                        // it. The listener replaces any earlier one on that pool.
                        createFileWithByte_s(buf, "/ts.rs");
                        Activity_Main.af_SoundPool.s_id[26] = Activity_Main.af_SoundPool.soundPool.load(Environment.getExternalStorageDirectory() + "/ts.rs", 1);
                        Activity_Main.af_SoundPool.s_Current = 88;
                        Activity_Main.af_SoundPool.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                Activity_Main.af_SoundPool.s_n = soundPool.play(Activity_Main.af_SoundPool.s_id[26], 1.0f, 1.0f, 0, 0, 1.0f);
                            }
                        });
                    } catch (Exception e) {
                        MyLog.i("OnP2PDataArrivedEvent", "语音文件解析错误:" + e.getMessage());
                    }
                    break;
            }
        }
        MyLog.i("OnP2PDataArrivedEvent", "nSckIdx:" + nSckIdx + " 收到消息: " + nAppID + "结束");

    }

    private void Parsing_Message(byte[] buf) {
        String String_news = "";
        try {//获取到一条消息  长度为nDataSize
            String_news = new String(buf, "GBK");
        } catch (UnsupportedEncodingException e) {
            MyLog.i("解析处理消息", "字符串解析错误");
        }
        MyLog.i("解析处理消息", "收到命令通道1,内容:" + String_news);
        // Records are split on | and fields on &; records with fewer than two fields are skipped.
        // Example: 1&text|6&ok shows text and sets send_gzry_b.
        String[] str_1 = String_news.split("\\|");
        for (int i = 0; i < str_1.length; i++) {
            String[] str_2 = str_1[i].split("&");
            if (str_2.length < 2) {
                continue;
            }
            switch (str_2[0]) {
                case "1"://提醒
                    String str_temp = str_2[1];
                    // Type 1 text is shown only when it differs from the last one, so repeated
                    // reminders do not re-post the same status.
                    if (!str_news_limit.equals(str_temp)) {
                        str_news_limit = str_temp;
                        update_UI_text_main(str_temp);
                    }
                    break;
                case "6":
                    // Any reply containing ok ends send_gzry polling; other replies clear the flag
                    // and let polling go on until its count runs out.
                    if (str_2[1].indexOf("ok") >= 0) {
                        send_gzry_b = true;
                    } else {
                        send_gzry_b = false;
                    }
                    break;
                case "88"://断开命令
                    // Handled once per instance, guarded by message_88.
                    if (!message_88) {
                        message_88 = true;
                        String str = str_2[1];
                        MyLog.i("Parsing_Message", "收到断开命令");
                        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                        // The session is closed before the dialog, so the result text stays on
                        // screen with no connection behind it.
                        Login_off();
                        // A text containing either success marker records the verification on the
                        // selected csi_data entry when get_cs() is false, and moves switch_garz
                        // from 2 to 8 so confirming TS_Quit switches flow.
                        if (str.indexOf("认证成功") >= 0 || str.indexOf("已通过") >= 0) {
                            if (!Activity_Main.MG.get_cs()) {
                                Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).idcardverify = 1;
                            }
                            if (switch_garz == 2) {
                                switch_garz = 8;
                            }
                        }
                        // cancel false disables the cancel button, so the user can only confirm
                        // and leave.
                        TS_Quit(str, false);
                    }
                    break;

            }
        }
        // Set after every parsed message, whatever its records contained.
        Send_b = true;
    }

    //将字节数据写入外部存储中的文件
    private void createFileWithByte_s(byte[] bytes, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bos = null;
        try {
            // Replaces any previous file of the same name; errors are only printed, so the file
            // can be missing or partial when SoundPool loads it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // Writing byte to file
            fileOutputStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(fileOutputStream);
            // bos is flushed inside the try, so its bytes reach the file stream before the finally
            // block closes the streams.
            bos.write(bytes);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //查下是否存在人员在线
    public void send_gzry() {
        //不存在工作人员功能
        if (!Activity_Main.MG.CSI_Personnel) {
            return;
        }
        // 30 polls at 500 ms give about 15 seconds of queries.
        send_gzry_n = 30;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (send_gzry_n > 0) {
                    try {
                        Thread.sleep(500);
                        // Copies the fields into locals so a logout that nulls lPpSDK or resets
                        // nSckIdx between the check and the send cannot affect this iteration.
                        PPDataSDK sdk = lPpSDK;
                        int sck = nSckIdx;
                        if (sck > -1 && sdk != null) {
                            String str_temp = "6&" + Activity_Main.MG.CSI_Personnel_name;
                            byte[] buffer = str_temp.getBytes();
                            // Sends 6&name on command channel 1; Parsing_Message sets send_gzry_b
                            // when the peer answers with a type-6 record containing ok.
                            sdk.P2PUdpData(sck, 1, buffer, buffer.length, false, true);
                            // The flag is checked right after each send, so polling stops at the
                            // first tick after the reply has been parsed.
                            if (send_gzry_b) {
                                return;
                            }
                        }
                        // Ticks without a connection still count down, so a connection that
                        // arrives late gets fewer queries.
                        send_gzry_n--;

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
