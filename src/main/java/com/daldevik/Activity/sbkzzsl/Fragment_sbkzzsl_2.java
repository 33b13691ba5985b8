/*
 * Runs one step of a multi-screen application form. The user enters a name, an ID card number, a
 * phone number and an SMS verification code. The code button starts a 30-second countdown and asks
 * for a code. The confirm button checks every input in order, then sends a
 * "select_card_apply_collect" query through Utils_WebAPI. It copies either the returned record or
 * the typed inputs into shared fields on Activity_sbkzzsl.activity, then switches to
 * Fragment_sbkzzsl_3. The countdown state vc_time and the verification_code helper are shared
 * between the two buttons.
 */
package com.daldevik.Activity.sbkzzsl;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Base64.Base64Decoder;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.IDCard;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI_Return;
import com.daldevik.ycsfrz.Utils.Verification_code;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.xml_utils;

import java.text.ParseException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every result is written into Activity_sbkzzsl.activity fields rather than returned, so the next
 * fragment reads this screen's data from there.
 */
public class Fragment_sbkzzsl_2 extends Fragment {
    View view;
    Button button_vc, qr;
    //线程
    Handler mHandler_vc;
    /**
     * Seconds left on the countdown. 0 or less means no countdown is running, so the code button
     * may ask for a new code.
     */
    int vc_time = 0;
    /**
     * Set only in web_verify_implement. Its background thread reads this field when the request
     * finishes, so a later call replaces the handler that receives the result.
     */
    public Handler mHandler_web_api;



    /**
     * Holds the "hmac" value from web_verify_implement and is cleared to an empty string at the
     * start of each such call.
     */
    String Verification_Code = "";
    /**
     * Set only when the web_verify_implement response succeeds, using the phone field's text at
     * that moment rather than the number that was sent.
     */
    String phone_number_Verification = "";

    //请求验证码
    Verification_code verification_code = new Verification_code(Activity_sbkzzsl.activity);

    //提交参数
    SortedMap<String, String> param = new TreeMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view and wires three click listeners (code, confirm, agreement link). It then
        // pre-checks the agreement box, fills the phone field from csi_data at index Select_n, and
        // fills the ID field from get_Login_name(), making that field unfocusable.
        view = inflater.inflate(R.layout.fragment_sbkzzsl_2, container, false);

