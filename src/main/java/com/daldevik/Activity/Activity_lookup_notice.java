/*
 * Shows the messages of the logged-in account, newest first, each with a running number, and keeps
 * a year-and-month header in step with scrolling. onCreate wires the views and calls new_web_c,
 * which posts a request through Utils_WebAPI. Its callback reads the response as a BaseDto, sorts
 * valid entries by send time, inflates one row per entry into llt, and records each row in my_v
 * tagged with its month label. onScrollChange then walks my_v and copies the tag of the first
 * visible row into the header. web_implement_c runs the same parsing inside a Handler that is fed
 * by a raw background thread and uses the param_c field.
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
import android.text.format.DateFormat;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll listener so that scroll movement in myScrollView reaches onScrollChange,
 * which drives the month header.
 */
public class Activity_lookup_notice extends Activity implements MyScrollView.OnScrollChangeListener
// 消息查看
{
    /**
     * Used as the log tag and as the prefix of every error dialog title.
     */
    public String name = "消息查看";     // 操作名称
    ConstraintLayout modular_find_bottom;
    LinearLayout llt;
    lw_ZProgressHUD progressHUD;

    private MyScrollView myScrollView;

    /**
     * Request parameters for web_implement_c only. TreeMap keeps the keys sorted, so they iterate
     * as action, jsondata, obname; new_web_c builds its own local map instead.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();
    /**
     * Built in web_implement_c before the request thread starts, so the thread always finds it
     * set. The no-argument Handler binds to the Looper of the thread that calls web_implement_c,
     * and that thread must have one.
     */
    public Handler mHandler_web_api_c;

    /**
     * Row views in display order, newest first, each tagged with a month label string or an empty
     * string. It is cleared before every rebuild so its indices match the rows just added.
     */
    public ArrayList<View> my_v = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        progressHUD = lw_ZProgressHUD.getInstance(this);

        // 页面标题和关闭键
        ((TextView) findViewById(R.id.textView_check_s)).setText(name);
        ImageButton i_return = (ImageButton) findViewById(R.id.imageButton_return);
        i_return.setOnTouchListener(Activity_Main.MG.TouchDark);
        i_return.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                a_close();
            }
        });

        modular_find_bottom = (ConstraintLayout) findViewById(R.id.modular_find_bottom);
        llt = (LinearLayout) findViewById(R.id.check_ll);
        myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
        // Without this registration the header would stay at the first row's month.
        myScrollView.setOnScrollChangeListener(this);

        // The list is fetched once per creation of the activity; nothing here repeats the request.
        new_web_c();        // WEB API 接口异步
    }

    public void a_close()
    {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) // 监听返回键
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            a_close();
        }
        return false;
    }

    private void web_implement_c()
    {
        MyLog.i(name, "进入方法");
        // Case 0 is the only message this handler reacts to, and the worker thread below sends
        // exactly that code.
        mHandler_web_api_c = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 0:
                        String result_Str = (String) msg.obj;
                        if (result_Str != null)
                        {
                            // If the text cannot be mapped to BaseDto, the raw text becomes the
                            // message under code 700, so it ends up in the non-200 dialog below.
                            BaseDto returnData = JsonUtils.GetObject(result_Str, BaseDto.class);
                            if (returnData == null)
                            {
                                returnData = new BaseDto(); // 若转换异常,重新定义
                                returnData.Code = 700;
                                returnData.Msg = result_Str; // 异常错误消息轉換
                            }
                            if (returnData.Code == 200)
                            {
                                try
                                {
                                    // Data is serialized back to JSON text and then parsed as an
                                    // array. Payloads shorter than 10 characters, such as [] or
                                    // null, produce no rows and no dialog.
                                    String text_json = JsonUtils.ToJSon(returnData.Data);
                                    if (text_json != null && text_json != "null" && text_json.length() >= 10)
                                    {
                                        JSONArray list_data = new JSONArray(text_json);
                                        int max_c = list_data.length();
                                        if (max_c > 0)
                                        {
                                            // Used only to check that each send_indate, with its T
                                            // replaced by a space, fits yyyy-MM-dd HH:mm:ss.
                                            // Entries that fail get a dialog each and are left out
                                            // of time_al, so they never become rows.
                                            SimpleDateFormat formatter0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                            ArrayList<String[]> time_al = new ArrayList<>();
                                            for (int c = 0; c < max_c; c++)
                                            {
                                                JSONObject jsonObject = list_data.getJSONObject(c);
                                                String indate_j = jsonObject.optString("send_indate").replace("T", " ");
                                                try
                                                {
                                                    formatter0.parse(indate_j);
                                                    // Each pair holds the normalized timestamp and the
                                                    // entry's original array index as text, so the JSON
                                                    // object can still be found after sorting.
                                                    String[] j_time = {indate_j, c + ""};
                                                    time_al.add(j_time);
                                                }
                                                catch (ParseException e)
                                                {
                                                    new AlertDialog.Builder(Activity_lookup_notice.this).setTitle("时间转换失败").setMessage(e.getMessage()).setPositiveButton("确定", null).show();
                                                    continue;
                                                }
                                            }
                                            // Arguments are compared in reverse, so the sort is
                                            // descending and newest first. Plain string order
                                            // matches time order only when every timestamp is
                                            // zero-padded to the pattern's width.
                                            Collections.sort(time_al, new Comparator<String[]>()
                                            {
                                                @Override
                                                public int compare(String[] i_object, String[] t_object)
                                                {
                                                    return t_object[0].compareTo(i_object[0]);
                                                }
                                            });

                                            my_v.clear();   // 重置记录时间集合

                                            for (int m = 0; m < time_al.size(); m++)
                                            {
                                                // Goes back to the original object through the index
                                                // stored in the pair.
                                                JSONObject js_obj = list_data.getJSONObject(Integer.parseInt(time_al.get(m)[1]));
                                                String indate = js_obj.optString("send_indate").replace("T", " ");
                                                // 新建ui控件
                                                View v = getLayoutInflater().inflate(R.layout.activity_notice_mod, null);

                                                // The view found by modular_modular is the one
                                                // placed into llt, while v is the one tagged and
                                                // kept in my_v.
                                                ConstraintLayout resource_Layout = (ConstraintLayout) v.findViewById(R.id.modular_modular);

                                                // UI
                                                ((TextView) v.findViewById(R.id.textView_modular_1)).setText(js_obj.optString("msgtype") + " : ");
                                                ((TextView) v.findViewById(R.id.textView_modular_2)).setText(js_obj.optString("send_content") + "");
                                                ((TextView) v.findViewById(R.id.textView_modular_time)).setText("时间 : " + indate);
                                                ((TextView) v.findViewById(R.id.textView_modular_n)).setText("" + (m + 1));

                                                try
                                                {
                                                    // parse(String) reads only the date part that the
                                                    // pattern covers and ignores the trailing time. The
                                                    // date is then reformatted as a year-and-month label
                                                    // for the header.
                                                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                    String inText = (String) DateFormat.format("yyyy 年 MM 月", inputFormat.parse(time_al.get(m)[0]));	// 转换
                                                    v.setTag(inText);
                                                }
                                                catch (ParseException e)
                                                {
                                                    // An empty tag means the header shows nothing while
                                                    // this row is the first visible one.
                                                    v.setTag("");
                                                }
                                                my_v.add(v);    // 保存时间加载记录
                                                llt.addView(resource_Layout);
                                            }
                                            ((TextView) findViewById(R.id.textView_max_to)).setText("总计 : " + time_al.size() + " 条记录");
                                            ((TextView) findViewById(R.id.textView_t_to)).setText(my_v.get(0).getTag().toString());
                                        }
                                    }
                                }
                                catch (JSONException e) // 转换JSON异常
                                {
                                    MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                                    new AlertDialog.Builder(Activity_lookup_notice.this).setTitle(name + "失败,解析JSON失败").setMessage(returnData.Msg).setPositiveButton("确定", null).show();
                                }
                            }
                            else
                            {
                                // Covers real server error codes as well as the 700 code set above
                                // for unparseable responses.
                                MyLog.i(name, name + "失败,Code:" + returnData.Code + "错误内容:" + returnData.Msg);
                                new AlertDialog.Builder(Activity_lookup_notice.this).setMessage(returnData.Msg).setPositiveButton("确定", null).show();
                            }
                        }
                        else
                        {
                            // A null response string is always reported as a connection timeout.
                            MyLog.i("连接超时", "连接超时.");
                            new AlertDialog.Builder(Activity_lookup_notice.this).setTitle(name + "失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                        }
                        break;
                }
            }

        };

        // Builds the jsondata payload from the select_msg operation with the account name, plus
        // idcard set to the login name. Calling put again overwrites the same three keys in the
        // field map.
        xml_utils xmlArr_class = new xml_utils("select_msg", Activity_Main.MG.get_ACCOUNT_name());
        xmlArr_class.no_add("idcard", Activity_Main.MG.get_Login_name());

        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", xmlArr_class.get_String());

        MyLog.i("web新接口json", param_c.toString());

        // 后台线程请求,结果交给 Handler 处理
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
                MyLog.i("web新接口path", path);
                // The result can be null. The handler treats null as a timeout.
                String result_Str = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                // 结果处理
                Message msg = new Message();
                // Must stay 0 to match the only case in handleMessage.
                msg.what = 0;           // 接口方法需要
                msg.obj = result_Str;
                mHandler_web_api_c.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onScrollBottomListener()
    {

    }

    @Override
    public void onScrollTopListener()
    {

    }

    @Override
    public void onScrollChange(MyScrollView scrollView, int x, int y, int oldx, int oldy)
    {
        for (int c = 0; c < my_v.size(); c++)
        {
            if (checkIsVisible(this, my_v.get(c)))
            {
                ((TextView) findViewById(R.id.textView_t_to)).setText(my_v.get(c).getTag().toString());
                break;
            }
        }
    }

    /**
     * Returns the display width and height in pixels, taken from the resources' display metrics.
     */
    public static Point getScreenMetrics(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);
    }

    /**
     * The result depends only on getLocalVisibleRect. It returns true when any part of the view is
     * visible and then overwrites rect with the visible area in the view's own coordinates,
     * replacing the screen-sized starting value.
     */
    public static Boolean checkIsVisible(Context context, View view)
    {
        int w_screen = getScreenMetrics(context).x;
        int h_screen = getScreenMetrics(context).y;
        Rect rect = new Rect(0, 0, w_screen, h_screen);
        int[] location = new int[2];
        view.getLocationInWindow(location); //获取在整个窗口内的绝对坐标
        if (view.getLocalVisibleRect(rect))
        {
            return true;    //可见
        }
        return false;
    }

    public void new_web_c()
    {
        // This local map shadows the param_c field, so each call starts with fresh parameters and
        // leaves the field alone.
        SortedMap<String, String> param_c = new TreeMap<String, String>();

        xml_utils xmlArr_class = new xml_utils("select_msg", Activity_Main.MG.get_ACCOUNT_name());
        xmlArr_class.no_add("idcard", Activity_Main.MG.get_Login_name());

        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", xmlArr_class.get_String());

        // The same endpoint and parameters that web_implement_c uses.
        String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
        // WEB请求
        Utils_WebAPI W_API = new Utils_WebAPI();
        // The callback creates views and shows dialogs, so it depends on result being delivered on
        // the main thread.
        W_API.WebAPI_Request(Activity_lookup_notice.this, path, param_c, new Utils_WebAPI.Return_result()
        {
            @Override
            public void result(String result_Str)
            {
                if (result_Str != null)
                {
                    // From here on, the parsing, filtering, descending sort and row building match
                    // the Handler path in web_implement_c.
                    BaseDto returnData = JsonUtils.GetObject(result_Str, BaseDto.class);
                    if (returnData == null)
                    {
                        returnData = new BaseDto(); // 若转换异常,重新定义
                        returnData.Code = 700;
                        returnData.Msg = result_Str; // 异常错误消息轉換
                    }
                    if (returnData.Code == 200)
                    {
                        try
                        {
                            String text_json = JsonUtils.ToJSon(returnData.Data);
                            // Short payloads such as [] or null fall through and leave the list
                            // and the header unchanged.
                            if (text_json != null && text_json != "null" && text_json.length() >= 10)
                            {
                                JSONArray list_data = new JSONArray(text_json);
                                int max_c = list_data.length();
                                if (max_c > 0)
                                {
                                    SimpleDateFormat formatter0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    ArrayList<String[]> time_al = new ArrayList<>();
                                    for (int c = 0; c < max_c; c++)
                                    {
                                        JSONObject jsonObject = list_data.getJSONObject(c);
                                        String indate_j = jsonObject.optString("send_indate").replace("T", " ");
                                        try
                                        {
                                            // Only validates the format. A failing entry shows a
                                            // dialog and is skipped, so the row numbers stay
                                            // consecutive.
                                            formatter0.parse(indate_j);
                                            String[] j_time = {indate_j, c + ""};
                                            time_al.add(j_time);
                                        }
                                        catch (ParseException e)
                                        {
                                            new AlertDialog.Builder(Activity_lookup_notice.this).setTitle("时间转换失败").setMessage(e.getMessage()).setPositiveButton("确定", null).show();
                                            continue;
                                        }
                                    }
                                    // Descending string order puts the newest send time first,
                                    // provided that all timestamps share the zero-padded layout.
                                    Collections.sort(time_al, new Comparator<String[]>()
                                    {
                                        @Override
                                        public int compare(String[] i_object, String[] t_object)
                                        {
                                            return t_object[0].compareTo(i_object[0]);
                                        }
                                    });

                                    my_v.clear();   // 重置记录时间集合

                                    for (int m = 0; m < time_al.size(); m++)
                                    {
                                        // The stored index maps the sorted position back to the
                                        // entry in list_data.
                                        JSONObject js_obj = list_data.getJSONObject(Integer.parseInt(time_al.get(m)[1]));
                                        String indate = js_obj.optString("send_indate").replace("T", " ");
                                        // 新建ui控件
                                        View v = getLayoutInflater().inflate(R.layout.activity_notice_mod, null);

                                        ConstraintLayout resource_Layout = (ConstraintLayout) v.findViewById(R.id.modular_modular);

                                        // UI
                                        ((TextView) v.findViewById(R.id.textView_modular_1)).setText(js_obj.optString("msgtype") + " : ");
                                        ((TextView) v.findViewById(R.id.textView_modular_2)).setText(js_obj.optString("send_content") + "");
                                        ((TextView) v.findViewById(R.id.textView_modular_time)).setText("时间 : " + indate);
                                        ((TextView) v.findViewById(R.id.textView_modular_n)).setText("" + (m + 1));

                                        try
                                        {
                                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            // Only the date prefix is read, and it is turned into
                                            // the year-and-month label that onScrollChange later
                                            // copies to the header.
                                            String inText = (String) DateFormat.format("yyyy 年 MM 月", inputFormat.parse(time_al.get(m)[0]));    // 转换
                                            v.setTag(inText);
                                        }
                                        catch (ParseException e)
                                        {
                                            v.setTag("");
                                        }
                                        my_v.add(v);    // 保存时间加载记录
                                        // The modular_modular view goes into llt, and v is what
                                        // my_v holds for the visibility checks.
                                        llt.addView(resource_Layout);
                                    }
                                    ((TextView) findViewById(R.id.textView_max_to)).setText("总计 : " + time_al.size() + " 条记录");
                                    // The isEmpty guard covers the case where every entry failed
                                    // the date check, which leaves no row to take a header label
                                    // from.
                                    if (!my_v.isEmpty()) ((TextView) findViewById(R.id.textView_t_to)).setText(my_v.get(0).getTag().toString());
                                }
                            }
                        }
                        catch (JSONException e) // 转换JSON异常
                        {
                            // The parse error is logged, but the dialog shows the server's Msg
                            // text instead.
                            MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                            new AlertDialog.Builder(Activity_lookup_notice.this).setTitle(name + "失败,解析JSON失败").setMessage(returnData.Msg).setPositiveButton("确定", null).show();
                        }
                    }
                    else
                    {
                        // Reached for any code other than 200, including the 700 assigned when the
                        // response was not a BaseDto.
                        MyLog.i(name, name + "失败,Code:" + returnData.Code + "错误内容:" + returnData.Msg);
                        new AlertDialog.Builder(Activity_lookup_notice.this).setMessage(returnData.Msg).setPositiveButton("确定", null).show();
                    }
                }
                else
                {
                    // A null result from Utils_WebAPI is shown as a timeout dialog.
                    MyLog.i("连接超时", "连接超时.");
                    new AlertDialog.Builder(Activity_lookup_notice.this).setTitle(name + "失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                }
            }
        });
    }
}
