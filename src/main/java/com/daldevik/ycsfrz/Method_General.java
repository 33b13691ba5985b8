package com.daldevik.ycsfrz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.blankj.utilcode.util.EncryptUtils;
import com.daldevik.Activity.Activity_phone_number;
import com.daldevik.Activity.Face_Activity;
import com.daldevik.Activity.myapp;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.IDCard;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.U_City_Code;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.garvorio.EasySideBarBuilder;
import com.google.gson.Gson;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序的公共状态与通用方法 (Activity_Main.MG)
 */
public class Method_General {

    // ---------------- 配置 ----------------
    public String IP_first_cloud;                 // 一层云地址, 以 "/" 结尾
    public String[] IP_first_cloud_cs_new, IP_first_cloud_cs_old;
    public boolean web_api_k = true;              // 使用新接口
    public int Port_PPD = 6688;                   // PPData 服务端口
    public int nSignType = 2;                     // PPData 设备类型
    public String BR_Address = "00:00:00:00:00:00"; // 蓝牙读卡器地址
    public String BR_str = "请将身份证放在蓝牙读卡器上";
    boolean cs = false, BR = false, scj = false;  // 测试版, 蓝牙读卡器, scj 读卡界面

    // ---------------- 设置 (YY_duxie) ----------------
    private String Login_name = "", Login_Password = "";
    public boolean CSI_Personnel = false, All_modules_b = false;
    public int Select_n = -1;
    public String Select_city = "", Select_city_id = "", neararea = "";

    // ---------------- 登录返回 ----------------
    public ArrayList<CSI_data> csi_data = new ArrayList<CSI_data>();
    public String Login_name_id = "", AreaCode_l = "", user_ID = "", CSI_Personnel_name = "";

    // ---------------- 服务器返回 ----------------
    public int remotelock = 0, versionCode_inspect_b = 0;
    public Map<String, String> Open_cityMap = new HashMap<String, String>();
    public String[] not_Verification_Code_City = new String[0], not_Verification_areacode_City = new String[0];
    public String[] Modular_development = new String[0], Modular_hide = new String[0];
    public ArrayList<Module_template> Module_template_l_qb = new ArrayList<Module_template>(),
            Module_template_l_sy = new ArrayList<Module_template>(), Module_template_l_gr = new ArrayList<Module_template>();

    // ---------------- 设备与运行状态 ----------------
    private String IMEI = "", IMSI = "";
    public Map<String, String> cityMap = new HashMap<String, String>();
    public U_City_Code City_Code;
    public boolean yzm_state = true;
    public String GPS_city = "空", GPS_city_id = "空", city = "";
    public String NetworkType = "", Local_IP = "", input_phone_sfz = "";
    public long T_login = 0;

    public Method_General() {
        // 一层云地址来自设置(字符串资源)
        Resources r = myapp.app.getResources();
        IP_first_cloud = r.getString(R.string.ip_first_cloud);
        IP_first_cloud_cs_new = r.getStringArray(R.array.ip_first_cloud_cs_new);
        IP_first_cloud_cs_old = r.getStringArray(R.array.ip_first_cloud_cs_old);
    }

    public boolean get_cs() { return cs; }
    public boolean get_BR() { return BR; }
    public boolean get_scj() { return scj; }
    public String get_type_one_aes_key() { return "type_one_aes_key"; }
    public String get_type_one_aes_iv() { return "type_one_aes_iv_"; }

    public String get_Login_name() { return Login_name; }
    public void set_Login_name(String s) { Login_name = s; }
    public String get_Login_Password() { return Login_Password; }
    public void set_Login_Password(String s) { Login_Password = s; }
    public String get_user_ID() { return user_ID; }
    public String get_IMEI() { return IMEI; }
    public String get_IMSI() { return IMSI; }
    public String get_gps_city_id() { return GPS_city_id; }
    public String get_city_id(String cityName) { return cityMap.get(cityName); }

