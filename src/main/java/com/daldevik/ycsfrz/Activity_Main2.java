/*
 * Main screen activity: four tab pages in a ViewPager linked both ways to a TabLayout, plus static
 * fields (the activity itself, the MG account manager, the sound pool) that other classes reach
 * directly. onCreate builds the tabs, reads phone identifiers, opens the guide screen, starts an
 * update check and loads sounds once. A city picked in the city picker (request 17) is matched to
 * an opened city id and stored in MG. For a city not queried before, the person's insurance data
 * is fetched on a worker thread. The reply goes through a Handler on the main thread, which
 * rebuilds MG.csi_data, reselects the current account, refreshes the home fragment and saves
 * settings.
 */
package com.daldevik.ycsfrz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.google.gson.Gson;
import com.daldevik.Activity.Face_Activity_SoundPool;
import com.daldevik.Activity.Guide_Activity;
import com.daldevik.Activity.Login_Activity;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main2 extends AppCompatActivity {

    private TextView mTextMessage;
    /**
     * Set in onCreate and cleared in onDestroy; the web reply handler uses it to build dialogs and
     * to reach FH.
     */
    public static  Activity_Main2 main_Activity=null;
    /**
     * Shared account state; onDestroy nulls it and onCreate creates a new one when it finds null.
     */
    public static Method_General MG=new Method_General();//账号信息管理类
    /**
     * Static, so it outlives one activity instance and the sounds are loaded only on the first
     * onCreate that finds it null.
     */
    public  static Face_Activity_SoundPool af_SoundPool=null;
    /**
     * Held as a field so the neutral button's own click listener can change its text and disable
     * it after the update dialog is shown.
     */
    Button button_gx;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public MyViewPagerAdapter mAdapter;
    /**
     * Only read by the web reply handler, which checks it for null before refreshing the home UI.
     */
    public Fragment_home FH=null;
    public Fragment_find fg_find=null;
    private TextView txtLog;
    /**
     * Replaced on every web_implement_c call that gets past the already-queried check, before the
     * worker thread that posts to it is started.
     */
    public Handler mHandler_web_api_c;//web接口
    /**
     * TAB_TITLES, TAB_IMGS and TAB_FRAGMENTS are index-aligned: position i uses title i, icon i
     * and fragment i.
     */
    private final int[] TAB_TITLES = new int[]{ R.string.main_home, R.string.main_all, R.string.main_find, R.string.main_personal};
    private final int[] TAB_IMGS = new int[]{R.drawable.tab_home_selector, R.drawable.tab_all_selector,
            R.drawable.tab_find_selector, R.drawable.tab_personal_selector};
    /**
     * Built once per activity instance; the pager adapter hands out these same objects by
     * position.
     */
    private final Fragment[] TAB_FRAGMENTS = new Fragment[]{new Fragment_home(), new Fragment_all(), new Fragment_find(), new Fragment_personal()};

    /**
     * Used as the pager page count, while setTabs loops over TAB_IMGS.length, so the three arrays
     * must stay the same length.
     */
    private final int COUNT = TAB_TITLES.length;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true for a handled id makes the bottom navigation show that item as
            // selected; any other id returns false.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    mTextMessage.setText(R.string.title_home);
                    return true;
                case R.id.navigation_dashboard:
                    mTextMessage.setText(R.string.title_dashboard);
                    return true;
                case R.id.navigation_notifications:
                    mTextMessage.setText(R.string.title_notifications);
                    txtLog.setText("");
                    // Same update check as BDUpdate, run again on demand from this menu item.
                    BDAutoUpdateSDK.cpUpdateCheck(Activity_Main2.this,new MyCPCheckUpdateCallback());
                    return true;
            }
            return false;
        }
    };
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 makes the first
     * press always show it.
     */
    long L_Quit=0;//记录点击退出的时间
    /** 主程序，启动入口 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so code called below, and the handler later, can reach this
        // instance statically.
        main_Activity=this;
        if(MG==null) MG=new Method_General();//账号信息管理类
        MyLog.i("APP启动","Activity_Main.onCreate------------------------");
        setContentView(R.layout.activity_main_rc);
        initViews();//加载UI界面
        MG.GetPhone();//获取手机串号
        // A missing IMEI or IMSI only shows a toast; start-up continues.
        if(MG.get_IMEI().length()<1||MG.get_IMSI().length()<1){
            Toast.makeText(main_Activity,"手机串码获取失败",Toast.LENGTH_SHORT).show();
        }
        // The guide screen is started on top of this one on every onCreate.
        main_Activity.A_switch(Guide_Activity.class);
        main_Activity.BDUpdate();//百度更新
        if(af_SoundPool==null){
            af_SoundPool =new Face_Activity_SoundPool();
            af_SoundPool.Load_spool(this);//载入语音
        }
    }
    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
    @Override
    protected void onDestroy(){
        // Clearing the statics drops references to this instance; the next onCreate recreates MG.
        main_Activity=null;
        MG=null;
        super.onDestroy();
    }

    /** 监听按键 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Double press to exit: with L_Quit 0, a press at t=5000 gives 5000>1000, so it stores
            // 5000 and shows the toast; a press at 5600 gives 600 and exits; a press at 6200
            // instead gives 1200 and shows the toast again.
            if(System.currentTimeMillis()-L_Quit>1000) {
                L_Quit = System.currentTimeMillis();
                Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
            }else System.exit(0);//退出程序
        }
        return false;
    }
    /** 城市选择返回 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 17 with returned data is handled; a result without data is ignored.
        // The chosen city name comes in the "selected" extra.
        if(requestCode==17&&data!=null){
            String m_city= (String) data.getStringExtra("selected");
            String open_id="";
            // Linear search of Open_cityMap, whose keys are city names and values city ids; the
            // first match wins. With no match open_id stays empty.
            for(Map.Entry<String,String> entry:MG.Open_cityMap.entrySet()){//在匹配的集合查找名称
                String key=entry.getKey();
                String value=entry.getValue();
                if(key.equals(m_city)){
                    open_id=value;
                    break;
                }
            }
            // An unopened city falls back to the GPS city and id, and no web query is made.
            if(open_id.length()<1){
                Toast.makeText(main_Activity,"当前选择的城市未开通服务",Toast.LENGTH_SHORT).show();
                MG.Select_city= MG.GPS_city;
                MG.Select_city_id= MG.GPS_city_id;
            }else{
                MG.Select_city=m_city;
                MG.Select_city_id=open_id;
                web_implement_c();//用web服务刷新参保数据
            }
            // Runs in both branches, so the selected index and the saved settings always follow
            // the final Select_city_id.
            update_Select_n();//更新选择的行政区
            YY_duxie yy=new YY_duxie();
            yy.xieru_shezhi();//把数据写入数据库
        }
    }
    /**
     * Sets Select_n to the index of the first csi_data entry whose city_id equals Select_city_id,
     * or -1 when none does. On a match it also loads that account's state, its layout and carousel
     * images keyed by city id plus account name. Example: entries for cities A and B with B
     * selected give Select_n=1.
     */
    private void update_Select_n(){
        MG.Select_n=-1;//下标为-1
        for(int i=0;i<MG.csi_data.size();i++){//循环账号列表
            if(MG.csi_data.get(i).city_id.equals( MG.Select_city_id)){
                MG.Select_n=i;
                Login_Activity.get_user_state( Activity_Main.MG.Select_n);
                Login_Activity.web_implement_Boot_page();//查询当前账号的布局
                Fragment_home.getSowingMap( Activity_Main.main_Activity, Activity_Main.MG.Select_city_id+Activity_Main.MG.get_ACCOUNT_name());//查询图片数据


                break;
            }
        }
    }
    /** 联网 启用服务 */
    private void web_implement_c(){
        // AreaCode_l is a '#'-joined string of city ids already queried; the check is a substring
        // match, so any occurrence of the id inside the string makes the call return early.
        if( MG.AreaCode_l.indexOf( MG.Select_city_id)>=0){//查找关键字
            MyLog.i("已查询过当前城市","编号列表:"+
                     MG.AreaCode_l+" 查询编号:"+ MG.Select_city_id);
            return;
        }else   MG.AreaCode_l+="#"+ MG.Select_city_id;
        MyLog.i("查询人员在当前城市的数据", "进入方法");
        // Created on the main thread without an explicit Looper, so handleMessage runs on the main
        // thread, where the UI and dialogs can be touched.
        mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String s = (String) msg.obj;//返回的字符串
                    // A null reply is treated as a timeout and shown in a dialog.
                    if (s != null) {
                        BaseDto basedto = JsonUtils.GetObject(s, BaseDto.class);//初始化状态类1
                        // If the reply cannot be parsed, it becomes Code 700 with the raw text in
                        // Msg, which then falls into the non-200 logging branch.
                        if (basedto == null) {//获取失败时2
                            basedto = new BaseDto();
                            basedto.Code = 700;
                            basedto.Msg = s;
                        }
                        if (basedto.Code == 200) {//连接成功时
                            try {
                                //解析查询2条列表
                                ArrayList<CSI_data.pay_data_c> pay_data_r = Login_Activity.pay_data(basedto.Data2);
                                String userinfo = JsonUtils.ToJSon(basedto.Data);
                                JSONArray array = new JSONArray(userinfo);//初始化列表
                                int length = array.length();//识别要加载的数据数量
                                // Only when at least one record comes back are local entries with
                                // an empty IP_PPD removed. The loop walks backwards so each
                                // removal does not shift indices not yet visited.
                                if (length > 0) {//当集合有成员返回时1
                                    for (int j = MG.csi_data.size() - 1; j >= 0; j--) {
                                        if ( MG.csi_data.get(j).IP_PPD.length() < 1) {//当前没参保时
                                             MG.csi_data.remove(j);//删除本地集合
                                        }
                                    }
                                    for (int i = 0; i < length; i++) {//加载人员参保数据
                                        JSONObject json = array.getJSONObject(i);
                                         // Each record is appended first, then its fields are
                                         // filled through the last index, size()-1.
                                         MG.csi_data.add(new CSI_data());
                                         MG.csi_data.get(MG.csi_data.size() - 1).user_name = (json.optString("UserName"));
                                         MG.csi_data.get(MG.csi_data.size() - 1).user_phone = (json.optString("TelePhone"));
                                         MG.csi_data.get(MG.csi_data.size() - 1).IP_PPD = (json.optString("ServerIp"));//根据名称确定IP和端口
                                         MG.csi_data.get(MG.csi_data.size() - 1).ACCOUNT_name = (json.optString("InsuranceAccount"));
                                         // "+" in the insurance name becomes a line break for
                                         // display.
                                         MG.csi_data.get(MG.csi_data.size() - 1).type_name = (json.optString("InsuranceName").replace("+", "\n"));//险种
                                         //2:端口
                                         MG.csi_data.get(MG.csi_data.size() - 1).two_Service_port= json.optString("ServerPort");//端口名称

                                        //2:消息通知
                                         MG.csi_data.get(MG.csi_data.size() - 1).IMEI_message= json.optString("IsCarrierMsg");//消息通知开关
                                        //3:是否缺缴费
                                         MG.csi_data.get(MG.csi_data.size() - 1).IsNeedPay= json.optBoolean("IsNeedPay");//是否缺缴费

                                         // The city comes from the current selection, not from the
                                         // record.
                                         MG.csi_data.get(MG.csi_data.size() - 1).set_city( MG.Select_city_id);//加上城市
                                         MG.csi_data.get(MG.csi_data.size() - 1).csitype= json.optInt("InsuranceType");//险种类型
                                         MG.csi_data.get(MG.csi_data.size() - 1).IsCarrieroperator=json.optBoolean("IsCarrieroperator");//获取运营商
                                         MG.csi_data.get(MG.csi_data.size() - 1).IsCarrierMsg=json.optString("IsCarrierMsg");//获取消息通知
                                        //保费信息类1:3
                                        if(pay_data_r!=null){
                                             for(int j=0;j<pay_data_r.size();j++){//循环缴费列表
                                                     if(pay_data_r.get(j).areacode.equals( MG.csi_data.get(MG.csi_data.size() - 1).city_id)){//在当前城市
                                                         MG.csi_data.get(MG.csi_data.size() - 1).add_pay(pay_data_r.get(j).productid, pay_data_r.get(j).pname, pay_data_r.get(j).price, pay_data_r.get(j).cat_id,pay_data_r.get(j).areacode,pay_data_r.get(j).remarks
                                                                 ,pay_data_r.get(j).csitype
                                                                 ,pay_data_r.get(j).scitype
                                                                 ,pay_data_r.get(j).status
                                                                 ,pay_data_r.get(j).startdate
                                                                 ,pay_data_r.get(j).enddate);
                                                     }
                                            }
                                        }
                                    }
                                }
                                // After the rebuild the selection is searched again; with no
                                // matching entry it falls back to index 0.
                                update_Select_n();
                                if (MG.Select_n<0) MG.Select_n=0;//未匹配到当前城市时默认选第一个
                                // The home fragment may not exist yet, so its refresh is skipped
                                // then.
                                if(main_Activity.FH!=null) {
                                    main_Activity.FH.update_UI_city();
                                    main_Activity.FH.update_UI_text_home_head();
                                }
                                // Saves the rebuilt data and selection.
                                YY_duxie yy = new YY_duxie();
                                yy.xieru_shezhi();//把数据写入数据库
                                 MyLog.i("查询人员在当前城市的数据", "成功");
                            } catch (JSONException e) {//解析失败时2
                                 MyLog.i("查询人员在当前城市的数据", "查询人员在当前城市的数据失败,解析JSON失败,错误:" + e.getMessage());
                                new AlertDialog.Builder(Activity_Main2.main_Activity).setTitle("查询人员在当前城市的数据失败,解析JSON失败").setMessage(basedto.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {//连接失败时1
                             MyLog.i("Web查询人员在当前城市的数据", "查询人员在当前城市的数据失败,Code:" + basedto.Code+"错误内容:"+ basedto.Msg);
                        }
                    } else {
                         MyLog.i("连接超时", "连接超时.");
                        new AlertDialog.Builder(Activity_Main2.main_Activity).setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                    }
                }
            }
        };

        // param_c is a shared field, so each call overwrites the same three keys.
        param_c.put("action", "verify");//分析
        param_c.put("obname", "idcardinfor");//表名
        // A TreeMap keeps the keys sorted, so Gson writes AreaCode before IdCard in the JSON body.
        SortedMap<Object, Object> id_xs= new TreeMap<Object, Object>();
        id_xs.put("AreaCode", MG.Select_city_id);
        id_xs.put("IdCard", MG.get_Login_name());
        Gson gson2 = new Gson();
        String json2 = gson2.toJson(id_xs);//treemap转换为json
        param_c.put("jsondata", json2);
        MyLog.i("web新接口json",json2);
        // The HTTP call runs on a worker thread because Android does not allow network access on
        // the main thread; the result, null or not, is posted as a what=0 message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The endpoint is built on MG.IP_first_cloud, so that base address must end with a
                // slash.
                String path = MG.IP_first_cloud+"api/AppLogin/AppInvoke";//服务器地址
                MyLog.i("web新接口path",path);
                String requestString = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                Message msg = new Message();//异步线程与主线程切换控制对象
                msg.what = 0;//0为连接后
                msg.obj = requestString;
                mHandler_web_api_c.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Initialized with the other field initializers when the instance is created, before onCreate
     * runs.
     */
    SortedMap<String, String> param_c = new TreeMap<String, String>();//提交参数与参数内容
    /** 初始化UI */
    private void initViews() {

        // Tabs are added by hand, then two listeners link pager swipes to tab selection and tab
        // taps to pager pages.
        mTabLayout = findViewById(R.id.tablayout);
        setTabs(mTabLayout, this.getLayoutInflater(), TAB_TITLES, TAB_IMGS);
        mAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

    }
    /**
     * For each icon a tab_custom view is inflated without a parent and filled with the matching
     * title and icon before the tab is added.
     */
    private void setTabs(TabLayout tabLayout, LayoutInflater inflater, int[] tabTitles, int[] tabImgs) {
        for (int i = 0; i < tabImgs.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = inflater.inflate(R.layout.tab_custom, null);
            tab.setCustomView(view);
            TextView tv = (TextView) view.findViewById(R.id.tv_tab);
            tv.setText(tabTitles[i]);
            ImageView img = (ImageView) view.findViewById(R.id.img_tab);
            img.setImageResource(tabImgs[i]);
            tabLayout.addTab(tab);
        }

    }
    /** 百度更新 */
    public void BDUpdate() {
        // The result arrives in MyCPCheckUpdateCallback.
        BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
    }
    /** 自定义版本回调接口 */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        /**
         * Handles the update check result: a ready install path is installed directly with no
         * dialog; otherwise, when info is present, a dialog offers the download.
         */
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // 如果覆盖安装路径不为空，直接安装
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
                return;
            }
            if (info != null) {
                // 用自定义dialog来展示覆盖安装和增量更新所需的资源信息（apk大小，描述，是否强制更新等）

                AlertDialog.Builder updateDialog = new AlertDialog.Builder(Activity_Main2.this);
                // Uses getAppPathSize when it is positive, otherwise getAppSize.
                long mApkSize=0;
                if (info.getAppPathSize() > 0) {
                    mApkSize = info.getAppPathSize();
                } else {
                    mApkSize = info.getAppSize();
                }
                // The title shows the version code and the size in MB; the dialog cannot be
                // cancelled when getForceUpdate() is 1.
                updateDialog.setTitle("版本更新, " + info.getAppVersionCode() + ", "
                        + byteToMb(mApkSize))
                        .setMessage(Html.fromHtml(info.getAppChangeLog()))
                        .setNeutralButton("升级",
                                null)
                        .setCancelable(
                                info.getForceUpdate() == 1 ? false : true)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            // Consuming the back key keeps the dialog from being closed by back,
                            // even when it is cancelable.
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        });

                // getButton only returns buttons once the dialog has been shown, so the lookups
                // come after show().
                final AlertDialog dialog = updateDialog.show();

                button_gx = dialog
                        .getButton(AlertDialog.BUTTON_NEUTRAL);
                // 确定按钮
                Button button = dialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BDAutoUpdateSDK.cpUpdateDownloadByAs(Activity_Main2.this);
                    }
                });
                // 中间按钮
                Button btNeutral = dialog
                        .getButton(AlertDialog.BUTTON_NEUTRAL);
                // Setting a listener on the shown button replaces its default dismiss, so the
                // dialog stays open while the button shows progress text and is disabled for the
                // download.
                btNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        button_gx.setText("更新中请稍后");
                        button_gx.setEnabled(false);
                        BDAutoUpdateSDK.cpUpdateDownload(
                                Activity_Main2.this, info,
                                new UpdateDownloadCallback());
                    }
                });
            }
        }

        /**
         * Divides by 1048576 and keeps two decimals, for example 5242880 bytes gives "5.00MB" and
         * 1572864 gives "1.50MB".
         */
        private String byteToMb(long size) {
            return String
                    .format("%.2fMB", (float) (size / (1024 * 1024.00F)));
        }

        /**
         * Of these callbacks, only download completion acts: it installs the file from the saved
         * path.
         */
        private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

            @Override
            public void onStart() {

            }

            @Override
            public void onPercent(int percent, long rcvLen, long fileSize) {

            }

            @Override
            public void onFail(Throwable error, String content) {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDownloadComplete(String savePath) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), savePath);
            }
        }
    }

    /**
     * Starts the activity of the given class with an explicit intent from this activity.
     */
    public void A_switch(Class classname) {
        Intent create = new Intent(this,classname);
        startActivity(create);
    }




    /**
     * Fixed-page adapter over TAB_FRAGMENTS, with COUNT pages.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to COUNT-1 and returns the stored instance for that tab.
            return TAB_FRAGMENTS[position];
        }

        @Override
        public int getCount() {
            return COUNT;
        }

    }

}
