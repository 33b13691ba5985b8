/*
 * Shows a screen that queries the logged-in user's account records and lists them. onCreate wires
 * the title, the back button and the scroll listener, then calls new_web_c. new_web_c builds an
 * XML payload from the login and account names held by Activity_Main.MG and posts it to the
 * service through Utils_WebAPI. The callback parses the reply into a BaseDto; on code 200 each
 * element of its data array is inflated as a numbered row in llt and kept in my_v. onScrollChange
 * then copies the tag of the first visible row in my_v into a header label. web_implement_c sends
 * the same request on its own Thread and handles the reply through a Handler.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.MyScrollView;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;
import com.daldevik.ycsfrz.xml_utils;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//个人账户查询
public class Activity_lookup_account extends Activity  implements MyScrollView.OnScrollChangeListener {

    /**
     * Serves three roles: the screen title set in onCreate, the log tag, and the prefix of the
     * error dialog titles.
     */
    public  String name = "个人账户查询";
    LinearLayout llt;
    /**
     * Created inside web_implement_c with the no-argument Handler constructor, so it is bound to
     * the Looper of the thread that calls that method. It must exist before the worker thread
     * calls sendMessage.
     */
    public Handler mHandler_web_api_c; //声明全局Handler对象
    /**
     * Only web_implement_c fills this field. new_web_c declares a local map with the same name
     * that shadows it. Because it is a TreeMap, the keys iterate in alphabetical order: action,
     * jsondata, obname.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();

    private MyScrollView myScrollView;
    ConstraintLayout modular_find_bottom;

    /**
     * Rows in the order they were added to llt. new_web_c fills it and onScrollChange reads it,
     * relying on each entry having a tag.
     */
    public  ArrayList<View> my_v = new ArrayList<View>() ;


    lw_ZProgressHUD progressHUD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up here and in the reply handlers, including
        // textView_max_to and textView_t_to. A missing id makes findViewById return null, and the
        // next call on it throws.
        setContentView(R.layout.activity_notice);


        progressHUD = lw_ZProgressHUD.getInstance(Activity_lookup_account.this);

        TextView tv = (TextView)findViewById(R.id.textView_check_s);
        tv.setText(name);


        //返回按钮
        ImageButton img = (ImageButton) findViewById(R.id.imageButton_return);
        img.setOnTouchListener(Activity_Main.MG.TouchDark); //在上端的标题都要加上触屏变暗代码
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_close() ;
            }
        });

        modular_find_bottom =  (ConstraintLayout) findViewById(R.id.modular_find_bottom);
        llt = (LinearLayout) findViewById(R.id.check_ll);

        myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
        // This activity implements MyScrollView.OnScrollChangeListener, so it receives
        // onScrollChange, onScrollBottomListener and onScrollTopListener.
        myScrollView.setOnScrollChangeListener(this);

        // The request is sent last, after llt and the other views are assigned, because the reply
        // callback writes rows into llt.
        new_web_c( );
    }


    //关闭本页面方法
    public void a_close()
    {
        finish(); //关闭本页面
    }

    //屏幕下方的虚拟按键的退出键事件绑定方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK closes the screen. Every key, including back, reaches the final return
        // false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //返回键逻辑

                a_close() ;

                break;
        }
        //不执行父类点击事件
        return false;
    }


    private void web_implement_c( )
    {
        MyLog.i(name,"进入方法");
        // Every reply arrives as what 0, with the response string in obj. Messages with any other
        // what value are ignored.
        mHandler_web_api_c = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //HttpUrlConnection返回消息
                    case 0:
                        // A null string here means HttpRequest produced no response, and the else
                        // branch below reports it as a timeout.
                        String msgs = (String)msg.obj;
                        if (msgs!=null)
                        {

                            // When the reply cannot be mapped to BaseDto, the raw text is wrapped
                            // as code 700. Because 700 is not 200, it reaches the error dialog,
                            // which shows the raw response as its message.
                            BaseDto dto = (BaseDto) JsonUtils.GetObject(msgs, BaseDto.class);
                            if (dto==null)
                            {
                                dto = new BaseDto();
                                dto.Code = 700;
                                dto.Msg = msgs;
                            }

                            if (dto.Code == 200) {


                                String djson = "";
                                try {
                                    djson = JsonUtils.ToJSon(dto.Data);

                                    // Data shorter than 10 characters returns silently: no dialog
                                    // appears and the totals are not updated. For example, an
                                    // empty array serialised as "[]" has length 2 and stops here.
                                    if(djson==null||djson=="null"||djson.length()<10)
                                    {
                                        return ;
                                    }

                                    JSONArray json_arr = null;

                                    // If the data is not a JSON array, a JSONException is thrown
                                    // here and handled by the catch below.
                                    json_arr = new JSONArray(djson);
                                    int leng = json_arr.length();
                                    JSONObject json = null;
                                    if(leng>0)
                                    {
                                        my_v.clear();
                                        for (int j = 0; j < leng; j++) {
                                            json = json_arr.getJSONObject(j);

                                            View modular_intelligence = getLayoutInflater().inflate(R.layout.activity_check_account, null);
                                            //照样子写布局效果
                                            ConstraintLayout modular = (ConstraintLayout) modular_intelligence.findViewById(R.id.modular_modular);

                                            String sjxs  = json.optString("sjxs");
                                            // optLong returns 0 when grzh is missing or not
                                            // numeric, which shows "0 元". Android's org.json
                                            // truncates a fractional number, so 12.5 is shown as
                                            // "12 元".
                                            long grzh = json.optLong("grzh");
                                            String je =  grzh + " 元"  ;

                                            TextView textView_modular_1 = (TextView) modular_intelligence.findViewById(R.id.textView_modular_1);
                                            textView_modular_1.setText(sjxs);
                                            TextView textView_modular_2 = (TextView) modular_intelligence.findViewById(R.id.textView_modular_2);
                                            textView_modular_2.setText(je);
                                            TextView textView_modular_time = (TextView) modular_intelligence.findViewById(R.id.textView_modular_time);
                                            textView_modular_time.setText("");

                                            TextView textView_modular_n = (TextView) modular_intelligence.findViewById(R.id.textView_modular_n);
                                            // Row numbers are 1-based, so the first element shows
                                            // "1".
                                            textView_modular_n.setText((j+1)+"");

                                            //在主布局加入子项目
                                            llt.addView(modular);

                                    }

                                        // The total line uses the array length; for 3 elements it
                                        // reads "总计 : 3 条记录".
                                        TextView aull = (TextView) findViewById(R.id.textView_max_to);
                                        aull.setText("总计 : " + leng + " 条记录");
                                        TextView to = (TextView) findViewById(R.id.textView_t_to);
                                        // The label is cleared here; onScrollChange fills it again
                                        // once a tagged row is visible.
                                        to.setText("");

                                }}
                                catch (JSONException e) {
                                    MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage() );
                                    //弹出错误对话框
                                    new AlertDialog.Builder(Activity_lookup_account.this)
                                            .setTitle(name+"失败,解析JSON失败")
                                            .setMessage(dto.Msg)
                                            .setPositiveButton("确定", null).show();
                                }
                            } else {
                                MyLog.i(name, name + "失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                                //弹出错误对话框
                                new AlertDialog.Builder(Activity_lookup_account.this)
                                        .setMessage(dto.Msg)
                                        .setPositiveButton("确定", null).show();
                            }

                        }else {

                            MyLog.i("连接超时", "连接超时.");
                            //弹出错误对话框
                            new AlertDialog.Builder(Activity_lookup_account.this)
                                    .setTitle(name + "失败")
                                    .setMessage("连接超时,稍后再试")
                                    .setPositiveButton("确定", null).show();
                        }

                        break;
                }
            }
        };

        // The payload is built from the account name and the login name held by Activity_Main.MG.
        // Its serialised form goes into jsondata.
        xml_utils xml = new xml_utils("select_account", Activity_Main.MG.get_ACCOUNT_name());
        xml.no_add("idcard", Activity_Main.MG.get_Login_name());
        xml.no_add("ACCOUNT", Activity_Main.MG.get_ACCOUNT_name());



        // These three keys make up the whole request body sent with the POST below.
        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", xml.get_String());
        MyLog.i("web新接口json",param_c.toString());
            // The blocking HttpRequest runs off the calling thread. Its result, null included, is
            // handed back through mHandler_web_api_c.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The endpoint is the service base from get_type_two_Service_port followed by
                    // a fixed API path.
                    String path =   Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
                    MyLog.i("web新接口path",path);
                    String result =   WebServiceUtils.HttpRequest(path, param_c, "UTF-8","POST");

                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = result;
                    //发送到主线程的消息队列
                    mHandler_web_api_c.sendMessage(msg);
                }
            }).start();

    }


    //滚动监听
    @Override
    public void onScrollChange(MyScrollView myScrollView, int x, int y, int oldx, int oldy) {
        // Rows are checked in insertion order and the first visible one wins. If none is visible,
        // the label keeps its previous text.
        for (int i = 0; i < my_v.size(); i++)
        {
            if (checkIsVisible(this, my_v.get(i))){
                TextView aull = (TextView)findViewById(R.id.textView_t_to);
                // getTag returns null on a row without a tag, and toString would then throw. Rows
                // added by new_web_c get their tag at the setTag call below.
                aull.setText( my_v.get(i).getTag().toString() );

              break;
            }
        }
    }


    /**
     * Intentionally empty; reaching the bottom triggers nothing.
     */
    @Override
    public void onScrollBottomListener() {

    }

    /**
     * Intentionally empty; reaching the top triggers nothing.
     */
    @Override
    public void onScrollTopListener() {

    }



    public void new_web_c( ) {

        // This local map shadows the param_c field, so each call starts with an empty map.
        SortedMap<String, String> param_c = new TreeMap<String, String>();


        xml_utils xml = new xml_utils("select_account", Activity_Main.MG.get_ACCOUNT_name());
        xml.no_add("idcard", Activity_Main.MG.get_Login_name());
        xml.no_add("ACCOUNT", Activity_Main.MG.get_ACCOUNT_name());

        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", xml.get_String());

        String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";

        // The request and its threading are handled by Utils_WebAPI. The response string, or null,
        // comes back through result.
        new Utils_WebAPI().WebAPI_Request(this, path, param_c, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String msgs) {
                // A null response is reported as a timeout, the same way web_implement_c does it.
                if (msgs != null) {

                    BaseDto dto = (BaseDto) JsonUtils.GetObject(msgs, BaseDto.class);
                    // A reply that cannot be parsed becomes code 700, with the raw text as the
                    // dialog message.
                    if (dto == null) {
                        dto = new BaseDto();
                        dto.Code = 700;
                        dto.Msg = msgs;
                    }

                    if (dto.Code == 200) {


                        String djson = "";
                        try {
                            djson = JsonUtils.ToJSon(dto.Data);

                            // As in web_implement_c, short or null data ends the callback without
                            // any UI change.
                            if (djson == null || djson == "null" || djson.length() < 10) {
                                return;
                            }


                            JSONArray json_arr = null;

                            json_arr = new JSONArray(djson);
                            int leng = json_arr.length();
                            JSONObject json = null;
                            // An empty array leaves the rows, my_v and the totals line untouched.
                            if (leng > 0) {
                                // Only my_v is reset here; the loop then appends the new rows to
                                // llt.
                                my_v.clear();

                                for (int j = 0; j < leng; j++) {
                                    json = json_arr.getJSONObject(j);


                                    View modular_intelligence = getLayoutInflater().inflate(R.layout.activity_check_account, null);
                                    //照样子写布局效果
                                    ConstraintLayout modular = (ConstraintLayout) modular_intelligence.findViewById(R.id.modular_modular);

                                    // optString gives an empty string when sjxs is absent. The
                                    // same value becomes the row tag used by the scroll label.
                                    String sjxs = json.optString("sjxs");
                                    // The balance is shown as sent, cents included.
                                    String je = json.optString("grzh") + " 元";

                                    TextView textView_modular_1 = (TextView) modular_intelligence.findViewById(R.id.textView_modular_1);
                                    textView_modular_1.setText(sjxs);
                                    TextView textView_modular_2 = (TextView) modular_intelligence.findViewById(R.id.textView_modular_2);
                                    textView_modular_2.setText(je);
                                    TextView textView_modular_time = (TextView) modular_intelligence.findViewById(R.id.textView_modular_time);
                                    textView_modular_time.setText("");

                                    TextView textView_modular_n = (TextView) modular_intelligence.findViewById(R.id.textView_modular_n);
                                    textView_modular_n.setText((j + 1) + "");

                                    //在主布局加入子项目
                                    llt.addView(modular);
                                    // This tag is what onScrollChange shows in textView_t_to when
                                    // the row is the first one visible.
                                    modular.setTag(sjxs);
                                    // Adding the row to my_v makes it part of the scroll scan.
                                    my_v.add(modular);

                                }

                                TextView aull = (TextView) findViewById(R.id.textView_max_to);
                                aull.setText("总计 : " + leng + " 条记录");
                                TextView to = (TextView) findViewById(R.id.textView_t_to);
                                to.setText("");

                            }
                        } catch (JSONException e) {
                            // The JSON error dialog shows dto.Msg, the server's message, not the
                            // exception text, which goes only to the log.
                            MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                            //弹出错误对话框
                            new AlertDialog.Builder(Activity_lookup_account.this)
                                    .setTitle(name + "失败,解析JSON失败")
                                    .setMessage(dto.Msg)
                                    .setPositiveButton("确定", null).show();
                        }
                    } else {
                        // Any code other than 200, including the 700 built above, ends here with a
                        // dialog that has no title.
                        MyLog.i(name, name + "失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                        //弹出错误对话框
                        new AlertDialog.Builder(Activity_lookup_account.this)
                                .setMessage(dto.Msg)
                                .setPositiveButton("确定", null).show();
                    }

                } else {

                    MyLog.i("连接超时", "连接超时.");
                    //弹出错误对话框
                    new AlertDialog.Builder(Activity_lookup_account.this)
                            .setTitle(name + "失败")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null).show();
                }
            }
        });
    }


    /**
     * 判断控件是否显示
     * @param view 需要判断的控件
     */
    public static Boolean checkIsVisible(Context context, View view){
        // The screen size is read twice, once for each axis, from the display metrics.
        int screenWidth = getScreenMetrics(context).x;
        int screenHeight = getScreenMetrics(context).y;
        Rect rect = new Rect(0,0,screenWidth,screenHeight);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // getLocalVisibleRect replaces the screen-sized rect with the view's visible part. It
        // returns true when any part of the view is visible, so the answer does not depend on the
        // starting values.
        if(view.getLocalVisibleRect(rect)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 获取屏幕尺寸
     */
    public static Point getScreenMetrics(Context context){
        // The values come from the resources' display metrics and are in pixels.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen,h_screen);
    }
}
