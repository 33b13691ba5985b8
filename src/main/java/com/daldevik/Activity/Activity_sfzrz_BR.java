/*
 * Reads an identity card through a Bluetooth card reader, shows the card's text and photo, and
 * then logs in to a PPDataSDK cloud using the card number as the user name. Control runs from the
 * read button through get_data and BlueReadTask to readCardSuccess, which posts message 3 to
 * mHandler_update_UI; that handler starts Login_cloud, whose result arrives in OnLoginEvent and
 * then OnUserListEvent for the queue position. When OnP2PConnectedEvent accepts a channel-1
 * connection it stores nSckIdx, uploads the card packet through handler message 2 and starts
 * send_gzry, and later command strings arrive in OnP2PDataArrivedEvent and Parsing_Message. The
 * flags T_over (card read running) and ppd_T_over (login running) gate exit in TS_Quit and logout
 * in onPause. The camera, YUV conversion and encoder helpers keep their own state in the camera
 * fields.
 */
package com.daldevik.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.senter.mediator.BluetoothReader;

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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the PPDataSDK event sink and the camera preview callback, so SDK events and
 * UI handlers work on the same fields. Locking is used in only one place: Login_Logout and the
 * send_gzry thread synchronize on this instance whenever they touch lPpSDK.
 */
@SuppressWarnings("deprecation")
public class Activity_sfzrz_BR extends Activity implements PPDataEvent,Camera.PreviewCallback {
    private myapp myApp;
    /**
     * Time in milliseconds of the last click on the read button. get_data ignores any click within
     * 3000 ms of this value and updates it on every click, ignored ones included, so rapid tapping
     * keeps pushing the window forward.
     */
    public long  myButton_T_l=0;

    /**
     * Static, so it outlives one instance of the screen. A passing command 88 turns the value 2
     * into 8. The value 8 then causes the switch to Face_Activity's check flow, in TS_Quit's
     * confirm button or in Parsing_Message, and is reset to -1 afterwards.
     */
    public static byte switch_garz=-1;
    /**
     * T_over is false only while a card read is running. While it is false, TS_Quit refuses to
     * exit and onPause skips the logout. It becomes true again on success, on failure, or on
     * MyHandler's 90000009 message.
     */
    boolean T_over=true,over=false;
    /**
     * ppd_T_over is false from a successful lPpSDK.Login call until OnLoginEvent arrives, so the
     * user cannot leave while a login answer is still pending.
     */
    boolean ppd_T_over=true;
    Button button_zt;
    Handler mHandler_zt;
    /**
     * Multi-line text of the card fields, built in readCardSuccess. It is shown on screen and sent
     * as the length-prefixed text part of upload_idcard's packet.
     */
    String str_ic="";
    TextView text_main;
    /**
     * bmp_ic holds the card photo decoded in readCardSuccess. bmp_ID_Photo is read only by
     * upload_ID_Photo, which does nothing while it is null.
     */
    Bitmap bmp_ic,bmp_ID_Photo;
    /**
     * Created in update_UI on the UI thread. It handles three message types: what 0 sets the main
     * text, what 2 follows a successful connection, and what 3 carries the card number after a
     * read. Every message needs a non-null obj or it is dropped.
     */
    Handler mHandler_update_UI;

    Handler mHandler_ACCOUNT;
    Button button_ACCOUNT,img_b_rz, img_b_sc;
    /**
     * Seconds left in attention_v's countdown before its button is enabled.
     */
    int attention_time=10;
    /****************************************************************************/
    private CameraInterface cameraInterface= null;
    Camera camera;
    CameraSurfaceView sView;
    SurfaceHolder surfaceHolder;
    private int cameraId = 0;
    boolean isPreview = false;
    private int RotateFlag = 0;
    /**
     * EncWidth and EncHeight are the encoder frame size. initCamera overwrites them with the
     * Settings sizes, swapped in portrait. For example, portrait gives 240 wide by 320 high, and
     * m_YuvBytes then gets 240*320*3/2 = 115200 bytes.
     */
    private int EncWidth = 640;
    private int EncHeight = 480;
    private int DecWidth = 640;
    private int DecHeight = 480;
    /**
     * Frame size handed to the encoders. initCamera uses these values in place of the picture size
     * it selects.
     */
    public int Settings_Width=320;
    public int Settings_Height=240;
    private H264Encoder MyEncoder;
    /**
     * Makes sure m_YuvBytes is allocated only on the first successful initCamera. Later camera
     * reopens keep the first buffer even if EncWidth or EncHeight changed.
     */
    private boolean m_runVideoFlag=false;
    private byte[] m_YuvBytes = null;
    /**
     * Chooses between AvcEncoder (true) and H264Encoder (false). surfaceCreated, switchCamera and
     * Camera_Close all branch on it, so changing it while the camera is open would close a
     * different encoder from the one that was created.
     */
    boolean hc_Use=true;
    int hc_frame=9;
    int hc_bitrate=900000;
    int hc_delay=90;
    int cache_max=20;
    /** 硬编码 */
    AvcEncoder avcCodec;
    /****************************************************************************/
    byte[] D2_data =null;

    /**PPD*/
    private PPDataSDK lPpSDK = null;//数据传输SDK
    /**
     * Card number taken from message 3. It is the user name passed to lPpSDK.Login and is copied
     * to Face_Activity and MG on the switch paths.
     */
    private String Login_name="";//当前登录用户
    /**
     * Automatic retries left for login result -1. Starting at 2, a run of -1 results gives at most
     * three Login_cloud calls before the failure dialog appears.
     */
    int fail_repeat_l=2;
    /**
     * nSckIdx is -1 while no P2P socket is accepted and is set by OnP2PConnectedEvent. nSckIdx_2
     * keeps the first value seen in OnP2PDataArrivedEvent, only so that later changes can be
     * logged.
     */
    private int nSckIdx = -1;//Socket标识
    private int  nSckIdx_2 = -1;//Socket标识

    /** 暂停*/
    int time_zt=5;
    /**
     * Send_b is set after each parsed command string. message_88 makes command 88 run only once
     * per instance, because that command logs out and finishes the screen.
     */
    boolean Send_b=false;
    boolean message_88=false;
    //当前用户list
    private List<String> ListPerson = new ArrayList<String>();
    /**
     * Last text shown by command 1. A repeat of the same text does not update the screen again.
     */
    String str_news_limit="";
    /**
     * The order here matters. update_UI must create mHandler_update_UI before update_UI_text_main
     * posts to it. text_main is assigned after update_UI, which still works because the handler
     * reads it only when the message is processed, after onCreate has returned to the main looper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*保持屏幕常亮*/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /*加载布局*/
        setContentView(R.layout.activity_sfzrz_br);


