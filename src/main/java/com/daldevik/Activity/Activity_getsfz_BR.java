/*
 * Reads identity-card data through a Bluetooth card reader and passes the card number on. onCreate
 * sizes the layout and wires the buttons, then init_BR builds a BlueReaderHelper around a
 * MyHandler that it stores in Activity_sfz_BR.uiHandler, where the reader posts its status
 * messages. get_data throttles clicks, registers the reader at Activity_Main.MG.BR_Address and
 * starts a BlueReadTask. The task's result goes to one of three places: an empty result goes to
 * the handler, a result of one or two characters goes to readCardFailed, and anything longer goes
 * to readCardSuccess. The shared flags T_over (no read running) and Destroy (screen closing)
 * coordinate these paths.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.senter.mediator.BluetoothReader;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.My_Button;
import com.daldevik.ycsfrz.R;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_getsfz_BR extends Activity {
    public static byte switch_garz = -1;
    /**
     * Time in milliseconds of the last click on the read button, used by get_data for its 3000 ms
     * throttle.
     */
    public long myButton_T_l = 0;
    Bitmap bmp_ic;
    String str_ic = "";
    TextView text_main;
    boolean T_over = true;
    boolean over = false;
    Button img_b_rz;
    Button img_b_sc;
    boolean ppd_T_over = true;
    String str_id = "";
    /**
     * Set right after finish(), so readCardFailed and readCardSuccess can ignore a result that
     * arrives after the screen was closed.
     */
    boolean Destroy = false;
    Handler mHandler_update_UI;
    private AsyncTask<Void, Void, String> nfcTask = null;
    private BlueReaderHelper mBlueReaderHelper;
    private String server_address = "";
    private int server_port = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getsfz_br);
        WindowManager wm = this.getWindowManager();

        ConstraintLayout C_layout = (ConstraintLayout) findViewById(R.id.activity_getsfz_cl);
        android.view.ViewGroup.LayoutParams layoutParams = C_layout.getLayoutParams();
        // The card area is the display width minus Method_General.dip2px(…, 20), and its height is
        // the display height minus the value for 70.
        layoutParams.width = wm.getDefaultDisplay().getWidth() - Method_General.dip2px(Activity_Main.main_Activity, 20);
        layoutParams.height = wm.getDefaultDisplay().getHeight() - Method_General.dip2px(Activity_Main.main_Activity, 70);
        C_layout.setLayoutParams(layoutParams);

        ((TextView) findViewById(R.id.textView_br_str)).setText(Activity_Main.MG.BR_str);


        ((Button) findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Destroy = true;
            }
        });
        ((Button) findViewById(R.id.button2_scj_dq2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual-entry path resets Face_Activity.Land_ID to 0 before calling
                // My_Button.input_sfzid, then closes without reading a card.
                Face_Activity.Land_ID = 0;
                My_Button.input_sfzid();
                Destroy = true;
                finish();
            }
        });




        img_b_rz = ((Button) findViewById(R.id.button2_scj_dq));
        img_b_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i("点击获取身份证数据", "");
                get_data();

            }
        });


        //初始化蓝牙读写器
        init_BR();

        img_b_sc = ((Button) findViewById(R.id.button3_scj_sc));
        img_b_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // str_id is still empty until readCardSuccess fills it, but this button only
                // becomes visible after a successful read.
                My_Button.switch_Check(str_id);
                finish();
                Destroy = true;

            }
        });
        // The button stays hidden until readCardSuccess shows it.
        img_b_sc.setVisibility(View.INVISIBLE);
        /*初始化*/
        update_UI();
        // text_main is set after update_UI, but handler messages run only after onCreate returns,
        // so it is assigned before any message uses it.
        text_main = (TextView) findViewById(R.id.textView38);
        ((TextView) findViewById(R.id.textView39)).setText("");

        Destroy = false;


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 初始化蓝牙读写器
     */
    private void init_BR() {
        MyLog.i("初始化senter蓝牙身份证阅读", "");
        // The handler lives in a static field on Activity_sfz_BR, and BlueReadTask posts its
        // empty-result message to that same handler.
        Activity_sfz_BR.uiHandler = new MyHandler(this);
        mBlueReaderHelper = new BlueReaderHelper(this, Activity_sfz_BR.uiHandler);
        initShareReference();
    }



    /**
     * 点击读取身份证数据
     */
    private void get_data() {


        // A rejected click also moves the timestamp forward, so clicks keep extending the wait.
        // For example, with clicks at 0 ms, 2000 ms and 4000 ms, the last two are both rejected
        // because each comes within 3000 ms of the one before.
        if (System.currentTimeMillis() - myButton_T_l < 3000) {
            MyLog.i("获取身份证信息", "连续点击到按钮");
            Toast.makeText(Activity_Main.main_Activity, "读取中请稍后..请勿连续点击", Toast.LENGTH_SHORT).show();
            myButton_T_l = System.currentTimeMillis();
            return;
        }
        myButton_T_l = System.currentTimeMillis();

        // Only one read runs at a time. T_over is set back to true by readCardFailed (unless the
        // screen is closing), by readCardSuccess, by the read-failure message 90000009 reaching
        // MyHandler, and when the reader cannot be registered.
        if (T_over) {
            T_over = false;
            update_UI_text_main("读取中,请稍后");
            img_b_rz.setText("读取中,请稍后");
            MyLog.i("获取身份证信息", "1");
            // The reader is registered again on every read, using whatever address
            // Activity_Main.MG holds at that moment.
            boolean registerBlueCard = mBlueReaderHelper.registerBlueCard(Activity_Main.MG.BR_Address);//设置蓝牙读卡器地址
            if (registerBlueCard) {
                // Each read runs on a newly created cached thread pool, so doInBackground blocks
                // off the UI thread.
                new BlueReadTask().executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                MyLog.i("请确认蓝牙设备已经连接，再读卡!", "");
                Toast.makeText(this, "请确认蓝牙设备已经连接，再读卡!", Toast.LENGTH_LONG).show();
                update_UI_text_main("请确认蓝牙设备已经连接，再读卡!");
                img_b_rz.setText("读取身份证");
                // Clearing the flag here lets the user retry once the reader is connected.
                T_over = true;
            }
        }

    }


    public void update_UI() {
        // The no-argument Handler binds to the thread that calls update_UI, which is the UI thread
        // from onCreate, so setText runs there.
        mHandler_update_UI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops the empty message that update_UI_text_main sends first, since its obj is
                // null; only the following message with text changes the view.
                if (msg.obj == null)
                    return;
                if (msg.what == 0) {
                    text_main.setText((String) msg.obj);
                    return;
                }
            }
        };
    }

    public void update_UI_text_main(String s) {/*更新UI*/
        MyLog.i("更新UI主文字", "1~ " + s);
        try {

            mHandler_update_UI.sendEmptyMessage(0);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = s;
            mHandler_update_UI.sendMessage(msg);

        } catch (RuntimeException e) {
            MyLog.i("更变界面内容函数出错", e.toString());
        }

        MyLog.i("更新UI主文字", "2~ " + s);
    }

    private void readCardFailed(String cardNo) {
        String errorMsg = "";
        // The result has at most two characters, for example "-1", which selects the
        // server-connection message. Codes not listed, such as 0, leave errorMsg empty.
        int code = Integer.parseInt(cardNo);
        switch (code) {
            case -2:
                errorMsg = "读卡失败!";
                break;
            case -1:
                errorMsg = "服务器连接失败!";
                break;
            case 1:
                errorMsg = "读卡失败,请放卡!";
                break;
            case 2:
                errorMsg = "读卡失败!";
                break;
            case 3:
                errorMsg = "网络超时!";
                break;
            case 4:
                errorMsg = "读卡失败!";
                break;
            case 5:
                errorMsg = "照片解码失败!";
                break;
        }
        MyLog.i("获取身份证信息失败", errorMsg);
        // When the screen is closing, the toast and button reset are skipped and T_over stays
        // false.
        if (!Destroy) {
            Toast.makeText(this, "获取身份证信息失败," + errorMsg, Toast.LENGTH_LONG).show();
            img_b_rz.setText("读取身份证");
            T_over = true;
        }
    }

    private void readCardSuccess(String resultStr) {
        // A read that ends after the screen was closed hands nothing on.
        if (Destroy || isFinishing()) {
            return;
        }
        // Holds the avatar bytes in a 20480-byte buffer; the bytes after the avatar remain zero
        // and are passed to the decoder as well.
        byte[] bytes = new byte[1024 * 20];
        try {
            JSONObject jsonObjectPerson = new JSONObject(resultStr);
            str_ic = "";
            str_ic += "姓名:" + jsonObjectPerson.getString("name") + "\n";
            str_ic += "性别:" + jsonObjectPerson.getString("sex") + "\n";
            str_ic += "民族:" + jsonObjectPerson.getString("ethnicity") + "\n";
            str_ic += "出生:" + jsonObjectPerson.getString("birth") + "\n";
            str_ic += "住址:" + jsonObjectPerson.getString("address") + "\n";
            str_ic += "身份证号码:" + jsonObjectPerson.getString("cardNo") + "\n";
            str_ic += "签发机关:" + jsonObjectPerson.getString("authority") + "\n";
            str_ic += "有效期:" + jsonObjectPerson.getString("period") + "\n";
            JSONArray jsonArray = jsonObjectPerson.getJSONArray("avatar");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // JSON integers are narrowed to bytes, so for example 255 is stored as -1, which
                // keeps the same bit pattern.
                bytes[i] = (byte) jsonArray.getInt(i);
            }
            String faceDecodeData = jsonObjectPerson.getString("cardNo");
            str_id = jsonObjectPerson.getString("cardNo");
        } catch (JSONException e) {
            e.printStackTrace();
            readCardFailed("2");
            return;
        }

        try {
            // BitmapFactory usually returns null for data it cannot decode rather than throwing,
            // in which case setImageBitmap below clears the image.
            bmp_ic = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            MyLog.i("图片成功", "");
        } catch (Exception e) {
            MyLog.i("图片失败", e.getMessage());
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
        }


        MyLog.i("读取完成", str_ic);
        ImageView imageView = (ImageView) this.findViewById(R.id.imageView12);
        imageView.setImageBitmap(bmp_ic);
        ((TextView) findViewById(R.id.textView39)).setText(str_ic);
        img_b_sc.setVisibility(View.VISIBLE);
        img_b_rz.setText("读取身份证");
        update_UI_text_main("读取完成");
        // Disables the read button after a successful read, so a second read cannot start from
        // this screen.
        img_b_rz.setEnabled(false);//按不动
        T_over = true;

        // Right after filling the views, the card number is handed on and the screen closes.
        My_Button.switch_Check(str_id);
        finish();
        Destroy = true;
    }

    private void initShareReference() {
        // These are fixed server settings, given to the reader once at start-up before any read.
        server_address = "senter-online.cn";
        server_port = 10002;
        mBlueReaderHelper.setServerAddress(server_address);
        mBlueReaderHelper.setServerPort(server_port);


    }

    /**
     * Each method delegates directly to the SDK's BluetoothReader, which was built with the
     * handler that receives its status messages.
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

        public boolean registerBlueCard(String address) {
            return bluecardreader.registerBlueCard(address);
        }

        public int readSimICCID(byte[] T) {
            return bluecardreader.readSimICCID(T);
        }

        public boolean writeSimCard(String pin, String blueMac) {
            return bluecardreader.writeSimCard(pin, blueMac);
        }

        public void setServerAddress(String mwServerAddress) {
            bluecardreader.setServerAddress(mwServerAddress);
        }

        public void setServerPort(int port) {
            bluecardreader.setServerPort(port);
        }

        public String TransmitCard(String s) {
            return bluecardreader.TransmitCard(s);
        }

        public boolean unRegisterBlueCard() {
            return bluecardreader.unRegisterBlueCard();
        }

        public boolean SimInit() {
            return bluecardreader.SimInit();
        }

    }

    class MyHandler extends Handler {
        private Activity_getsfz_BR mActivity;

        MyHandler(Activity_getsfz_BR activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the read-failure message 90000009, sent when a read returns nothing, clears the
            // busy flag, so no new read can start before this one finishes.
            if (msg.what == 90000009) {
                T_over = true;
            }
            switch (msg.what) {
                case 112:// 连接成功
                    MyLog.i("获取身份证消息回调", (String) msg.obj + "连接成功");
                    break;
                case 113:// 连接失败
                    MyLog.i("获取身份证消息回调", (String) msg.obj + "连接失败!");
                    break;
                case 128:// 断开连接成功
                    MyLog.i("获取身份证消息回调", (String) msg.obj + "断开连接成功");
                    break;
                case 129:// 断开连接失败
                    MyLog.i("获取身份证消息回调", (String) msg.obj + "断开连接失败");
                    break;
                case 144:
                    MyLog.i("获取身份证消息回调", (String) msg.obj + "连接成功!");
                    break;
                case 10000001:// 读卡中
                    MyLog.i("获取身份证消息回调", "正在读卡......");
                    break;
                case 20000002:
                    ((Integer) msg.obj).intValue();
                    break;
                case 30000003:// 读卡成功
                    MyLog.i("获取身份证消息回调", "读卡成功");
                    break;
                case 90000001:
                    MyLog.i("获取身份证消息回调", "服务器无法连接");
                    break;
                case 90000008://网络超时
                    // For a value such as "x:255", the part after the colon is logged in hex as
                    // "ff". A null value, or one containing "card", is logged as a card-read
                    // failure instead.
                    String str = (String) msg.obj;
                    if (str == null || str.indexOf("card") > -1) {
                        MyLog.i("获取身份证消息回调", "读卡失败: 卡片丢失,或读取错误!");
                    } else {
                        String[] strings = str.split(":");
                        MyLog.i("获取身份证消息回调", "网络超时 错误码: " + Integer.toHexString(new Integer(strings[1])));
                    }
                    break;
                case 90000009:
                    MyLog.i("获取身份证消息回调", "读卡失败");
                    break;
                default:
                    // For any other code, the SDK's error table is used to log a readable text.
                    MyLog.i("获取身份证消息回调", cn.com.senter.sdkdefault.helper.Error.GetErrorText(msg.what));
                    break;
            }
        }

    }

    private class BlueReadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return mBlueReaderHelper.read();
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result goes through the handler, whose 90000009 case re-enables reading,
            // because neither readCardFailed nor readCardSuccess is called.
            if (TextUtils.isEmpty(result)) {
                Activity_sfz_BR.uiHandler.sendEmptyMessage(90000009);
                nfcTask = null;
                return;
            }

            // Results of one or two characters are error codes such as "-2" or "5". Longer results
            // are the card's JSON.
            if (result.length() <= 2) {
                readCardFailed(result);
                nfcTask = null;

            } else {
                readCardSuccess(result);

                nfcTask = null;

            }
            super.onPostExecute(result);
        }
    }

}