    // ---------------- 当前所选社保 csi_data.get(Select_n) ----------------
    public CSI_data get_CSI_data() {
        return Select_n >= 0 && Select_n < csi_data.size() ? csi_data.get(Select_n) : null;
    }
    public String get_ACCOUNT_name() { CSI_data c = get_CSI_data(); return c == null ? "" : c.ACCOUNT_name; }
    public String get_type_IP() { CSI_data c = get_CSI_data(); return c == null ? "" : c.IP_PPD; }
    public String get_user_phone() { CSI_data c = get_CSI_data(); return c == null ? "" : c.user_phone; }
    // 为空时返回字面量 "", 调用方用 == 比较
    public String get_type_name() {
        CSI_data c = get_CSI_data();
        return c == null || c.type_name.length() < 1 ? "" : c.type_name;
    }
    public String get_user_name() {
        CSI_data c = get_CSI_data();
        return c == null || c.user_name.length() < 1 ? "" : c.user_name;
    }
    // 二层服务地址, 末尾不带 "/"
    public String get_type_two_Service_port() {
        CSI_data c = get_CSI_data();
        return c == null ? "" : "http://" + c.IP_PPD + ":" + c.two_Service_port;
    }

    // 按运营商选择各社保的 PPData 服务器
    public void SetIP_PPD() {
        for (CSI_data c : csi_data) {
            String s = null;
            if (NetworkType.equals("中国移动")) s = c.ServerCMCC;
            else if (NetworkType.equals("中国联通")) s = c.ServerCUCC;
            else if (NetworkType.equals("中国电信")) s = c.ServerCTCC;
            c.IP_PPD_Server = (s == null || s.length() < 1) ? c.IP_PPD : s;
        }
    }

    // 退出登录: 清除登录得到的数据并保存
    public void PPD_Cancel() {
        set_Login_name("");
        set_Login_Password("");
        csi_data.clear();
        Select_n = -1;
        Login_name_id = "";
        AreaCode_l = "";
        user_ID = "";
        CSI_Personnel_name = "";
        Modular_development = new String[0];
        Modular_hide = new String[0];
        new YY_duxie().xieru_shezhi();
    }

