/*
 * Runs the app's main screen: a four-tab bottom navigation bar that swaps a new fragment into one
 * container on each selection, plus start-up checks for device identifiers, network access and app
 * updates through the Baidu auto-update SDK. State is shared through static fields, chiefly the
 * Method_General instance MG and main_Activity, which the callbacks in this file reach; onDestroy
 * clears both. onCreate opens the guide screen and clears sp_b, so onResume skips one pass before
 * loading the home fragment, and an open update dialog (BDUpdate_b) stops onResume entirely. City
 * picks come back through onActivityResult, which sets the selected city in MG and calls
 * update_Select_n to find the matching account entry and refresh modules and the visible fragment.
 */
package com.daldevik.ycsfrz;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.google.gson.Gson;
import com.daldevik.Activity.Activity_Verification_phone;
import com.daldevik.Activity.Face_Activity_SoundPool;
import com.daldevik.Activity.Guide_Activity;
import com.daldevik.Activity.Login_Activity;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.U_City_Code;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener {
    private TextView mTextMessage;
    private TextView txtLog;
    /**
     * Static and shared by every instance; onDestroy sets it to null, so onCreate rebuilds it
     * before any use.
     */
    public static Method_General MG = new Method_General();
    public Handler mHandler_web_api_c;
    public Fragment_home f_home;
    /**
     * Static so the loaded sound pool outlives this activity; it is created and loaded only once,
     * while it is still null.
     */
    public static Face_Activity_SoundPool af_SoundPool;
    public Fragment_find f_find;
    public Fragment_all f_all;
    public Fragment_personal f_personal;
    Button button_gx;

    public Fragment_home FH = null;
    public Fragment_find fg_find = null;
    public Fragment_all fg_all = null;
    /**
     * Points at the live instance so anonymous callbacks and static helpers can reach it; it is
     * null after onDestroy.
     */
    public static Activity_Main main_Activity;
    /**
     * Set once an update dialog is shown; from then on onResume returns at once, so no fragment is
     * loaded and no phone check runs behind the dialog.
     */
    boolean BDUpdate_b = false;
    /**
     * Cleared in onCreate after the guide screen is launched, so the first onResume only sets it
     * back to true and a later onResume loads the home fragment.
     */
    boolean sp_b = true;
    /**
     * Start time of onCreate, used only to log how many milliseconds start-up took.
     */
    public long L_t = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        main_Activity = this;
        // MG can be null here because onDestroy of an earlier instance nulls the static field.
        if (MG == null) MG = new Method_General();

        L_t = System.currentTimeMillis();

        MyLog.i("APP启动", "Activity_Main.onCreate------------------------");
        // Reports the app start to the Umeng push agent.
        PushAgent.getInstance(main_Activity).onAppStart();

        setContentView(R.layout.activity_main);

        Resources resources = main_Activity.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // Forcing a font scale of 1 makes layouts ignore the user's system font size setting; the
        // change is applied to this activity's resources on the next line.
        config.fontScale = (float) 1;
        resources.updateConfiguration(config, dm);

        initViews();

        MG.GetPhone();
        // Shows a short toast when either the IMEI or the IMSI read by GetPhone comes back empty;
        // start-up continues either way.
        if (MG.get_IMEI().length() < 1 || MG.get_IMSI().length() < 1) {
            Toast.makeText(main_Activity, "手机串码获取失败", Toast.LENGTH_SHORT).show();
        }

        // The guide screen is started before the network check, so it opens even when the app is
        // about to show the no-network dialog.
        main_Activity.A_switch(Guide_Activity.class);
        sp_b = false;

        // With no network a modal dialog is shown whose only button ends the process, and the
        // return skips the update check, city codes and sound pool setup.
        if (!MG.Network_state(Activity_Main.this)) {
            AlertDialog dlg = new AlertDialog.Builder(Activity_Main.this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage("当前网络不通,请先开启网络")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            System.exit(0);
                        }
                    }).create();

            // Swallowing the back and menu keys keeps the dialog from being dismissed by anything
            // but its exit button.
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)// 不处理返回键
                        return true;

                    if (keyCode == KeyEvent.KEYCODE_MENU)// 不处理菜单键
                        return true;

                    return false;
                }
            });
            dlg.show();
            return;
        }

        main_Activity.BDUpdate();

        MG.City_Code = new U_City_Code();

        if (af_SoundPool == null) {
            af_SoundPool = new Face_Activity_SoundPool();
            af_SoundPool.Load_spool(main_Activity);
        }

        MyLog.i("Activity_Main结束: " + (System.currentTimeMillis() - L_t), "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While an update dialog is open nothing else in onResume runs.
        if (BDUpdate_b) return;

        if (!sp_b) sp_b = true;
        else {
            // The home fragment is added only when no tab fragment exists yet; onTabSelected
            // always leaves exactly one of these four non-null, so a resume never replaces the tab
            // the user is on.
            if (f_home == null && f_all == null && f_find == null && f_personal == null) {
                f_home = new Fragment_home();
                getSupportFragmentManager().beginTransaction().replace(R.id.constraintLayout_carrier, f_home).commitAllowingStateLoss();
            }
        }

        // For a logged-in user who is not flagged CSI_Personnel, the verification screen opens if
        // any account entry has PhoneIsVerify equal to 0; an empty csi_data leaves bl_i at 1 and
        // opens nothing.
        if (!MG.CSI_Personnel && MG.get_Login_name().length() > 0) {
            int bl_i = 1;
            for (int i = 0; i < MG.csi_data.size(); i++) {
                if (MG.csi_data.get(i).PhoneIsVerify == 0)
                    bl_i = 0;
            }

            if (bl_i == 0)
                main_Activity.A_switch(Activity_Verification_phone.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing both statics lets a new instance start clean; onCreate recreates MG, and
        // anything that still calls through main_Activity after this gets null.
        main_Activity = null;
        MG = null;

        super.onDestroy();
    }

    private BottomNavigationBar bottomNavigationBar;
    /**
     * Index of the tab selected at start-up; 0 makes the home tab first.
     */
    int lastSelectedPosition = 0;

    /**
     * Builds the bottom bar with four tabs in the order home, all, find, personal; these positions
     * 0 to 3 are the cases handled in onTabSelected.
     */
    private void initViews() {

        bottomNavigationBar = findViewById(R.id.navigation);
        bottomNavigationBar.setTabSelectedListener(this)
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .setActiveColor("#2d8c87")
                .setInActiveColor("#666666")
                .setBarBackgroundColor("#fcfcfc");   //背景颜色,可以设置透明度
        ;

        //添加item项
        bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.tab_home_selected, "主页").setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.tab_home_normal)))
                .addItem(new BottomNavigationItem(R.mipmap.tab_all_selected, "全部").setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.tab_all_normal))) //以后替换图标需要重新写一套 阿西吧...
                .addItem(new BottomNavigationItem(R.mipmap.tab_find_selected, "发现").setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.tab_find_normal)))
                .addItem(new BottomNavigationItem(R.mipmap.tab_personal_selected, "个人").setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.tab_personal_normal)))
                .setFirstSelectedPosition(lastSelectedPosition)
                .initialise();
    }

    /**
     * All fragment references are cleared first, so after the switch only the fragment just shown
     * is non-null; update_Select_n and onResume depend on that to refresh or detect the visible
     * tab.
     */
    @Override
    public void onTabSelected(int position) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        f_home = null;
        f_all = null;
        f_find = null;
        f_personal = null;
        fg_all = null;

        switch (position) {
            case 0:
                f_home = new Fragment_home();

                // commitAllowingStateLoss lets the replace go through even after the activity
                // state was saved, at the cost of the change being lost if the state is restored
                // later.
                getSupportFragmentManager().beginTransaction().replace(R.id.constraintLayout_carrier, f_home).commitAllowingStateLoss();
                break;
            case 1:
                f_all = new Fragment_all();

                getSupportFragmentManager().beginTransaction().replace(R.id.constraintLayout_carrier, f_all).commitAllowingStateLoss();
                break;
            case 2:
                f_find = new Fragment_find();

                getSupportFragmentManager().beginTransaction().replace(R.id.constraintLayout_carrier, f_find).commitAllowingStateLoss();
                break;
            case 3:
                f_personal = new Fragment_personal();

                getSupportFragmentManager().beginTransaction().replace(R.id.constraintLayout_carrier, f_personal).commitAllowingStateLoss();
                break;
        }
        transaction.commit();
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    long L_Quit = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back pressed twice within 1000 ms exits. Example: a press at 5000 ms stores L_Quit and
        // shows the toast; a press at 5600 ms finds a gap of 600 and calls System.exit. L_Quit
        // starts at 0, so the first press always shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 一秒内连按两次返回键退出
            if (System.currentTimeMillis() - L_Quit > 1000) {
                L_Quit = System.currentTimeMillis();
                final Toast toast = Toast.makeText(Activity_Main.this, "再次点击退出程序", Toast.LENGTH_SHORT);
                toast.show();

                return false;
            } else
                System.exit(0);

            return false;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Request code 17 carries the city picked by the user in the "selected" extra; the
            // literal "空" means no choice and leaves everything unchanged.
            case 17:
                if (data != null) {
                    String sCity = data.getStringExtra("selected");
                    if (sCity.equals("空"))
                        return;

                    // A city missing from Open_cityMap is ignored; a city present with an empty id
                    // is not served, so the selection falls back to the GPS city and its id.
                    String id_s = MG.Open_cityMap.get(sCity);
                    if (id_s == null)
                        return;
                    if (id_s.length() < 1) {
                        Toast.makeText(main_Activity, "当前选择的城市未开通服务", Toast.LENGTH_SHORT).show();
                        MG.Select_city = MG.GPS_city;
                        MG.Select_city_id = MG.GPS_city_id;
                    } else {
                        MG.Select_city = sCity;
                        MG.Select_city_id = id_s;

                        // With a saved login the account logs in again for the new city id;
                        // without one the module list is fetched with no account names.
                        if (MG.get_Login_name() != null && MG.get_Login_name().length() > 0) {
                            Login_Activity.login_only_city(Activity_Main.main_Activity, 5, MG.get_Login_name(), MG.get_Login_Password(), id_s);
                        } else {
                            MG.get_Modular_new(main_Activity, null, null);
                        }
                    }

                    update_Select_n();

                    new YY_duxie().xieru_shezhi();

                    // not_Verification_Code_City and not_Verification_areacode_City are parallel
                    // arrays: yzm_state becomes false only when some index ii matches both the
                    // selected city id and the current account name, otherwise it is true.
                    // Example: city "X" at index 2 with account "A" at index 2 and account "A" in
                    // use gives false.
                    int boo = 1;
                    for (int ii = 0; ii < MG.not_Verification_Code_City.length; ii++) {
                        if (MG.Select_city_id.equals(MG.not_Verification_Code_City[ii])) {//查询不需要认证的城市，如果匹配，再匹配账户是否一致
                            if (MG.not_Verification_areacode_City[ii].equals(MG.get_ACCOUNT_name())) {
                                boo = 0;
                            }
                        }
                    }
                    if (boo == 0) {
                        MG.yzm_state = false;
                    } else {
                        MG.yzm_state = true;
                    }
                }

                break;
        }
    }

    /**
     * Finds the first csi_data entry whose city_id equals the selected city id and stores its
     * index in Select_n, or leaves -1 when none matches; on a match it reloads user state, the
     * boot page, the carousel, the user modules and the module list for all accounts, then
     * refreshes whichever tab fragment is present.
     */
    private void update_Select_n() {
        MG.Select_n = -1;
        for (int i = 0; i < MG.csi_data.size(); i++) {
            if (MG.csi_data.get(i).city_id.equals(MG.Select_city_id)) {
                MG.Select_n = i;
                Login_Activity.get_user_state(MG.Select_n);

                Login_Activity.web_implement_Boot_page();

                // The carousel key is the city id with the account name appended directly, with no
                // separator.
                Fragment_home.getSowingMap(main_Activity, MG.Select_city_id + MG.get_ACCOUNT_name());
                MG.get_user_Modular(main_Activity, null);
                // All account names are joined with "|" and lower-cased, so accounts "A1" and "B2"
                // become "a1|b2".
                String acc_nam = "";
                for (int i2 = 0; i2 < MG.csi_data.size(); i2++) {
                    acc_nam += MG.csi_data.get(i2).ACCOUNT_name;
                    if (i2 < MG.csi_data.size() - 1)
                        acc_nam += "|";
                }
                MG.get_Modular_new(main_Activity, acc_nam.toLowerCase(), null);

                if (f_home != null)
                    f_home.update_UI();
                if (f_all != null)
                    f_all.update_UI();
                if (f_personal != null)
                    f_personal.update_UI();

                // Stops at the first matching entry, so later entries for the same city are never
                // selected.
                break;
            }
        }
    }

    /**
     * Kept as a field and reused, so each call overwrites the same three keys; TreeMap keeps them
     * in alphabetical key order.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();

    /**
     * Queries the cloud service for the logged-in person's insurance accounts in the selected city
     * and rebuilds csi_data from the reply; it returns at once when no login name is stored.
     */
    private void web_implement_c() {
        if (MG.get_Login_name().length() <= 0) {
            return;
        }

        MyLog.i("查询人员在当前城市的数据", "进入方法");

        // The account list and module templates are cleared before the request is sent, so until
        // the reply arrives they stay empty.
        MG.csi_data.clear();
        MG.Module_template_clear();

        param_c.put("action", "verify");
        param_c.put("obname", "idcardinfor");//获取人员在当前城市的账户信息

        // The inner JSON payload holds the selected city code and the login name sent as the ID
        // card number.
        SortedMap<String, String> param = new TreeMap<String, String>();
        param.put("AreaCode", MG.Select_city_id);
        param.put("IdCard", MG.get_Login_name());
        Gson gson = new Gson();
        String param_s = gson.toJson(param);
        param_c.put("jsondata", param_s);

        String URL = MG.IP_first_cloud + "api/AppLogin/AppInvoke";
        Utils_WebAPI Request_web_token = new Utils_WebAPI();
        Request_web_token.WebAPI_Request(main_Activity, URL, param_c, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String data) {
                // A null reply is treated as a timeout and shown in a dialog; csi_data stays
                // empty.
                if (data == null) {//判断是否连接超时
                    MyLog.i("连接超时", "连接超时.");
                    new AlertDialog.Builder(main_Activity)
                            .setTitle("查询人员在当前城市的数据失败")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null).show();
                    return;
                }

                BaseDto return_obj = (BaseDto) JsonUtils.GetObject(data, BaseDto.class);
                // When the reply does not parse as a BaseDto, a code 700 with the raw reply as
                // message is made up so it falls into the logging branch for non-200 codes.
                if (return_obj == null) {
                    return_obj = new BaseDto();
                    return_obj.Code = 700;
                    return_obj.Msg = data;
                }
                if (return_obj.Code == 200) {

                    int ii;

                    try {
                        // Data2 holds payment products and Data the account array; both are parsed
                        // before any list changes.
                        ArrayList<CSI_data.pay_data_c> pay_data_c = Login_Activity.pay_data(return_obj.Data2);
                        String data_json = JsonUtils.ToJSon(return_obj.Data);
                        JSONArray jarr = new JSONArray(data_json);
                        int jarr_nu = jarr.length();
                        if (jarr_nu > 0) {
                            // Walks backwards so each removal does not shift the indices still to
                            // be visited; entries without a server IP are dropped.
                            for (ii = MG.csi_data.size() - 1; ii >= 0; ii--) {
                                if (MG.csi_data.get(ii).IP_PPD.length() < 1) {
                                    MG.csi_data.remove(ii);
                                }
                            }
                            int q = MG.csi_data.size();
                            for (ii = 0; ii < jarr_nu; ii++) {
                                JSONObject jn = jarr.getJSONObject(ii);
                                MG.neararea = jn.optString("ServerArea").toString();

                                MG.csi_data.add(new CSI_data());
                                MG.csi_data.get(MG.csi_data.size() - 1).user_name = jn.optString("UserName");
                                MG.csi_data.get(MG.csi_data.size() - 1).user_phone = jn.optString("TelePhone");
                                MG.csi_data.get(MG.csi_data.size() - 1).IP_PPD = jn.optString("ServerIp");
                                MG.csi_data.get(MG.csi_data.size() - 1).ACCOUNT_name = jn.optString("InsuranceAccount");
                                // A "+" in the insurance name becomes a line break for display.
                                MG.csi_data.get(MG.csi_data.size() - 1).type_name = jn.optString("InsuranceName").replace("+", "\n");
                                MG.csi_data.get(MG.csi_data.size() - 1).two_Service_port = jn.optString("ServerPort");
                                MG.csi_data.get(MG.csi_data.size() - 1).IMEI_message = jn.optString("IsCarrierMsg");
                                MG.csi_data.get(MG.csi_data.size() - 1).IsNeedPay = jn.optBoolean("IsNeedPay");
                                MG.csi_data.get(MG.csi_data.size() - 1).set_city(MG.Select_city_id);
                                MG.csi_data.get(MG.csi_data.size() - 1).csitype = jn.optInt("InsuranceType");
                                MG.csi_data.get(MG.csi_data.size() - 1).IsCarrieroperator = jn.optBoolean("IsCarrieroperator");
                                MG.csi_data.get(MG.csi_data.size() - 1).IsCarrierMsg = jn.optString("IsCarrierMsg");

                                // Only payment products whose areacode equals the new entry's
                                // city_id are attached, so products of other cities are skipped.
                                if (pay_data_c != null) {//追加支付数据,这个数据可能也继续重复应该以城市区分为好
                                    for (int k = 0; k < pay_data_c.size(); k++) {
                                        if (pay_data_c.get(k).areacode.equals(MG.csi_data.get(MG.csi_data.size() - 1).city_id))
                                            MG.csi_data.get(MG.csi_data.size() - 1).add_pay(pay_data_c.get(k).productid,
                                                    pay_data_c.get(k).pname,
                                                    pay_data_c.get(k).price,
                                                    pay_data_c.get(k).cat_id,
                                                    pay_data_c.get(k).areacode,
                                                    pay_data_c.get(k).remarks,
                                                    pay_data_c.get(k).csitype,
                                                    pay_data_c.get(k).scitype,
                                                    pay_data_c.get(k).status,
                                                    pay_data_c.get(k).startdate,
                                                    pay_data_c.get(k).enddate);
                                    }
                                }
                            }
                            if (q == MG.csi_data.size())
                                return;
                        }

                        Activity_Main.this.update_Select_n();
                        // When no entry matches the selected city, the first entry is used.
                        if (MG.Select_n < 0)
                            MG.Select_n = 0;

                        String acc_nam = "";
                        for (int i2 = 0; i2 < MG.csi_data.size(); i2++) {
                            acc_nam += MG.csi_data.get(i2).ACCOUNT_name;
                            if (i2 < MG.csi_data.size() - 1)
                                acc_nam += "|";
                        }
                        MG.get_Modular_new(main_Activity, acc_nam.toLowerCase(), null);
                        // FH is refreshed only when it has been set; f_home is handled by
                        // update_Select_n instead.
                        if (main_Activity.FH != null) {
                            main_Activity.FH.update_UI_city();
                            main_Activity.FH.update_UI_text_home_head();
                        }
                        MG.neararea = MG.Select_city_id;

                        new YY_duxie().xieru_shezhi();

                        MyLog.i("查询人员在当前城市的数据", "成功");
                    } catch (JSONException e) {
                        MyLog.i("查询人员在当前城市的数据", "查询人员在当前城市的数据失败,解析JSON失败,错误:" + e.getMessage());
                        new AlertDialog.Builder(main_Activity)
                                .setTitle("查询人员在当前城市的数据失败,解析JSON失败")
                                .setMessage(return_obj.Msg)
                                .setPositiveButton("确定", null).show();
                    }
                } else {
                    MyLog.i("查询人员在当前城市的数据失败", "查询人员在当前城市的数据失败,Code:" + return_obj.Code + "错误内容:" + return_obj.Msg);
                }
            }
        });

    }

    /**
     * Starts the Baidu SDK update check; the result arrives in MyCPCheckUpdateCallback.
     */
    public void BDUpdate() {//百度更新
        BDAutoUpdateSDK.cpUpdateCheck(Activity_Main.this, new MyCPCheckUpdateCallback());
    }

    /**
     * Handles the update check result: an installer that is already downloaded is installed at
     * once; otherwise a new version opens a dialog that can download it while showing progress on
     * its upgrade button.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // 如果infoForInstall不为null, 且有安装路径, 则直接执行安装, 无需弹框确认
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
            } else if (info != null) {    //有新版本

                BDUpdate_b = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Main.this);

                long ll;
                // The patch size is shown when the SDK reports one, otherwise the full package
                // size.
                if (info.getAppPathSize() > 0)
                    ll = info.getAppPathSize();
                else
                    ll = info.getAppSize();

                // Title shows the version code and the size in megabytes; the change log is
                // rendered as HTML.
                builder.setTitle("版本更新, " + info.getAppVersionCode() + ", 大小: " + byteToMb(ll))
                        .setMessage(Html.fromHtml(info.getAppChangeLog()))
                        .setNeutralButton("升级", null)
                        .setCancelable(false)
                        .setCancelable((info.getForceUpdate() == 1) ? false : true)

                        .setNegativeButton("退出",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        System.exit(0);
                                    }
                                });

                // The back key is swallowed so the dialog stays up until the user chooses upgrade
                // or exit.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK)// 不处理返回键
                            return true;

                        return false;
                    }
                });

                AlertDialog dialog = builder.show();
                dialog.setCancelable(false);
                // Kept in a field so the download callback can write progress into the same
                // button.
                button_gx = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //调用android as自带下载
                        BDAutoUpdateSDK.cpUpdateDownloadByAs(Activity_Main.this);
                    }
                });
                // Setting the listener on the button itself, instead of passing one to the
                // builder, keeps the dialog open after the click, so progress can be shown in it.
                button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the button stops a second download from starting while one is
                        // running.
                        button_gx.setText("更新中请稍后");
                        button_gx.setEnabled(false);
                        BDAutoUpdateSDK.cpUpdateDownload(Activity_Main.this, info, new UpdateDownloadCallback());
                    }
                });
            }
        }

        /**
         * Divides by 1048576 and keeps two decimals, so 5,242,880 bytes gives "5.00MB".
         */
        private String byteToMb(long b) {
            return String.format("%.2fMB", b / (1024 * 1024f));
        }

        /**
         * Reports download progress on button_gx and installs the package once the download
         * completes.
         */
        private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

            @Override
            public void onDownloadComplete(String installPath) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), installPath);
            }

            @Override
            public void onPercent(int percent, long rcvLen, long fileSize) {
                button_gx.setText("更新中请稍后.. " + percent + "%");
            }

            /**
             * A failed download restores the upgrade label and enables the button again so the
             * user can retry.
             */
            @Override
            public void onFail(Throwable error, String content) {
                button_gx.setText("升级");
                button_gx.setEnabled(true);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {
            }
        }
    }

    /**
     * Starts the given activity with no extras and no request code.
     */
    public void A_switch(Class cls) {//启动指定的Activity
        startActivity(new Intent(this, cls));
    }

}