        button_vc = ((Button) view.findViewById(R.id.button_qr2));
        button_vc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a countdown is running, a tap does not ask for a new code. It can only
                // refill the code field with the code already held.
                if (vc_time <= 0) {
                    //提示
                    String phone = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText51)).getText().toString();
                    MyLog.i("获取验证码", phone);

                    // A number is accepted only by its length, exactly 11 characters; the digits
                    // themselves are not checked here.
                    if (phone != null && phone.length() != 11) {
                        Toast.makeText(Activity_sbkzzsl.activity, "手机号码输入有误", Toast.LENGTH_SHORT).show();

                    } else {

                        // The countdown starts before the request is sent, so a second tap during
                        // the network call is already blocked by vc_time.
                        verification_code_b();
                        get_Verification_code(phone);

                    }

                } else {

                    // The received code is copied into the code field only when
                    // Activity_Main.MG.get_cs() returns true.
                    if(Activity_Main.MG.get_cs()){
                        ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText41)).setText(verification_code.Verification_Code);
                    }

                }
            }
        });

        qr = ((Button) view.findViewById(R.id.button_qr));

        qr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Fields are read fresh on each tap. The checks below stop at the first failure,
                // so the user sees one toast at a time.
                String name = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText5)).getText().toString();
                String card_id = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText4)).getText().toString();

                String phone = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText51)).getText().toString();
                String yz = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText41)).getText().toString();
                MyLog.i("确定事件", phone + " " + yz + " 获取验证码的手机号:" + phone_number_Verification);
                if (name.length() < 1) {
                    Toast.makeText(Activity_sbkzzsl.activity, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (card_id.length() < 1) {
                    Toast.makeText(Activity_sbkzzsl.activity, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A ParseException from IDCardValidate is treated exactly like a false result:
                // same toast, no request.
                try {
                    if (!IDCard.IDCardValidate(card_id)) {
                        Toast.makeText(Activity_sbkzzsl.activity, "输入的身份证号码格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    Toast.makeText(Activity_sbkzzsl.activity, "输入的身份证号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (phone != null && phone.length() != 11) {
                    Toast.makeText(Activity_sbkzzsl.activity, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty code is rejected only when MG.yzm_state is true. With yzm_state false,
                // the code field is ignored entirely.
                if (yz != null && yz.length() <= 0 && Activity_Main.MG.yzm_state) {
                    Toast.makeText(Activity_sbkzzsl.activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Because of the short-circuit, Input_detection runs only when yzm_state is true.
                // A false result ends the tap here with no message of its own.
                if(!Activity_Main.MG.yzm_state || verification_code.Input_detection(phone,yz)){


                }else{
                    return;

                }



                // The agreement box must be checked even though onCreateView pre-checks it,
                // because the user can uncheck it.
                if(!((CheckBox) Fragment_sbkzzsl_2.this.view.findViewById(R.id.checkBox)).isChecked()){
                    Toast.makeText(Activity_sbkzzsl.activity, "请同意社保卡申请协议", Toast.LENGTH_SHORT).show();
                    return;
                }


                // The request names the query, the account, and three values: the ID number, the
                // name and the selected city's area code.
                xml_utils xml_utils = new xml_utils("select_card_apply_collect", Activity_Main.MG.get_ACCOUNT_name());
                xml_utils.no_add("IDCARD", card_id);
                xml_utils.no_add("NAME", name);
                xml_utils.no_add("AREACODE", Activity_Main.MG.Select_city_id);

                // This local map shadows the param field, so each confirm tap sends a fresh set of
                // three entries. A TreeMap iterates keys alphabetically: action, jsondata, obname.
                SortedMap<String, String> param = new TreeMap<>();
                param.put("action", "interface");
                param.put("obname", "invoke");
                param.put("jsondata", xml_utils.get_String());

                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";

                new Utils_WebAPI().WebAPI_Request(Activity_sbkzzsl.activity, path, param, new Utils_WebAPI.Return_result() {
                    @Override
                    public void result(String Json) {

                        // A null result is treated as a connection timeout; a dialog is shown and
                        // the screen stays.
                        if (Json != null) {
                            BaseDto dto = (BaseDto) JsonUtils.GetObject(Json, BaseDto.class);
                            // A reply that does not parse as BaseDto becomes code 700 with the raw
                            // text as its message, so it falls into the non-200 branch below.
                            if (dto == null) {
                                dto = new BaseDto();
                                dto.Code = 700;
                                dto.Msg = Json;
                            }
                            if (dto.Code == 200) {

                                // Success with no data means no saved record exists, so the typed
                                // name, ID and phone are carried forward instead.
                                if (dto.Data == null) {
                                    Activity_sbkzzsl.activity.RY_name = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText5)).getText().toString();
                                    Activity_sbkzzsl.activity.RY_id = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText4)).getText().toString();
                                    Activity_sbkzzsl.activity.RY_phone = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText51)).getText().toString();
                                    Activity_sbkzzsl.QH_fragment(new Fragment_sbkzzsl_3());
                                } else {

                                    try {
                                        String strs = JsonUtils.ToJSon(dto.Data);
                                        // Data is re-serialized and parsed as an array. If Data is
                                        // not an array, the JSONException handler below shows the
                                        // parse-failure dialog.
                                        JSONArray jsonArray = new JSONArray(strs);
                                        int n = jsonArray.length();
                                        // An empty array neither navigates nor shows a message, so
                                        // the screen simply stays as it was.
                                        if (n > 0) {
                                            // Every element writes the same activity fields. With
                                            // several elements, the last one's values remain, and
                                            // QH_fragment runs once per element.
                                            for (int i = 0; i < n; i++) {
                                                JSONObject json_data = jsonArray.getJSONObject(i);

                                                // getString throws JSONException when a key is
                                                // missing. One missing required key aborts the whole
                                                // record into the parse-failure dialog, leaving any
                                                // fields already set.
                                                Activity_sbkzzsl.activity.RY_id = json_data.getString("idcard");
                                                Activity_sbkzzsl.activity.RY_name = json_data.getString("name");
                                                Activity_sbkzzsl.activity.RY_phone = json_data.getString("telephone");

                                                Activity_sbkzzsl.activity.txxx_ssxz = json_data.getString("insurancetype");
                                                Activity_sbkzzsl.activity.txxx_cbqy_AREACODE = json_data.getString("areacode");
                                                String city = Activity_Main.MG.City_Code.GetCityName(Activity_sbkzzsl.activity.txxx_cbqy_AREACODE);
                                                // The display name replaces txxx_cbqy only when the
                                                // lookup gives non-empty text; otherwise the
                                                // previous value is kept.
                                                if (city.length() > 0) {
                                                    Activity_sbkzzsl.activity.txxx_cbqy = city;
                                                }
                                                Activity_sbkzzsl.activity.txxx_cbdw = json_data.getString("insuranceunit");


                                                Activity_sbkzzsl.activity.txxx_szdq_PROVINCE = json_data.getString("province");
                                                Activity_sbkzzsl.activity.txxx_szdq_CITY = json_data.getString("city");
                                                Activity_sbkzzsl.activity.txxx_szdq_COUNTY = json_data.getString("county");

                                                Activity_sbkzzsl.activity.txxx_txdz = json_data.getString("address");
                                                Activity_sbkzzsl.activity.txxx_yddh = json_data.getString("ctelephone");
                                                Activity_sbkzzsl.activity.txxx_gddh = json_data.getString("cphone");


                                                // The two card-validity dates are optional: has()
                                                // guards them, so a record without them keeps the
                                                // earlier values.
                                                if (json_data.has("cardvalidstartdate")) {
                                                    Activity_sbkzzsl.activity.grxx_zjqx_qs = json_data.getString("cardvalidstartdate");
                                                }
                                                if (json_data.has("cardvalidenddate")) {
                                                    Activity_sbkzzsl.activity.grxx_zjqx_js = json_data.getString("cardvalidenddate");
                                                }
                                                Activity_sbkzzsl.activity.grxx_mz = json_data.getString("nation");
                                                // optString returns an empty string for a missing
                                                // guardian key, so these four never abort the
                                                // record.
                                                Activity_sbkzzsl.activity.grxx_jhr_gx = json_data.optString("guardianrelation");
                                                Activity_sbkzzsl.activity.grxx_jhr_xm = json_data.optString("guardian");
                                                Activity_sbkzzsl.activity.grxx_jhr_zj = json_data.optString("guardiancard");
                                                Activity_sbkzzsl.activity.grxx_jhr_dh = json_data.optString("guardianphone");


                                                // optInt returns 0 for a missing or non-numeric key,
                                                // so each of these four status values defaults to 0.
                                                Activity_sbkzzsl.activity.ZT_txxx = json_data.optInt("communication");
                                                Activity_sbkzzsl.activity.ZT_grxx = json_data.optInt("private");
                                                Activity_sbkzzsl.activity.ZT_zjxx = json_data.optInt("certificate");
                                                Activity_sbkzzsl.activity.ZT_zmxx = json_data.optInt("iphoto");

                                                // Each image has its own try. A missing key or bad
                                                // Base64 in one image only prints a stack trace and
                                                // leaves that image's previous fields, while the
                                                // others still load. decodeByteArray returns null
                                                // for bytes that are not an image.
                                                try {
                                                    Activity_sbkzzsl.activity.zjxx_hk_bmp_bt = Base64Decoder.decodeToBytes(json_data.getString("idcardself"));
                                                    Activity_sbkzzsl.activity.zjxx_hk_bmp = BitmapFactory.decodeByteArray(Activity_sbkzzsl.activity.zjxx_hk_bmp_bt, 0, Activity_sbkzzsl.activity.zjxx_hk_bmp_bt.length);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    Activity_sbkzzsl.activity.zjxx_zm_bmp_bt = Base64Decoder.decodeToBytes(json_data.getString("idcardfront"));
                                                    Activity_sbkzzsl.activity.zjxx_zm_bmp = BitmapFactory.decodeByteArray(Activity_sbkzzsl.activity.zjxx_zm_bmp_bt, 0, Activity_sbkzzsl.activity.zjxx_zm_bmp_bt.length);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    Activity_sbkzzsl.activity.zjxx_fm_bmp_bt = Base64Decoder.decodeToBytes(json_data.getString("idcardback"));
                                                    Activity_sbkzzsl.activity.zjxx_fm_bmp = BitmapFactory.decodeByteArray(Activity_sbkzzsl.activity.zjxx_fm_bmp_bt, 0, Activity_sbkzzsl.activity.zjxx_fm_bmp_bt.length);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                //照片
                                                try {
                                                    Activity_sbkzzsl.activity.zpxx_bmp_bt = Base64Decoder.decodeToBytes(json_data.getString("photo"));
                                                    Activity_sbkzzsl.activity.zpxx_bmp = BitmapFactory.decodeByteArray(Activity_sbkzzsl.activity.zpxx_bmp_bt, 0, Activity_sbkzzsl.activity.zpxx_bmp_bt.length);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    // backphoto is optional. Without it, the stored
                                                    // bytes and bitmap from before are left untouched.
                                                    if (json_data.has("backphoto")) {
                                                        Activity_sbkzzsl.activity.zpxx_bmp_bt_yt = Base64Decoder.decodeToBytes(json_data.getString("backphoto"));
                                                        Activity_sbkzzsl.activity.zpxx_bmp_yt = BitmapFactory.decodeByteArray(Activity_sbkzzsl.activity.zpxx_bmp_bt_yt, 0, Activity_sbkzzsl.activity.zpxx_bmp_bt_yt.length);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Navigation happens inside the loop, after all of
                                                // this element's fields are set.
                                                Activity_sbkzzsl.QH_fragment(new Fragment_sbkzzsl_3());
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Reached for a non-array Data or a missing required key.
                                        // The user stays on this screen.
                                        new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("查询社保卡申领进度失败").setMessage("数据解析失败,稍后再试").setPositiveButton("确定", null).show();
                                    }
                                }

                            } else {
                                // A non-200 answer is only logged: the typed inputs are carried
                                // forward and the flow still moves to the next step, exactly as
                                // with empty data.
                                MyLog.i("查询社保卡申领进度失败", "查询社保卡申领进度失败,Code:" + dto.Code + "错误内容:" + dto.Msg);

                                Activity_sbkzzsl.activity.RY_name = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText5)).getText().toString();
                                Activity_sbkzzsl.activity.RY_id = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText4)).getText().toString();
                                Activity_sbkzzsl.activity.RY_phone = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText51)).getText().toString();
                                Activity_sbkzzsl.QH_fragment(new Fragment_sbkzzsl_3());
                            }


                        } else {
                            MyLog.i("连接超时", "连接超时.");
                            // The dialog offers only a confirm button with no action, so the user
                            // must tap confirm again to retry.
                            new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("查询社保卡申领进度失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                        }

                    }
                });

            }
        });


        TextView textView55 = (TextView) view.findViewById(R.id.textView55);
        textView55.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement page URL is built from IP_first_cloud and the selected city id,
                // for example <base>/webtext/<cityId>/App_CardApplyPage.html, and opened with
                // ACTION_VIEW.
                Uri uri = Uri.parse(Activity_Main.MG.IP_first_cloud + "/webtext/" + Activity_Main.MG.Select_city_id + "/App_CardApplyPage.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });



        ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) view.findViewById(R.id.editText51)).setText(Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).user_phone);

        ((EditText) view.findViewById(R.id.editText4)).setText(Activity_Main.MG.get_Login_name());
        ((EditText) view.findViewById(R.id.editText4)).setFocusable(false);





        return view;
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass; field values set in onCreateView are not refreshed
        // when the fragment resumes.
        super.onResume();

    }





    //	Handler
    public void verification_code_b() {

        // Sets the countdown to 30 seconds. With the one-second ticks below, the button re-enables
        // after about 30 seconds.
        vc_time = 30;

        button_vc.setBackgroundColor(0xFF808080);
        button_vc.setText("重新获取(" + vc_time + "s)");

        // Handler() binds to the calling thread's looper. Called from a click listener, that is
        // the UI thread, so handleMessage may touch button_vc.
        mHandler_vc = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {

                    // Each call replaces mHandler_vc. A thread from an earlier countdown still
                    // posts to its own old handler, and this check drops those ticks so only the
                    // newest countdown moves vc_time.
                    if (this != mHandler_vc) return;
                    vc_time--;
                    button_vc.setText("重新获取(" + vc_time + "s)");
                    // On the last tick, the original color and label are restored. From then on
                    // vc_time is 0 and the button asks for a new code again.
                    if (vc_time <= 0) {
                        button_vc.setBackgroundColor(0xFFFF983D);
                        button_vc.setText("获取验证码");

                    }
                }

            }

        };
        // The thread captures the handler and tick count at start, so later calls cannot change
        // what this thread sends or how many times.
        final Handler handler = mHandler_vc;
        final int ticks = vc_time;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop sends exactly ticks messages. With ticks = 30, it posts one message per
                // second and stops after the 30th, which takes vc_time from 30 down to 0.
                int left = ticks;
                while (true) {
                    try {
                        Thread.sleep(1000); // 线程暂停1秒，单位毫秒
                        handler.sendEmptyMessage(0);
                        if (--left <= 0) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips both the send and the decrement, so the loop
                        // just tries again and the total number of ticks stays the same.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Asks the verification_code helper for a code for this phone (second argument 0). On success,
     * the returned parameters are searched for the code.
     */
    public void get_Verification_code(String phone) {

        verification_code.get_Verification_code(phone, 0, new Utils_newWebAPI.Return_result() {
            @Override
            public void result(Utils_newWebAPI_Return return_web) {
                // Any code other than 200 shows the server's message in a dialog and keeps any
                // earlier code.
                if (return_web.Code == 200) {
                    // A 200 reply without a parameter list stores nothing and fills nothing.
                    if (return_web.Parameter_List != null) {
                        for (Map.Entry<String, Object> m : return_web.Parameter_List.entrySet()) {
                            // Only the "VerificationCode" entry is kept; other returned parameters
                            // are ignored.
                            if (m.getKey().equals("VerificationCode")) {
                                verification_code.setVerification_Code(m.getValue().toString());
                            }
                        }
                        if(Activity_Main.MG.get_cs()){
                            ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText41)).setText(verification_code.Verification_Code);
                        }
                    }

                } else {
                    new AlertDialog.Builder(Activity_sbkzzsl.activity).setMessage(return_web.Msg).setPositiveButton("确定", null).show();
                }
            }
        });


    }


    /**
     * Requests an SMS code through the AppLogin/AppInvoke endpoint on a background thread. A new
     * handler then processes the JSON reply on the thread that made this call.
     */
    private void web_verify_implement(String phone_number) {
        MyLog.i("新短信验证码接口", "进入方法");
        // Cleared first, so a failed request leaves no code from an earlier request behind.
        Verification_Code = "";

        // Message 0 carries the raw response text, or null when the request returned nothing.
        mHandler_web_api = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (msg.what == 0) {

                    String Json = (String) msg.obj;
                    if (Json != null) {


                        BaseDto dto = (BaseDto) JsonUtils.GetObject(Json, BaseDto.class);
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = Json;
                        }
                        if (dto.Code == 200) {
                            try {

                                MyLog.i("新短信验证码", "成功");
                                // The phone number is read from the field when the reply arrives,
                                // so an edit made during the request is what gets recorded.
                                phone_number_Verification = ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText51)).getText().toString();
                                String strs = JsonUtils.ToJSon(dto.Data);
                                JSONObject json_data = new JSONObject(strs);

                                // optString gives an empty string when "hmac" is absent, so a 200
                                // reply without it leaves Verification_Code empty without any
                                // error.
                                Verification_Code = json_data.optString("hmac");
                                if(Activity_Main.MG.get_cs()){
                                    ((EditText) Fragment_sbkzzsl_2.this.view.findViewById(R.id.editText41)).setText(Verification_Code);
                                }

                            } catch (JSONException e) {
                                MyLog.i("新短信验证码", "新短信验证码失败,解析JSON失败,错误:" + e.getMessage());
                                new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("短信验证码失败,解析JSON失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
                            }


                        } else {
                            MyLog.i("新短信验证码", "新短信验证码失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                            new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("新短信验证码失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
                        }

                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                    }

                }
            }
        };


        // These entries go into the shared param field, not a local map. Repeated calls overwrite
        // the same three keys.
        param.put("action", "verify");
        param.put("obname", "msghmacnew");


        // Because the TreeMap sorts keys with uppercase first, the JSON body is serialized as
        // {"AreaCode":...,"telephone":...}.
        SortedMap<String, String> json = new TreeMap<>();
        json.put("telephone", phone_number);
        json.put("AreaCode", Activity_Main.MG.Select_city_id);


        String be = new Gson().toJson(json);

        param.put("jsondata", be);

        MyLog.i("web新接口json", be);
        (new Thread(new Runnable() {

            @Override
            public void run() {

                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                // Runs a blocking POST with UTF-8 off the UI thread. The text it returns, possibly
                // null, is handed to the handler unchanged.
                String Json = WebServiceUtils.HttpRequest(path, param, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = Json;
                // mHandler_web_api is read here, when the request finishes. If the method ran
                // again meanwhile, the newer handler receives this result.
                mHandler_web_api.sendMessage(msg);
            }
        })).start();


    }
}
