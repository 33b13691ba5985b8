/*
 * Shows the current user's application records. On create it sends a select_application_record
 * query for the user's uid and parses the JSON reply. It orders the rows through (timestamp,
 * index) pairs and inflates one card per record into check_ll, giving each card its type, reason,
 * review state, review date, time and a running number. Each card gets an img_t that fetches its
 * thumbnails with a downimage request on the same endpoint, and tapping a thumbnail fetches that
 * full image into a dialog. Replies are unwrapped through BaseDto, where Code 200 means success;
 * anything else is logged and usually shown in an alert.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Base64.Base64Decoder;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;
import com.daldevik.ycsfrz.xml_utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_lookup_apply extends Activity {
    ConstraintLayout modular_find_bottom;// 底部
    /**
     * Cards are only ever appended to this container, so each completed query adds its records
     * after whatever is already there.
     */
    LinearLayout linearLayout;//容器布局
    /**
     * One HUD obtained in onCreate and shared by the list query in web_implement_c and by every
     * img_t request; each shows it before sending and dismisses it when its reply is handled.
     */
    lw_ZProgressHUD progressHUD;

    /**
     * 页面标题
     */
    public String name = "申请记录查询";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        progressHUD = lw_ZProgressHUD.getInstance(this);

        TextView textView_check_s = (TextView) findViewById(R.id.textView_check_s);
        textView_check_s.setText(name);

        final ImageButton imageButtom_return = (ImageButton) findViewById(R.id.imageButton_return);
        imageButtom_return.setOnTouchListener(Activity_Main.MG.TouchDark);
        imageButtom_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                a_close();
            }
        });

        modular_find_bottom = (ConstraintLayout) findViewById(R.id.modular_find_bottom);
        linearLayout = (LinearLayout) findViewById(R.id.check_ll);

        // The query starts only after linearLayout is assigned, because the reply callback appends
        // cards to it.
        new_web_c();
    }

    public void a_close() {
        finish();
    }

    /**
     * Back closes the activity; every key, back included, returns false, so the event is reported
     * as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            a_close();
        return false;
    }

    /**
     * Replaced on every web_implement_c call; the worker thread reads this field when its reply is
     * ready.
     */
    public Handler mHandler_web_api_c;

    /**
     * 发送数据
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();

    /**
     * Runs the record query on a plain Thread: the worker posts the reply string as message 0, and
     * the Handler parses it and builds the cards. The HUD shown here is dismissed as soon as
     * message 0 arrives, whatever the outcome.
     */
    private void web_implement_c() {
        progressHUD.setMessage("正在查询");
        progressHUD.show();
        MyLog.i(name, "进入方法");
        /**
         * 进度条  发送数据 结果回调
         */
        mHandler_web_api_c = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 0 is handled; the worker below never sends any other value.
                switch (msg.what) {
                    case 0:
                        progressHUD.dismissWithSuccess("正在加载");
                        String JSON = (String) msg.obj;
                        // A null reply string is treated as a connection timeout (the final else
                        // branch).
                        if (JSON != null) {
                            BaseDto dto = (BaseDto) JsonUtils.GetObject(JSON, BaseDto.class);
                            if (dto == null) {
                                dto = new BaseDto();
                                dto.Code = 700;
                                dto.Msg = JSON;
                            }
                            if (dto.Code == 200) {
                                try {
                                    String gso = JsonUtils.ToJSon(dto.Data);
                                    // Data serialized to fewer than 10 characters, for example an
                                    // empty array "[]" of 2 characters, is skipped without any
                                    // dialog, leaving the list and total untouched.
                                    if (gso != "null" && gso != null && gso.length() >= 10) {
                                        JSONArray jsonArray = new JSONArray(gso);
                                        int max = jsonArray.length();
                                        if (max > 0) {
                                            //声明日期格式
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            // Each entry is {indate in epoch milliseconds,
                                            // position in jsonArray}; the position lets the sorted
                                            // order be mapped back to the JSON objects.
                                            ArrayList<long[]> list = new ArrayList<long[]>();
                                            for (int i = 0; i < max; i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                // indate has its T separator replaced by a space so
                                                // it matches the "yyyy-MM-dd HH:mm:ss" pattern; any
                                                // other shape throws ParseException.
                                                String timg = jsonObject.optString("indate").replace("T", " ");
                                                try {
                                                    list.add(new long[]{sdf.parse(timg).getTime(), i});
                                                } catch (ParseException e) {
                                                    if (!Activity_lookup_apply.this.isFinishing())
                                                        new AlertDialog.Builder(Activity_lookup_apply.this).setTitle("时间转换失败").setMessage(e.getMessage()).setPositiveButton("确定", null).show();
                                                }
                                            }
                                            // Display order is whatever order
                                            // Method_General.bubble_sort returns for these pairs.
                                            ArrayList<long[]> sort = Method_General.bubble_sort(list);

                                            for (int i = 0; i < sort.size(); i++) {

                                                // Looks the record up by the original index stored
                                                // in the pair, not by i, so cards follow the sorted
                                                // order.
                                                JSONObject jsonObject = jsonArray.getJSONObject((int) sort.get(i)[1]);
                                                //0未通过, 1已通过, 2未审核, 3 待定
                                                String state = jsonObject.optString("state").replace(".0", "");
                                                switch (state) {
                                                    case "0":
                                                        state = "未通过";
                                                        break;
                                                    case "1":
                                                        state = "已通过";
                                                        break;
                                                    case "2":
                                                        state = "未审核";
                                                        break;
                                                    case "3":
                                                        state = "待定";
                                                        break;
                                                }
                                                String notes = jsonObject.optString("remarks");
                                                String time = (jsonObject.optString("indate").replace("T", " "));

                                                String reasons = jsonObject.optString("nopauseremarks");
                                                // The rejection note is appended to the state text
                                                // only when present, e.g. state 0 with a note shows
                                                // "未通过 原因 : <note>".
                                                reasons = reasons.length() > 0 ? (" 原因 : " + reasons) : "";


                                                LayoutInflater mInflater = getLayoutInflater();
                                                // Inflated without a parent; only the view found by
                                                // modular_modular is added to the list below, not
                                                // the inflated root.
                                                View view = mInflater.inflate(R.layout.activity_check_apply, null);
                                                ConstraintLayout c_view_two = (ConstraintLayout) view.findViewById(R.id.modular_modular);

                                                TextView modular_1 = (TextView) view.findViewById(R.id.textView_modular_1);
                                                modular_1.setText("申请类型 : " + jsonObject.optString("typename"));

                                                TextView modular_2 = (TextView) view.findViewById(R.id.textView_modular_2);
                                                modular_2.setText("申请理由 : " + jsonObject.optString("remarks"));

                                                TextView modular_3 = (TextView) view.findViewById(R.id.textView_modular_3);
                                                modular_3.setText("审核状态 : " + state + reasons);

                                                TextView modular_4 = (TextView) view.findViewById(R.id.textView_modular_4);
                                                modular_4.setText("审核日期 : " + (jsonObject.optString("reviewdate").replace("T", " ")));

                                                TextView modular_time = (TextView) view.findViewById(R.id.textView_modular_time);
                                                modular_time.setText("时间 : " + time);

                                                TextView modular_n = (TextView) view.findViewById(R.id.textView_modular_n);
                                                // The running number reflects the sorted position,
                                                // starting at 1.
                                                modular_n.setText(""+(i+1));

                                                LinearLayout linearLayout_img = (LinearLayout) view.findViewById(R.id.LinearLayout_img);

                                                // Every card starts its own thumbnail request with
                                                // empty filedata, so a list of n records sends n
                                                // image requests, each on its own thread.
                                                new img_t(linearLayout_img,jsonObject.optString("thumbnailpath")).web_implement_c_img("");

                                                linearLayout.addView(c_view_two);
                                            }
                                            TextView textView = (TextView) findViewById(R.id.textView_max);
                                            // The total comes from sort.size(), so records dropped
                                            // by a date parse failure are not counted.
                                            textView.setText("总计 : " + sort.size() + " 条记录");
                                        }
                                    }
                                } catch (JSONException e) {
                                    MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                                    if (!Activity_lookup_apply.this.isFinishing())
                                        new AlertDialog.Builder(Activity_lookup_apply.this).setTitle(name + "失败,解析JSON失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
                                }
                            } else {
                                MyLog.i(name, name + "失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                                if (!Activity_lookup_apply.this.isFinishing())
                                    new AlertDialog.Builder(Activity_lookup_apply.this).setMessage(dto.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            MyLog.i("连接超时", "连接超时.");
                            if (!Activity_lookup_apply.this.isFinishing())
                                new AlertDialog.Builder(Activity_lookup_apply.this).setTitle(name + "失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                        }
                        break;
                }
            }
        };
        /**
         * 发送数据
         */
        xml_utils program = new xml_utils("select_application_record", Activity_Main.MG.get_ACCOUNT_name());
        program.no_add("uid", Activity_Main.MG.get_user_ID());
        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", program.get_String());
        MyLog.i("web新接口json", param_c.toString());

        /**
         * 调用web线程
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                //请求查询申请记录
                final String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
                MyLog.i("web新接口path", path);
                String con = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                Message m = new Message();
                m.what = 0;
                m.obj = con;
                mHandler_web_api_c.sendMessage(m);
            }
        }).start();
    }

    /**
     * Called from onCreate. It builds the same request as web_implement_c in a local map and hands
     * it to Utils_WebAPI, whose callback receives the reply string. It does not touch progressHUD
     * itself.
     */
    public void new_web_c() {
        SortedMap<String, String> param_c = new TreeMap<String, String>();
        xml_utils program = new xml_utils("select_application_record", Activity_Main.MG.get_ACCOUNT_name());
        program.no_add("uid", Activity_Main.MG.get_user_ID());
        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", program.get_String());
        String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
        new Utils_WebAPI().WebAPI_Request(this, path, param_c, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String str) {
                // A null string is reported as a timeout, as in web_implement_c's handler.
                if (str != null) {
                    BaseDto dto = (BaseDto)JsonUtils.GetObject(str,BaseDto.class);
                    if(dto == null){
                        dto = new BaseDto();
                        dto.Code =700;
                        dto.Msg = str;
                    }
                    if(dto.Code == 200){
                        try {
                            String gso = JsonUtils.ToJSon(dto.Data);
                            // Replies whose data serializes to under 10 characters, such as "[]",
                            // add nothing and raise no dialog.
                            if (gso != "null" && gso != null && gso.length() >= 10) {
                                JSONArray jsonArray = new JSONArray(gso);
                                int max = jsonArray.length();
                                if (max > 0) {
                                    //声明日期格式
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    ArrayList<long[]> list = new ArrayList<long[]>();
                                    for (int i = 0; i < max; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String timg = jsonObject.optString("indate").replace("T", " ");
                                        try {
                                            // Pairs of {epoch milliseconds, array index}; a date
                                            // that fails to parse leaves its record out of the
                                            // list and the total.
                                            list.add(new long[]{sdf.parse(timg).getTime(), i});
                                        } catch (ParseException e) {
                                            if (!Activity_lookup_apply.this.isFinishing())
                                                new AlertDialog.Builder(Activity_lookup_apply.this).setTitle("时间转换失败").setMessage(e.getMessage()).setPositiveButton("确定", null).show();
                                        }
                                    }
                                    // Cards are built in the order bubble_sort returns; each
                                    // pair's second element points back into jsonArray.
                                    ArrayList<long[]> sort = Method_General.bubble_sort(list);

                                    for (int i = 0; i < sort.size(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject((int) sort.get(i)[1]);
                                        //0未通过, 1已通过, 2未审核, 3 待定
                                        String state = jsonObject.optString("state").replace(".0", "");
                                        switch (state) {
                                            case "0":
                                                state = "未通过";
                                                break;
                                            case "1":
                                                state = "已通过";
                                                break;
                                            case "2":
                                                state = "未审核";
                                                break;
                                            case "3":
                                                state = "待定";
                                                break;
                                        }
                                        String notes = jsonObject.optString("remarks");
                                        String time = (jsonObject.optString("indate").replace("T", " "));

                                        String reasons = jsonObject.optString("nopauseremarks");
                                        reasons = reasons.length() > 0 ? (" 原因 : " + reasons) : "";


                                        LayoutInflater mInflater = getLayoutInflater();
                                        // Only the modular_modular view is attached to
                                        // linearLayout; the inflated root is not used further.
                                        View view = mInflater.inflate(R.layout.activity_check_apply, null);
                                        ConstraintLayout c_view_two = (ConstraintLayout) view.findViewById(R.id.modular_modular);

                                        TextView modular_1 = (TextView) view.findViewById(R.id.textView_modular_1);
                                        modular_1.setText("申请类型 : " + jsonObject.optString("typename"));

                                        TextView modular_2 = (TextView) view.findViewById(R.id.textView_modular_2);
                                        modular_2.setText("申请理由 : " + jsonObject.optString("remarks"));

                                        TextView modular_3 = (TextView) view.findViewById(R.id.textView_modular_3);
                                        modular_3.setText("审核状态 : " + state + reasons);

                                        TextView modular_4 = (TextView) view.findViewById(R.id.textView_modular_4);
                                        modular_4.setText("审核日期 : " + (jsonObject.optString("reviewdate").replace("T", " ")));

                                        TextView modular_time = (TextView) view.findViewById(R.id.textView_modular_time);
                                        modular_time.setText("时间 : " + time);

                                        TextView modular_n = (TextView) view.findViewById(R.id.textView_modular_n);
                                        modular_n.setText(""+(i+1));

                                        LinearLayout linearLayout_img = (LinearLayout) view.findViewById(R.id.LinearLayout_img);

                                        // Starts this card's own thumbnail download; the images
                                        // are added to LinearLayout_img when that reply arrives.
                                        new img_t(linearLayout_img,jsonObject.optString("thumbnailpath")).web_implement_c_img("");

                                        linearLayout.addView(c_view_two);
                                    }
                                    TextView textView = (TextView) findViewById(R.id.textView_max);
                                    // The count shown is the number of sorted entries, i.e.
                                    // records whose date parsed.
                                    textView.setText("总计 : " + sort.size() + " 条记录");
                                }
                            }
                        } catch (JSONException e) {
                            MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                            if (!Activity_lookup_apply.this.isFinishing())
                                new AlertDialog.Builder(Activity_lookup_apply.this).setTitle(name + "失败,解析JSON失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
                        }
                    } else {
                        MyLog.i(name, name + "失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                        if (!Activity_lookup_apply.this.isFinishing())
                            new AlertDialog.Builder(Activity_lookup_apply.this).setMessage(dto.Msg).setPositiveButton("确定", null).show();
                    }

                } else {
                    MyLog.i("连接超时", "连接超时.");
                    if (!Activity_lookup_apply.this.isFinishing())
                        new AlertDialog.Builder(Activity_lookup_apply.this).setTitle(name + "失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                }
            }
        });
    }

    /**
     * 设置控件的外边距
     *
     * @param view
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * 展示图片 item
     */
    class img_t{
        /**
         * ll is the card's image strip that receives thumbnails; filepath is the record's
         * thumbnailpath, sent with every downimage request from this instance.
         */
        public LinearLayout ll;
        String filepath;
        public img_t(LinearLayout ll,String filepath){
            this.ll = ll;
            this.filepath = filepath;
        }
        /**
         * Replaced on every call, so a thumbnail tap installs a new handler for this card; the
         * worker thread reads the field when it posts.
         */
        public Handler mHandler_web_api_c_img;
        /**
         * With empty filedata it loads the card's thumbnail strip (message 0). With a non-empty
         * filedata (a thumbnail's index) it loads one full image for a dialog (message 1). The
         * message type is chosen from filedata in the worker thread, and the handler switches on
         * it.
         */
        private void web_implement_c_img(final String filedata) {
            MyLog.i(name, "进入方法");
            progressHUD.setMessage("正在加载");
            progressHUD.show();
            mHandler_web_api_c_img = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String JSON = (String) msg.obj;
                    // The HUD is dismissed before the reply is checked, so it closes on success,
                    // failure and timeout alike.
                    progressHUD.dismissWithSuccess("加载完成");
                    if (JSON != null) {
                        BaseDto dto = (BaseDto) JsonUtils.GetObject(JSON, BaseDto.class);
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = JSON;
                        }
                        if (dto.Code == 200) {
                            // msg.what is 0 for the thumbnail strip and 1 for a single full-size
                            // image, as set by the worker from filedata.
                            switch (msg.what) {
                                case 0:
                                    try{
                                        // Data is Base64 text; the decoded bytes hold several
                                        // images that ImageUtils.SplitDataPackage separates into
                                        // one array per image.
                                        byte[] bufs = Base64Decoder.decodeToBytes(dto.Data.toString());
                                        ArrayList<imagebean> list = new ArrayList<imagebean>();
                                        ArrayList<byte[]> bitmap_array = ImageUtils.SplitDataPackage(bufs);
                                        for (int t = 0; t < bitmap_array.size(); t++) {
                                            imagebean j = new imagebean();
                                            j.setBitmapbyte((byte[]) bitmap_array.get(t));
                                            list.add(j);
                                            // decodeByteArray returns null for bytes it cannot
                                            // decode, which leaves that ImageView empty instead of
                                            // throwing.
                                            Bitmap bt = BitmapFactory.decodeByteArray(j.getBitmapbyte(), 0, j.getBitmapbyte().length);

                                            ImageView imageView = new ImageView(Activity_lookup_apply.this);
                                            // Each thumbnail is a square whose side equals the
                                            // strip's current height in pixels.
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ll.getHeight(), ll.getHeight());
                                            imageView.setLayoutParams(layoutParams);
                                            imageView.setImageBitmap(bt);
                                            // The tag holds the thumbnail's index t, later sent as
                                            // filedata to fetch that image in full.
                                            imageView.setTag(t);
                                            imageView.setPadding(5, 5, 5, 5);
                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    // Tapping, for example, the third thumbnail calls
                                                    // web_implement_c_img("2"), which requests filepath
                                                    // + "\src" with filedata "2" and is handled as
                                                    // message 1.
                                                    web_implement_c_img(v.getTag().toString());
                                                }
                                            });
                                            ll.addView(imageView);
                                        }
                                    }catch (Exception e){
                                        MyLog.i(name, name + "失败,解码图片失败,错误:" + e.getMessage());
                                        if (!Activity_lookup_apply.this.isFinishing())
                                            new AlertDialog.Builder(Activity_lookup_apply.this).setTitle(name + "失败,解码图片失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
                                    }
                                    break;
                                case 1:
                                    try {
                                        byte[] bufs = Base64Decoder.decodeToBytes(dto.Data.toString());
                                        // The whole decoded payload is treated as one image here,
                                        // unlike the split used for thumbnails.
                                        Bitmap bt = getBitmapFromByte(bufs);
                                        ImageView imageView = new ImageView(Activity_lookup_apply.this);
                                        imageView.setImageBitmap(bt);

                                        open_img(imageView);
                                    } catch (Exception e) {
                                        MyLog.i(name, name + "失败,解码图片失败,错误:" + e.getMessage());
                                        if (!Activity_lookup_apply.this.isFinishing())
                                            new AlertDialog.Builder(Activity_lookup_apply.this).setTitle(name + "失败,解码图片失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
                                    }
                                    break;
                            }
                        } else {
                            // Failed image requests are only logged; unlike the record query, no
                            // dialog is shown.
                            MyLog.i(name, name + "失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        if (!Activity_lookup_apply.this.isFinishing())
                            new AlertDialog.Builder(Activity_lookup_apply.this).setTitle(name + "失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                    }
                }
            };
            // Every field except filepath and filedata is sent empty; filedata is empty for the
            // strip and the thumbnail index for a full image.
            xml_utils program = new xml_utils("downimage", Activity_Main.MG.get_ACCOUNT_name());
            program.no_add("filename", "");
            program.no_add("modular", "");
            program.no_add("filesrcdata", "");
            program.no_add("fileuser", "");
            // For a full image the path gets a "\src" suffix, e.g. thumbnailpath P becomes P\src;
            // for the strip P is sent unchanged.
            program.no_add("filepath", ( filepath + ( filedata.length() > 0 ? "\\src" : "" )));
            program.no_add("filedata", filedata);
            param_c_img.put("action", "interface");
            param_c_img.put("obname", "invoke");
            param_c_img.put("jsondata", program.get_String());
            MyLog.i("web新接口json", param_c_img.toString());

            /**
             * 调用web线程
             */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //请求下载图片
                    String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
                    MyLog.i("web新接口path", path);
                    String con = WebServiceUtils.HttpRequest(path, param_c_img, "UTF-8", "POST");
                    Message m = new Message();
                    // The message type follows the same filedata test used for the path, so
                    // request and handling stay paired.
                    m.what = filedata.length() > 0 ? 1 : 0;
                    m.obj = con;
                    mHandler_web_api_c_img.sendMessage(m);
                }
            }).start();
        }

        /**
         * Per-card request parameters; each call overwrites the same three keys before the worker
         * thread reads them.
         */
        SortedMap<String, String> param_c_img = new TreeMap<String, String>();


        /**
         * 查看图片
         *
         * @param imageView
         */
        public void open_img(ImageView imageView) {
            // Shows the decoded image as the content of a dialog titled 图片查看 with a single 确定
            // button.
            new AlertDialog.Builder(Activity_lookup_apply.this).setTitle("图片查看").setView(imageView).setPositiveButton("确定", null).create().show();
        }

        /**
         * Returns null for a null array; otherwise returns what BitmapFactory.decodeByteArray
         * gives, which is null for bytes that are not a decodable image.
         */
        public Bitmap getBitmapFromByte(byte[] temp) {
            if (temp != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
                return bitmap;
            } else {
                return null;
            }
        }
    }

    /**
     * Holds one thumbnail's raw bytes as split from the downimage reply; the bitmap shown in the
     * strip is decoded from these bytes.
     */
    class imagebean {
        private byte[] Bitmapbyte;

        public byte[] getBitmapbyte() {
            return Bitmapbyte;
        }

        public void setBitmapbyte(byte[] bitmapbyte) {
            Bitmapbyte = bitmapbyte;
        }
    }
}
