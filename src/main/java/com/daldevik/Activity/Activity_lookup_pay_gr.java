/*
 * Shows one account's payment records in a scrollable list. On create, new_web_c posts a query
 * through Utils_WebAPI and reads the BaseDto reply. From that reply it builds a summary card, then
 * one card per record, in the LinearLayout llt. It then calls select_paymentdate, whose separate
 * request writes an update time into the summary card through the shared field
 * TextView_paymentdate. While the list scrolls, the header label shows the tag of the first listed
 * card that is on screen. Failed replies, bad JSON and timeouts each end in an alert dialog
 * instead of cards.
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
import com.daldevik.ycsfrz.Module_template;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.MyScrollView;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.U_Arithmetic;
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

public class Activity_lookup_pay_gr extends Activity implements MyScrollView.OnScrollChangeListener {

    /**
     * Used both as the screen title set in onCreate and as the log tag and dialog title prefix in
     * every reply handler.
     */
    public String name = "个人缴费查询";

    private MyScrollView myScrollView;

    /**
     * Record cards, in the order they were added to llt, each tagged with its year label;
     * onScrollChange walks this list. It is filled only by new_web_c and cleared each time a
     * non-empty reply arrives.
     */
    public ArrayList<View> my_v = new ArrayList<>();
    /**
     * Points at the summary card's first text line once a non-empty record list is built; stays
     * null until then, which is why select_paymentdate checks it before writing.
     */
    TextView TextView_paymentdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        progressHUD = lw_ZProgressHUD.getInstance(this);

        ((TextView) findViewById(R.id.textView_check_s)).setText(name);
        final ImageButton b_exit = (ImageButton) findViewById(R.id.imageButton_return);
        // The shared touch listener from Activity_Main.MG gives the return button its pressed
        // look, while the click listener below does the actual closing.
        b_exit.setOnTouchListener(Activity_Main.MG.TouchDark);

        b_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_close();
            }
        });

        modular_find_bottom = (ConstraintLayout) findViewById(R.id.modular_find_bottom);
        llt = (LinearLayout) findViewById(R.id.check_ll);

        myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
        // The activity itself receives scroll callbacks, so my_v must be filled before the header
        // label can follow the scroll.
        myScrollView.setOnScrollChangeListener(this);

        // Starts the record query as soon as the views are bound; the reply handler relies on llt
        // having been found above.
        new_web_c();
    }

    /**
     * Single exit path shared by the return button and the back key.
     */
    public void a_close() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            a_close();
        }
        // Returns false for every key, including back after finish() was called, so the event is
        // always reported as not handled.
        return false;
    }

    /**
     * Same request and card building as new_web_c, but over a raw Thread plus Handler, reusing the
     * param_c field, and without tagging cards or adding them to my_v.
     */
    private void web_implement_c() {
        MyLog.i(name, "进入方法");
        // The Handler is created on the calling thread, so handleMessage runs there and can touch
        // views when this is called from the UI thread.
        mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 0 is ever sent by the worker below; any other message is ignored.
                if (msg.what == 0) {
                    String keyValue = (String) msg.obj;
                    if (keyValue != null) {
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject(keyValue, BaseDto.class);
                        // A reply that does not parse as BaseDto becomes code 700 with the raw
                        // text as Msg, so it falls into the non-200 branch and the raw reply is
                        // shown to the user.
                        if (baseDto == null) {
                            baseDto = new BaseDto();
                            baseDto.Code = 700;
                            baseDto.Msg = keyValue;
                        }
                        if (baseDto.Code == 200) {
                            try {
                                String JSONdata = JsonUtils.ToJSon(baseDto.Data);
                                // A Data payload shorter than 10 characters is treated as no
                                // records: the method returns without cards, without a dialog and
                                // without calling select_paymentdate.
                                if (JSONdata == null || JSONdata == "null" || JSONdata.length() < 10) {
                                    return;
                                }
                                JSONArray jsonArray = new JSONArray(JSONdata);
                                int Counts = jsonArray.length();
                                if (Counts > 0) {
                                    // Counts > 0 is the only case that adds views; an empty array
                                    // skips straight to select_paymentdate.
                                    my_v.clear();
                                    // The summary card is inflated first and added to llt before
                                    // the record cards, so it sits at the top; its totals are
                                    // filled in after the loop.
                                    View v2 = getLayoutInflater().inflate(R.layout.activity_check_account_total, null);
                                    ConstraintLayout m_t = (ConstraintLayout) v2.findViewById(R.id.modular_modular_total);
                                    ((TextView) v2.findViewById(R.id.textView8)).setText(Module_template.getModule_type_name(Activity_Main.MG.get_ACCOUNT_name()));
                                    llt.addView(m_t);

                                    // Running sum of each record's fee, e.g. fees 120.5 and 80
                                    // give 200.5 after two passes.
                                    double Pay_Total = 0;

                                    for (int c = 0; c < Counts; c++) {
                                        JSONObject c_result = jsonArray.getJSONObject(c);
                                        View v = getLayoutInflater().inflate(R.layout.activity_check_account, null);
                                        ConstraintLayout modular_modular = (ConstraintLayout) v.findViewById(R.id.modular_modular);

                                        // Summation goes through U_Arithmetic.add rather than +,
                                        // so the total follows that helper's rounding.
                                        Pay_Total = U_Arithmetic.add(Pay_Total, c_result.optDouble("fee"));

                                        ((TextView) v.findViewById(R.id.textView_modular_1)).setText("缴纳年份 : " + c_result.optString("jfyear").replace(".0", " ") + " 年");
                                        ((TextView) v.findViewById(R.id.textView_modular_2)).setText("缴费金额 : " + c_result.optDouble("fee") + " 元");
                                        ((TextView) v.findViewById(R.id.textView_modular_3)).setText("");
                                        // The server timestamp's "T" becomes a space, e.g.
                                        // "2020-01-05T10:30:00" shows as "2020-01-05 10:30:00";
                                        // the year line above likewise turns "2019.0" into "2019
                                        // ".
                                        String time = c_result.optString("indate").replace("T", " ");
                                        ((TextView) v.findViewById(R.id.textView_modular_time)).setText("时间 : " + time);
                                        ((TextView) v.findViewById(R.id.textView_modular_n)).setText(c + 1 + "");

                                        // Cards are appended in array order, numbered from 1 by
                                        // the c + 1 label.
                                        llt.addView(modular_modular);
                                    }

                                    // Adding 0.0 through the same helper makes the second total
                                    // line show the same value as the first.
                                    double Pay_Sum = U_Arithmetic.add(Pay_Total, 0.0);
                                    // Kept as a field so the later select_paymentdate reply can
                                    // write its update time into this summary line.
                                    TextView_paymentdate = (TextView) v2.findViewById(R.id.textView_modular_1);
                                    ((TextView) v2.findViewById(R.id.textView_modular_2)).setText("缴费合计 : " + Pay_Total+" 元");
                                    ((TextView) v2.findViewById(R.id.textView_modular_3)).setText("");
                                    ((TextView) v2.findViewById(R.id.textView_modular_4)).setText("总和 : " + Pay_Sum+" 元");

                                    ((TextView) findViewById(R.id.textView_max_to)).setText("总计 : " + Counts + " 条记录");
                                    ((TextView) findViewById(R.id.textView_t_to)).setText("");
                                }
                                // Runs for every code-200 reply that passed the length check,
                                // including one with zero records.
                                select_paymentdate();
                            } catch (JSONException e) {
                                MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                                // Dialogs are skipped once the activity is finishing, since
                                // showing one on a closing window would fail.
                                if (!Activity_lookup_pay_gr.this.isFinishing())
                                    builder.setTitle(name + "失败,解析JSON失败")
                                            .setMessage(baseDto.Msg)
                                            .setPositiveButton("确定", null)
                                            .show();
                            }
                        } else {
                            // Any code other than 200, including the 700 set above, shows the
                            // server message without a title.
                            MyLog.i(name, name + "失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                            if (!Activity_lookup_pay_gr.this.isFinishing())
                                builder.setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                        }
                    } else {
                        // A null reply from the request helper is reported as a connection
                        // timeout.
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                        if (!Activity_lookup_pay_gr.this.isFinishing())
                            builder.setTitle(name + "失败")
                                    .setMessage("连接超时,稍后再试")
                                    .setPositiveButton("确定", null)
                                    .show();
                    }

                }
            }

        };
        // Server-side function name; xml_utils wraps it, together with the account, into the
        // jsondata string.
        String func_c = "select_payment_record";

        xml_utils strb = new xml_utils(func_c, Activity_Main.MG.get_ACCOUNT_name());

        strb.no_add("account", Activity_Main.MG.get_ACCOUNT_name());
        strb.no_add("iccard", Activity_Main.MG.get_Login_name());

        // Written into the shared param_c map, so repeated calls overwrite the same three keys
        // rather than adding new ones.
        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", strb.get_String());
        MyLog.i("web新接口json", param_c.toString());
        // The blocking HTTP POST runs off the calling thread, and its result, possibly null, goes
        // back through the Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
                MyLog.i("web新接口path", path);
                String xmldata = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                Message message = new Message();
                message.what = 0;
                message.obj = xmldata;
                mHandler_web_api_c.sendMessage(message);
            }
        }).start();
    }


    /**
     * The label shows the tag of the first card in my_v that is at least partly visible; if none
     * is, the label keeps its previous text.
     */
    @Override
    public void onScrollChange(MyScrollView scrollView, int l, int t, int oldl, int oldt) {
        for (int c = 0; c < my_v.size(); c++) {
            if (checkIsVisible(this, my_v.get(c))) {
                ((TextView) findViewById(R.id.textView_t_to)).setText(my_v.get(c).getTag().toString());
                break;
            }
        }
    }

    /**
     * Request parameters for web_implement_c; a TreeMap keeps the keys sorted when sent and
     * logged.
     */
    SortedMap<String, String> param_c = new TreeMap<>();
    /**
     * Reply handler for web_implement_c, assigned anew on each call before the worker thread
     * starts.
     */
    public Handler mHandler_web_api_c;
    lw_ZProgressHUD progressHUD;
    ConstraintLayout modular_find_bottom;
    LinearLayout llt;

    /**
     * Second request, for the data's update time, keyed by the selected city id and the account.
     * It fills only TextView_paymentdate and builds no cards.
     */
    private void select_paymentdate() {
        MyLog.i(name, "进入方法");
        // Same reply pattern as the record query: parse BaseDto, fall back to code 700, then
        // branch on the code.
        mHandler_select_paymentdate = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String keyValue = (String) msg.obj;
                    if (keyValue != null) {
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject(keyValue, BaseDto.class);
                        if (baseDto == null) {
                            baseDto = new BaseDto();
                            baseDto.Code = 700;
                            baseDto.Msg = keyValue;
                        }
                        if (baseDto.Code == 200) {
                            try {
                                String JSONdata = JsonUtils.ToJSon(baseDto.Data);
                                // Unlike the record query, there is no short-payload check here,
                                // so every code-200 reply is parsed as an array.
                                JSONArray jsonArray = new JSONArray(JSONdata);
                                int Counts = jsonArray.length();
                                if (Counts > 0) {
                                    // Each element overwrites the same label, so with several
                                    // elements the last one's currentdate is what stays on screen.
                                    for (int c = 0; c < Counts; c++) {
                                        JSONObject c_result = jsonArray.getJSONObject(c);
                                        // Null when no records were built yet, e.g. an empty
                                        // record list; the time is then dropped.
                                        if (TextView_paymentdate != null) {
                                            TextView_paymentdate.setText("更新时间 : " + c_result.optString("currentdate").replace("T", " "));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                                if (!Activity_lookup_pay_gr.this.isFinishing())
                                    builder.setTitle(name + "失败,解析JSON失败")
                                            .setMessage(baseDto.Msg)
                                            .setPositiveButton("确定", null)
                                            .show();
                            }
                        } else {
                            MyLog.i(name, name + "失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                            if (!Activity_lookup_pay_gr.this.isFinishing())
                                builder.setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                        if (!Activity_lookup_pay_gr.this.isFinishing())
                            builder.setTitle(name + "失败")
                                    .setMessage("连接超时,稍后再试")
                                    .setPositiveButton("确定", null)
                                    .show();
                    }

                }
            }

        };

        String func_c = "select_paymentdate";

        xml_utils strb = new xml_utils(func_c, Activity_Main.MG.get_ACCOUNT_name());

        // Select_city_id is read straight from Activity_Main.MG at call time.
        strb.no_add("areacode", Activity_Main.MG.Select_city_id);
        strb.no_add("account", Activity_Main.MG.get_ACCOUNT_name());

        // Field map reused across calls, so the keys are overwritten on each request.
        param_select_paymentdate.put("action", "interface");
        param_select_paymentdate.put("obname", "invoke");
        param_select_paymentdate.put("jsondata", strb.get_String());
        MyLog.i("web新接口json", param_select_paymentdate.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
                MyLog.i("web新接口path", path);
                // The POST runs on its own thread; the Handler below brings the result back to the
                // thread that created it.
                String xmldata = WebServiceUtils.HttpRequest(path, param_select_paymentdate, "UTF-8", "POST");
                Message message = new Message();
                message.what = 0;
                message.obj = xmldata;
                mHandler_select_paymentdate.sendMessage(message);
            }
        }).start();
    }


    /**
     * Reply handler for select_paymentdate; replaced on every call.
     */
    public Handler mHandler_select_paymentdate;
    SortedMap<String, String> param_select_paymentdate = new TreeMap<>();

    /**
     * No action at the bottom or top edge; only onScrollChange does work.
     */
    @Override
    public void onScrollBottomListener() {
    }

    @Override
    public void onScrollTopListener() {
    }

    /**
     * Main record query used by onCreate. It sends the same request as web_implement_c through
     * Utils_WebAPI with a fresh local map, and also tags each card and records it in my_v for the
     * scroll header.
     */
    public void new_web_c() {
        // A local map, so parameters from earlier requests cannot leak into this one.
        SortedMap<String, String> param_new = new TreeMap<>();

        String func_c = "select_payment_record";

        xml_utils strb = new xml_utils(func_c, Activity_Main.MG.get_ACCOUNT_name());

        strb.no_add("account", Activity_Main.MG.get_ACCOUNT_name());
        strb.no_add("iccard", Activity_Main.MG.get_Login_name());
        param_new.put("action", "interface");
        param_new.put("obname", "invoke");
        param_new.put("jsondata", strb.get_String());

        String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";

        Utils_WebAPI webAPI = new Utils_WebAPI();

        // The callback receives the raw reply text, or null, which is treated as a timeout below.
        webAPI.WebAPI_Request(this, path, param_new, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String keyValue) {
                if (keyValue != null) {
                    BaseDto baseDto = (BaseDto) JsonUtils.GetObject(keyValue, BaseDto.class);
                    if (baseDto == null) {
                        baseDto = new BaseDto();
                        baseDto.Code = 700;
                        baseDto.Msg = keyValue;
                    }
                    if (baseDto.Code == 200) {
                        try {
                            String JSONdata = JsonUtils.ToJSon(baseDto.Data);
                            // Payloads shorter than 10 characters end the callback silently, with
                            // no list, no dialog and no update-time request.
                            if (JSONdata == null || JSONdata == "null" || JSONdata.length() < 10) {
                                return;
                            }
                            JSONArray jsonArray = new JSONArray(JSONdata);
                            int Counts = jsonArray.length();
                            if (Counts > 0) {
                                // Clearing first keeps my_v to this reply's cards; views already
                                // in llt are not removed, so a second reply would add more cards
                                // below.
                                my_v.clear();
                                View v2 = getLayoutInflater().inflate(R.layout.activity_check_account_total, null);
                                ConstraintLayout m_t = (ConstraintLayout) v2.findViewById(R.id.modular_modular_total);
                                ((TextView) v2.findViewById(R.id.textView8)).setText(Module_template.getModule_type_name(Activity_Main.MG.get_ACCOUNT_name()));
                                llt.addView(m_t);

                                double Pay_Total = 0;

                                for (int c = 0; c < Counts; c++) {
                                    JSONObject c_result = jsonArray.getJSONObject(c);
                                    View v = getLayoutInflater().inflate(R.layout.activity_check_account, null);
                                    ConstraintLayout modular_modular = (ConstraintLayout) v.findViewById(R.id.modular_modular);

                                    Pay_Total = U_Arithmetic.add(Pay_Total, c_result.optDouble("fee"));

                                    ((TextView) v.findViewById(R.id.textView_modular_1)).setText("缴纳年份 : " + c_result.optString("jfyear").replace(".0", " ") + " 年");
                                    ((TextView) v.findViewById(R.id.textView_modular_2)).setText("缴费金额 : " + c_result.optDouble("fee") + " 元");
                                    ((TextView) v.findViewById(R.id.textView_modular_3)).setText("");
                                    String time = c_result.optString("indate").replace("T", " ");
                                    ((TextView) v.findViewById(R.id.textView_modular_time)).setText("时间 : " + time);
                                    ((TextView) v.findViewById(R.id.textView_modular_n)).setText(c + 1 + "");

                                    llt.addView(modular_modular);
                                    // The tag is the same year text as the card's first line, e.g.
                                    // "2019 " + " 年", and is what onScrollChange shows in the
                                    // header.
                                    modular_modular.setTag(c_result.optString("jfyear").replace(".0", " ") + " 年");
                                    // Added in display order, so the scroll check finds the upper
                                    // visible card before lower ones.
                                    my_v.add(modular_modular);
                                }

                                double Pay_Sum = U_Arithmetic.add(Pay_Total, 0.0);
                                // Must be set before select_paymentdate is called below, or its
                                // reply has nowhere to write the time.
                                TextView_paymentdate = (TextView) v2.findViewById(R.id.textView_modular_1);
                                ((TextView) v2.findViewById(R.id.textView_modular_2)).setText("缴费合计 : " + Pay_Total+" 元");
                                ((TextView) v2.findViewById(R.id.textView_modular_3)).setText("");
                                ((TextView) v2.findViewById(R.id.textView_modular_4)).setText("总和 : " + Pay_Sum+" 元");

                                ((TextView) findViewById(R.id.textView_max_to)).setText("总计 : " + Counts + " 条记录");
                                ((TextView) findViewById(R.id.textView_t_to)).setText("");
                            }
                            // Runs after the cards exist, so the update-time reply can find
                            // TextView_paymentdate.
                            select_paymentdate();
                        } catch (JSONException e) {
                            MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                            if (!Activity_lookup_pay_gr.this.isFinishing())
                                builder.setTitle(name + "失败,解析JSON失败")
                                        .setMessage(baseDto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                        }
                    } else {
                        MyLog.i(name, name + "失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                        if (!Activity_lookup_pay_gr.this.isFinishing())
                            builder.setMessage(baseDto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                    }
                } else {
                    MyLog.i("连接超时", "连接超时.");
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_lookup_pay_gr.this);
                    if (!Activity_lookup_pay_gr.this.isFinishing())
                        builder.setTitle(name + "失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                }
            }
        });
    }


    /**
     * Returns true when any part of the view is inside its visible rectangle. getLocalVisibleRect
     * replaces r with the visible part, so the screen-sized starting value does not affect the
     * answer.
     */
    public static Boolean checkIsVisible(Context context, View view) {
        int windowWidth = getScreenMetrics(context).x;
        int windowHeight = getScreenMetrics(context).y;
        // Starts as the full screen size from getScreenMetrics, called once for each dimension.
        Rect r = new Rect(0, 0, windowWidth, windowHeight);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The framework reports false when the view is fully clipped or scrolled out of view.
        if (view.getLocalVisibleRect(r)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Screen size in pixels from the display metrics of the given context, packed as x = width and
     * y = height.
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);
    }
}