    // ---------------- 设备 ----------------
    public void GetPhone() {
        TelephonyManager tm = (TelephonyManager) Activity_Main.main_Activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            IMEI = tm.getDeviceId();
            IMSI = tm.getSubscriberId();
        } catch (SecurityException e) {
            MyLog.i("获取手机串码", "没有权限:" + e.getMessage());
        }
        if (IMEI == null) IMEI = "";
        if (IMSI == null) IMSI = "";
    }

    // 工作人员手机注册码, 每台手机固定
    public String get_registration_code() {
        String aid = Settings.Secure.getString(Activity_Main.main_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return EncryptUtils.encryptMD5ToString(IMEI + aid).substring(0, 12);
    }

    public static boolean Network_state(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 当前网络类型: "WIFI" 或移动网络类型; 同时刷新本机IP, 移动网络时按运营商设置 PPData 服务器
    public String GetCurrentNetType(Context context) {
        Local_IP = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && Local_IP.length() < 1; ) {
                for (Enumeration<InetAddress> ad = en.nextElement().getInetAddresses(); ad.hasMoreElements(); ) {
                    InetAddress a = ad.nextElement();
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        Local_IP = a.getHostAddress();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            MyLog.i("获取本机IP", "失败:" + e.getMessage());
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        SetIP_PPD();
        return info.getSubtypeName() != null && info.getSubtypeName().length() > 0 ? info.getSubtypeName() : info.getTypeName();
    }

    // 由 SIM 卡运营商得到 NetworkType (参数未用)
    public void GetNetworkType(int n) {
        TelephonyManager tm = (TelephonyManager) Activity_Main.main_Activity.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm.getSimOperator();
        if (op == null) return;
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008"))
            NetworkType = "中国移动";
        else if (op.equals("46001") || op.equals("46006") || op.equals("46009"))
            NetworkType = "中国联通";
        else if (op.equals("46003") || op.equals("46005") || op.equals("46011"))
            NetworkType = "中国电信";
    }

    // ---------------- 通用 ----------------
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(), resId);
    }

    // {时间, 序号} 按时间从新到旧排序 (与 Activity_lookup_bill 相同)
    public static ArrayList<long[]> bubble_sort(ArrayList<long[]> list) {
        Collections.sort(list, new Comparator<long[]>() {
            @Override
            public int compare(long[] o1, long[] o2) {
                return Long.compare(o2[0], o1[0]);
            }
        });
        return list;
    }

    // 身份证号码正确时返回 "", 否则返回提示
    public static String IDCardValidate(String id) throws ParseException {
        return IDCard.IDCardValidate(id) ? "" : "输入的身份证号码格式不正确";
    }

    public void notice_s(String s) {
        Toast.makeText(Activity_Main.main_Activity, s, Toast.LENGTH_SHORT).show();
    }

    // 按下时背景变暗 (与 My_Button_encapsulation 共用)
    public static final View.OnTouchListener TouchDark = new My_Button_encapsulation(null, 0, 0).TouchDark;

    // 按下时背景变亮
    public static final View.OnTouchListener TouchLight = new View.OnTouchListener() {
        final float[] BT_SELECTED = new float[]{1, 0, 0, 0, 50, 0, 1, 0, 0, 50, 0, 0, 1, 0, 50, 0, 0, 0, 1, 0};
        final float[] BT_NOT_SELECTED = new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                v.setBackgroundDrawable(v.getBackground());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                v.setBackgroundDrawable(v.getBackground());
            }
            return false;
        }
    };

    // ---------------- 城市 ----------------
    // 所有城市名称与代码 (assets/city.json)
    public void initDatas(Activity activity) {
        City_Code.Get_cityMap(cityMap);
    }

    // 打开城市选择, 结果由 Activity_Main.onActivityResult (17, "selected") 处理
    public void open_city() {
        ArrayList<String> cityList = new ArrayList<String>(Open_cityMap.keySet());
        new EasySideBarBuilder(Activity_Main.main_Activity)
                .setTitle("城市选择")
                .setIndexColor(0xFF0095EE)
                .setHotCityList(cityList)
                .setIndexItems(new String[]{"定位", "开通"})
                .setLocationCity(GPS_city)
                .setMaxOffset(80)
                .setCityList(cityList.toArray(new String[cityList.size()]))
                .start();
    }

    // 已开通服务的城市 (名称 -> 代码, 代码为空表示未开通)
    public void web_Open_city_implement(Activity activity) {
        SortedMap<String, String> param = new TreeMap<String, String>();
        param.put("action", "select");
        param.put("obname", "areainfor");
        param.put("jsondata", "null");
        web_AppInvoke(activity, param, "已开通服务城市列表", new Utils_WebAPI.Return_result() {
            @Override
            public void result(String data) {
                try {
                    JSONArray arr = new JSONArray(data);
                    Open_cityMap.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        Open_cityMap.put(o.optString("AREANAME"), o.optString("AREACODE"));
                    }
                } catch (JSONException e) {
                    MyLog.i("已开通服务城市列表", "解析JSON失败,错误:" + e.getMessage());
                }
            }
        });
    }

    // ---------------- 模块 ----------------
    public void Module_template_clear() {
        Module_template_l_qb.clear();
        Module_template_l_sy.clear();
        Module_template_l_gr.clear();
    }

    /**
     * 模块列表. accounts 为 "acc1|acc2" (小写), null 时取默认模块.
     * Data: [{position:"qb"|"sy"|"gr", typename, account, code, name, icon}], 按 position/typename/account 归组.
     */
    public void get_Modular_new(Activity activity, String accounts, final Utils_WebAPI.Return_result cb) {
        SortedMap<String, String> jn = new TreeMap<String, String>();
        jn.put("account", accounts);
        jn.put("areacode", Select_city_id);
        SortedMap<String, String> param = new TreeMap<String, String>();
        param.put("action", "select");
        param.put("obname", "modularnew");
        param.put("jsondata", new Gson().toJson(jn));
        web_AppInvoke(activity, param, "获取模块列表", new Utils_WebAPI.Return_result() {
            @Override
            public void result(String data) {
                try {
                    JSONArray arr = new JSONArray(data);
                    Module_template_clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        String pos = o.optString("position");
                        ArrayList<Module_template> l = pos.equals("sy") ? Module_template_l_sy : pos.equals("gr") ? Module_template_l_gr : Module_template_l_qb;
                        Module_template mt = null;
                        for (Module_template t : l)
                            if (t.Module_type_name.equals(o.optString("typename")) && t.ACCOUNT_name.equals(o.optString("account"))) mt = t;
                        if (mt == null) {
                            mt = new Module_template();
                            mt.Module_type_name = o.optString("typename");
                            mt.ACCOUNT_name = o.optString("account");
                            l.add(mt);
                        }
                        mt.Module_l.add(new Module_template.myModule(o.optString("icon"), o.optString("name"), o.optString("code").replace(".0", "")));
                    }
                } catch (JSONException e) {
                    MyLog.i("获取模块列表", "解析JSON失败,错误:" + e.getMessage());
                    return;
                }
                Activity_Main m = Activity_Main.main_Activity;
                if (m.f_home != null && m.f_home.getView() != null) m.f_home.update_UI();
                if (m.f_all != null && m.f_all.getView() != null) m.f_all.update_UI();
                if (m.f_personal != null && m.f_personal.getView() != null) m.f_personal.update_UI();
                if (cb != null) cb.result(data);
            }
        });
    }

    /**
     * 当前用户的模块状态. Data: [{code, state}], state 1 开发中, 2 隐藏.
     */
    public void get_user_Modular(Activity activity, final Utils_WebAPI.Return_result cb) {
        SortedMap<String, String> jn = new TreeMap<String, String>();
        jn.put("IdCard", get_Login_name());
        jn.put("account", get_ACCOUNT_name());
        jn.put("areacode", Select_city_id);
        SortedMap<String, String> param = new TreeMap<String, String>();
        param.put("action", "select");
        param.put("obname", "usermodular");
        param.put("jsondata", new Gson().toJson(jn));
        web_AppInvoke(activity, param, "获取用户模块", new Utils_WebAPI.Return_result() {
            @Override
            public void result(String data) {
                ArrayList<String> dev = new ArrayList<String>(), hide = new ArrayList<String>();
                try {
                    JSONArray arr = new JSONArray(data);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        String code = o.optString("code").replace(".0", "");
                        String state = o.optString("state").replace(".0", "");
                        if (state.equals("1")) dev.add(code);
                        if (state.equals("2")) hide.add(code);
                    }
                } catch (JSONException e) {
                    MyLog.i("获取用户模块", "解析JSON失败,错误:" + e.getMessage());
                    return;
                }
                Modular_development = dev.toArray(new String[dev.size()]);
                Modular_hide = hide.toArray(new String[hide.size()]);
                if (cb != null) cb.result(data);
            }
        });
    }

    // 一层云 AppInvoke 请求, Code 200 时把 Data (JSON 文本) 交给 r
    private void web_AppInvoke(Activity activity, SortedMap<String, String> param, final String title, final Utils_WebAPI.Return_result r) {
        Utils_WebAPI wapi = new Utils_WebAPI();
        wapi.progressHUD_Off();
        wapi.WebAPI_Request(activity, IP_first_cloud + "api/AppLogin/AppInvoke", param, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String str) {
                BaseDto dto = JsonUtils.GetObject(str, BaseDto.class);
                if (dto == null) {
                    dto = new BaseDto();
                    dto.Code = 700;
                    dto.Msg = str;
                }
                if (dto.Code == 200) {
                    r.result(JsonUtils.ToJSon(dto.Data));
                } else {
                    MyLog.i(title, title + "失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                }
            }
        });
    }

    // ---------------- 输入手机号后继续核查 ----------------
    public void input_phone(Activity activity) {
        final EditText et = new EditText(activity);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("请输入手机号码").setView(et)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        input_phone_sfz = "";
                        Face_Activity.Login_name_temporary = "";
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // 号码不正确时不关闭对话框
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et.getText().toString();
                if (phone.length() != 11) {
                    Toast.makeText(Activity_Main.main_Activity, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                Activity_phone_number.phone_number = phone;
                input_phone_sfz = "";
                dialog.dismiss();
                My_Button.switch_Check();
            }
        });
    }
}