        ((TextView)findViewById(R.id.textView_br_str)).setText(Activity_Main.MG.BR_str);
        //返回
        ((Button)findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button on the layout goes through the same guarded exit dialog as the
                // hardware back key, with a cancel button.
                TS_Quit("确定退出吗?",true);
            }
        });
        //按钮_输入身份证
        ((Button)findViewById(R.id.button2_scj_dq2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets Face_Activity.Land_ID to 31 and calls My_Button.input_sfzid before logging
                // out, so the next screen starts while this one tears down its SDK session.
                Face_Activity.Land_ID=31;//内部标识,访问
                My_Button.input_sfzid();
                Login_off();
                finish();
            }
        });
        img_b_rz=(Button) findViewById(R.id.button2_scj_dq);
        img_b_rz.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //读取身份证信息----------------------------
                MyLog.i("点击获取身份证数据","");
                get_data();
            }
        });

        //初始化senter蓝牙读卡
        init_BR();

        img_b_sc=(Button) findViewById(R.id.button3_scj_sc);
        img_b_sc.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Manual resend of the card packet. The button stays invisible until handler
                // message 2 shows it after a connection.
                upload_idcard();
            }
        });
        img_b_sc.setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.textView39)).setText("");

        myApp = (myapp)this.getApplication();
        lPpSDK = new PPDataSDK();
        // The SDK gets the app files directory and the external storage root, and this activity
        // registers itself for all callbacks before RegSDK. The RegSDK result is only logged; the
        // same instance is also handed to myApp.
        lPpSDK.Initialize(getApplicationContext().getFilesDir().getAbsolutePath(), getNormalSDCardPath());
        // 注册回调接口
        lPpSDK.PPDataSDK_RegEvents(this);
        boolean bRet = lPpSDK.RegSDK("YOUR_PPD_APP_ID", "YOUR_PPD_APP_KEY");
        myApp.setPpSDK(lPpSDK);
        MyLog.i("PPD初始化注册", "注册结果: " + (bRet ? "成功" : "失败"));
        Activity_Main.MG.GetCurrentNetType(this);//联网方式

        // Must come before the first update_UI_text_main call, which needs mHandler_update_UI to
        // exist.
        update_UI();
        //更新UI text_main

        text_main = (TextView) findViewById(R.id.textView38);
        // Goes through the handler, so the text appears only after onCreate finishes.
        update_UI_text_main("请放入身份证");
    }
    /*********************************************************************************************************************
     * 把信息发送出去
     */
    /**
     * 上传身份证 照片
     */
    private void upload_ID_Photo(){
        // Compresses the photo to JPEG at quality 80 and sends it in one P2PUdpData call on the
        // current socket, with the same type and flags as upload_idcard. Unlike upload_idcard, it
        // does not check lPpSDK for null.
        if(bmp_ID_Photo==null){
            return;
        }
        byte[] bytes_l=getBitmapByte(bmp_ID_Photo,80);
        boolean bret = lPpSDK.P2PUdpData(nSckIdx, 4, bytes_l, bytes_l.length, false, true);
        MyLog.i("上传身份证照片", (bret ? "发送成功" : "发送失败") + " 照片大小:" + bytes_l.length);
        if(bret){
            Toast.makeText(Activity_sfzrz_BR.this, "上传身份证照片,照片大小:" + bytes_l.length, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(Activity_sfzrz_BR.this, "上传身份证照片失败!!! 照片大小:" + bytes_l.length, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 上传身份证数据,类型标识为2
     */
    private void upload_idcard(){
        // Builds the packet in this order: length of the text bytes, then the text bytes, then the
        // photo JPEG at quality 100, then a type 2 prefix in front of all of that. An MD5 string
        // is computed over this whole block and placed first. The text uses the platform default
        // charset, UTF-8 on Android, so the length counts bytes, not characters.
        if(bmp_ic==null){
            return;
        }
        byte[] bytes_photo=getBitmapByte(bmp_ic,100);
        byte[] bytes_name=str_ic.getBytes();

        byte[] bytes_l1=Face_Activity.byteMerger(Face_Activity.intToBytes(bytes_name.length),bytes_name);
        byte[] bytes_l0=Face_Activity.byteMerger(bytes_l1,bytes_photo);
        byte[] bytes_type=Face_Activity.intToBytes(2);
        byte[] bytes_l2=Face_Activity.byteMerger(bytes_type,bytes_l0);

        //计算文件MD5值
        String zipkey="";
        try {
            zipkey=Face_Activity.getFileMD5(bytes_l2);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        /** MD5值放在数据前面 */
        bytes_l1 =Face_Activity.byteMerger(zipkey.getBytes(), bytes_l2);
        byte[] bytes_l = bytes_l1;
        // After Login_Logout has run, lPpSDK is null and the packet is built but not sent.
        if (lPpSDK == null) {
            return;
        }
        boolean bret = lPpSDK.P2PUdpData(nSckIdx, 4, bytes_l, bytes_l.length, false, true);
        MyLog.i("上传身份证数据", (bret ? "发送成功" : "发送失败") + " 数据大小:" + bytes_l.length);
        if(bret){
            Toast.makeText(Activity_sfzrz_BR.this, "上传身份证数据", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(Activity_sfzrz_BR.this, "上传身份证数据失败!!! 数据大小:" + bytes_l.length, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把bitmap转byte
     *
     */
    public static byte[] getBitmapByte(Bitmap bitmap,int num){ // quality:0-100
        // Encodes the bitmap to JPEG at quality num (0 to 100). Closing a ByteArrayOutputStream
        // has no effect on its contents, so toByteArray after close still returns all the bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, num, out);
        try {
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] imagedata= out.toByteArray();
        return imagedata;
    }

    /**
     * 更新界面
     */
    public void update_UI() {

        // Must run on the UI thread: the no-argument Handler constructor binds to the calling
        // thread's looper, and the cases touch views. Messages whose obj is null return early.
        // That includes the empty message sent first in update_UI_text_main, so only its second
        // message changes the text.
        mHandler_update_UI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.obj==null){
                    return;
                }
                switch (msg.what) {
                    case 0://text_main
                        text_main.setText((String) msg.obj);
                        break;

                    case 2://连接成功
                        // Reveals the manual upload button and uploads the card packet once for
                        // each accepted connection.
                        img_b_sc.setVisibility(View.VISIBLE);
                        /**上传数据*/
                        upload_idcard();
                        break;

                    case 3://读卡完成,登录
                        // Stores the card number from readCardSuccess as the login name and starts
                        // the login with mark 33.
                        Login_name=(String)msg.obj;
                        Login_cloud(33);
                        break;
                }
            }
        };
    }
    /**
     * 更新界面 文本文字
     */
    public void update_UI_text_main(String Text_s){
        // Posting through the handler lets any thread, including SDK callbacks, set the main text.
        // If the handler does not exist yet, the NullPointerException is caught and only logged.
        MyLog.i("更新UI主文字","1~ "+Text_s);
        try {
            mHandler_update_UI.sendEmptyMessage(0);
            Message msg= new Message();
            msg.what=0;
            msg.obj=Text_s;
            mHandler_update_UI.sendMessage(msg);
        }catch (RuntimeException e){
            MyLog.i("更变界面内容函数出错",e.toString());
        }
        MyLog.i("更新UI主文字","2~ "+Text_s);
    }
    /**
     * 身份证认证注意事项
     */
    public void attention_help(){
        // Shows a modal notice. setCancelable(false) together with the key listener, which
        // swallows back and menu, means only the OK button closes it.
        @SuppressLint("ResourceType")
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage("身份证认证前请先仔细阅读以下注意事项\n\n"+
                        "1.请确保拍摄的照片上文字清晰,没有模糊与拖影\n\n"+
                        "2.取像的身份证尽量与模板重合,提高认证成功率\n\n"+
                        "3.如果取景框内视频模糊请点击对焦按钮,手动对焦\n\n"+
                        "4.尽量使身份证与手机平行\n\n")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 无反应
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // 无反应
                    return true;
                } else {
                    return false;
                }
            }
        });
        dlg.show();
    }

    /********************************************************************************************/
    /**
     * YUV420SP数据转Bitmap
     * @param data          数据
     * @param width         宽
     * @param height        高
     * @return
     */
    public Bitmap rawByteArray2RGBABitmap2(byte[] data, int width, int height) {
        // Expects NV21 data of width*height*3/2 bytes. For 640x480 that is 307200 luma bytes plus
        // 153600 chroma bytes, 460800 in all, and it decodes them into an ARGB_8888 bitmap of the
        // same size.
        int frameSize = width * height;
        int[] rgba = new int[frameSize];
        Bitmap bmp = null;

        decodeYUV420SPrgb565(rgba, data, width, height);

        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bmp.setPixels(rgba, 0, width, 0, 0, width, height);

        return bmp;
    }
    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to TS_Quit with cancel enabled. The method returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
            MyLog.i("按下返回","");
            TS_Quit("确定退出吗?",true);
        }
        return false;
    }
    /**
     * Leaving the screen ends it only when no card read and no login answer is pending. In that
     * case the camera is closed, the SDK session is logged out and the activity finishes.
     * Otherwise the activity stays alive with its session.
     */
    @Override
    protected void onPause() {
        if(T_over && ppd_T_over) {
            MyLog.i("Activity暂停","此时退出当前Activity");
            //关闭摄像头
            Camera_Close();
            //下线
            Login_Logout();

            finish();
        }else {
            MyLog.i("Activity暂停","此时T_over&&ppd_T_over不是true,不执行下线");
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * 退出
     */
    public void TS_Quit(String str_ts,boolean b_ts){
        // Exit is refused while a read or login is pending, so the dialog is never shown in that
        // state. b_ts false still sets a negative button, with an empty label, and disables it.
        // getButton returns a button only after show(), which is why the disable comes last.
        if(!T_over){
            Toast.makeText(Activity_sfzrz_BR.this,"身份证获取还没有完成,请稍后再退出",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!ppd_T_over){
            Toast.makeText(Activity_sfzrz_BR.this,"正在连接中,请稍后再退出",Toast.LENGTH_SHORT).show();
            return;
        }
        @SuppressLint("ResourceType")
        AlertDialog dlg = new AlertDialog.Builder(Activity_sfzrz_BR.this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(str_ts)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs out and finishes first. If command 88 set switch_garz to 8, it then
                        // hands the card number to Face_Activity and starts
                        // My_Button.switch_Check.
                        over = true;
                        Login_off();
                        finish();
                        if(switch_garz==8){
                            MyLog.i("切换到公安认证","");
                            Face_Activity.Land_ID=32;
                            Face_Activity.switch_zzdj=2;
                            Face_Activity.Login_name_temporary=Login_name;
                            My_Button.switch_Check();
                            switch_garz =-1;
                        }

                    }
                })
                .setNegativeButton(b_ts?"取消":"", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyLog.i("取消退出","");
                    }
                })
                .create();
        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 无反应
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // 无反应
                    return true;
                } else {
                    return false;
                }
            }
        });
        dlg.show();
        if(!b_ts){
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        }

    }



    /**
     * 软件使用注意事项,倒计时结束后才能继续
     */
    public void attention_v() {
        // Resets the countdown to 10 each time it is called. The positive button stays disabled,
        // and its label counts down through the handler until the value reaches zero.
        attention_time=10;
        @SuppressLint("ResourceType")
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage("使用本软件前请先仔细阅读以下注意事项\n\n"+
                        "1.认证开始之前，请保持面部整洁，面部不得有任何遮挡物(帽子、围巾、口罩、眼镜、胡须)，头发不得遮住眼睛和眉毛\n\n"+
                        "2.老人行动不便、需要家人协助认证的人员，可点击转换摄像头，采用后置摄像头认证\n\n"+
                        "3.在识别过程中，请保持一个人在摄像头前，将头部全部放入镜框范围内，不要超出镜框范围\n\n"+
                        "4.尽量使脸部与手机平行\n\n"+
                        "5.左转、右转、张嘴等动作幅度不要太大\n\n"+
                        "6.动作不要太快\n\n"+
                        "7.其他未尽事宜请参阅帮助与注意事项\n\n")
                .setPositiveButton("注意事项", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 无反应
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // 无反应
                    return true;
                } else {
                    return false;
                }
            }
        });
        dlg.show();
        button_ACCOUNT=dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        button_ACCOUNT.setEnabled(false);
        mHandler_ACCOUNT = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        attention_time--;
                        button_ACCOUNT.setText("继续("+attention_time+")");
                        if(attention_time<=0){
                            button_ACCOUNT.setText("继续");
                            button_ACCOUNT.setEnabled(true);
                        }
                        break;
                }
            }
        };
        // Sends a tick every 1000 ms and stops once it sees attention_time at or below zero. The
        // handler does the decrement, so one extra tick can arrive; it only pushes the value below
        // zero and keeps the enabled label.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        mHandler_ACCOUNT.sendEmptyMessage(0);
                        if(attention_time<=0){
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 请求相机权限
     * @param activity  页面
     */
    public static void verifyPermissions_Camera(Activity activity) {
        // Runtime permissions exist only from API 23, so older versions skip the check. The
        // request uses code 1, and nothing waits for the answer here.
        if (Build.VERSION.SDK_INT > 22) {
            // Check if we have Camera permission
            int permission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSION_READ = {
                        Manifest.permission.CAMERA
                };
                ActivityCompat.requestPermissions(
                        activity, //上下文
                        PERMISSION_READ, //请求的权限
                        1 //权限请求码
                );
                MyLog.i("摄像头","动态申请权限");
            }
        }
    }

    /*********************************************************************************************************************
     *  摄像头  处理
     */
    /**
     * 初始化摄像头
     */
    public void Camera_Init(){

        // Reads a stored camera index from the "open_Camera" preference, which switchCamera
        // writes. The loop that follows assigns info.facing, and CAMERA_FACING_BACK is 0, so
        // cameraId becomes 0 whenever a back camera exists.
        cameraInterface = new CameraInterface();
        sView = (CameraSurfaceView)findViewById(R.id.CameraSurfaceView);
        surfaceHolder = sView.getHolder();
        String str_l= PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("open_Camera", "");
        if(str_l.trim().length() > 0){
            cameraId = Integer.valueOf(str_l);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {//后
                cameraId = info.facing;
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Surface lifecycle drives the camera. surfaceCreated opens it through initCamera and then
        // builds the encoder at the EncWidth and EncHeight that initCamera just chose.
        // surfaceChanged refocuses and restarts preview. surfaceDestroyed releases it.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                // camera must already be open here, since surfaceCreated runs before
                // surfaceChanged. Preview restarts only when the focus pass succeeds.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            cameraInterface.setCameraFocusMode(camera);
                            camera.startPreview();//开启预览
                            camera.cancelAutoFocus();//取消聚焦
                        }
                    }
                });
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The encoder is created after initCamera because initCamera sets EncWidth and
                // EncHeight. AvcEncoder construction failures are caught and logged, leaving
                // avcCodec unset.
                initCamera();
                camera.cancelAutoFocus();//取消聚焦
                if(hc_Use) {
                    MyLog.i("编码初始化","使用硬编码");
                    /** 硬编码 */
                    try {
                        avcCodec = new AvcEncoder(EncWidth, EncHeight, hc_frame, hc_bitrate);
                        MyLog.i("硬编码初始化", MessageFormat.format("初始化成功,帧率: {0} 质量: {1}",hc_frame,hc_bitrate));
                    } catch (Exception e) {
                        MyLog.i("硬编码初始化","初始化错误");
                    }

                }else {
                    MyLog.i("编码初始化","使用软编码");
                    MyEncoder = new H264Encoder(EncWidth, EncHeight);
                    MyEncoder.OpenCoder();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (null != camera) {
                    // The preview callback is cleared before the camera is released, so
                    // onPreviewFrame is not called for a released camera.
                    camera.setPreviewCallback(null);
                    if (isPreview)
                        camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        });
    }

    /**
     * 初始化摄像头操作
     */
    private void initCamera() {
        // Opens the camera only when no preview is running. All configuration sits in one try
        // block, so any failure, such as an unsupported parameter, is logged, and isPreview stays
        // false.
        if (!isPreview) {
            camera = Camera.open(cameraId);

        }

        if (camera != null && !isPreview) {
            try {
                Camera.Parameters parameters = camera.getParameters();

                // Asks for the supported size closest to 640x480. getOptimalPreviewSize prefers a
                // 4:3 ratio and falls back to the nearest height.
                Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 640, 480);
                List<int[]> supportedPreviewFpsRange_l= parameters.getSupportedPreviewFpsRange();
                int[] previewFps_l = new int[2];
                // Sorts the ranges by minimum fps and then by maximum, and the loop below keeps
                // the last one, which is the highest range. For example, [7000,30000],
                // [15000,15000] and [30000,30000] leave [30000,30000].
                Collections.sort(supportedPreviewFpsRange_l,new Comparator<int[]>(){
                    @Override
                    public int compare(int[] lhs, int[] rhs) {
                        int i = lhs[0] - rhs[0];
                        if (i == 0) {
                            i = lhs[1] - rhs[1];
                            return i;
                        }
                        return i;
                    }
                });
                //获取相应的帧率(排序后取最大的一组)
                for (int i = 0; i < supportedPreviewFpsRange_l.size(); i++) {
                    previewFps_l = supportedPreviewFpsRange_l.get(i);
                }
                parameters.setPreviewFpsRange(previewFps_l[0], previewFps_l[1]);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                //设置录制的图片的尺寸大小
                Camera.Size pictureSize_l;
                pictureSize_l = getOptimalPreviewSize(parameters.getSupportedPictureSizes(), 640, 480);
                parameters.setPictureSize(pictureSize_l.width, pictureSize_l.height);

                // In portrait the display is turned 90 degrees, and RotateFlag records the
                // rotation YUV420spProcess needs: -1 for a front camera, 1 for a back camera. The
                // values taken from pictureSize_l are overwritten right away, so only the Settings
                // sizes, swapped in portrait, take effect.
                if (this.getResources().getConfiguration().orientation!= Configuration.ORIENTATION_LANDSCAPE) {
                    camera.setDisplayOrientation(90);

                    Camera.CameraInfo info =
                            new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    if(info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
                        RotateFlag=-1;
                    }else{
                        RotateFlag=1;
                    }
                    EncWidth=pictureSize_l.height;
                    EncHeight=pictureSize_l.width;
                    EncWidth=this.Settings_Height;
                    EncHeight=this.Settings_Width;
                } else{
                    camera.setDisplayOrientation(0);
                    RotateFlag=0;
                    EncWidth=pictureSize_l.width;
                    EncHeight=pictureSize_l.height;
                    EncWidth=this.Settings_Width;
                    EncHeight=this.Settings_Height;
                }
                /*************/
                parameters.setPreviewFormat(ImageFormat.NV21);

                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                // Frames now go to onPreviewFrame on this activity.
                camera.setPreviewCallback(this);

                if (!m_runVideoFlag) {
                    m_runVideoFlag = true;
                    m_YuvBytes = new byte[EncWidth * EncHeight * 3 / 2];
                }
                camera.setParameters(parameters);
                camera.startPreview();

                //设置自动对焦
                tryAutoFocus(true,true);

                // Set last, so isPreview is true only if every step above succeeded.
                isPreview = true;
                MyLog.i("摄像头","开启完成");

            } catch (Exception ex) {
                MyLog.i("摄像头开启错误","错误内容:"+ex.getMessage());
            }
        }
    }

    /**
     * 关闭摄像头
     */
    private void Camera_Close(){
        // Releases in a fixed order: the encoder matching hc_Use, then the preview callback, then
        // the preview, then the camera. After a release, camera is null, so a second call does
        // nothing.
        if (null != camera) {
            if(hc_Use) {
                if (avcCodec != null) avcCodec.close();
            }else{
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
    }

    /**
     获取帧面大小
     @param sizes 允许的帧大小
     @param w 要最接近的宽度
     @param h 需要最接近的高度
     @return 返回最接近的值，或者为空
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // Two passes. The first keeps sizes whose width-to-height ratio is within 0.1 of w/h and
        // takes the one whose height is closest to h. For a 640x480 target (1.333), 1280x720
        // (1.778) is skipped, and 640x480 beats 800x600. If no size matches the ratio, the second
        // pass takes the closest height among all sizes. A null or empty list gives null.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double)w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE && Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;

            Iterator<Camera.Size> iter = sizes.listIterator();
            while(iter.hasNext()){
                Camera.Size sz = iter.next();
                if (Math.abs(sz.height - targetHeight) < minDiff) {
                    optimalSize = sz;
                    minDiff = Math.abs(sz.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * try to call  to focus the camera
     * @param on  为true时先关闭闪光灯
     * @param isManual 未使用
     *
     */

    private void tryAutoFocus(boolean on,boolean isManual) {
        // Runs only when the current focus mode is AUTO or MACRO, since autoFocus is meant for
        // those modes. When on is true and the flash is not off, the flash is switched off before
        // focusing.
        if (null == camera)
            return;
        String curMode = "";//当前模式
        Camera.Parameters params=camera.getParameters();
        curMode = params.getFocusMode();

        String []focusMode={Camera.Parameters.FOCUS_MODE_AUTO,Camera.Parameters.FOCUS_MODE_MACRO};
        if(curMode == null){
            return;
        }
        if(!(curMode.equals(focusMode[0]) || curMode.equals(focusMode[1]))){
            return;
        }
        String oldFlashMode = params.getFlashMode();
        final boolean flashOff = on && oldFlashMode != null && !oldFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
        if (flashOff) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        }
        Camera.AutoFocusCallback cb = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // If the flash was turned off for the focus pass, it is set back to auto whether
                // focusing succeeded or not.
                if (flashOff) {
                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    camera.setParameters(params);
                }
            }
        };

        try {
            camera.autoFocus(cb);
        } catch (RuntimeException re) {
            // If autoFocus throws, the callback is invoked by hand with false, so the flash is
            // still restored.
            cb.onAutoFocus(false, camera);
            re.printStackTrace();
        }
    }

    /**
     * 切换摄像头
     * @param id
     */
    private void switchCamera(int id) {
        // With fewer than two cameras nothing changes. Otherwise the current camera and encoder
        // are released and the index wraps with modulo. With 2 cameras, an id of 3 gives 1.
        int num = Camera.getNumberOfCameras();

        if (num < 2)
            return;
        if (camera != null) {
            if(hc_Use) {
                if (avcCodec != null) avcCodec.close();
            }else{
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
        cameraId = id % num;
        initCamera();

        SharedPreferences settings_l = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Saves the choice so that Camera_Init reads it the next time.
        settings_l.edit().putString("open_Camera", String.valueOf(cameraId)).apply();
        // The encoder is rebuilt after initCamera so it matches the EncWidth and EncHeight chosen
        // for the new camera.
        if(hc_Use) {
            /** 硬编码 */
            try {
                avcCodec = new AvcEncoder(EncWidth, EncHeight, hc_frame, hc_bitrate);
                MyLog.i("硬编码初始化", MessageFormat.format("初始化成功,帧率: {0} 质量: {1}",hc_frame,hc_bitrate));
            } catch (Exception e) {
                MyLog.i("硬编码初始化","初始化错误");
            }
        }else {
            MyEncoder = new H264Encoder(EncWidth, EncHeight);
            MyEncoder.OpenCoder();
        }
    }

    /**
     * 摄像头获取
     * @param data
     * @param camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Allocates a new array for each frame and copies into it, so D2_data is never the array
        // the camera passed in.
        D2_data = new byte[data.length];
        System.arraycopy(data,0,D2_data,0,data.length);
    }

    /**
     * 字节数组转Bitmap,空数组返回null
     */
    public Bitmap BytesBimap(byte[] b) {
        // Returns null for an empty array. BitmapFactory also returns null when the bytes cannot
        // be decoded.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }
    /**
     * decode YUV420SP
     * @param rgb565Raw     输出的ARGB像素
     * @param yuv420sp
     * @param width
     * @param height
     */
    public static void decodeYUV420SPrgb565(int[] rgb565Raw, byte[] yuv420sp, int width, int height)
    {
        // Works on NV21: a full-resolution Y plane followed by interleaved V,U pairs, one pair per
        // 2x2 block. uvp starts at frameSize + (y>>1)*width, so two rows share a chroma row, and V
        // and U are read only on even columns, so two columns share a pair.
        final int frameSize = width * height;
        int j = 0;
        for (int y = 0; y < height; y++)
        {
            int uvp = frameSize + (y >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++,j++)
            {
                int nY = (0xFF & yuv420sp[j]) - 16;
                if (nY < 0) nY = 0;
                if ((i & 1) == 0)
                {
                    v = (0xFF & yuv420sp[uvp++]) - 128;
                    u = (0xFF & yuv420sp[uvp++]) - 128;
                }

                // 定点运算,结果放大了1024倍
                int y1192 = 1192 * nY;
                int nR = y1192 + 1634 * v;
                int nG = y1192 - 833 * v - 400 * u;
                int nB = y1192 + 2066 * u;

                if (nR < 0) nR = 0; else if (nR > 262143) nR = 262143;
                if (nG < 0) nG = 0; else if (nG > 262143) nG = 262143;
                if (nB < 0) nB = 0; else if (nB > 262143) nB = 262143;

                // Each channel's bits 10 to 17 are moved into place as one opaque ARGB int.
                // Example: Y=235 with U=V=128 gives 1192*219 = 261048 for every channel, and
                // 261048 >> 10 = 254, so the pixel is 0xFFFEFEFE.
                rgb565Raw[j] = 0xff000000 | ((nR << 6) & 0xff0000) | ((nG >> 2) & 0xff00) | ((nB >> 10) & 0xff);

            }
        }
    }

    /****************************************************************************************************/
    /**
     * YUV420sp裁剪并旋转
     */
    private void YUV420spProcess(byte[] YuvData,int Width,int Height,byte[] readData,int DecWidth,int DecHeight,int rotateDegree){

        // yz_str is fixed, and both branches do the same work: a centre crop to DecWidth x
        // DecHeight into a temporary buffer, then a rotation into readData when rotateDegree is 1
        // or -1. For any other rotateDegree, readData is left unchanged. readData must hold
        // DecWidth*DecHeight*3/2 bytes.
        byte[] readData2=new byte[DecWidth*DecHeight*3/2];//标准

        /** 旋转 剪切 */
        String yz_str="不缩放";
        switch (yz_str){
            case "缩放":
                YUV420spCut(YuvData,Width,Height,readData2,DecWidth,DecHeight);//裁剪标准数据
                if(rotateDegree==1){
                    YUV420sp90(readData2,readData,DecWidth,DecHeight);//旋转和裁剪标准数据
                }else if(rotateDegree==-1){
                    YUV420sp270(readData2,readData,DecWidth,DecHeight);//旋转和裁剪标准数据
                }
                break;

            case "不缩放":
                YUV420spCut(YuvData,Width,Height,readData2,DecWidth,DecHeight);//裁剪标准数据
                if(rotateDegree==1){
                    YUV420sp90(readData2,readData,DecWidth,DecHeight);//旋转和裁剪标准数据
                }else if(rotateDegree==-1){
                    YUV420sp270(readData2,readData,DecWidth,DecHeight);//旋转和裁剪标准数据
                }
                break;
        }
    }

    /**
     * 根据新宽高,源宽高从中间裁剪出新图像
     * @param nv21    源NV21数据
     * @param Width   源宽
     * @param Height  源高
     * @param newData 输出数据
     * @param newWidth
     * @param newHeight
     */
    private void YUV420spCut(byte[] nv21, int Width,int Height,byte[] newData, int newWidth,int newHeight) {
        // Offsets are forced even so that the crop starts on a 2x2 chroma block. Example: 640x480
        // cropped to 320x240 gives left=160 and top=120. The luma rows are copied first, and
        // chroma follows in the same output buffer.
        int left = (Width - newWidth) / 2;
        if (left % 2 != 0) {
            left--;
        }
        int top = (Height - newHeight) / 2;
        if (top % 2 != 0) {
            top--;
        }

        int b = 0;
        for (int i = 0; i < newHeight; i++) {
            for (int j = 0; j < newWidth; j++,b++) {
                newData[b] = (byte)nv21[(i+top)*Width + j+left];
            }
        }

        int uvHeight = newHeight >> 1; // uvHeight = height / 2
        // The chroma row offset is top/2 because chroma rows cover two luma rows. Each output pair
        // is written in swapped order, so an NV21 V,U pair comes out as U,V.
        int uv = Width * Height + (top / 2) * Width + left;
        for (int i = 0; i < uvHeight; i++) {
            for (int j = 0; j < newWidth/2; j++,b=b+2) {
                // VU
                newData[b] = (byte)nv21[uv+i * Width +j*2+1];
                newData[b+1] = (byte)nv21[uv+i * Width +j*2];
            }
        }

    }

    /**
     * YUV420sp转90°
     * @param inputImage    输入摄像头数据
     * @param newImage      输出数据
     * @param DecWidth      输入后宽
     * @param DecHeight     输入后高
     */
    private void YUV420sp90(byte[] inputImage, byte[] newImage, int DecWidth,int DecHeight){
        // Rotates clockwise. Each source column, read from the bottom row to the top, becomes one
        // output row, so the output is DecHeight wide and DecWidth high. For the chroma plane,
        // each column pair w, w+1 is read from the last chroma row upward, and the two bytes stay
        // together.
        int word_c = DecWidth* DecHeight;
        int newi = 0;
        //copy y
        for(int w = 0; w < DecWidth; w ++){
            for(int h = DecHeight - 1; h >= 0; h --){
                newImage[newi] = inputImage[DecWidth *h + w];
                newi ++;
            }
        }

        //copy uv
        int pos = word_c;
        for(int w = 0; w < DecWidth; w += 2){
            for(int h = DecHeight / 2 - 1; h >= 0; h --){
                newImage[newi] = inputImage[DecWidth *h + pos + w];
                newImage[newi + 1] = inputImage[DecWidth *h + pos + w + 1];
                newi += 2;
            }
        }
    }
    /**
     * YUV420sp转270°
     * @param inputImage    输入摄像头数据
     * @param newImage      输出数据
     * @param DecWidth      输入后宽
     * @param DecHeight     输入后高
     */
    private void YUV420sp270(byte[] inputImage, byte[] newImage, int DecWidth,int DecHeight){
        // Rotates the other way from YUV420sp90. The luma loop walks source columns from the right
        // edge toward the left and reads each one top to bottom. The chroma loop starts at the
        // last pair of each chroma row and moves pos down one row per step.
        int newi = 0;
        int word_c = DecWidth * DecHeight;
        //copy uv
        int pos = word_c;

        //copy y
        for(int w = 0; w < DecWidth; w ++){
            for(int h= 0; h < DecHeight; h ++){
                newImage[newi] = inputImage[DecWidth - w + DecWidth * h];
                newi ++;

            }
        }
        for(int w = 0; w <DecWidth; w +=2){
            pos = word_c+DecWidth-1;
            for(int h = 0; h < DecHeight / 2; h ++){
                newImage[newi] =  inputImage[pos - w - 1];
                newImage[newi+1] =  inputImage[pos - w];
                newi += 2;
                pos += DecWidth;
            }
        }
    }
    /**
     * 退出登录
     */
    public void Login_off(){
        /**PPD 退出*/
        Login_Logout();
        // Ends the SDK session, drops the application reference and stops the sound stream started
        // by command type 2. Once it has run, lPpSDK is null, and later senders that check for
        // null skip their work.
        myApp=null;
        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
    }
    /*********************************************************************************************************************
     *  P2P 处理
     */
    /**
     * 登录
     */
    public void Login_cloud(int L_mark){
        // Asks Login_Activity for this card number's state first. State 1 shows a registered
        // notice and does not log in; any other state goes on to Login_cloud_2 with the same mark.
        Login_Activity.get_user_state_Check(this, Login_name, new Login_Activity.Check_adopt() {
            @Override
            public void c_adopt(String as_id,int state) {
                if(state==1){
                    new AlertDialog.Builder(Activity_sfzrz_BR.this)
                            .setMessage("人员已登记")
                            .setPositiveButton("确定",null).show();
                }else{
                    //登录部分
                    Login_cloud_2(L_mark);
                }
            }
        });

    }
    /**
     * 登录
     */
    public void Login_cloud_2(int L_mark){
        // Server IP, account and password come from MG.csi_data at index MG.Select_n. A false
        // return shows a failure dialog that finishes the screen. A true return blocks exit until
        // OnLoginEvent arrives.
        update_UI_text_main("登录中,请稍后...");
        /**用户名密码登录*/
        long t_interval = System.currentTimeMillis() - Activity_Main.MG.T_login;
        // Logins are spaced at least 6 s apart, measured from the shared MG.T_login. The login is
        // posted again on the UI handler after the rest of that time. Example: if the last login
        // was 2000 ms ago, it waits 4000 ms. T_login is only refreshed when lPpSDK.Login returns true.
        if (t_interval < 6000) {//6s
            final int mark_l = L_mark;
            mHandler_update_UI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lPpSDK != null) {
                        Login_cloud_2(mark_l);
                    }
                }
            }, 6000-t_interval);
            return;
        }
        MyLog.i("二层云执行登录","用户:"+Login_name +
                "IP:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD_Server +
                "工作组:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name+
                " 登陆标识:"+L_mark);
        if (!lPpSDK.Login(Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD_Server,
                Activity_Main.MG.Port_PPD,
                Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name,
                Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_PASSWORD,
                Login_name,
                Activity_Main.MG.Local_IP,
                Activity_Main.MG.nSignType,
                new byte[1],
                L_mark)) {
            @SuppressLint("ResourceType")
            AlertDialog dlg = new AlertDialog.Builder(Activity_sfzrz_BR.this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage("登陆失败")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            dlg.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 无反应
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        // 无反应
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dlg.show();
        }else{
            ppd_T_over = false;
            Activity_Main.MG.T_login = System.currentTimeMillis();
        }
        MyLog.i("二层云执行登录","2~");
    }

    /**
     * 注销
     */
    public void Login_Logout(){
        // Locks on the activity, which is the same monitor the send_gzry thread holds while
        // sending, so no send runs during Logout and Uninitialize. Once lPpSDK is null, another
        // call does nothing. nSckIdx keeps its last value.
        synchronized (this) {
        if(lPpSDK!=null) {
            if (nSckIdx != -1) {
                lPpSDK.P2PUdpDisconnect(nSckIdx);
            }
            // The log line reads MG.csi_data by index. Any exception from it is swallowed, so the
            // logout itself always continues.
            try {
                MyLog.i("二层云执行下线", "nSckIdx:" + nSckIdx +
                        " 用户:" + Activity_Main.MG.get_Login_name() +
                        "IP:"+Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD+
                        "工作组:" + Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).ACCOUNT_name);
            }catch (Exception e){
                // 仅日志输出,出错忽略
            }
            lPpSDK.Logout();
            lPpSDK.Uninitialize();
            lPpSDK = null;
        }
        }
    }
    /**
     * External storage root, passed to the SDK's Initialize as its second path.
     */
    public static String getNormalSDCardPath()  {
        String path = Environment.getExternalStorageDirectory().getPath();
        return path;
    }

    /*********************************************************************************************************************
     *  P2P 事件
     */
    /**
     * OnDebugEvent
     * @param msg
     */
    @Override
    public void OnDebugEvent(String msg) {
        MyLog.i("OnDebugEvent","nSckIdx:" + nSckIdx + " PPD日志: " + msg);
    }
    /**
     * OnReLoginEvent
     */
    @Override
    public void OnReLoginEvent() {
        MyLog.i("OnReLoginEvent", "nSckIdx:" + nSckIdx + " ");
    }
    /**
     * OnLoginEvent
     * @param nResultCode
     * @param szCloudIP
     * @param nCloudPort
     */
    @Override
    public void OnLoginEvent(int nResultCode, byte[] szCloudIP, int nCloudPort) {
        // ppd_T_over is released first, so exit is possible again whatever the result. When
        // szCloudIP holds more than 4 bytes, its first 4 bytes are a little-endian code, and the
        // rest is GBK text for codes 10, 12 and 13. Example: {12,0,0,0,...} gives lx1=12, and that
        // text is shown as it stands.
        ppd_T_over = true;
        MyLog.i("OnLoginEvent", "nSckIdx:" + nSckIdx + " ");
        String str_ts="";
        int n_l=nResultCode;
        if ((szCloudIP != null) && (szCloudIP.length > 4)) {
            try {
                byte[] str_lx={0,0,0,0};
                byte[] ra_lx = new byte[str_lx.length];
                System.arraycopy(szCloudIP, 0, ra_lx, 0, ra_lx.length);
                int lx1 = bytesToInt(ra_lx,0);
                // Code 1 returns with no message and no user list request.
                if(lx1==1){
                    return;
                }else if (lx1==10){
                    // Code 10 shows the zanting dialog and returns, so the -10 case in the switch
                    // below runs only when nResultCode itself is -10.
                    byte[] str_z=szCloudIP;
                    ra_lx = new byte[str_z.length-str_lx.length];
                    System.arraycopy(szCloudIP, str_lx.length, ra_lx, 0, ra_lx.length);
                    str_ts = new String(ra_lx, "GBK");
                    str_ts="人员工资已暂停发放\n"+ str_ts;
                    n_l=-10;
                    zanting(str_ts);
                    return;
                }else if (lx1==12){
                    byte[] str_z=szCloudIP;
                    ra_lx = new byte[str_z.length-str_lx.length];
                    System.arraycopy(szCloudIP, str_lx.length, ra_lx, 0, ra_lx.length);
                    str_ts = new String(ra_lx, "GBK");
                    n_l=-12;
                }else if (lx1==13){
                    byte[] str_z=szCloudIP;
                    ra_lx = new byte[str_z.length-str_lx.length];
                    System.arraycopy(szCloudIP, str_lx.length, ra_lx, 0, ra_lx.length);
                    str_ts = new String(ra_lx, "GBK");
                    n_l=-13;
                }
            }catch (UnsupportedEncodingException e) {
                MyLog.i("登录返回结果解析错误","错误代码:"+e.getMessage());
            }

        }
        if (n_l == 0) {
            MyLog.i("登录结果","登录成功");
            Toast.makeText(Activity_sfzrz_BR.this, "登录成功", Toast.LENGTH_SHORT).show();
            // A successful login asks for the user list, and OnUserListEvent then shows the queue
            // position.
            lPpSDK.GetUserList(0);


        } else {
            final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            switch (n_l){
                case -1:
                    str_ts="登录失败--网络状态不佳,请稍后再试!";

                    // Network failures retry through Login_cloud. Example: with fail_repeat_l at
                    // 2, a second -1 leaves 1 and a third leaves 0, and the next -1 falls through
                    // to the dialog.
                    if(fail_repeat_l>0){
                        fail_repeat_l--;
                        MyLog.i("登录失败","登录失败错误代码-1,剩余次数:"+fail_repeat_l);
                        Login_cloud(33);//登录部分
                        soundPool.release();
                        return;
                    }

                    break;

                case -2://无此用户
                    str_ts="登录失败--身份证号码不存在!";
                    break;

                case -3:
                    str_ts="登录失败--远程账号或密码错误!";
                    break;

                case -4:
                    str_ts="登录失败--在线用户数过多,请稍后再试!";
                    break;

                case -5:
                    str_ts="登录失败--服务已到期,请续费!";
                    break;

                case -6:
                    str_ts="登录失败--已审核通过,不能再次登录!";
                    break;

                case -7:
                    str_ts="登录失败--服务器无人员在线，请稍后再试或联系社保中心!";
                    break;

                case -8:
                    str_ts="登录失败--已登记,请等待核查通知!";
                    break;

                case -12:
                    break;

                case -13:
                    str_ts="登陆失败,请到本地社保大厅办理业务!\n"+str_ts;
                    break;

                case -20:
                    str_ts="登陆失败,请稍后再试!"+"\n"+n_l;
                    break;

                case -21:
                    str_ts="登陆失败,请稍后再试!"+"\n"+n_l;
                    break;

                case -22:
                    str_ts="登陆失败,请稍后再试!"+"\n"+n_l;
                    break;
                case -10:
                    str_ts="人员工资已暂停发放!\n"+str_ts;
                    break;

                default:
                    str_ts="登录失败 -- 请重新下载应用!";
                    break;
            }
            MyLog.i("登录结果","登录失败:"+str_ts);
            soundPool.play(1, 1, 1, 0, 0, 1);
            soundPool.release();
            @SuppressLint("ResourceType")
            AlertDialog dlg = new AlertDialog.Builder(Activity_sfzrz_BR.this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(str_ts)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            dlg.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 无反应
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        // 无反应
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // The failure dialog cannot be dismissed with back or menu, and its only button
            // finishes the screen.
            dlg.show();
        }
    }
    /**
     * 显示暂停信息
     */
    public void zanting(String str_l){
        // Like attention_v's countdown, but 5 seconds long. Continue logs in again with mark 2
        // instead of 33, and exit finishes the screen.
        time_zt=5;
        @SuppressLint("ResourceType")
        AlertDialog dlg = new AlertDialog.Builder(Activity_sfzrz_BR.this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(str_l)
                .setPositiveButton("继续认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Login_cloud(2);//登录部分
                    }
                })
                .setNegativeButton("退出认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 无反应
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // 无反应
                    return true;
                } else {
                    return false;
                }
            }
        });
        dlg.show();
        button_zt=dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        button_zt.setEnabled(false);
        mHandler_zt = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        time_zt--;
                        button_zt.setText("继续("+time_zt+")");
                        if(time_zt<=0){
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
                        if(time_zt<=0){
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * 小端字节序转int
     * @param bytes1
     * @param i
     * @return
     */
    public static int bytesToInt(byte[] bytes1, int i){
        // Little-endian: bytes1[i] is the lowest byte. Example: {0x0A,0,0,0} gives 10, and
        // {0x01,0x02,0,0} gives 0x0201 = 513. Four bytes from i onward must exist.
        int res = bytes1[i] & 0xff;
        res |=((bytes1[i+1] << 8) & 0xff00);
        res |=((bytes1[i+2] << 16) & 0xff0000);
        res |=((bytes1[i+3] << 24) & 0xff000000);
        return res;

    }

    /**
     * OnUserListEvent
     * @param nUserCount
     * @param szUserList
     * @param nUser_type
     */
    @Override
    public void OnUserListEvent(int nUserCount, byte[] szUserList,
                                String[] nUser_type) {
        // Rebuilds the list from nUser_type, keeping entries that do not contain "RCSERVER".
        // nUser_type needs at least nUserCount entries. A non-empty list gets one extra
        // "additional" entry, so 2 kept users show position 3.
        MyLog.i("OnUserListEvent", "nSckIdx:" + nSckIdx + " ");
        ListPerson.clear();
        int i;
        for (i = 0; i < nUserCount; i++) {
            if ((nUser_type != null) && (nUser_type[i].indexOf("RCSERVER") < 0)){
                ListPerson.add(nUser_type[i]);
            }
        }
        if(ListPerson.size()>0){
            ListPerson.add("additional");

        }
        DisplayPersonCurrentPosition();
    }
    /**
     * 客服人员上线
     * @param szUserName
     */
    @Override
    public void OnUserOnlineEvent(String szUserName) {
        // Once a socket is accepted, queue updates stop. Before that, an online event only redraws
        // the position; it does not add the name.
        if (nSckIdx != -1) {
            return;
        }
        if (nSckIdx == -1) {
            DisplayPersonCurrentPosition();
        }
    }
    /**
     * 客服人员下线
     * @param szUserName
     */
    @Override
    public void OnUserOfflineEvent(String szUserName) {
        if (nSckIdx != -1) {
            return;
        }
        // Removes the named user so the shown position drops by one.
        if ((szUserName != null) && ListPerson.contains(szUserName)) {
            ListPerson.remove(szUserName);
        }
        if (nSckIdx == -1) {
            DisplayPersonCurrentPosition();
        }
    }

    /**
     * 显示当前排队序号
     */
    public void DisplayPersonCurrentPosition(){
        // The position is simply the list size; an empty list shows the generic waiting text.
        int CurrentPosition = ListPerson.size();
        if (CurrentPosition == 0){
            update_UI_text_main("正在排队中，请耐心等待。");
        }else{
            update_UI_text_main("您当前排在第" + CurrentPosition + "位，请耐心等待。");
        }
    }
    /**
     * OnSelfOfflineEvent
     * @param nReason
     */
    @Override
    public void OnSelfOfflineEvent(int nReason, long lServerTime, long lLoginTime) {
        // Reason 0 and reason 1 have their own texts, and any other reason shows an empty message.
        // The dialog's only button logs out and finishes.
        MyLog.i("OnSelfOfflineEvent", "nSckIdx:" + nSckIdx + " ");
        String shownMsg="";
        switch (nReason) {
            case 0:
                shownMsg = "自己被迫离线，网络连接超时!,断开连接";
                break;
            case 1:
                shownMsg = "自己被迫离线，用户在别处登录!,断开连接";
                break;
        }
        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
        MyLog.i("被迫离线",""+shownMsg);
        update_UI_text_main(shownMsg);

        @SuppressLint("ResourceType")
        AlertDialog dlg = new AlertDialog.Builder(Activity_sfzrz_BR.this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(shownMsg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Login_off();
                        finish();
                    }
                })
                .create();
        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 无反应
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // 无反应
                    return true;
                } else {
                    return false;
                }
            }
        });
        dlg.show();
    }
    /**
     * OnUserInfoEvent
     * @param nSocketIdx
     * @param szRcvUser
     * @param nChannelIdx
     */
    @Override
    public void OnUserInfoEvent(int nSocketIdx, String szRcvUser, int nChannelIdx) {
        MyLog.i("OnUserInfoEvent", "nSckIdx:" + nSckIdx + " szUserName:" + szRcvUser);
    }
    /**
     * 消息发送--
     * @param nResult
     * @param szRcvUser
     * @param nAppID
     * @param nType
     */
    @Override
    public void OnP2PMsgSendedEvent(int nResult, String szRcvUser, int nAppID, int nType) {

        MyLog.i("P2P消息发送结果通知", "nResult: " + nResult + " 接收方szRcvUser: " + szRcvUser +
                " nAppID: " + nAppID + " nType:" + nType);


    }
    /**
     * 消息接收--
     * @param szUserName
     * @param nMsgType
     * @param nSize
     * @param szMessage
     * @param nTimeSpan
     */
    @Override
    public void OnP2PMsgReceivedEvent(String szUserName, int nMsgType, int nSize, byte[] szMessage, int nTimeSpan) {
        // Server text is decoded as GBK and replaces the main text directly.
        String str_TS="";
        try {
            str_TS = new String(szMessage, "GBK");
        }catch (UnsupportedEncodingException e) {
            MyLog.i("字符串解析","字符串解析错误,云服务器消息");
        }
        MyLog.i("OnP2PMsgReceivedEvent", "nSckIdx:" + nSckIdx + " 内容:" + str_TS);
        update_UI_text_main(str_TS);

    }
    /**
     * 连接结果通知--OnP2PConnectedEvent
     */
    @Override
    public void OnP2PConnectedEvent(int nSocketIdx, int nChannelIdx, int nError) {
        MyLog.i("OnP2PConnectedEvent","nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx+"1");
        // An event is accepted when no socket is held yet or when it is for the held socket.
        // Channel 1 is the success path. Any other channel clears nSckIdx and only logs, with a
        // hole-punching note for errors 0, 1, 2, 11 and 12.
        if(nSckIdx==-1 || nSckIdx==nSocketIdx) {
            switch (nChannelIdx) {
                case 1: {
                    // Disconnects the earlier socket, if one is held, before adopting the new one.
                    if (nSckIdx > -1) {
                        lPpSDK.P2PUdpDisconnect(nSckIdx);
                    }
                    nSckIdx = -1;
                    nSckIdx = nSocketIdx;
                    update_UI_text_main("连接成功");
                    MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " 2_连接成功");
                    {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj =  "连接成功";
                        // Message 2 makes the UI thread show the upload button and send the card
                        // packet, then send_gzry starts its retry loop.
                        mHandler_update_UI.sendMessage(msg);//向Handler发消息
                    }
                    send_gzry();
                    break;
                }
                default: {
                    String strtip = "";
                    switch (nError) {
                        case (0):
                        case (1):
                        case (2):
                        case (11):
                        case (12):
                            strtip = "连接失败，UDP穿透失败!";
                            break;
                    }
                    nSckIdx = -1;
                    MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " 3 连接失败_" + strtip + " nError:" + nError);
                    break;
                }
            }
        }else {
            MyLog.i("OnP2PConnectedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx+" 发生重连问题");
            // A different socket while one is held is adopted as it comes, without upload or
            // send_gzry.
            nSckIdx = -1;
            nSckIdx = nSocketIdx;
            MyLog.i("OnP2PConnectedEvent","手持机重连情况忽略,重新给nSckIdx赋值");
        }
    }
    /**
     * P2P断开连接通知
     * @param nSocketIdx
     */
    @Override
    public void OnP2PDisconnectedEvent(int nSocketIdx) {

        MyLog.i("OnP2PDisconnectedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx);

    }
    /**
     * 传输进度通知
     * @param nSocketIdx
     * @param nChannelIdx
     * @param nResult
     * @param nPercent_Snd
     * @param nPercent_Rcv
     * @param szFile_Snd
     * @param szFile_Rcv
     */
    @Override
    public void OnP2PDataProgressEvent(int nSocketIdx, int nChannelIdx,
                                       int nResult, int nPercent_Snd, int nPercent_Rcv, String szFile_Snd,
                                       String szFile_Rcv) {
        MyLog.i("OnP2PDataProgressEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx +
                " nChannelIdx:" + nChannelIdx + " nResult:" + nResult + " nPercent_Snd:"
                + nPercent_Snd + " nPercent_Rcv:" + nPercent_Rcv + " szFile_Snd:" + szFile_Snd
                + " szFile_Rcv:" + szFile_Rcv);
    }
    /**
     * 消息接收--
     * @param nSocketIdx
     * @param nMsgType
     * @param nAppID
     * @param nChannelIdx
     * @param nTimeSpan
     * @param Buffer
     * @param nDataSize
     */
    @Override
    public void OnP2PDataArrivedEvent(int nSocketIdx, int nMsgType, int nAppID,
                                      int nChannelIdx, int nTimeSpan, byte[] Buffer, int nDataSize) {

        // Null and empty buffers are dropped. Buffers shorter than nDataSize are dropped too.
        // Longer ones are cut to nDataSize: a 1024-byte buffer with nDataSize 300 becomes 300
        // bytes.
        if(Buffer==null){
            MyLog.i("OnP2PDataArrivedEvent","nSckIdx:" + nSckIdx + " 收到空Buffer");
            return;
        }
        MyLog.i("OnP2PDataArrivedEvent", "nSckIdx:" + nSckIdx + " nSocketIdx:" + nSocketIdx +
                " 收到消息: " + nMsgType + "Buffer: " + Buffer.length + "nDataSize: " + nDataSize);
        if(nDataSize==0){
            MyLog.i("OnP2PDataArrivedEvent","收到消息长度为0");
            return;
        }
        if(Buffer.length<nDataSize){
            MyLog.i("OnP2PDataArrivedEvent","收到消息长度小于nDataSize");
            return;
        }
        int Buffer_l_l=Buffer.length;
        if(Buffer_l_l!=nDataSize){
            byte[] a_l=new byte[nDataSize];
            System.arraycopy(Buffer,0,a_l,0,nDataSize);
            Buffer=new byte[nDataSize];
            System.arraycopy(a_l,0,Buffer,0,nDataSize);
            MyLog.i("OnP2PDataArrivedEvent","数组长度与传来的长度不一致Buffer: " + Buffer.length + "nDataSize: " + nDataSize);
        }
        if(nSckIdx_2==-1){
            nSckIdx_2=nSckIdx;
        }else {
            if(nSckIdx_2!=nSckIdx){
                MyLog.i("OnP2PDataArrivedEvent","nSckIdx发生变化,之前:"+nSckIdx_2+" 当前:"+nSckIdx);
            }
        }
        // Only data on the currently accepted socket is acted on. Type 1 is command text, and type
        // 2 is an audio file.
        if (nSocketIdx == nSckIdx) {
            switch (nMsgType) {
                case 1://String
                    Parsing_Message(Buffer);
                    break;

                case 2://语音回调-------------------------------------------------------------------------
                    MyLog.i("OnP2PDataArrivedEvent","收到语音通道2");
                    try {
                        Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                        // The audio is written to ts.rs under the external storage root, then
                        // loaded into SoundPool slot s_id[26]. It plays once loading completes,
                        // and its stream id goes into s_n so that Login_off and later messages can
                        // stop it.
                        createFileWithByte_s(Buffer,"/ts.rs");
                        Activity_Main.af_SoundPool.s_id[26]=Activity_Main.af_SoundPool.soundPool.load(Environment.getExternalStorageDirectory()+"/ts.rs",1);
                        Activity_Main.af_SoundPool.s_Current=88;
                        Activity_Main.af_SoundPool.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                Activity_Main.af_SoundPool.s_n= soundPool.play(Activity_Main.af_SoundPool.s_id[26],1,1,0,0,1);
                            }
                        });
                    }catch (Exception e){
                        MyLog.i("OnP2PDataArrivedEvent","语音文件解析错误:"+e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
        MyLog.i("OnP2PDataArrivedEvent","nSckIdx:" + nSckIdx + " 收到消息: " + nMsgType + "结束");

    }
    /**
     * 字符信息--各种信息经由字符串分类处理  命令&内容|命令&内容|...
     * @param TS
     */
    private void Parsing_Message(byte[] TS){
        // Splits GBK text on '|' into entries and each entry on '&'. Example: "1&wait|5&ok" shows
        // "wait" and sets send_gzry_b. Entries without '&' are skipped, and any text after a
        // second '&' is dropped.
        String TS_String="";
        try {
            TS_String = new String(TS, "GBK");
        }catch (UnsupportedEncodingException e) {
            MyLog.i("解析处理消息","字符串解析错误");
        }
        MyLog.i("解析处理消息","收到命令通道1,内容:" + TS_String);

        String[] TS_1=TS_String.split("\\|");
        for (int j=0;j<TS_1.length;j++){
            String[] TS_j=TS_1[j].split("&");
            if(TS_j.length<2){
                continue;
            }
            switch (TS_j[0]){
                case "1":
                    String str_news=TS_j[1];
                    if(!str_news_limit.equals(str_news)){
                        str_news_limit=str_news;
                        update_UI_text_main(str_news);
                    }
                    break;

                case "5":
                    String res_gzry=TS_j[1];
                    // Stops the send_gzry loop once the peer's reply contains "ok".
                    if(res_gzry.indexOf("ok")>=0){
                        send_gzry_b=true;
                    }else{
                        send_gzry_b=false;
                    }
                    break;

                case "88":
                    if(message_88){
                        break;
                    }
                    message_88=true;
                    String str_88=TS_j[1];
                    MyLog.i("Parsing_Message","收到断开命令");
                    Activity_Main.af_SoundPool.soundPool.stop(Activity_Main.af_SoundPool.s_n);
                    Login_off();
                    // Command 88 always logs out first. A result containing neither success phrase
                    // shows the text in TS_Quit without a cancel button. On success, idcardverify
                    // is set only when MG.get_cs() is false, the card number is stored in
                    // MG.input_phone_sfz, and the screen finishes.
                    if(str_88.indexOf("获取成功")<0 && str_88.indexOf("已通过")<0){//未通过
                        TS_Quit(str_88,false);
                        break;
                    }else{
                        if(!Activity_Main.MG.get_cs()){
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).idcardverify=1;
                        }
                        //切换身份证认证-----------------------------------------------------------------------
                        if(switch_garz ==2){
                            switch_garz =8;
                        }
                        Activity_Main.MG.input_phone_sfz= Login_name;
                        finish();
                    }
                    // On the success path, switch_garz was just turned from 2 into 8, so the check
                    // flow starts here; the failure path reaches the same step from TS_Quit's
                    // confirm button.
                    if(switch_garz ==8){
                        MyLog.i("切换到公安认证","");
                        Face_Activity.Land_ID=32;
                        Face_Activity.switch_zzdj=2;
                        Face_Activity.Login_name_temporary=Login_name;
                        My_Button.switch_Check();
                        switch_garz =-1;
                    }

                    break;
            }
        }
        Send_b=true;
    }
    /**
     * bytes数组转文件
     */
    private void createFileWithByte_s(byte[] bytes,String file) {
        // Replaces any existing file under the external storage root. Failures are only printed,
        // so the caller cannot tell a failed write from a successful one.
        File file_0 = new File(Environment.getExternalStorageDirectory(),file);
        FileOutputStream fos=null;
        BufferedOutputStream b_out=null;
        try {
            if(file_0.exists()){
                file_0.delete();
            }
            file_0.createNewFile();
            fos=new FileOutputStream(file_0);
            b_out = new BufferedOutputStream(fos);
            b_out.write(bytes);
            b_out.flush();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(fos!=null){
                try{
                    fos.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(b_out!=null){
                try{
                    b_out.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /*********************************************************************************************************************
     *  senter
     */
    private BlueReaderHelper mBlueReaderHelper;
    private AsyncTask<Void, Void, String> nfcTask = null;
    private String server_address = "";
    private int server_port = 0;
    /**
     * Receives the card reader's status messages through the static Activity_sfz_BR.uiHandler.
     * Apart from releasing T_over on 90000009, every case only logs.
     */
    class MyHandler extends Handler {
        private Activity_sfzrz_BR activity;

        MyHandler(Activity_sfzrz_BR activity) {
            this.activity = activity;
        }

        /**
         * Only the read-failure message 90000009, sent when a read returns nothing, sets T_over back
         * to true. From then on, exit and a new read are allowed.
         */
        @Override
        public void handleMessage(Message msg) {
            //后台任务完成
            if (msg.what == 90000009) {
                T_over = true;
            }
            switch (msg.what) {
                case 112:
                    //"连接成功显示"
                    MyLog.i("获取身份证消息回调",(String) msg.obj + "连接成功");
                    break;
                case 113:
                    //"连接失败显示"
                    MyLog.i("获取身份证消息回调",(String) msg.obj + "连接失败!");
                    break;
                case 128:
                    //"断开连接成功显示"
                    MyLog.i("获取身份证消息回调",(String) msg.obj + "断开连接成功");
                    break;
                case 129:
                    //"断开连接失败显示"
                    MyLog.i("获取身份证消息回调",(String) msg.obj + "断开连接失败");
                    break;
                case 144:
                    MyLog.i("获取身份证消息回调",(String) msg.obj + "连接成功!");
                    break;

                case 10000001:
                    MyLog.i("获取身份证消息回调","正在读卡......");
                    break;

                case 20000002:
                    ((Integer) msg.obj).intValue();
                    break;

                case 30000003:
                    MyLog.i("获取身份证消息回调","读卡成功");
                    break;

                case 90000001:
                    //"服务器无法连接"
                    MyLog.i("获取身份证消息回调","服务器无法连接");
                    break;

                case 90000008:
                    String str = (String) msg.obj;
                    // Text without "card" is split on ':', and the second part is read as a
                    // decimal code and logged in hex. For example "x:255" logs ff.
                    if (str != null && str.indexOf("card") <= -1) {
                        String[] strings = str.split(":");
                        int err_code = new Integer(strings[1]).intValue();
                        MyLog.i("获取身份证消息回调","网络超时 错误码: "
                                + Integer.toHexString(err_code));
                    } else {
                        MyLog.i("获取身份证消息回调","读卡失败: 卡片丢失,或读取错误!");
                    }
                    break;

                case 90000009:
                    MyLog.i("获取身份证消息回调","读卡失败");
                    break;

                default:
                    MyLog.i("获取身份证消息回调", cn.com.senter.sdkdefault.helper.Error.GetErrorText(msg.what));
                    break;
            }
        }
    }
    /**
     * The blocking reader call runs on a background thread, and onPostExecute handles the result
     * on the UI thread. An empty result sends 90000009, a result of up to 2 characters is an error
     * code for readCardFailed, and anything longer is card JSON.
     */
    private class BlueReadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            return mBlueReaderHelper.read();
        }

        @Override
        protected void onPostExecute(String s) {
            if (TextUtils.isEmpty(s)) {
                Activity_sfz_BR.uiHandler.sendEmptyMessage(90000009);
                nfcTask = null;
                return;
            }

            if (s.length() <= 2) {
                readCardFailed(s);
                nfcTask = null;
                return;
            }
            //读身份证
            readCardSuccess(s);
            nfcTask = null;
            super.onPostExecute(s);
        }
    }
    /**
     * Thin wrapper that forwards each call to the BluetoothReader built with the reader handler.
     */
    public class BlueReaderHelper {

        private BluetoothReader bluecardreader;
        private Context context;

        public BlueReaderHelper(Context context, Handler handler) {
            this.context = context;
            bluecardreader = new BluetoothReader(handler, context);
        }

        public String read() {

            return bluecardreader.readCard_Sync();
        }

        public boolean registerBlueCard(String bluetoothAddress) {

            return bluecardreader.registerBlueCard(bluetoothAddress);

        }

        public int readSimICCID(byte[] iccids) {

            return bluecardreader.readSimICCID(iccids);
        }

        public boolean writeSimCard(String pid, String str) {

            return bluecardreader.writeSimCard(pid, str);

        }

        public void setServerAddress(String serverAddress) {
            bluecardreader.setServerAddress(serverAddress);
        }

        public void setServerPort(int portNo) {
            bluecardreader.setServerPort(portNo);
        }

        public String TransmitCard(String str) {
            return bluecardreader.TransmitCard(str);
        }

        public boolean unRegisterBlueCard() {
            return bluecardreader.unRegisterBlueCard();
        }

        public boolean SimInit() {
            return bluecardreader.SimInit();
        }
    }
    //------------------------------------------------
    private void init_BR(){
        // The handler must be installed before BlueReaderHelper, because it is passed into the
        // BluetoothReader constructor. The reader's server settings are then applied.
        MyLog.i("初始化senter蓝牙身份证阅读","");
        Activity_sfz_BR.uiHandler = new MyHandler(Activity_sfzrz_BR.this);
        mBlueReaderHelper = new BlueReaderHelper(Activity_sfzrz_BR.this, Activity_sfz_BR.uiHandler);
        initShareReference();
    }

    /**
     * Example: clicks at 0 and 2000 ms; the second is ignored and resets the window to 2000, a
     * click at 4500 is ignored too, and one at 5100 is accepted.
     */
    private void get_data(){
        // 3秒内重复点击忽略
        if(System.currentTimeMillis()-  myButton_T_l<3000){
            MyLog.i("获取身份证信息","连续点击到按钮");
            Toast.makeText(Activity_Main.main_Activity,"读取中请稍后..请勿连续点击",Toast.LENGTH_SHORT).show();
            myButton_T_l=System.currentTimeMillis();
            return;
        }else{
            myButton_T_l=System.currentTimeMillis();
        }

        //senter 读卡
        if(T_over) {
            // 此时为可用时刻
            /**获取身份证信息 */
            T_over = false;
            update_UI_text_main("读取中,请稍后");
            img_b_rz.setText("读取中,请稍后");
            MyLog.i("获取身份证信息","");
            // Registration with the stored reader address must succeed before a read. Otherwise
            // the button and T_over are reset at once. Each read runs on a new cached thread pool.
            if (mBlueReaderHelper.registerBlueCard(Activity_Main.MG.BR_Address)) {
                new BlueReadTask().executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                MyLog.i("请确认蓝牙设备已经连接，再读卡!","");
                Toast.makeText(Activity_sfzrz_BR.this, "请确认蓝牙设备已经连接，再读卡!", Toast.LENGTH_LONG).show();
                update_UI_text_main("请确认蓝牙设备已经连接，再读卡!");
                img_b_rz.setText("读取身份证");
                T_over = true;
            }
        }
    }
    /**
     * Maps the reader's short error code to text. Codes outside -2 to 5, and 0, give an empty
     * reason. T_over is released so that exit and a new read are allowed again.
     */
    private void readCardFailed(String errorCodeString) {
        int errorCode = Integer.parseInt(errorCodeString);
        String errorString = "";
        switch (errorCode) {
            case -1:
                errorString = "服务器连接失败!";
                break;
            case -2:
                errorString = "读卡失败!";
                break;
            case 1:
                errorString = "读卡失败,请放卡!";
                break;
            case 2:
                errorString = "读卡失败!";
                break;
            case 3:
                errorString = "网络超时!";
                break;
            case 4:
                errorString = "读卡失败!";
                break;
            case 5:
                errorString = "照片解码失败!";
                break;
        }
        MyLog.i("获取身份证信息失败",errorString);
        Toast.makeText(Activity_sfzrz_BR.this, "获取身份证信息失败,"+errorString, Toast.LENGTH_LONG).show();
        img_b_rz.setText("读取身份证");
        T_over=true;
    }

    /**
     * 读卡
     */
    private void readCardSuccess(String s) {
        // Any missing field throws JSONException and is reported as code 2. The avatar array is
        // copied into a fixed 20480-byte buffer and decoded from that whole buffer. The card
        // number then goes to the handler as message 3, which starts the login.
        JSONObject jsonObject = null;
        String cardCode="";
        String name = "";
        String sex = "";
        String ethnicity = "";
        String birthDay = "";
        String address = "";
        String cardId = "";
        String signOrg = "";
        String validTime = "";
        int count = 0;
        byte[] picture = new byte[20480];
        try {
            jsonObject = new JSONObject(s);
            str_ic="";
            name = jsonObject.getString("name");
            str_ic+="姓名:"+name+"\n";
            sex = jsonObject.getString("sex");
            str_ic+="性别:"+sex+"\n";
            ethnicity = jsonObject.getString("ethnicity");
            str_ic+="民族:"+ethnicity+"\n";
            birthDay = jsonObject.getString("birth");
            str_ic+="出生:"+birthDay+"\n";
            address = jsonObject.getString("address");
            str_ic+="住址:"+address+"\n";
            cardId = jsonObject.getString("cardNo");
            str_ic+="身份证号码:"+cardId+"\n";
            signOrg = jsonObject.getString("authority");
            str_ic+="签发机关:"+signOrg+"\n";
            validTime = jsonObject.getString("period");
            str_ic+="有效期:"+validTime+"\n";

            JSONArray tempBytes = jsonObject.getJSONArray("avatar");
            count = Math.min(tempBytes.length(), picture.length);
            for (int i = 0; i < count; i++) {
                picture[i]=(byte) tempBytes.getInt(i);
            }
            cardCode = jsonObject.getString("cardNo");

        } catch (JSONException e) {
            e.printStackTrace();
            cardCode = "";
            readCardFailed("2");
            return;
        }

        try {
            bmp_ic=BitmapFactory.decodeByteArray(picture, 0, picture.length);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            MyLog.i("图片成功","");
        }catch (Exception e){
            MyLog.i("图片失败",e.getMessage());
            Toast.makeText(Activity_sfzrz_BR.this, "图片读取失败", Toast.LENGTH_LONG).show();
        }
        MyLog.i("读取完成",str_ic);
        ((ImageView)findViewById(R.id.imageView12)).setImageBitmap(bmp_ic);
        ((TextView)findViewById(R.id.textView39)).setText(str_ic);
        {
            Message msg = new Message();
            msg.what = 3;
            msg.obj =cardCode;
            mHandler_update_UI.sendMessage(msg);//向Handler发消息
        }

        img_b_rz.setText("读取身份证");
        update_UI_text_main("读取完成");
        // A successful read disables the read button, so each instance reads at most one card.
        img_b_rz.setEnabled(false);//读取完成关闭读取功能
        T_over=true;
    }

    /**
     * 初始化设置服务器地址
     */
    private void initShareReference() {
        // Fixed server host and port 10002 for the reader library, applied once during init_BR.
        server_address = "senter-online.cn";

        server_port = 10002;

        mBlueReaderHelper.setServerAddress(server_address);
        mBlueReaderHelper.setServerPort(server_port);
    }

    /*********************************************************************************************************************
     *  发送data
     */
    /**
     * 发送工种数据包
     */
    int send_gzry_n=0;
    /**
     * Set by command 5 in Parsing_Message and never reset by send_gzry, so a later call after an
     * earlier "ok" sends once and stops.
     */
    boolean send_gzry_b=false;
    /**
     * Runs only when MG.CSI_Personnel is set. Up to 30 rounds of 500 ms, about 15 seconds, each
     * send "6&" plus the name on message type 1 while a socket is held, and the loop ends early
     * once the reply has set send_gzry_b. The round counter also drops while no socket is held.
     */
    public void send_gzry(){
        if(!Activity_Main.MG.CSI_Personnel){
            return;
        }
        send_gzry_n=30;

        new Thread(new Runnable() {
            @Override
            public void run() {

                while (send_gzry_n>0){
                    try {
                        Thread.sleep(500);

                        if (nSckIdx > -1) {
                            byte[] bytes_l;
                            String str_aj = "6&" + Activity_Main.MG.CSI_Personnel_name;//表明工种--------------------------
                            bytes_l = str_aj.getBytes();
                            // Holds the activity's monitor so that Login_Logout cannot
                            // uninitialize and null lPpSDK in the middle of a send.
                            synchronized (Activity_sfzrz_BR.this) {
                                if(lPpSDK !=null) {
                                    lPpSDK.P2PUdpData(nSckIdx, 1, bytes_l, bytes_l.length, false, true);
                                }
                            }
                            if(send_gzry_b){
                                break;
                            }
                        }
                        send_gzry_n--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


}
