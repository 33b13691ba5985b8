/*
 * Runs the sign-up screen: the user picks a city, enters a phone number, an ID card number and a
 * six-digit password, and may have to request an SMS code first. Input is checked locally, then
 * each server call (SMS code, person lookup, registration) posts a form to the same AppInvoke
 * endpoint on a background thread and hands the raw reply to a Handler created for that call on
 * the main thread. The shared Activity_Main.MG object supplies and receives the selected city id,
 * the city name and the yzm_state flag, which decides whether an SMS code is required. When
 * yzm_state is true, registration passes only after web_verify_implement has stored a code and the
 * phone number it was sent to.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvorio.EasySideBarBuilder;
import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.IDCard;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.SMSContent;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class newRegister_Activity extends Activity {
	
	/**
	 * Set from the "hmac" field of a successful SMS-code reply. register_b compares the typed code
	 * against it, ignoring case. Reset to "" at the start of every SMS request and after a failed
	 * one.
	 */
	String Verification_Code = "";
	/**
	 * Text of the phone field at the moment the SMS reply arrived. register_b refuses to register
	 * when the phone field no longer equals it and yzm_state is true.
	 */
	String phone_number_Verification = "";
	/**
	 * Filled from "UserName" by the person lookup and sent as "username" on registration. Left
	 * empty when no lookup has found a person.
	 */
	String name = "";
	/**
	 * Set to false, and TelePhone to the stored number, when the lookup finds a person whose phone
	 * differs from the one typed.
	 */
	boolean TelePhone_b = true;
	String TelePhone = "";
	Button Button_reg;
	/**
	 * Public static and cleared in onCreate. It receives the lowercased ID number only when the
	 * user confirms the success dialog, so readers elsewhere see "" unless the last registration
	 * succeeded.
	 */
	public static String newRegister_Activity_ic = "";
	/**
	 * Seconds left in the resend countdown. While it is above zero, taps on button_vc do not send
	 * a new request. Failure paths set it to 0 so the button works again immediately.
	 */
	int vc_time = 0;
	Button button_vc;
	/**
	 * Always points at the newest countdown handler; older handlers compare themselves to it and
	 * drop their ticks.
	 */
	Handler mHandler_vc;
	/**
	 * 第一步 检查
	 */
	boolean cxrysj_b = false;
	/**
	 * Request form for the person lookup, reused across calls; put replaces the same keys each
	 * time. The cxrysj_b flag above keeps a second lookup from starting while one is pending.
	 */
	SortedMap<String, String> param_c = new TreeMap<String, String>();
	/**
	 * Replaced on every lookup, so the worker thread delivers to whichever handler was created
	 * last.
	 */
	public Handler mHandler_web_api_c;
	/**
	 * 第二步 注册
	 */
	SortedMap<String, String> param = new TreeMap<String, String>();
	/**
	 * Replaced on every registration attempt; the worker thread sends its reply through this
	 * field.
	 */
	public Handler mHandler_web_api;
	/**
	 * 第三步 发送短信验证码
	 */
	SortedMap<String, String> param_dx = new TreeMap<String, String>();
	/**
	 * Replaced on every SMS-code request; the worker thread sends its reply through this field.
	 */
	public Handler mHandler_web_api_dx;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so SMS changes are watched
	 * only while this screen exists.
	 */
	private SMSContent smsObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_register);
		
		/**
		 * 定位城市默认开启服务!
		 */
		Activity_Main.MG.city = Activity_Main.MG.GPS_city;
		// Together with the line above, each opening of the screen resets the chosen city and its
		// id to the GPS-located ones, discarding any earlier choice.
		Activity_Main.MG.Select_city_id = Activity_Main.MG.GPS_city_id;
		
		// Cleared so a value left from an earlier registration is not read as this one's result.
		newRegister_Activity_ic = "";
		
		Button_reg = (Button)findViewById(R.id.button_register_ok);
		Button_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				register_b();
			}
		});
		
		((Button)findViewById(R.id.button_register_no)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		((Button)findViewById(R.id.gps_button_switching3)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				open_city();
			}
		});
		
		// The same button starts an SMS request when no countdown is running. During a countdown,
		// in get_cs() mode, it can fill the stored code into the code field.
		button_vc = (Button)findViewById(R.id.gps_button_switching4);
		button_vc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(vc_time<=0)
				{
					
					String phone_number = ((EditText)findViewById(R.id.editText_phone)).getText().toString();
					MyLog.i("获取验证码", phone_number);

					// getText().toString() never yields null, so only the length matters: a
					// 10-digit entry such as 1380013800 is rejected with a toast.
					if(phone_number!=null&&phone_number.length()!=11)
					{
						Toast.makeText(newRegister_Activity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The ID number is lowercased before validation, the same way register_b
						// treats it, so both checks see identical text.
						String ic = ((EditText)findViewById(R.id.editText_register)).getText().toString().toLowerCase();
						// The literal "空" counts as empty here, as in register_b's checks.
						if(ic==null||ic.length()<1||ic.equals("空"))
						{
							Toast.makeText(newRegister_Activity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
							return;
						}
						// A ParseException from IDCard.IDCardValidate gets the same toast and
						// early return as a false result.
						try {
							boolean b = IDCard.IDCardValidate(ic);
							if(b)
							{
								
							}
							else
							{
								Toast.makeText(newRegister_Activity.this, "输入的身份证号码格式不正确", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (ParseException e) {
							Toast.makeText(newRegister_Activity.this, "输入的身份证号码格式不正确", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// With verification off, nothing is sent. The countdown starts before the
						// request, so further taps are blocked while the reply is pending.
						if(Activity_Main.MG.yzm_state)
						{
							verification_code_b();
							web_verify_implement(phone_number);
						}
					}
				}
				else
				{
					// Reached only while vc_time > 0. In get_cs() mode the code already received
					// is copied into the code field instead of sending another request.
					if(Activity_Main.MG.get_cs())
					{
						((EditText)findViewById(R.id.editText_yzm)).setText(Verification_Code);
					}
				}
			}
		});
		// When SMS verification is off at start-up, the code button and the code field are hidden.
		// yc_dxyzm can show them again after a city change.
		if(!Activity_Main.MG.yzm_state)
		{
			findViewById(R.id.gps_button_switching4).setVisibility(View.GONE);
			findViewById(R.id.editText_yzm).setVisibility(View.GONE);
		}
		TextView text = (TextView)findViewById(R.id.textView52);
		text.setText(Html.fromHtml("<u>用户注册协议</u>"));  
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the agreement page from the configured server base address in whatever app
				// handles ACTION_VIEW for that URI.
				Uri uri = Uri.parse(Activity_Main.MG.IP_first_cloud+"/!FilesData/Agreement.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		// The mHandler field is initialised at declaration, which runs before onCreate, so the
		// observer receives a non-null handler.
		smsObserver = new SMSContent(mHandler, this); 
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}
	/**
	 * 验证码触发倒计时
	 */
	public void verification_code_b()
	{
		// Starts a 30-second countdown: the button shows the remaining seconds, and a worker
		// thread sends one tick per second to a fresh handler.
		vc_time = 30;
		button_vc.setBackgroundColor(0xff808080);
		button_vc.setText("重新获取("+vc_time+"s)");
		// A new handler is built on every call. A countdown restarted before the old one ends
		// leaves the old thread posting to the old handler.
		mHandler_vc = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
	            if(msg.what==0)
	            {
	            	// Stale ticks are dropped. For example, if a second countdown starts at 12 s
	            	// left, the first thread's remaining 12 ticks reach the old handler, which
	            	// returns here, so vc_time drops only once per second.
	            	if(this!=mHandler_vc)return;
	            	vc_time--;
	        		// When a failure path has already set vc_time to 0, each later tick drops it
	        		// below zero and the branch below restores the idle label.
	        		button_vc.setText("重新获取("+vc_time+"s)");
	        		if(vc_time<=0)
					{
	        			button_vc.setBackgroundColor(0xffff983d);
	        			button_vc.setText("获取验证码");
					}
	            }
			}
		};
		
		// Copied into finals so the thread keeps posting to its own handler and counts its own 30
		// ticks, whatever later calls do to the fields.
		final Handler handler = mHandler_vc;
		final int ticks = vc_time;
		new Thread(new Runnable() {
	        public void run() {
	        	int left = ticks;
	        	// Sleeps one second and then sends one tick, 30 times in all. If the thread is
	        	// interrupted, that pass sends nothing and does not count, so the loop runs one
	        	// extra second.
	        	for(;;){
	        		try {
						Thread.sleep(1000);
						handler.sendEmptyMessage(0);
						if(--left<=0)
						{
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}
	        }
	     }).start();
	}
	/**
	 * Receives messages from SMSContent. For what == 1 it expects obj as "sender&body"; it reads
	 * the parts before and after the first '&'.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
            if(msg.what==1){
            	String topString = (String) msg.obj;
				String fromAddres = topString.split("&")[0];
				String smsContent = topString.split("&")[1];
				// Takes the first run of six digits in the message body. For "code 123456, valid 5
				// min" it fills 123456; a seven-digit run 1234567 gives 123456.
				Pattern pattern = Pattern.compile("(\\d{6})");  
			    Matcher matcher = pattern.matcher(smsContent);  
			    if (matcher.find())
			    {
			        String yzm = matcher.group(0);  
					((EditText)findViewById(R.id.editText_yzm)).setText(yzm);
			    }
            }
		}
	};
	/**
	 * Refreshes the city label on every return to the screen, including after the city picker
	 * closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView)findViewById(R.id.textView_City3)).setText(Activity_Main.MG.city);
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			// Back finishes the screen. The method returns false for every key, including back.
			case KeyEvent.KEYCODE_BACK://返回键  
				finish();
				break;  
		}
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * The SMS observer is removed before the activity is torn down, so no later SMS change is
	 * delivered to this screen.
	 */
	@Override
	protected void onDestroy() {
		if(smsObserver!=null)
		{
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}
	/*
	 * 打开城市选择界面
	 */
	public void open_city() {
		// City names come from the keys of Open_cityMap; the ids are not needed here. The same
		// name list is passed both as the hot-city list and as the full list.
		ArrayList<String> mCityList = new ArrayList<String>();
		for(Map.Entry<String, String> Open_cityEntry:Activity_Main.MG.Open_cityMap.entrySet()){                  
            String cityName = Open_cityEntry.getKey();                
            String cityId = Open_cityEntry.getValue(); 
            
            mCityList.add(cityName);
		}
        String[] indexItems = {"定位","开通"};
        String[] mHotCityList = {"临汾","运城","隰县","绛县", "所有城市"};
        String[] cityList = mCityList.toArray(new String[mCityList.size()]);
        new EasySideBarBuilder(this)
        .setTitle("城市选择")
        .setIndexColor(0xff0095ee)
        .setHotCityList(mCityList)
        .setIndexItems(indexItems)
        .setLocationCity(Activity_Main.MG.GPS_city)
        .setMaxOffset(80)					//该值决定索引条的整体上下边距。
        .setCityList(cityList)
        .start();	
	}
	/**
	 * 页面返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only replies with request code 17 that carry data are handled. A selection of "空", or a
		// name missing from Open_cityMap, leaves the choice unchanged.
		if (requestCode == 17 && data != null) {
			String selected = data.getStringExtra("selected");
			if(selected.equals("空")) return;
			String cityId = Activity_Main.MG.Open_cityMap.get(selected);
			if(cityId==null)
				return;
			// A city in the map with an empty id counts as not yet served: a toast is shown and
			// the choice falls back to the GPS city and its id.
			if(cityId.length()<1)
			{
				Toast.makeText(Activity_Main.main_Activity, "当前选择的城市未开通服务", Toast.LENGTH_SHORT).show();
				Activity_Main.MG.city = Activity_Main.MG.GPS_city;
				Activity_Main.MG.Select_city_id = Activity_Main.MG.GPS_city_id;
			}
			else
			{
				Activity_Main.MG.city = selected;
				Activity_Main.MG.Select_city_id = cityId;
			}
			// yc_dxyzm decides from MG.Select_city_id, which was just set, not from the id passed
			// in.
			yc_dxyzm(cityId);
		}
	}
	/**
	 * 隐藏或开启短信验证
	 */
	public void yc_dxyzm(String cityId)
	{
		// SMS verification stays on unless the selected id appears in not_Verification_Code_City.
		// For example, if the selected id matches any entry in that array, yzm_state becomes false
		// and both code views are hidden.
		boolean is_not = true;
		for(int i=0;i<Activity_Main.MG.not_Verification_Code_City.length;i++)
		{
			if(Activity_Main.MG.Select_city_id.equals(Activity_Main.MG.not_Verification_Code_City[i]))
			{
				is_not = false;
			}
		}
		if(is_not)
		{
			Activity_Main.MG.yzm_state = true;
			findViewById(R.id.gps_button_switching4).setVisibility(View.VISIBLE);
			findViewById(R.id.editText_yzm).setVisibility(View.VISIBLE);
		}
		else
		{
			Activity_Main.MG.yzm_state = false;
			findViewById(R.id.gps_button_switching4).setVisibility(View.GONE);
			findViewById(R.id.editText_yzm).setVisibility(View.GONE);
		}
	}
	/*
	 * 打开GPS地图
	 */
	private void switch_gps() {
		// Opens the map screen; nothing is returned to this activity.
		Intent intent = null; 
		intent = new Intent(newRegister_Activity.this, Activity_GPS.class);
		startActivity(intent); 
	}

	/**
	 * Opens the phone-number screen; nothing is returned to this activity.
	 */
	private void switch_pu() {
		Intent intent = null; 
		intent = new Intent(newRegister_Activity.this, Activity_phone_number.class);
		startActivity(intent); 
	}
	
	
	/**
	 * 注册触发事件
	 */
	private void register_b() {
		// Checks run in a fixed order: phone length, code presence, code match, same phone as
		// verified, city, phone, ID card, password, confirmation, city id. The first failure shows
		// a toast and stops; only full success starts the registration request.
		String city = ((TextView)findViewById(R.id.textView_City3)).getText().toString();
		
		String ic = ((EditText)findViewById(R.id.editText_register)).getText().toString().toLowerCase();
		
		String Password = ((EditText)findViewById(R.id.editText_Password)).getText().toString();
		
		String Password_2 = ((EditText)findViewById(R.id.editText_Password_2)).getText().toString();
		
		String phone_number = ((EditText)findViewById(R.id.editText_phone)).getText().toString();
		
		String phone_verification_code = ((EditText)findViewById(R.id.editText_yzm)).getText().toString();
		
		MyLog.i("确定事件", phone_number + " " + phone_verification_code+" 获取验证码的手机号:" +phone_number_Verification);
		
		/**
		 * 字段检测
		 */
		if(phone_number!=null)
		{
			if(phone_number.length()!=11)
			{
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if(phone_verification_code!=null)
		{
			// An empty code is rejected only when verification is on. With verification off, an
			// empty field passes straight through.
			if(phone_verification_code.length()<=0&&Activity_Main.MG.yzm_state)
			{
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The codes are compared case-insensitively. After a failed SMS request Verification_Code
		// is "", so any non-empty typed code fails this check when yzm_state is true.
		if(!(Verification_Code.toLowerCase().equals(phone_verification_code.toLowerCase())))
		{
			if(Activity_Main.MG.yzm_state)
			{
				Toast.makeText(this, "您输入的验证码有误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Stops a code sent to one number being used with another. For example, a code sent to
		// 13800138000 cannot register 13900139000 while verification is on.
		if(!(phone_number_Verification.equals(phone_number)))
		{
			if(Activity_Main.MG.yzm_state)
			{
				Toast.makeText(this, "获取验证码的手机号与当前输入手机号不一致", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		MyLog.i("注册事件", city+"\n"+phone_number+"\n"+ic);
		
		// The label text is never null, so in practice the next check decides. It rejects "" and
		// the literal "空".
		if(city==null)
		{
			Toast.makeText(this, "没有选择城市", Toast.LENGTH_SHORT).show();
			return;
		}
		if(city.length()<1||city.equals("空"))
		{
			Toast.makeText(this, "没有选择城市", Toast.LENGTH_SHORT).show();
			return;
		}
		if(phone_number==null)
		{
			Toast.makeText(this, "请先验证手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if(phone_number.length()<1||phone_number.equals("空"))
		{
			Toast.makeText(this, "请先验证手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		if(ic==null)
		{
			Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(ic.length()<1||ic.equals("空"))
		{
			Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			boolean b = IDCard.IDCardValidate(ic);
			if(b)
			{
				
			}
			else
			{
				Toast.makeText(this, "输入的身份证号码格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e) {
			Toast.makeText(this, "输入的身份证号码格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		
		if(Password==null)
		{
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(Password.length()<1||Password.equals("空"))
		{
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both password fields must be exactly six characters and equal. For example, 12345 is
		// rejected here, and 123456 with confirmation 123465 fails below.
		if(Password.length()!=6)
		{
			Toast.makeText(this, "请输入6位密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(Password_2==null)
		{
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(Password_2.length()<1||Password_2.equals("空"))
		{
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Password.equals(Password_2))
		{
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A selected city id shorter than two characters, including "", is treated as no city
		// chosen.
		if(Activity_Main.MG.Select_city_id.length()<2)
		{
			Toast.makeText(this, "没有选择城市", Toast.LENGTH_SHORT).show();
			return;
		}
		
		web_regist_implement(phone_number, ic, Password);
	}
	
	/**
	 * 查询人员在输入的城市中是否存在
	 */
	private void web_implement_c(final String areaCode,final String phone_number,final String ic ,final String Password) {
		MyLog.i("查询人员在当前城市的数据", "进入方法");
		
       // Prevents overlapping lookups. The flag is cleared only when a reply arrives, so a reply
       // that never comes would block later lookups.
       if(cxrysj_b) return;
		
		cxrysj_b = true;
		name = "";
		TelePhone_b = true;
		mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                	String json = (String) msg.obj;
                	
                	cxrysj_b = false;
                	if(json!=null)
                	{
                		// A reply that JsonUtils cannot turn into a BaseDto becomes code 700
                		// carrying the raw text. It then takes the failure branch and shows that
                		// text.
                		BaseDto dto = (BaseDto) JsonUtils.GetObject(json, BaseDto.class);	
                		if(dto==null){
            				dto = new BaseDto();
            				dto.Code = 700;
            				dto.Msg = json;
            			}
                		if(dto.Code==200)
                		{
                			try {
								// Data is turned back into JSON and read as an array, and only the
								// first element is used. An empty array skips every step inside
								// and just logs success.
								String str_json = JsonUtils.ToJSon(dto.Data);
								JSONArray ja = new JSONArray(str_json);
								int i = ja.length();
								if(i>0)
								{
									JSONObject jsonObject = ja.getJSONObject(0);
									name = jsonObject.optString("UserName");
									// Overwrites the global city id with the person's ServerArea.
									// If that is empty, an alert is shown and the method stops
									// before registering or requesting a code.
									Activity_Main.MG.Select_city_id = jsonObject.optString("ServerArea");
									if(Activity_Main.MG.Select_city_id.length()<1)
									{
										new AlertDialog.Builder(newRegister_Activity.this) 
								        .setMessage("当前人员所在城市编号为空")   
								        .setPositiveButton("确定",null)  
								        .show();
							    		return;
									}
									// yc_dxyzm receives InsuranceAccount, but it decides SMS
									// visibility from the ServerArea id just stored.
									yc_dxyzm(jsonObject.optString("InsuranceAccount").toString());
									if(!Activity_Main.MG.yzm_state)
									{
										Toast.makeText(newRegister_Activity.this, "您所在的社保不需要验证验证码", Toast.LENGTH_SHORT).show();
									}
									
									// An empty Password means the caller wants only an SMS code. A
									// non-empty one registers at once with the name found.
									if(phone_number.equals(jsonObject.optString("TelePhone")))
									{
										MyLog.i("查询人员在当前城市的数据", "执行注册");
										if(Password.length()>0)
										{
											web_regist_implement(phone_number, ic, Password);
										}
										else
										{
											if(Activity_Main.MG.yzm_state)
											{
												verification_code_b();
												web_verify_implement(phone_number);
											}
										}
									}
									else
									{
										// The phone on record differs from the one typed. The
										// dialog lets the user continue with the typed number or
										// copy the recorded one into the phone field.
										TelePhone_b = false;
										TelePhone = jsonObject.optString("TelePhone");

										MyLog.i("查询人员在当前城市的数据", "手机号码不同,库里手机号:"+TelePhone+" 输入的手机号:"+phone_number);
										AlertDialog dialog = new AlertDialog.Builder(newRegister_Activity.this) 
										.setTitle("社保注册的手机号码为:\n"+TelePhone+"\n与输入的手机号码不同")  
										.setCancelable(false) 
								        .setMessage(dto.Msg)  
								        .setPositiveButton("继续", new DialogInterface.OnClickListener()
								        { 
								            public void onClick(DialogInterface dialog, int which)
								            { 
								            	MyLog.i("查询人员在当前城市的数据", "执行注册");
								            	if(Password.length()>0)
								    			{
								            		web_regist_implement(phone_number, ic, Password);
								    			}
								    			else
								    			{
								    				if(Activity_Main.MG.yzm_state)
													{
								    					verification_code_b();
								    					web_verify_implement(phone_number);
													}
								    			}
								            }
								        }) 
								        .setNegativeButton("使用社保注册的手机号", new DialogInterface.OnClickListener()
								        { 
								            public void onClick(DialogInterface dialog, int which)
								            { 
								            	((EditText)findViewById(R.id.editText_phone)).setText(TelePhone);
								            }
								        }).create();
										   
							    		// The dialog consumes back and menu keys, so it closes
							    		// only through one of its two buttons.
							    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							    			@Override
							    			public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {

							    				if(keyCode == KeyEvent.KEYCODE_BACK){
							    					return true;
							    				} 
							    				else if(keyCode == KeyEvent.KEYCODE_MENU)
							    				{
							    					return true;  
							    				}
							    				else
							    				{
							    					return false; //默认返回 false  
							    				}

							    			}
							    		});
							    		dialog.show();
									}	
								}
								MyLog.i("查询人员在当前城市的数据", "成功");
							} catch (JSONException e) {
								MyLog.i("查询人员在当前城市的数据", "查询人员在当前城市的数据失败,解析JSON失败,错误:"+e.getMessage());
								new AlertDialog.Builder(newRegister_Activity.this) 
								.setTitle("查询人员在当前城市的数据失败,解析JSON失败")  
								.setMessage(dto.Msg) 
						        .setPositiveButton("确定",null)  
						        .show(); 
							}
                		}
                		else
                		{
                			// Any non-200 code counts as "person not found". With a password,
                			// registration goes ahead anyway and name stays "".
                			MyLog.i("Web查询人员在当前城市的数据", "查询人员在当前城市的数据失败,Code:"+dto.Code+"错误内容:"+dto.Msg);
                			if(Password.length()>0)
                			{
                				web_regist_implement(phone_number, ic, Password);
                			}
                			else
                			{
                				AlertDialog dialog = new AlertDialog.Builder(newRegister_Activity.this) 
								.setTitle(R.string.app_name)  
								.setCancelable(false) 
						        .setMessage("当前所选城市没有找到所选人员,是否继续注册")  
						        .setPositiveButton("确定", new DialogInterface.OnClickListener()
						        { 
						            public void onClick(DialogInterface dialog, int which)
						            { 
						            	// This path starts the countdown and the SMS request
						            	// without checking yzm_state, unlike the matching branches
						            	// above.
						            	verification_code_b();
					                	web_verify_implement(phone_number);
						            }
						        }) 
						        .setNegativeButton("切换城市", new DialogInterface.OnClickListener()
						        { 
						            public void onClick(DialogInterface dialog, int which)
						            { 
						            	open_city();
						            }
						        }).create();
								   
					    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					    			@Override
					    			public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {

					    				if(keyCode == KeyEvent.KEYCODE_BACK){
					    					return true;
					    				} 
					    				else if(keyCode == KeyEvent.KEYCODE_MENU)
					    				{
					    					return true;  
					    				}
					    				else
					    				{
					    					return false; //默认返回 false  
					    				}

					    			}
					    		});
					    		dialog.show();
                			}
                		}
                	}
                	else
        			{
        				// A null reply from WebServiceUtils.HttpRequest is reported as a timeout;
        				// cxrysj_b was already cleared above.
        				MyLog.i("连接超时", "连接超时.");
        				new AlertDialog.Builder(newRegister_Activity.this) 
						.setTitle("Web注册失败")  
				        .setMessage("连接超时,稍后再试")  
				        .setPositiveButton("确定",null)  
				        .show();
        			}
                }
            }
        };
        
		// Every call posts the same shape: action, obname, and jsondata holding the Gson-encoded
		// inner map.
		param_c.put("action", "verify");
		param_c.put("obname", "idcardinfor");
		//调程序传值
		
		SortedMap<String, String> jsondata = new TreeMap<String, String>();
		jsondata.put("AreaCode", areaCode); //城市ID
		jsondata.put("IdCard", ic);			//身份证号
		
		Gson gson = new Gson();
		String json = gson.toJson(jsondata);
		param_c.put("jsondata", json);
		
		MyLog.i("web新接口json", json);
		
		// The blocking HTTP call runs off the main thread. The reply returns through the handler,
		// which was created on the main thread and therefore runs its callback there, where views
		// may be touched.
		new Thread(new Runnable() {
            public void run() {
            	String path = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String jsonDada = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");
                Message message = new Message();
                message.what = 0;
                message.obj = jsonDada;
                mHandler_web_api_c.sendMessage(message);
            }
         }).start();
	}
	
	/**
	 * 新注册
	 */
	private void web_regist_implement(final String telephone,final String ic,final String Password) {
		
		MyLog.i("新注册接口", "进入方法");
		
		// Built on each attempt. On a 200 reply, the success dialog's confirm button stores the
		// city as neararea, publishes the ID number and closes the screen.
		mHandler_web_api = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                	if(Login_Activity.btn_login!=null)
                		Button_reg.setEnabled(true);
                	
                	String json = (String) msg.obj;
                	if(json!=null)
                	{
                		BaseDto dto = (BaseDto) JsonUtils.GetObject(json, BaseDto.class);	
                		if(dto==null){
            				dto = new BaseDto();
            				dto.Code = 700;
            				dto.Msg = json;
            			}
                		// Only code 200 counts as success. Any other code, including the 700 made
                		// for unparseable replies, shows the server or raw message under a failure
                		// title.
                		if(dto.Code==200)
                		{
                			AlertDialog dialog = new AlertDialog.Builder(newRegister_Activity.this) 
							.setTitle("注册成功")  
							.setCancelable(false) 
					        .setMessage(dto.Msg)  
					        .setPositiveButton("确定", new DialogInterface.OnClickListener()
					        { 
					            public void onClick(DialogInterface dialog, int which)
					            { 
					            	Activity_Main.MG.neararea = Activity_Main.MG.Select_city_id;
					            	newRegister_Activity_ic = ((EditText)findViewById(R.id.editText_register)).getText().toString().toLowerCase();
					            	finish();
					            }
					        }).create();
							   
				    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				    			@Override
				    			public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {

				    				if(keyCode == KeyEvent.KEYCODE_BACK){
				    					return true;
				    				} 
				    				else if(keyCode == KeyEvent.KEYCODE_MENU)
				    				{
				    					return true;  
				    				}
				    				else
				    				{
				    					return false; //默认返回 false  
				    				}

				    			}
				    		});
				    		dialog.show();	
                		}
                		else
                		{
                			MyLog.i("Web注册", "注册失败,Code:"+dto.Code+"错误内容:"+dto.Msg);
                			new AlertDialog.Builder(newRegister_Activity.this) 
							.setTitle("注册失败")  
					        .setMessage(dto.Msg)  
					        .setPositiveButton("确定",null)  
					        .show();
                		}
                	}
                	else
        			{
        				MyLog.i("连接超时", "连接超时.");
        				new AlertDialog.Builder(newRegister_Activity.this) 
						.setTitle("Web注册失败")  
				        .setMessage("连接超时,稍后再试")  
				        .setPositiveButton("确定",null)  
				        .show();
        			}
                }
            }
        };
        
		param.put("action", "regist");
		param.put("obname", "generaluser");
		//调程序传值
		
		SortedMap<String, String> jsondata = new TreeMap<String, String>();
		// AreaCode is read from MG.Select_city_id when the request is built, so it reflects any
		// city change made by a lookup or the picker just before.
		jsondata.put("telephone", telephone); //手机号码
		jsondata.put("AreaCode", Activity_Main.MG.Select_city_id); //城市编号
		jsondata.put("IdCard", ic); 	//身份证号码
		jsondata.put("username", name); //用户名
		jsondata.put("PassWord", Password); //密码
		jsondata.put("imei", Activity_Main.MG.get_IMEI()); //IMEI
		jsondata.put("imsi", Activity_Main.MG.get_IMSI()); //IMSI
		
		Gson gson = new Gson();
		String json = gson.toJson(jsondata);
		
		param.put("jsondata", json);
		
		// 日志中不输出密码
		MyLog.i("web新接口json", Password.length()>0 ? json.replace(Password, "******") : json);
		
		// Runs the registration request the same way as the lookup, through the shared param form
		// and the newest mHandler_web_api.
		new Thread(new Runnable() {
            public void run() {
            	String path = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String jsonDada = WebServiceUtils.HttpRequest(path, param, "UTF-8", "POST");
                Message message = new Message();
                message.what = 0;
                message.obj = jsonDada;
                mHandler_web_api.sendMessage(message);
            }
         }).start();
	}

	/**
	 * 获取短信验证码
	 */
	private void web_verify_implement(final String telephone) {
		
		MyLog.i("新短信验证码接口", "进入方法");
		// Cleared before sending, so a code from an earlier request cannot match while this one is
		// pending or after it fails.
		Verification_Code = "";
		mHandler_web_api_dx = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                	String json = (String) msg.obj;
                	if(json!=null)
                	{
                		BaseDto dto = (BaseDto) JsonUtils.GetObject(json, BaseDto.class);	
                		if(dto==null){
            				dto = new BaseDto();
            				dto.Code = 700;
            				dto.Msg = json;
            			}
                		if(dto.Code==200)
                		{
                			try {
								MyLog.i("新短信验证码", "成功");
								// Records the phone field as it reads when the reply arrives, not
								// the telephone argument. An edit made in between changes which
								// number register_b will accept.
								phone_number_Verification = ((EditText)findViewById(R.id.editText_phone)).getText().toString();
								String str_json = JsonUtils.ToJSon(dto.Data);
								JSONObject js = new JSONObject(str_json);
								// The "hmac" field is stored as the code the user must type. In
								// get_cs() mode it is also written into the code field.
								Verification_Code = js.optString("hmac");
								Toast.makeText(newRegister_Activity.this, "短信已发送至手机", Toast.LENGTH_SHORT).show();
								if(Activity_Main.MG.get_cs())
								{
									((EditText)findViewById(R.id.editText_yzm)).setText(Verification_Code);
								}
							} catch (JSONException e) {
								// Resets the countdown so the user can retry at once. The running
								// countdown thread keeps ticking, and each tick restores the idle
								// label.
								vc_time = 0;
								MyLog.i("新短信验证码", "新短信验证码失败,解析JSON失败,错误:"+e.getMessage());
								new AlertDialog.Builder(newRegister_Activity.this) 
								.setTitle("获取短信验证码失败,解析JSON失败")  
								.setMessage(dto.Msg) 
						        .setPositiveButton("确定",null)  
						        .show(); 
							}
                		}
                		else
                		{
                			MyLog.i("新短信验证码", "新短信验证码失败,Code:"+dto.Code+"错误内容:"+dto.Msg);
                			vc_time = 0;
                			new AlertDialog.Builder(newRegister_Activity.this) 
							.setTitle("获取短信验证码失败")  
					        .setMessage(dto.Msg)  
					        .setPositiveButton("确定",null)  
					        .show();
                			// On a non-200 reply the expected code and the code field are both
                			// cleared. With verification on, registration can then pass only after
                			// a new request.
                			phone_number_Verification = ((EditText)findViewById(R.id.editText_phone)).getText().toString();
                			Verification_Code = "";
							((EditText)findViewById(R.id.editText_yzm)).setText(Verification_Code);
                		}
                	}
                	else
        			{
        				MyLog.i("连接超时", "连接超时.");
        				vc_time = 0;
        				new AlertDialog.Builder(newRegister_Activity.this) 
						.setTitle("Web注册失败")  
				        .setMessage("连接超时,稍后再试")  
				        .setPositiveButton("确定",null)  
				        .show();
        			}
                }
            }
        };
        
		// Same request shape as the other two calls, with obname "msghmacnew" and the current
		// phone and city id as payload.
		param_dx.put("action", "verify");
		param_dx.put("obname", "msghmacnew");
		//调程序传值
		
		SortedMap<String, String> jsondata = new TreeMap<String, String>();
		jsondata.put("telephone", telephone); //手机号码
		jsondata.put("AreaCode", Activity_Main.MG.Select_city_id);	//城市ID
		
		Gson gson = new Gson();
		String json = gson.toJson(jsondata);
		
		param_dx.put("jsondata", json);
		
		MyLog.i("web新接口json", json);
		
		// Runs the SMS request off the main thread and delivers the reply, or null, through the
		// newest mHandler_web_api_dx.
		new Thread(new Runnable() {
            public void run() {
            	String path = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String jsonDada = WebServiceUtils.HttpRequest(path, param_dx, "UTF-8", "POST");
                Message message = new Message();
                message.what = 0;
                message.obj = jsonDada;
                mHandler_web_api_dx.sendMessage(message);
            }
         }).start();
	}
}
