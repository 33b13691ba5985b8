/*
 * Collects a phone number and an SMS code, and publishes the confirmed number through the static
 * phone_number field. Pressing the code button checks for an 11-character entry, starts a
 * 30-second countdown that blocks new requests, and sends a verify request on a background thread.
 * The JSON reply comes back to mHandler_web_api on the main thread, which stores the returned code
 * and the number it was sent to. confirm() then needs an 11-character number, a non-empty code
 * matching the stored one case-insensitively, and the same number, before it saves the number and
 * finishes.
 */
package com.daldevik.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_phone_number extends Activity {
	Button button_vc;
	Button button_off;
	Handler mHandler_vc;
	String Verification_Code = "";
	String phone_number_Verification = "";//获取验证码的手机号
	/**
	 * This is static, so it outlives the activity. onCreate preloads the input field from it, and
	 * it is written only when every check in confirm() passes.
	 */
	public static  String phone_number = "";//确定的手机号码

	/**
	 * Seconds left before another code may be requested. At 0 or below the request button is
	 * active again.
	 */
	int vc_time = 0;// 获取验证吗,秒计数变量
	/**
	 * Every request reuses this map and overwrites the same three keys. The TreeMap keeps the keys
	 * in sorted order.
	 */
	SortedMap<String, String> param = new TreeMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_phone_number);

		WindowManager wm = this.getWindowManager();
		
		ConstraintLayout activity_pu_cl=this.findViewById(R.id.activity_pu_cl);
		ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) activity_pu_cl.getLayoutParams();
		// The layout fills the display minus 20dp of width and 70dp of height. The dp values are
		// converted to pixels using the main activity's context.
		int width = wm.getDefaultDisplay().getWidth()-(int) Method_General.dip2px(Activity_Main.main_Activity, 20);
		int height = wm.getDefaultDisplay().getHeight()-(int) Method_General.dip2px(Activity_Main.main_Activity, 70);
		lp.width = width;// 这里宽度-20dp
		lp.height = height;
		activity_pu_cl.setLayoutParams(lp);
		EditText EditText_register3 = (EditText) this.findViewById(R.id.editText_register3);
		EditText_register3.setText(phone_number);

		button_off = (Button) this.findViewById(R.id.gps_button_off);// 关闭按钮
		button_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				a_close();
			}
		});

		Button button = (Button) this.findViewById(R.id.gps_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		button_vc = (Button) this.findViewById(R.id.gps_button_switching);
		button_vc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks during a running countdown are ignored.
				if (vc_time <= 0) {//间隔30秒,再点击
					EditText editText_register3 = (EditText) Activity_phone_number.this.findViewById(R.id.editText_register3);
					String phone_number = editText_register3.getText().toString();
					MyLog.i("获取验证码", phone_number);	

					// Only the length is checked, so any 11 characters pass. A 10-digit entry such
					// as 1380013800 only shows a toast.
					if (phone_number != null && phone_number.length()!= 11) {
						Toast toast = Toast.makeText(Activity_phone_number.this, "手机号码输入有误", Toast.LENGTH_SHORT);
						toast.show();
					}else{
						// The countdown starts before the request is sent, so a failed request
						// still locks the button for 30 seconds.
						verification_code_b();
						web_verify_implement(phone_number);
					}
				}
			}
		});

		TextView textView44 = (TextView) this.findViewById(R.id.textView44);// 提示
		textView44.setText("");
	}

	// 关闭窗口
	public void a_close() {
		MyLog.i("关闭手机号码验证窗口", "");
		Activity_phone_number.this.finish();
	}

	//手机按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, but the method returns false whatever the key, so the event is
		// never marked as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			a_close();
		}
		return false;
	}

	// 获取验证码后处理部分
	public void verification_code_b() {
		vc_time =30;
		button_vc.setBackgroundColor(0xFF808080);
		button_vc.setText("重新获取(" + vc_time + "s)");
		
		// 30 秒,后重新可获取
		mHandler_vc = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// Each countdown creates a new handler. Messages reaching a handler that has
					// since been replaced are dropped, so only the current countdown updates the
					// button.
					if (this != mHandler_vc) return;
					// Starting from 30, the first tick shows "(29s)". The thirtieth tick reaches 0
					// and restores the orange "获取验证码" state.
					vc_time = vc_time-1;
					button_vc.setText("重新获取(" + vc_time + "s)");
					if (vc_time <= 0) {
						button_vc.setBackgroundColor(0xFFFF983D);
						button_vc.setText("获取验证码");
					}
				}
			}// end of mHandler_vc->handleMessage

		};// end of mHandler_vc

		// 每秒通知一次,计数减至0后结束
		final Handler handler = mHandler_vc;
		// The count is copied so the thread sends exactly 30 messages, one each second,
		// independent of later changes to vc_time.
		final int ticks = vc_time;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int left = ticks;
				while (true) {
					try {
						Thread.sleep(1000);
						handler.sendEmptyMessage(0);
						if (--left <= 0) {
							break;
						}
					} catch (InterruptedException e) {
						// An interrupt is only logged. That pass skips the decrement and the loop
						// carries on.
						e.printStackTrace();
					}
				}// end of while

			}
		}).start();
	}

	private void confirm() {// 确定后,处理部分
		EditText editText_register3 = (EditText) this.findViewById(R.id.editText_register3);
		String phone_number = editText_register3.getText().toString();		
		EditText editText_register4 = (EditText) this.findViewById(R.id.editText_register4);
		String vc = editText_register4.getText().toString();
		MyLog.i("确定事件", phone_number+" "+vc+" 获取验证码的手机号:"+phone_number_Verification);

		// The checks run in order. The first one that fails writes its message into textView44 and
		// shows a toast.
		if (phone_number != null && phone_number.length()!=11) {
			TextView textView44 = (TextView) findViewById(R.id.textView44);
			textView44.setText("\n"+"手机号码输入有误");
			Toast toast = Toast.makeText(Activity_phone_number.this, "手机号码输入有误", Toast.LENGTH_SHORT);
			toast.show();
		}else if(vc != null && vc.length()<=0){
			TextView textView44 = (TextView) findViewById(R.id.textView44);
			textView44.setText("\n"+"验证码不能为空");
			Toast toast = Toast.makeText(Activity_phone_number.this, "验证码不能为空", Toast.LENGTH_SHORT);
			toast.show();
		}else if(!Verification_Code.toLowerCase().equals(vc.toLowerCase())){
			TextView textView44 = (TextView) findViewById(R.id.textView44);
			textView44.setText("\n"+"您输入的验证码有误");
			Toast toast = Toast.makeText(Activity_phone_number.this, "您输入的验证码有误", Toast.LENGTH_SHORT);
			toast.show();
		}else if(!phone_number_Verification.equals(phone_number)){
			TextView textView44 = (TextView) findViewById(R.id.textView44);
			textView44.setText("\n"+"获取验证码的手机号与当前输入手机号不一致");
			Toast toast = Toast.makeText(Activity_phone_number.this, "获取验证码的手机号与当前输入手机号不一致", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			EditText EditText_register3 = (EditText) this.findViewById(R.id.editText_register3);
			Activity_phone_number.phone_number = EditText_register3.getText().toString();
			a_close();
		}
	}


	//获取新短信验证码方法
	
	 public Handler mHandler_web_api;//网络短信验证码 异步返回

	@SuppressLint("HandlerLeak")
	private void web_verify_implement(String phone_number) {

		MyLog.i("新短信验证码接口", "进入方法");
		// Clearing the code first means an older code cannot be confirmed while the new request is
		// pending.
		Verification_Code = "";
		// The handler is created on the main thread, because this method runs from a click, so
		// replies can touch views directly.
		mHandler_web_api = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					String result = (String) msg.obj;
					if (result != null) {
						// A reply that cannot be parsed becomes code 700, with the raw text as its
						// message.
						BaseDto dto = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
						if (dto == null) {
							dto = new BaseDto();
							dto.Code = 700;
							dto.Msg = result;//返回json，格式无法解析时，错误描述为全部json数据，
						}
						if (dto.Code == 200) {// 为成功时，返回值正常
							try {
								MyLog.i("新短信验证码", "成功");
								// The number is read from the field when the reply arrives, not
								// taken from the argument that was sent.
								phone_number_Verification = ((EditText) Activity_phone_number.this.
										findViewById(R.id.editText_register3)).getText().toString();

								String log = JsonUtils.ToJSon(dto.Data);
								JSONObject jsStr = new JSONObject(log);
								// optString returns an empty string if the "hmac" key is missing.
								Verification_Code=jsStr.optString("hmac");//获取验证码

								TextView textView44 = (TextView) findViewById(R.id.textView44);
								textView44.setText("\n"+"短信已发送至手机");
								EditText editText_register4 = (EditText) findViewById(R.id.editText_register4);
								// The received code is prefilled into the input only when get_cs()
								// returns true.
								if (Activity_Main.MG.get_cs())
									editText_register4.setText(Verification_Code);
							} catch (JSONException e) {

								MyLog.i("新短信验证码", "新短信验证码失败,解析JSON失败,错误:" + e.getMessage());
								AlertDialog.Builder builder = new AlertDialog.Builder(Activity_phone_number.this);
								if (!Activity_phone_number.this.isFinishing())
									builder.setTitle("短信验证码失败,解析JSON失败").setMessage(dto.Msg)
											.setPositiveButton("确定", null).show();

							}

						} else {// 错误返回
							MyLog.i("新短信验证码", "新短信验证码失败,Code:" +dto.Code + "错误内容:" + dto.Msg);
							AlertDialog.Builder builder = new AlertDialog.Builder(Activity_phone_number.this);
							if (!Activity_phone_number.this.isFinishing())
								builder.setTitle("新短信验证码失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
						}
					} else {
						// A null result from the request is shown as a connection timeout.
						MyLog.i("连接超时", "连接超时.");
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_phone_number.this);
						if (!Activity_phone_number.this.isFinishing())
							builder.setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
					}
				}

			}

		};

		// These puts overwrite the previous request's values in the shared map.
		param.put("action", "verify");

		param.put("obname", "phonehmac");
		SortedMap<String, String> hmac = new TreeMap<String, String>();
		hmac.put("telephone", phone_number);
		String json1 = new Gson().toJson(hmac);
		param.put("jsondata", json1);// 手机号
		MyLog.i("web新接口json", json1);
		//------------end param值-----------------

		//开线程发送网络请求，走mHandler_web_api返回
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
				MyLog.i("web新接口path", path);
				String requestmethod = "POST";
				// This blocking call runs here, off the main thread. Its result, possibly null,
				// goes to the handler as msg.obj with what set to 0.
				String result = WebServiceUtils.HttpRequest(path, param, "UTF-8", requestmethod);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				mHandler_web_api.sendMessage(msg);
			}
		});
		t.start();

	}

}
