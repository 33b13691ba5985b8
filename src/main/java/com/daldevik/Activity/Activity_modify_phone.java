/*
 * Screen for changing the user's phone number. The user enters an 11-digit number, can request an
 * SMS code, and then submits an update request to the cloud endpoint. Each request button starts a
 * 30-second countdown. A successful update cancels the session and jumps to login. Shared state
 * comes from Activity_Main.MG: yzm_state decides whether the code field is shown and checked,
 * get_cs() enables test autofill, and IP_first_cloud and the user ID build the request. HTTP calls
 * run on worker threads and hand their results to Handlers created on the UI thread.
 */
package com.daldevik.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.My_Button;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI_Return;
import com.daldevik.ycsfrz.Utils.Verification_code;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_modify_phone extends AppCompatActivity {
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 定义
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	String Verification_Code = "";
	/**
	 * Filled only when the hmac request in web_verify_implement succeeds, so it holds the number
	 * that actually received a code.
	 */
	String phone_number_Verification = ""; // 获取验证码的手机号码
	/**
	 * Replaced on each countdown start; older handlers compare themselves to this field and ignore
	 * their own ticks.
	 */
	Handler mHandler_vc;
	/**
	 * Requests the code and checks it; the confirm button relies on Input_detection from this
	 * object.
	 */
	Verification_code verification_code = new Verification_code(this);
	/**
	 * Seconds left before another code may be requested; 0 or less means the button is idle.
	 */
	int vc_time = 0;
	Button button_vc;
	Button Button_ok;
	public Handler mHandler_web_api, mHandler_web_api_c;
	/**
	 * Reused across calls; each call overwrites the same three keys before sending.
	 */
	SortedMap<String, String> param = new TreeMap<String, String>();
	SortedMap<String, String> param_c = new TreeMap<String, String>();
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 初始化
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		// 返回
		ImageButton button_return = (ImageButton) Activity_modify_phone.this.findViewById(R.id.imageButton_return);
		button_return.setOnTouchListener(Method_General.TouchDark);
		button_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 验证码
		button_vc = (Button) findViewById(R.id.gps_button_switching2);
		button_vc.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click during the countdown does not request a new code; in test mode it only
				// refills the code field.
				if (vc_time <= 0) {
					String phone_number = ((EditText) findViewById(R.id.editText_register2)).getText().toString();
					MyLog.i("获取验证码", phone_number);
					// Only exactly 11 characters pass; "1380000" (7 chars) shows the input error
					// toast.
					if (phone_number == null || phone_number.length() == 11) {
						verification_code_b();
						// web获取验证码
						get_Verification_code(phone_number);
					} else {
						Toast.makeText(Activity_modify_phone.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
					}
				} else {
					// get_cs() is the test switch, so the received code is copied into the field
					// here.
					if (Activity_Main.MG.get_cs())
						((EditText) findViewById(R.id.editText_register6)).setText(verification_code.Verification_Code);
				}
			}
		});
		// 确定
		Button_ok = (Button) findViewById(R.id.button_register_ok);
		Button_ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = ((EditText) findViewById(R.id.editText_register2)).getText().toString();
				String Verification = ((EditText) findViewById(R.id.editText_register6)).getText().toString();
				MyLog.i("确定事件", number + " " + Verification + " 获取验证码的手机号:" + phone_number_Verification);
				// 测试
				if (Activity_Main.MG.get_cs() && Verification.equals("11001100")) {
					web_implement_c(number);
				}
				//判断号码
				if (number != null && number.length() != 11) {
					Toast.makeText(Activity_modify_phone.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
					return;
				}
				//判断验证码
				if (Verification != null && Verification.length() <= 0 && Activity_Main.MG.yzm_state) {
					Toast.makeText(Activity_modify_phone.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// With verification off, any input that passed the length check is submitted;
				// otherwise Input_detection must accept the pair.
				if (!Activity_Main.MG.yzm_state || verification_code.Input_detection(number, Verification)){
					// Disabled to block duplicate submits; the response handler in web_implement_c
					// turns it back on.
					Button_ok.setEnabled(false);
					// 修改手机号码接口
					web_implement_c(number);
				}
			}
		});

		// 关闭短信验证码
		if (!Activity_Main.MG.yzm_state){
			((Button)findViewById(R.id.gps_button_switching2)).setVisibility(View.GONE);
			((EditText)findViewById(R.id.editText_register6)).setVisibility(View.GONE);
		}
	}
	// 验证码函数
	public void verification_code_b() {
		// Starts a 30-second lockout; the worker thread below sends exactly this many one-second
		// ticks.
		vc_time = 30;
		button_vc.setBackgroundColor(-8355712); // 灰色
		button_vc.setText("重新获取(" + vc_time + "s)");
		mHandler_vc = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// Stops ticks from an earlier countdown from decrementing the current counter.
					if (this != mHandler_vc) return;
					vc_time--;
					button_vc.setText("重新获取(" + vc_time + "s)");
					// At 0 the button text and colour reset, and the next click can request again.
					if (vc_time <= 0) {
						button_vc.setBackgroundColor(-26563);
						button_vc.setText("获取验证码");
					}
				}
			}
		};
		// Captured as finals so the thread keeps feeding the handler and tick count it started
		// with, even if the fields change.
		final Handler handler = mHandler_vc;
		final int ticks = vc_time;
		Thread b = new Thread(new Runnable() {
			@Override
			public void run() {
				int left = ticks;
				while (true) {
					try {
						Thread.sleep(1000);
						// Each message triggers a single vc_time decrement on the UI thread; with
						// 30 ticks, vc_time goes 30→0.
						handler.sendEmptyMessage(0);
						if (--left <= 0)
							break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		b.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 返回键退出
				finish();
				break;
		}
		// Back is handled by finish() above; returning false leaves other keys to the system.
		return false;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 修改手机号码分界线 新 -------------------------------------------------------------------------------------------
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// 新WEB API 验证码接口
	private void web_verify_implement(String number) {
		MyLog.i("新短信验证码接口", "进入方法");
		// Cleared first so a failed request leaves no old hmac value behind.
		Verification_Code = "";
		mHandler_web_api = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					String json = (String) msg.obj;
					if (json != null) {
						BaseDto User_b = (BaseDto) JsonUtils.GetObject(json, BaseDto.class);
						// An unparseable reply becomes Code 700 with the raw text as Msg, so it
						// falls into the error dialog branch.
						if (User_b == null) {
							User_b = new BaseDto();
							User_b.Code = 700;
							User_b.Msg = json;
						}
						if (User_b.Code == 200) {
							try {
								MyLog.i("新短信验证码", "成功");
								phone_number_Verification = ((EditText) findViewById(R.id.editText_register2)).getText().toString();
								// Data is serialized back to JSON to read the "hmac" field;
								// optString gives "" when it is absent.
								String mingxi = JsonUtils.ToJSon(User_b.Data);
								JSONObject User_b_Data = new JSONObject(mingxi);
								Verification_Code = User_b_Data.optString("hmac");
								// 测试
								if (Activity_Main.MG.get_cs())
									((EditText) findViewById(R.id.editText_register6)).setText(Verification_Code);
							} catch (JSONException e1) {
								MyLog.i("新短信验证码", "新短信验证码失败,解析JSON失败,错误:" + e1.getMessage());
								new AlertDialog.Builder(Activity_modify_phone.this).setTitle("短信验证码失败,解析JSON失败").setMessage(User_b.Msg).setPositiveButton("确定", null).show();
							}
						} else {
							MyLog.i("新短信验证码", "新短信验证码失败,Code:" + User_b.Code + "错误内容:" + User_b.Msg);
							if (!Activity_modify_phone.this.isFinishing())
								new AlertDialog.Builder(Activity_modify_phone.this).setTitle("新短信验证码失败").setMessage(User_b.Msg).setPositiveButton("确定", null).show();
						}
					} else {
						// A null response from HttpRequest is treated as a timeout.
						MyLog.i("连接超时", "连接超时.");
						if (!Activity_modify_phone.this.isFinishing())
							new AlertDialog.Builder(Activity_modify_phone.this).setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
					}
				}
			}
		};
		//---
		param.put("action", "verify");
		param.put("obname", "msghmacnew");
		// TreeMap makes Gson emit the keys in sorted order, so the jsondata string is stable.
		SortedMap<String, Object> item_data = new TreeMap<String, Object>();
		item_data.put("telephone", number);
		item_data.put("AreaCode", Activity_Main.MG.Select_city_id);
		Gson gson = new Gson();
		String json = gson.toJson(item_data);
		param.put("jsondata", json);
		MyLog.i("web新接口json", json);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the handler was built on the UI thread, so the result is
				// handled there.
				String str_path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
				MyLog.i("web新接口path", str_path);
				String json = WebServiceUtils.HttpRequest(str_path, param, "UTF-8", "POST");
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				mHandler_web_api.sendMessage(msg);
			}
		}).start();
	}
	// 新WEB API 修改手机号码
	private void web_implement_c(String number) {
		MyLog.i("修改手机号码", "进入方法");
		// A new handler each call; the worker posts to whatever mHandler_web_api_c holds when it
		// finishes.
		mHandler_web_api_c = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// The button is re-enabled on every reply, success or failure, so the user can
					// retry.
					Button_ok.setEnabled(true);
					String json = (String) msg.obj;
					if (json != null) {
						BaseDto User_b = (BaseDto) JsonUtils.GetObject(json, BaseDto.class);
						if (User_b == null) {
							User_b = new BaseDto();
							User_b.Code = 700;
							User_b.Msg = json;
						}
						if (User_b.Code == 200) {
							try {
								// Parsing Data only checks that it is valid JSON; a failure skips
								// logout and shows the error dialog.
								String mingxi = JsonUtils.ToJSon(User_b.Data);
								JSONObject User_b_Data = new JSONObject(mingxi);
								// After the number changes, PPD_Cancel runs before the screen
								// closes and control moves to login.
								Activity_Main.MG.PPD_Cancel();
								MyLog.i("修改手机号码", "成功:" + Activity_Main.MG.get_user_phone());
								Toast.makeText(Activity_modify_phone.this, "修改手机号码成功,请重新登录", Toast.LENGTH_SHORT).show();
								finish();
								// 这里跳往登录页面
								My_Button.Button_Click(3, "修改手机号码后跳转登录");
							} catch (JSONException e1) {
								MyLog.i("修改手机号码", "修改手机号码失败,解析JSON失败,错误:" + e1.getMessage());
								new AlertDialog.Builder(Activity_modify_phone.this).setTitle("修改手机号码失败,解析JSON失败").setMessage(User_b.Msg).setPositiveButton("确定", null).show();
							}
						} else {
							MyLog.i("修改手机号码", "修改手机号码失败,Code:" + User_b.Code + "错误内容:" + User_b.Msg);
							if (!Activity_modify_phone.this.isFinishing())
								new AlertDialog.Builder(Activity_modify_phone.this).setTitle("修改手机号码失败").setMessage(User_b.Msg).setPositiveButton("确定", null).show();
						}
					} else {
						MyLog.i("连接超时", "连接超时.");
						if (!Activity_modify_phone.this.isFinishing())
							new AlertDialog.Builder(Activity_modify_phone.this).setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
					}
				}
			}
		};
		//---
		param_c.put("action", "update");
		param_c.put("obname", "telephone");
		SortedMap<String, Object> item_data = new TreeMap<String, Object>();
		item_data.put("TelePhone", number);
		// The user ID is appended to an empty string so it is sent as a string.
		item_data.put("id", Activity_Main.MG.get_user_ID() + "");
		Gson gson = new Gson();
		String json = gson.toJson(item_data);
		param_c.put("jsondata", json);
		MyLog.i("web新接口json", json);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String str_path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
				MyLog.i("web新接口path", str_path);
				String json = WebServiceUtils.HttpRequest(str_path, param_c, "UTF-8", "POST");
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				mHandler_web_api_c.sendMessage(msg);
			}
		}).start();
	}

	// 获取验证码,调用解析返回类
	public void get_Verification_code(String number_Verification) {
		// The argument 1 is passed unchanged to Verification_code; the callback reads the code
		// from the result.
		verification_code.get_Verification_code(number_Verification, 1, new Utils_newWebAPI.Return_result() {
			@Override
			public void result(Utils_newWebAPI_Return return_vc) {
				if (return_vc.Code == 200) {
					// On success the parameter list is scanned for a "VerificationCode" key, and
					// the last match is stored for Input_detection.
					if (return_vc.Parameter_List != null) {
						Iterator iter = return_vc.Parameter_List.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							String key = (String) entry.getKey();
							if (key.equals("VerificationCode"))
								verification_code.setVerification_Code(entry.getValue().toString());
						}
						// 测试
						if (Activity_Main.MG.get_cs())
							((EditText) findViewById(R.id.editText_register6)).setText(verification_code.Verification_Code);
					}
				} else {
					// Errors show the server Msg, but only while the activity is still open, so no
					// dialog is attached to a finishing window.
					if (!Activity_modify_phone.this.isFinishing())
						new AlertDialog.Builder(Activity_modify_phone.this).setMessage(return_vc.Msg).setPositiveButton("确定", null).show();
				}
			}
		});
	}
}
