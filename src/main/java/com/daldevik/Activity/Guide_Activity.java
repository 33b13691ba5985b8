/*
 * Runs the splash screen: it shows a stored boot image, checks the network, asks the server for
 * the app's expected version code, and, only when that matches the installed one, starts the
 * logged-in or anonymous startup path, location lookup and other startup requests. A background
 * timer thread counts down five one-second ticks; the third tick posts message 0 to mHandler_l,
 * which either logs in or loads the module list, and the last tick finishes the activity. Location
 * comes from the network and GPS providers, whose listeners are removed ten seconds later.
 * Coordinates are reverse-geocoded on worker threads and handed back through a Handler that keeps
 * only the newest lookup, and the resulting province, city or area name is mapped to a city id
 * stored on Activity_Main.MG.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Fragment_home;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.YY_duxie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guide_Activity extends AppCompatActivity {

    // 计时线程是否继续运行
    boolean R_k = true;
    // 自动关闭闪屏界面的时间 (秒)
    int T_max = 5;
    /**
     * Time of the last counted tick, in milliseconds. onCreate sets it just before starting
     * MyThread so the first tick lands about one second after launch.
     */
    long T_l = 0;

    /**
     * Static and not read or written anywhere else in this class.
     */
    public static String Boot_page_id = "-1";
    public static String Boot_page_city_id = "";

    /**
     * Shown by onCreate only when non-null, and checked after the two YY_duxie calls have run.
     */
    public static Bitmap Boot_page_img_bt = null;

    /**
     * Stays null until the version check passes. While it is null the timer's tick at T_max == 2
     * sends nothing, so neither login nor the module list load starts from here.
     */
    public Handler mHandler_l;

    // --------------------------------------- 获取GPS城市定位 Start -------------------------------------
    List<Address> City;
    /**
     * Incremented on each get_City_v call and sent as arg1 with the lookup result. The Handler
     * compares the two, so a reply from an older lookup is ignored.
     */
    int cityRequestSeq = 0;
    // 地理位置服务类
    private LocationManager lm_GPS;
    /**
     * Both managers come from the same system service; they are kept apart only so Location_Stop
     * can unregister each one.
     */
    private LocationManager lm_NETWORK;

    Handler mHandler_get_City;
    public String GPS_provinceName;
    public String GPS_cityName;
    public String GPS_areaName;

    /**
     * Static defaults, separate from Activity_Main.MG.GPS_city and GPS_city_id, which get_city_id
     * writes.
     */
    public static String GPS_city = "空";
    public static String GPS_city_id = "空";

    public Handler mHandler_web_api_pay;
    // --------------------------------------- 获取GPS城市定位 End -------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Must be set before the timer thread starts, or the first tick would compare against zero
        // and fire at once.
        T_l = System.currentTimeMillis();
        MyThread m = new MyThread();
        new Thread(m).start();

        YY_duxie t_duxie= new YY_duxie();

        t_duxie.duqu_shezhi();

        // 读取配置文件
        t_duxie.duqu_guide();

        // 显示启动页图片
        if( Boot_page_img_bt != null) {
            ImageView imageView_spy = (ImageView) findViewById(R.id.imageView_spy);
            imageView_spy.setImageBitmap( Boot_page_img_bt );
        }

        // On no network the method returns here, but the timer is already running, so the screen
        // still closes after five seconds without any startup request.
        if ( ! Method_General.Network_state(this) ) {
            Toast.makeText(this,"当前网络不通",Toast.LENGTH_LONG).show();
            return;
        }

        Activity_Main.MG.GetCurrentNetType(this);
        Activity_Main.MG.GetNetworkType(4);
        // Everything in the callback runs only when the server's version value equals the
        // installed versionCode. A mismatch, a failed request or a null response leaves mHandler_l
        // null.
        versionCode_inspect(this, new versionCode_inspect_adopt() {
            @Override
            public void adopt() {
                // 计时到点后登录或获取模块列表
                mHandler_l = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            // A non-empty saved login name selects automatic login; a null or
                            // empty name falls back to loading modules anonymously.
                            if ((Activity_Main.MG.get_Login_name() != null) && (Activity_Main.MG.get_Login_name().length() > 0)) {
                                // 执行登陆
                                Login_Activity.web_login(Guide_Activity.this, Activity_Main.MG.get_Login_name(), Activity_Main.MG.get_Login_Password(), Activity_Main.MG.neararea);
                            } else {
                                // 获取模块列表
                                Activity_Main.MG.get_Modular_new(Guide_Activity.this, null, null);
                            }
                        }
                    }
                };

                // Runs after mHandler_l is assigned, so the handler exists even if these calls
                // take a while, as long as that happens before the third tick.
                Activity_Main.MG.initDatas(Guide_Activity.this);
                Activity_Main.MG.web_Open_city_implement(Guide_Activity.this);
                init_GPS();
                Fragment_home.getSowingMap(Guide_Activity.this,"default");
                yzm_inspect();
            }
        });
    }

    // -------------------------------- GPS 相关 Start --------------------------------
    // 初始化定位GPS
    private void init_GPS() {
        // The network provider is read first for a quick last-known fix. Live GPS updates follow,
        // and a detached thread removes all listeners after 10 seconds.
        wetwork_init();
        gps_init();
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // A fixed 10-second window for location, independent of the splash timer.
                    // Location_Stop can therefore run after the activity has already finished at
                    // about 5 s.
                    Thread.sleep(10000);
                    Location_Stop();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    // 初始化网络定位
    private void wetwork_init() {
        lm_NETWORK = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // A disabled network provider is skipped silently, while lm_NETWORK stays assigned so
        // Location_Stop can still use it.
        if (!lm_NETWORK.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { // 如果网络定位没有开启
            return;
        }

        // 获取可用的定位方式
        List<String> providers = lm_NETWORK.getProviders(true);
        String best = "";
        // When the provider reports enabled but is missing from the enabled list, the user is told
        // to check network or GPS and the activity closes at once.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {                    // 使用网络定位
            best = LocationManager.NETWORK_PROVIDER;
        } else {
            Toast.makeText(this, "请检查网络或GPS是否打开", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Only the cached fix is used. No network updates are requested, and updateView ignores a
        // null result.
        Location location = lm_NETWORK.getLastKnownLocation(best);                    // 最后已知的网络位置
        updateView(location,1);                                                    // 获取城市
    }
    // 初始化GPS定位
    private void gps_init() {
        /*** 获取地理位置管理器 ***/
        lm_GPS = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, no listeners are added. lm_GPS is already assigned above, so the later
        // remove calls still have a manager.
        if (!lm_GPS.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // 如果GPS模块没有开启
            return;
        }
        String best="";
        // 按查询条件选取最佳的可用定位方式
        best = lm_GPS.getBestProvider(getCriteria(), true);
        Location location = lm_GPS.getLastKnownLocation(best);
        updateView(location,0);                                                    // 获取城市
        //添加GPS状态监听
        lm_GPS.addGpsStatusListener(listener);
        // 每隔1秒、移动1米以上时更新位置信息
        lm_GPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
    }

    /**
     * Called from the 10-second timer thread. It unregisters the location and status listeners
     * from both managers, stopping further geocoding.
     */
    private void Location_Stop(){
        lm_GPS.removeUpdates(locationListener);
        lm_GPS.removeGpsStatusListener(listener);
        lm_NETWORK.removeUpdates(locationListener);
    }

    /**
     * Every fix it receives goes through updateView with type 0, so each GPS update starts a new
     * geocoding lookup.
     */
    private LocationListener locationListener = new LocationListener() {

        // 位置发生改变后调用
        public void onLocationChanged(Location location) {
            updateView(location,0);
            MyLog.i("GPS","时间：" + location.getTime());
            MyLog.i("GPS","经度：" + location.getLongitude() );
            MyLog.i("GPS","纬度：" + location.getLatitude() );
            MyLog.i("GPS","海拔：" + location.getAltitude() );
        }

        // provider 的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    MyLog.i("GPS","当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    MyLog.i("GPS","当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    MyLog.i("GPS","当前GPS状态为暂停服务状态");
                    break;
            }
        }

        // provider 被用户开启后触发
        public void onProviderEnabled(String provider) {
            // Reads the last fix of the provider that was just turned on, through lm_GPS.
            Location location = lm_GPS.getLastKnownLocation(provider);
            updateView(location,0);
        }

        // provider 被用户关闭后触发
        public void onProviderDisabled(String provider) {
            // Passing null does nothing in updateView, so disabling a provider keeps the last city
            // found.
            updateView(null,0);
        }

    };

    /**
     * Used for logging only. Nothing here changes location state.
     */
    GpsStatus.Listener listener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                // 定位启动
                case GpsStatus.GPS_EVENT_STARTED:
                    MyLog.i("GPS","定位启动");
                    break;
                // 第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    MyLog.i("GPS","第一次定位");
                    break;
                // 卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    MyLog.i("GPS","卫星状态改变");
                    // 获取当前状态
                    GpsStatus gpsStatus = lm_GPS.getGpsStatus(null);
                    // 获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    // 创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    ArrayList<GpsSatellite> gpsSatellites = new ArrayList<>();
                    // Walks the reported satellites until the list ends or count passes
                    // maxSatellites, then logs how many were counted.
                    while (iters.hasNext() && count <= maxSatellites) {
                        gpsSatellites.add(iters.next());
                        count++;
                    }
                    MyLog.i("GPS","搜索到：" + count + "颗卫星");
                    break;
                // 定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    MyLog.i("GPS","定位结束");
                    break;
            }
        };
    };

    /*** 返回查询条件 ***/
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Both types act the same way: a non-null fix starts a geocoding lookup and a null one is
     * dropped.
     */
    private void updateView(Location location,int type){
        if (type == 0){
            if (location != null) {
                get_City(location);
            }
        } else if(type == 1){
            if (location != null) {
                get_City(location);
            }
        }
    }

    /**
     * Forwards to get_City_v, which does the asynchronous lookup.
     */
    private void get_City(Location location) {

        get_City_v(location);
    }




    public void get_City_v(final Location location) {

        // A new Handler replaces the previous one on every call. It binds to the calling thread's
        // looper, where City is set from the lookup's message.
        mHandler_get_City = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Example: two fixes arrive quickly and get seq 1 and 2. If lookup 1 replies after
                // lookup 2 started, arg1 is 1 while cityRequestSeq is 2, so the old reply is
                // dropped. The worker thread reads the field when it sends, and the arg1 check
                // still filters.
                if(msg.what == 0 && msg.arg1 == cityRequestSeq){
                    City = (List<Address>) msg.obj;
                    // 设置省、市、区信息
                    if (City != null) {
                        // Only the first Address is read. getAddress asks the Geocoder for at most
                        // one, and null or empty results leave the current names untouched.
                        if(City.size() > 0 ){
                            GPS_provinceName = City.get(0).getAdminArea();
                            GPS_cityName = City.get(0).getSubAdminArea();
                            GPS_areaName = City.get(0).getLocality();
                            get_city_id();
                        }
                    }
                }
            }
        };
        // The Geocoder lookup runs off the calling thread. Its result comes with message 0, and
        // only the result of the most recent lookup is stored in City.
        final int seq = ++cityRequestSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getAddress blocks on the Geocoder, which is why it runs on this worker thread. A
                // null result is still sent and ignored by the handler.
                mHandler_get_City.sendMessage(mHandler_get_City.obtainMessage(0, seq, 0, getAddress(location)));
            }
        }).start();
    }

    /*** 实现根据经纬度查询地理位置的方法 ***/
    private List<Address> getAddress(Location location) {
        // 城市信息
        List<Address> result = null;
        try {
            if (location != null) {
                // Geocoder通过经纬度获取具体信息
                Geocoder gc = new Geocoder(this, Locale.getDefault());
                // Asks for at most one address. Any exception, including a null result failing on
                // toString in the log line, is caught below and leaves result as returned.
                result = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                MyLog.i("GPS","获取地址:" + gc.toString() + "\n"
                        + result.toString());
            }
        } catch (Exception e) {
            MyLog.i("GPS","获取地址信息出错:" + e.getMessage());
        }
        return result;
    }

    private void get_city_id(){
        // The checks run from broadest to narrowest, and each non-empty name overwrites the one
        // before. Example: province "A", city "B", empty area gives GPS_city "B" and the id stored
        // for "B".
        if(GPS_provinceName!= null && GPS_provinceName.length()>0) {
            Activity_Main.MG.GPS_city = GPS_provinceName;
            // The id is whatever cityMap holds for that name, so an unknown name yields whatever
            // the map returns for a missing key.
            Activity_Main.MG.GPS_city_id = Activity_Main.MG.cityMap.get(GPS_provinceName);
        }
        if(GPS_cityName!= null && GPS_cityName.length()>0) {
            Activity_Main.MG.GPS_city = GPS_cityName;
            Activity_Main.MG.GPS_city_id = Activity_Main.MG.cityMap.get(GPS_cityName);
        }
        if(GPS_areaName!= null && GPS_areaName.length()>0) {
            Activity_Main.MG.GPS_city = GPS_areaName;
            Activity_Main.MG.GPS_city_id = Activity_Main.MG.cityMap.get(GPS_areaName);
        }
        MyLog.i("GPS","获取到的最子集城市编号:" + Activity_Main.MG.GPS_city_id);
    }
    // -------------------------------- GPS 相关 End --------------------------------

    // Web API 查询商品列表
    private void web_implement_pay() {
        MyLog.i("查询商品列表","进入方法");
        // Same handling as the other requests. A null body means timeout, an unparseable body
        // becomes Code 700 with the raw text as Msg, and only Code 200 is parsed as a product
        // array.
        mHandler_web_api_pay = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {

                    String strResult = (String)msg.obj;
                    if (strResult != null) {
                        BaseDto baseDto = (BaseDto) JsonUtils.GetObject(strResult, BaseDto.class);
                        if (baseDto == null) {
                            baseDto = new BaseDto();
                            baseDto.Code = 700;
                            baseDto.Msg = strResult;
                        }

                        if (baseDto.Code == 200) {

                            try {

                                // Data is turned back into JSON text so org.json can walk it as an
                                // array. Non-array data throws a JSONException and shows the
                                // parse-failure dialog.
                                String strResult_1 = JsonUtils.ToJSon(baseDto.Data);
                                JSONArray jsonArr = new JSONArray(strResult_1);
                                // 获取数据长度
                                int length = jsonArr.length();

                                if(length > 0){
                                    JSONObject jsonObj;
                                    // 遍历返回的商品数据
                                    for (int i=0;i<length;i++){
                                        // 初始化一个对象
                                        jsonObj = jsonArr.getJSONObject(i);
                                        // 读取字段
                                        int pid = jsonObj.optInt("productid");
                                        // getString and getDouble throw when a field is missing,
                                        // which ends the loop and shows the dialog, while optInt
                                        // returns 0 for a missing field.
                                        String pname = jsonObj.getString("pname");
                                        double price = jsonObj.getDouble("price");
                                        String content = jsonObj.getString("content");
                                        int categoryid = jsonObj.optInt("categoryid");
                                    }
                                }

                                MyLog.i("查询商品列表","成功");

                            } catch (JSONException e) {
                                MyLog.i("查询商品列表","查询商品列表失败,解析JSON失败,错误:" + e.getMessage() );
                                new AlertDialog.Builder( Guide_Activity.this )
                                        .setTitle("查询商品列表失败,解析JSON失败" )
                                        .setMessage( baseDto.Msg )
                                        .setPositiveButton("确定",null)
                                        .show();
                            }
                        } else {
                            MyLog.i("查询商品列表","查询商品列表失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                            new AlertDialog.Builder( Guide_Activity.this )
                                    .setTitle("查询商品列表" )
                                    .setMessage( baseDto.Msg )
                                    .setPositiveButton("确定",null)
                                    .show();
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        new AlertDialog.Builder( Guide_Activity.this )
                                .setTitle("Web注册失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定",null)
                                .show();
                    }
                }
            }
        };
        new Thread(new Runnable(){
            @Override
            public void run() {
                String path = Activity_Main.MG.IP_first_cloud + "api/Product/PayOrder";
                MyLog.i("web新接口path", path);

                // A POST with no parameters, sent to the product endpoint under IP_first_cloud.
                // The raw body or null goes back to the handler as message 0.
                String strResult = WebServiceUtils.HttpRequest(path, null, "UTF-8", "POST");

                Message msg = new Message();
                msg.what = 0;
                msg.obj = strResult;
                mHandler_web_api_pay.sendMessage( msg );
            }
        }).start();
    }

    // 计时器启动
    class MyThread implements Runnable {
        public void run() {
            // Loops without sleeping and compares the clock on every pass, so it keeps a core busy
            // until R_k turns false.
            while(R_k){
                long t_l =System.currentTimeMillis();
                // A tick counts only after at least 1000 ms since T_l. T_l is reset on each tick,
                // so any delay adds up rather than being made up.
                if((System.currentTimeMillis() - T_l  ) >= (1000)){
                    T_l = System.currentTimeMillis();
                    T_max -= 1;
                    // Five ticks from T_max = 5 reach 0 after about five seconds. The loop stops
                    // and the activity finishes whether or not login or module loading is done.
                    if(T_max <= 0){
                        R_k = false;
                        finish();
                    } else if(T_max == 2) {
                        if(mHandler_l != null) mHandler_l.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    /**
     * 检测版本号，与服务器一致时执行回调
     */
    public void versionCode_inspect( final Activity activity_color, final versionCode_inspect_adopt v ) {
        // The request is an AppInvoke "select" on "versionnew", with the package name serialized
        // by Gson into the jsondata field.
        MyLog.i("数据库版本号检测","进入");
        SortedMap<String,String> dataJSON = new TreeMap<String, String>();
        dataJSON.put("action", "select" );
        dataJSON.put("obname", "versionnew");

        SortedMap<String, String> ve = new TreeMap<String, String>();
        ve.put("packagename",getPackageName());

        Gson gson_1 = new Gson();
        String unitJSON_1 = gson_1.toJson( ve );

        dataJSON.put("jsondata", unitJSON_1 );

        String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";

        Utils_WebAPI wapi = new Utils_WebAPI();
        // Progress HUD is turned off so the splash screen shows no loading indicator during the
        // check.
        wapi.progressHUD_Off();
        wapi.WebAPI_Request( activity_color , path, dataJSON, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String strResult) {
                int update_m = 0;

                // Reset to 0 on every response, so versionCode_inspect_b is 1 only when this
                // response matched.
                Activity_Main.MG.versionCode_inspect_b = update_m;
                if (strResult != null) {
                    BaseDto baseDto = (BaseDto) JsonUtils.GetObject(strResult, BaseDto.class);
                    if (baseDto == null) {
                        baseDto = new BaseDto();
                        baseDto.Code = 700;
                        baseDto.Msg = strResult;
                    }

                    if (baseDto.Code == 200) {

                        try {
                            // 获取app的包名
                            String pkName = activity_color.getPackageName();
                            // 获取app的版本号
                            String versionName = activity_color.getPackageManager().getPackageInfo(pkName, 0).versionName;
                            int versionCode = activity_color.getPackageManager().getPackageInfo(pkName, 0).versionCode;
                            // The server's Data is compared as text with the decimal versionCode.
                            // Example: versionCode 12 matches only the string "12", so any other
                            // formatting of the same number counts as a mismatch.
                            if(baseDto.Data.toString().equals(versionCode + "")) {
                                Activity_Main.MG.versionCode_inspect_b = 1;
                                if( v != null ){
                                    v.adopt();
                                }
                            }

                        }catch (Exception e){
                            // Any exception here, including a null Data, ends in this toast with
                            // the flag left at 0 and no callback.
                            Toast.makeText(activity_color,"获取版本号错误",Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        MyLog.i("数据库版本号检测失败", "数据库版本号检测失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                    }

                } else {
                    MyLog.i("连接超时", "连接超时.");
                }
            }
        });
    }

    /**
     * 获取不开通短信验证码的城市列表
     */
    public void yzm_inspect() {
        MyLog.i("不开通短信验证码的城市列表","进入");
        SortedMap<String,String> dataJSON = new TreeMap<String, String>();
        dataJSON.put("action", "select" );
        dataJSON.put("obname", "msghmacareanew");

        // This query sends a fixed placeholder string as jsondata instead of a JSON object.
        dataJSON.put("jsondata", "无");

        String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";

        Utils_WebAPI wapi = new Utils_WebAPI();
        wapi.progressHUD_Off();
        wapi.WebAPI_Request( this , path, dataJSON, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String strResult) {
                if (strResult != null) {
                    BaseDto baseDto = (BaseDto) JsonUtils.GetObject(strResult, BaseDto.class);
                    if (baseDto == null) {
                        baseDto = new BaseDto();
                        baseDto.Code = 700;
                        baseDto.Msg = strResult;
                    }
                    if (baseDto.Code == 200) {
                        try {

                            String strResult_1 = JsonUtils.ToJSon(baseDto.Data);
                            JSONArray jsonArr = new JSONArray(strResult_1);
                            // 获取数据长度
                            int length = jsonArr.length();

                            // An empty array keeps whatever arrays were there before; only a
                            // non-empty reply replaces them.
                            if(length > 0){
                                JSONObject jsonObj;
                                // 初始化不开通短信验证码城市编号列表
                                Activity_Main.MG.not_Verification_Code_City = new String[length];
                                // 初始化不开通短信验证码城市的 insurancename 列表
                                Activity_Main.MG.not_Verification_areacode_City = new String[length];
                                // 遍历返回的城市数据
                                for (int i=0;i<length;i++){
                                    // 初始化一个对象
                                    jsonObj = jsonArr.getJSONObject(i);
                                    // replace removes every ".0" in the text, not only at the end.
                                    // Example: "110100.0" becomes "110100", but "1.05" would
                                    // become "15".
                                    Activity_Main.MG.not_Verification_Code_City[i] = jsonObj.getString("serverareaid").replace(".0","");
                                    // A missing field throws JSONException mid-loop, so the arrays
                                    // keep the entries filled so far and null after them.
                                    Activity_Main.MG.not_Verification_areacode_City[i] = jsonObj.getString("insurancename");

                                }
                            }

                        } catch (JSONException e) {
                            MyLog.i("不开通短信验证码的城市列表获取失败","不开通短信验证码的城市列表获取失败,解析JSON失败,错误:" + e.getMessage() );
                        }
                    } else {
                        MyLog.i("不开通短信验证码的城市列表获取失败","不开通短信验证码的城市列表获取失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                    }
                } else {
                    MyLog.i("连接超时", "连接超时.");
                }
            }
        });
    }


    // 版本号检测 确认回函
    public interface versionCode_inspect_adopt {
        /**
         * Called by versionCode_inspect only when the server value equals the installed
         * versionCode.
         */
        void adopt();
    }

    /**
     * Returns false for every key without calling the superclass, so none of Activity's own
     * onKeyDown handling runs while the splash is showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }
}
