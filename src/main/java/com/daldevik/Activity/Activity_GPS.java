/*
 * Lets the user confirm or change the service city, in a window sized to the screen minus margins.
 * On creation it reads the last network fix once and the last fix of the best fine-accuracy
 * provider, then subscribes to GPS updates, which a background timer removes after 20 seconds.
 * Each non-null fix is reverse-geocoded off the main thread, and the newest result fills the
 * province, city and area fields. In parallel, a POST request loads the served areas into cityMap
 * and then enables the city-switch button. Confirming resolves the displayed name to an area code
 * through cityMap or Activity_Main.MG and writes both into Activity_Main.MG before closing.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvorio.EasySideBarBuilder;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_GPS extends Activity {
    private LocationManager lm_GPS;
    private LocationManager lm_NETWORK;
    /**
     * Static, so the code chosen last can still be read from other classes after this activity
     * finishes; it is reset to empty before each lookup on confirm.
     */
    public static String AREACODE = "";
    /**
     * Location city passed to the picker; it stays 空 until a geocoder result is accepted, and
     * getcity also yields 空 when all three name parts are null.
     */
    String GPS_city ="空";
    TextView textView_City;
    Button button_switching;
    public String GPS_provinceName;
    public String GPS_cityName;
    public String GPS_areaName;
    /**
     * Newest accepted geocoder result; only its first entry is ever read.
     */
    List<Address> City;
    /**
     * Incremented once per lookup; a result whose arg1 differs from it is discarded.
     */
    int cityRequestSeq = 0;
    Handler mHandler_get_City;
    /**
     * Area name to area code for the served areas, rebuilt from the web response; a repeated name
     * keeps the last code read.
     */
    private Map<String, String> cityMap = new HashMap<String, String>();
    Button button_off;
    public Handler mHandler_web_api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        // Sizes the root layout to the display less 20 dp in width and 70 dp in height, converted
        // by Method_General.dip2px; if that gives 60 px for 20 dp, a 1080 px wide display yields a
        // width of 1020.
        WindowManager  wm = this.getWindowManager();
        ConstraintLayout ll = (ConstraintLayout)findViewById(R.id.activity_gps_cl);
        ViewGroup.LayoutParams params1 = ll.getLayoutParams();
        params1.width = wm.getDefaultDisplay().getWidth() - Method_General.dip2px(Activity_Main.main_Activity,20);
        params1.height = wm.getDefaultDisplay().getHeight() - Method_General.dip2px(Activity_Main.main_Activity,70);
        ll.setLayoutParams(params1);
        button_off = (Button)findViewById(R.id.gps_button_off);
        button_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a_close();
            }
        });
        Button button = (Button)findViewById(R.id.gps_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolves the displayed name, not GPS_city, so a name picked in the side bar wins
                // over the located one.
                Activity_Main.MG.city = textView_City.getText().toString();
                AREACODE = "";
                // The first entry whose area name contains the displayed text wins, and the
                // HashMap iteration order decides which entry that is when several names contain
                // it.
                for (Map.Entry<String, String> entry : cityMap.entrySet()) {
                    String areaName = entry.getKey();
                    String areaCode = entry.getValue();
                    if(areaName.indexOf(Activity_Main.MG.city)>=0){
                        AREACODE = areaCode;
                        break;
                    }
                }
                // Falls back to Activity_Main.MG.get_city_id; if that gives null or empty, an
                // alert is shown and the window closes without changing the selected city.
                if (AREACODE.length()<1) {
                    AREACODE = Activity_Main.MG.get_city_id(Activity_Main.MG.city);
                    if(AREACODE==null || AREACODE.length()<1){
                        // Built on the main activity, so the alert is attached to that window
                        // rather than to this one, which a_close finishes right after.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Main.main_Activity);
                        builder.setTitle( "获取城市代码失败" );
                        builder.setMessage("当前城市获取城市代码错误,请切换城市" );
                        builder.setPositiveButton( "确定" ,null);
                        builder.show();
                        a_close();
                        return;
                    }
                }
                // Only reached with a non-empty code, so the name and its code are always stored
                // as a pair.
                Activity_Main.MG.Select_city = Activity_Main.MG.city;
                Activity_Main.MG.Select_city_id = AREACODE;
                a_close();
            }
        });
        button_switching = (Button)findViewById(R.id.gps_button_switching);
        button_switching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open_city();
            }
        });
        // Grey and disabled until the served-area list has loaded, because open_city builds the
        // picker from cityMap.
        button_switching.setBackgroundColor(0xFF808080);
        button_switching.setEnabled(false);

        // Runs before textView_City is looked up; this works because updateView only starts
        // lookups, and the geocoder handler never touches that view.
        wetwork_init();
        gps_init();
        //  20秒后停止定位
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20000);
                    Location_Stop();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        textView_City = (TextView) findViewById(R.id.textView_City);
        // Starts from the city held in Activity_Main.MG, not the located one; GPS_city is only
        // offered inside the picker.
        textView_City.setText(Activity_Main.MG.city);
        TextView textView43 = (TextView) findViewById(R.id.textView43);
        textView43.setText("");
        web_regist_implement();
    }
    /**
     * Uses only the network provider's last known fix, and no updates are requested from it.
     * finish does not return from this method, so the lines after each finish call still run.
     */
    private void wetwork_init() {
        lm_NETWORK = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!lm_NETWORK.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Toast.makeText(this, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
            finish();
        }
        // getProviders(true) lists only enabled providers.
        List<String> accessibleProviders = lm_NETWORK.getProviders(true);
        String locationProvider = "";
        if (accessibleProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            Toast.makeText(this, "请检查网络或GPS是否打开", Toast.LENGTH_LONG).show();
            finish();
        }
        // Provider 1 fills the network text and, for a non-null fix, starts a geocoder lookup.
        Location temp_location = lm_NETWORK.getLastKnownLocation(locationProvider);
        updateView(temp_location,1);
    }
    /**
     * Reads the last fix of the best enabled provider for getCriteria and shows it under the GPS
     * label whichever provider is picked. It then registers the satellite listener and GPS updates
     * at most every 1000 ms and 1 m.
     */
    private void gps_init() {
        lm_GPS = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!lm_GPS.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请开启GPS导航...", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
            finish();
        }
        String locationProvider = lm_GPS.getBestProvider(getCriteria(), true);
        // A null provider name gives a null fix, which updateView shows as 空.
        Location temp_location = locationProvider != null ? lm_GPS.getLastKnownLocation(locationProvider) : null;
        updateView(temp_location,0);
        // Both registrations are undone by Location_Stop.
        lm_GPS.addGpsStatusListener(listener);
        lm_GPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f,
               locationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also reached after a_close, so Location_Stop can run more than once.
        Location_Stop();
    }
    /**
     * Shared exit for the close button, the confirm button, the back key and the failed-code path;
     * it stops location updates before finishing.
     */
    public void a_close(){
        MyLog.i("关闭GPS窗口","");
        Location_Stop();
        Activity_GPS.this.finish();
    }
    /**
     * Removes the one location listener through both managers and the satellite listener from
     * lm_GPS; both managers must already be set, which wetwork_init and gps_init do in onCreate.
     */
    private void Location_Stop() {
        lm_GPS.removeUpdates(locationListener);
        lm_NETWORK.removeUpdates(locationListener);
        lm_GPS.removeGpsStatusListener(listener);
    }

    /**
     * Receives the GPS updates registered in gps_init; every fix goes to updateView as provider 0.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateView(location,0);
            MyLog.i("GPS", "时间："+location.getTime());          //   定位成功后获取到的时间,时间戳.
            MyLog.i("GPS", "经度："+location.getLongitude());     //   定位成功后获取到的经度
            MyLog.i("GPS", "纬度："+location.getLatitude());      //   定位成功后获取到的纬度
            MyLog.i("GPS", "海拔："+location.getAltitude());      //   定位成功后获取到的海拔
        }
        @Override
        public void onProviderDisabled(String provider) {
            // A disabled provider resets the GPS text to 空 but keeps the last resolved city.
            updateView(null,0);
        }
        @Override
        public void onProviderEnabled(String provider) {
            Location location;
            // Reads the last fix of the provider just enabled, through lm_GPS.
            location = lm_GPS.getLastKnownLocation(provider);
            updateView(location,0);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    MyLog.i("GPS", "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    MyLog.i("GPS", "当前GPS状态为暂停服务状态");
                    break;
                case LocationProvider.AVAILABLE:
                    MyLog.i("GPS", "当前GPS状态为可见状态");
                    break;
            }

        };
    };
    /**
     * Only logs; on a satellite status event it counts the satellites reported.
     */
    GpsStatus.Listener listener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    MyLog.i("GPS", "定位启动");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    MyLog.i("GPS", "卫星状态改变");
                    GpsStatus gpsStatus = lm_GPS.getGpsStatus(null);
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    List<GpsSatellite> saList=new  ArrayList<>();
                    // The loop stops once count exceeds maxSatellites, so at most maxSatellites +
                    // 1 are counted; e.g. maxSatellites 3 with 5 listed gives 4.
                    while (iters.hasNext() && count <= maxSatellites) {
                        GpsSatellite s=(GpsSatellite)iters.next();
                        saList.add(s);
                        count++;
                    }
                    MyLog.i("GPS", "搜索到："+count+"颗卫星");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    MyLog.i("GPS", "定位结束");
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    MyLog.i("GPS", "第一次定位");
                    break;
            }
        }

    };

    /**
     * Display texts kept per source, so a fix from one source leaves the other source's last text
     * in the log line; location_str holds the newest geocoded address.
     */
    String location_str_GPS ="";
    String location_str_NETWORK = "";
    String location_str = "";
    /** provider: 0 为GPS定位, 1 为网络定位 */
    private void updateView(Location location,int provider) {
        // Each non-null fix from either source starts a new geocoder lookup, so the lookup started
        // last decides the city.
        if(provider==0){
            if (location != null) {
                location_str_GPS = "\n" +"GPS定位:"+"\n"+ "经度:"+ String.valueOf(location.getLongitude()) +"\n"+ "纬度:" +String.valueOf(location.getLatitude());
                get_City(location);
            } else {
                location_str_GPS = "\n" +"GPS定位:空";
            }
        } if(provider==1){
            if (location != null) {
                location_str_NETWORK = "\n" +"网络定位:"+"\n"+ "经度:"+ String.valueOf(location.getLongitude()) +"\n"+ "纬度:" +String.valueOf(location.getLatitude());
                get_City(location);
            } else {
                location_str_NETWORK = "\n" +"网络定位:空";
            }
        }

        // Any provider value other than 0 or 1 only reaches this log line.
        MyLog.i("GPS", "当前定位:"+ location_str_GPS+"\n"+location_str_NETWORK+"\n"+location_str);
    }

    /**
     * Fine accuracy and low power, with cost, speed, bearing and altitude not required; used only
     * to choose the provider whose last fix gps_init reads.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through a_close so updates are removed; the super implementation is not
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            a_close();
        }
        return false;
    }
    private void get_City(Location location) {
        get_City_v(location);
    }
    public void get_City_v(Location location) {
        // A new handler replaces the field on every fix. The worker thread posts to whatever the
        // field holds when it sends, and only the result of the most recent lookup is stored in
        // City.
        mHandler_get_City = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A result is accepted only when its arg1 matches the newest sequence; e.g.
                // lookups 1 and 2 start, and lookup 1 finishes last with arg1 1 while
                // cityRequestSeq is 2, so it is dropped.
                if (msg.what == 0 && msg.arg1 == cityRequestSeq) {
                    City = (List<Address>) msg.obj;
                    // A null or empty result keeps the previous names and GPS_city.
                    if (City != null && City.size() > 0) {
                        location_str = "";
                        location_str += City.get(0).getCountryName() + " ";
                        location_str += City.get(0).getAdminArea() + " ";
                        location_str += City.get(0).getSubAdminArea() + " ";
                        location_str += City.get(0).getLocality() + " \n";
                        location_str += City.get(0).getAddressLine(1) + " \n";
                        location_str += City.get(0).getAddressLine(0) + " \n";
                        location_str += City.get(0).getFeatureName() + " ";
                        // Admin area, sub-admin area and locality feed getcity; any of them may be
                        // null.
                        GPS_provinceName =  City.get(0).getAdminArea();
                        GPS_cityName = City.get(0).getSubAdminArea();
                        GPS_areaName = City.get(0).getLocality();
                        GPS_city = getcity();
                    }
                }
            }
        };
        // Incremented before the worker starts, so the seq captured here is the newest one at the
        // moment this lookup begins.
        final int seq = ++cityRequestSeq;
        //  在子线程中查询地址, 完成后通知mHandler_get_City
        new Thread(new Runnable() {
            public void run() {
                List<Address> result = getAddress(location);
                // obtainMessage sets what 0, arg1 seq, arg2 0 and obj result; the handler then
                // runs on the thread that created it.
                mHandler_get_City.sendMessage(mHandler_get_City.obtainMessage(0, seq, 0, result));
            }
        }).start();
    }
    /**
     * Picks the most specific non-null name: locality, then sub-admin area, then admin area, else
     * 空; e.g. a null locality with a sub-admin area set returns the sub-admin area.
     */
    private String getcity() {
        if(GPS_areaName!=null){
            return GPS_areaName;
        }else{
            if(GPS_cityName!=null){
                return GPS_cityName;
            }else{
                if(GPS_provinceName!=null){
                    return GPS_provinceName;
                }
            }
        }
        return "空";
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 17 is handled, reading the name under the extra "selected"; a null
        // Intent is ignored.
        switch (requestCode) {
            case 17:
                if (data != null) {
                    String selectedCity = data.getStringExtra("selected");
                    String areaCode = "";
                    for (Map.Entry<String, String> entry : cityMap.entrySet()) {
                        String areaName = entry.getKey();
                        String value = entry.getValue();
                        // Same contains-match as the confirm button; the code found here only
                        // decides the notice, because confirming resolves the name again.
                        if(areaName.indexOf(selectedCity)>=0){
                            areaCode = value;
                            break;
                        }
                    }
                    // With no matching served area, a toast and a notice appear, but the name is
                    // still displayed and can be confirmed, then resolved through get_city_id.
                    if(areaCode.length()<1){    //  自定义地区,无法网络查询ID.
                        Toast.makeText(this,"当前选择的城市未开通服务",Toast.LENGTH_SHORT).show();
                        final TextView textView43 = (TextView) findViewById(R.id.textView43);
                        textView43.setText("\n"+"当前选择的城市未开通服务");
                    }else{
                        final TextView textView43 = (TextView) findViewById(R.id.textView43);
                        textView43.setText("");
                    }
                    set_city(selectedCity);
                }
                break;
            default:
                break;
        }
    }
    private void set_city(String city) {
        textView_City.setText(city);
    }
    /**
     * Reverse-geocodes at most one address with the default locale, on the worker thread that
     * calls it; a null location or any exception returns null, and the handler then keeps its
     * previous city.
     */
    private List<Address> getAddress(Location location) {
        List<Address> result = null;
        try {
            if (location != null) {
                Geocoder gc = new Geocoder(this, Locale.getDefault());
                result = gc.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                MyLog.i("GPS", "获取地址:"+ gc.toString()+"\n"+result.toString());
            }
        } catch (Exception e) {
            MyLog.i("GPS", "获取地址信息出错:"+e.getMessage());
        }
        return result;
    }
    /**
     * Offers every served area name both as the hot list and as the full list, in HashMap
     * iteration order, and passes GPS_city as the located city.
     */
    private void open_city() {
        List<String> cityNamelist = new ArrayList<>();
        String areaName = "";
        String areaCode = "";
        for (Map.Entry<String, String> entry : cityMap.entrySet()) {
            areaName = entry.getKey();
            areaCode = entry.getValue();
            cityNamelist.add(areaName);
        }
        // Labels for the side bar's index column.
        String[] items = {"定位", "开通"};
        String[] IndexItems = {"临汾", "运城", "隰县", "绛县", "所有城市"};
        String[] cityNames  =  ( String[]) cityNamelist.toArray( new String[cityNamelist.size()]);
        new EasySideBarBuilder(this)
                .setTitle("城市选择")
                .setIndexColor(0xFF0095EE)
                .setHotCityList(cityNamelist)
                .setIndexItems(items)
                .setLocationCity(GPS_city)
                .setMaxOffset(80)
                .setCityList(cityNames)
                .start();
    }
    /**
     * The request runs on a new thread, and its response body, or null, is posted to
     * mHandler_web_api, which runs on the thread that called this method.
     */
    private void web_regist_implement() {

        MyLog.i("已开通服务城市列表","进入方法");
        mHandler_web_api = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String jsonString = (String) msg.obj;
                    // Cleared before parsing, so the map holds only this response's entries.
                    cityMap.clear();
                    if (jsonString != null) {
                        BaseDto baseDto = JsonUtils.GetObject(jsonString, BaseDto.class);
                        // A body that does not parse as BaseDto becomes code 700 with the raw text
                        // as its message, which leads to the error dialog below.
                        if (baseDto == null) {
                            baseDto = new BaseDto();
                            baseDto.Code = 700;
                            baseDto.Msg = jsonString;
                        }
                        if (baseDto.Code == 200) {
                            try {
                                // Data is serialized back to JSON text and read as an array of
                                // objects with AREANAME and AREACODE; optString gives an empty
                                // string for a missing key.
                                JSONArray jsonArray = new JSONArray(JsonUtils.ToJSon(baseDto.Data));
                                int length = 0;
                                length = jsonArray.length();
                                if (length > 0) {
                                    String areaName = "";
                                    String areaCode = "";
                                    for (int i = 0; i < length; i++) {
                                        //  根据编号JSONObject数组
                                        JSONObject json_data = jsonArray.getJSONObject(i);
                                        //  提取区县子项.
                                        areaName = json_data.optString("AREANAME");
                                        areaCode = json_data.optString("AREACODE");
                                        cityMap.put(areaName,areaCode);
                                        MyLog.i("已开通服务城市列表","区县:"+areaName+" 编号:"+areaCode+"\n");
                                    }

                                }
                            } catch (JSONException e) {
                                MyLog.i("已开通服务城市列表","已开通服务城市列表获取失败,解析JSON失败,错误:"+e.getMessage());
                                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_GPS.this);
                                builder.setTitle( "已开通服务城市列表,解析JSON失败" );
                                builder.setMessage(baseDto.Msg);
                                builder.setPositiveButton( "确定" ,null);
                                builder.show();
                            }
                            // Also reached after the catch, so a malformed array still enables the
                            // switch button with whatever entries were read before the error.
                            button_switching.setBackgroundColor(0xFFFF983D);
                            button_switching.setEnabled(true);
                        }else{
                            MyLog.i("已开通服务城市列表","已开通服务城市列表获取失败,Code:"+baseDto.Code+"错误内容:"+baseDto.Msg);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_GPS.this);
                            builder.setTitle( "已开通服务城市列表获取失败" );
                            builder.setMessage(baseDto.Msg );
                            builder.setPositiveButton( "确定" ,null);
                            builder.show();
                        }
                    } else {
                        // A null body is treated as a timeout.
                        MyLog.i("连接超时","连接超时.");
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_GPS.this);
                        builder.setTitle( "已开通服务城市列表获取失败" );
                        builder.setMessage("连接超时,稍后再试" );
                        builder.setPositiveButton( "确定" ,null);
                        builder.show();
                    }
                }
            }
        };
        // param is a field initialized at its declaration, so it already exists here; TreeMap
        // keeps the keys sorted as action, jsondata, obname, and jsondata is sent as the literal
        // text null.
        param.put("action", "select");       //   调用类型,select为查询
        param.put("obname", "areainfor");  //  查表明
        param.put("jsondata", "null");        //   包含提交内容的JSONObject
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Endpoint is the cloud base address held in Activity_Main.MG plus a fixed path.
                String urlStr = Activity_Main.MG.IP_first_cloud+
                        "api/AppLogin/AppInvoke";//AppInvoke获取已开通城市
                MyLog.i("查询已开通服务城市列表",urlStr);
                String content = WebServiceUtils.HttpRequest(urlStr, param, "UTF-8", "POST");
                Message msg_aData = new Message();
                msg_aData.what = 0;
                msg_aData.obj = content;
                mHandler_web_api.sendMessage(msg_aData);
            }
        }).start();
    }
    /**
     * Request parameters read by the worker thread; filled before that thread starts.
     */
    SortedMap<String, String> param = new TreeMap<String, String>();
}
