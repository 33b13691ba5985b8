/*
 * Shows the signed-in user's payment records, newest first, in a scrolling list. On creation the
 * screen sets its title and back button, then `new_web_c` posts a "select" request for
 * "persontrades" keyed by the user ID. It parses the `BaseDto` reply and sorts the records by
 * their "updatetime". It inflates one row per record into `billContainer` and writes the record
 * count. `web_implement_c` performs the same request and rendering through a background thread and
 * a `Handler`. Every failure path ends in an `AlertDialog` instead of an exception.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_lookup_bill extends Activity{
	public String name="支付订单查询";
	/**
	 * Request parameters used only by `web_implement_c`; a `TreeMap` keeps the keys in sorted
	 * order when the map is passed to `WebServiceUtils.HttpRequest`.
	 */
	SortedMap<String, String> param_c = new TreeMap<String, String>();
	/**
	 * Assigned inside `web_implement_c` before its worker thread starts, so the thread's
	 * `sendMessage` never sees null.
	 */
	public Handler mHandler_web_api_c;
	
	ConstraintLayout modular_find_bottom;
	/**
	 * Rows are only appended here and never cleared, so a second successful load would add
	 * duplicate rows under the first set.
	 */
	LinearLayout billContainer;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check);
		//设置标题
		TextView textView_check_s=findViewById(R.id.textView_check_s);
		textView_check_s.setText(name);
		ImageButton imageButton_return=findViewById(R.id.imageButton_return);
		imageButton_return.setOnTouchListener(Method_General.TouchDark);
		//设置返回键监听
		imageButton_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				a_close();
			}
		});
		modular_find_bottom = findViewById(R.id.modular_find_bottom);
		billContainer = findViewById(R.id.check_ll);
		// The request starts only after `billContainer` is looked up, because the response handler
		// appends rows to it.
		new_web_c();
	}
	/**
	 * 方法:关闭窗体
	 */
	public void a_close() {
		finish();
	}
	/**
	 * 方法:按键按下事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is Android's back key; it closes the screen the same way the on-screen return
		// button does.
		if (keyCode == 4) {
			a_close();
		}
		return false;
	}
	/**
	 * 方法:web请求，相应
	 */
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("deprecation")
	private void web_implement_c() {
		MyLog.i("查询支付订单", "进入方法");
		// The handler is bound to the thread that calls this method, so when called from the UI
		// thread `handleMessage` can touch views that the worker thread cannot.
		mHandler_web_api_c = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					String value = (String)msg.obj;
					if(value!=null){
						BaseDto b = (BaseDto) JsonUtils.GetObject(value, BaseDto.class);
						// When the reply isn't a parsable `BaseDto`, code 700 is forced so the
						// non-200 branch below shows the raw reply text as the error message.
						if(b==null){b=new BaseDto();b.Code=700;b.Msg=value;}
						if(b.Code==200){
							try{
								String str =JsonUtils.ToJSon(b.Data);
								// A missing or very short `Data` payload returns silently: no rows
								// are added and the count text stays unchanged.
								if(str==null||str=="null"||str.length()<10)return;
								JSONArray array = new JSONArray(str);
								int arrayLength=array.length();
								if (arrayLength<=0)return;
								//格式化时间
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// Each entry pairs a parsed timestamp in milliseconds with the
								// record's index in `array`, so records can be sorted without
								// copying the JSON objects.
								List<long[]> maxTimeOrder=new ArrayList<long[]>();
								for (int i = 0; i < arrayLength; i++) {
									JSONObject obj = array.getJSONObject(i);
									// The pattern below expects a space between date and time, so
									// a "T" separator is replaced first; any other mismatch throws
									// `ParseException`.
									String updatetime=obj.optString("updatetime").replace("T", " ");
									try {
										maxTimeOrder.add(new long[]{sdf.parse(updatetime).getTime(),i});
									} catch (ParseException e) {
										// A record whose time fails to parse is left out of
										// `maxTimeOrder`, so it is never drawn or counted, and one
										// dialog opens for each such record.
										new AlertDialog.Builder(Activity_lookup_bill.this).setTitle("时间转换失败").setMessage(e.getMessage())
										.setPositiveButton("确定", null).show(); 	
									}
								}
								Collections.sort(maxTimeOrder, new Comparator<long[]>() {
									@Override
									public int compare(long[] o1, long[] o2) {
										// Comparing `o2` before `o1` sorts newest first. For
										// example, 12:00 comes before 10:00. `Collections.sort` is
										// stable, so equal times keep the server's order.
										return Long.compare(o2[0], o1[0]);
									}
								});
								for (int i = 0; i < maxTimeOrder.size(); i++) {
									// Index 1 holds the original position, stored as a long and
									// cast back to look the record up again.
									JSONObject obj = array.getJSONObject((int)maxTimeOrder.get(i)[1]);
									String pname=obj.optString("pname");
									String totalamount=obj.optString("totalamount");
									String updatetime=obj.optString("updatetime").replace("T", " ");
									
									View  modular_pay = getLayoutInflater().inflate(R.layout.activity_check_modular_pay, null);
									ConstraintLayout ll_pay=modular_pay.findViewById(R.id.modular_pay);
									((TextView)modular_pay.findViewById(R.id.textView_modular_pay_pname)).setText(pname);
									((TextView)modular_pay.findViewById(R.id.textView_modular_pay_totalamount)).setText("- "+totalamount+"元");
									((TextView)modular_pay.findViewById(R.id.textView_modular_pay_updatetime)).setText(updatetime);
									// Rows are added in sorted order; the footer below counts only
									// records whose time parsed.
									billContainer.addView(ll_pay);
								}
								((TextView)Activity_lookup_bill.this.findViewById(R.id.textView_max)).setText("总计 : "+maxTimeOrder.size()+" 条记录");
							}catch(JSONException jsonException){
								MyLog.i(name, name+"失败,解析JSON失败,错误:"+jsonException.getMessage());
								new AlertDialog.Builder(Activity_lookup_bill.this).setTitle(name+"失败,解析JSON失败").setMessage(b.Msg)
								.setPositiveButton("确定", null).show(); 								
							}	
						}
						else{
							MyLog.i(name, name+"失败,Code:"+b.Code+"错误内容:"+b.Msg);
							new AlertDialog.Builder(Activity_lookup_bill.this).setTitle(name+"失败").setMessage(b.Msg)
							.setPositiveButton("确定", null).show(); 	
						}
					}else{
						// 服务器连接超时
						MyLog.i("连接超时", "连接超时.");
						new AlertDialog.Builder(Activity_lookup_bill.this).setTitle(name+"失败").setMessage("连接超时,稍后再试")
						.setPositiveButton("确定", null).show(); 	
					}
				}
			}
		};
		// 需要的参数：
		param_c.put("action", "select");
		param_c.put("obname", "persontrades");
		// The user ID is sent as plain text in "jsondata", not as a JSON document.
		param_c.put("jsondata",Activity_Main.MG.get_user_ID()+"");
		MyLog.i("web新接口json",param_c.toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path_c =Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
				MyLog.i("web新接口path",path_c);
				String result = WebServiceUtils.HttpRequest(path_c,param_c, "UTF-8", "POST");
				// 向消息队列中放入消息
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				// The result may be null; `handleMessage` treats null as a connection timeout.
				mHandler_web_api_c.sendMessage(msg);
			}
		}).start();
	}
	@SuppressWarnings("unchecked")
	public void new_web_c(){
		// Built fresh on each call, unlike `param_c`, so repeated calls don't share state.
		SortedMap<String, String> p = new TreeMap<String, String>();
		p.put("action", "select");
		p.put("obname", "persontrades");
		p.put("jsondata",Activity_Main.MG.get_user_ID()+"");
		String url =Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";
		Utils_WebAPI ua = new Utils_WebAPI();
		// `WebAPI_Request` receives the activity as its first argument, and the reply arrives in
		// `result`, which applies the same parsing, sorting and rendering as the handler in
		// `web_implement_c`.
		ua.WebAPI_Request(this, url, p, new Utils_WebAPI.Return_result() {
			@Override
			public void result(String ResStr) {
				if(ResStr!=null){
					BaseDto b = (BaseDto) JsonUtils.GetObject(ResStr, BaseDto.class);
					// A reply that isn't a parsable `BaseDto` is turned into code 700 with the raw
					// text as the message, so the failure dialog still has something to show.
					if(b==null){b=new BaseDto();b.Code=700;b.Msg=ResStr;}
					if(b.Code==200){
						try{
							String str =JsonUtils.ToJSon(b.Data);
							// A missing or very short `Data` returns without touching the list or
							// the "总计" footer.
							if(str==null||str=="null"||str.length()<10)return;
							JSONArray array = new JSONArray(str);
							int arrayLength=array.length();
							if (arrayLength<=0)return;
							//格式化时间
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							List<long[]> maxTimeOrder=new ArrayList<long[]>();
							for (int i = 0; i < arrayLength; i++) {
								JSONObject obj = array.getJSONObject(i);
								String updatetime=obj.optString("updatetime").replace("T", " ");
								try {
									// Storing the index with the time lets the sort reorder
									// records while each entry still points back to its place in
									// `array`.
									maxTimeOrder.add(new long[]{sdf.parse(updatetime).getTime(),i});
								} catch (ParseException e) {
									new AlertDialog.Builder(Activity_lookup_bill.this).setTitle("时间转换失败").setMessage(e.getMessage())
									.setPositiveButton("确定", null).show(); 	
								}
							}
							// Sorts in descending order by time, so the most recent payment is
							// drawn at the top.
							Collections.sort(maxTimeOrder, new Comparator<long[]>() {
								@Override
								public int compare(long[] o1, long[] o2) {
									return Long.compare(o2[0], o1[0]);
								}
							});
							// Loops over the sorted pairs, not over `array`, so records whose time
							// failed to parse are skipped.
							for (int i = 0; i < maxTimeOrder.size(); i++) {
								JSONObject obj = array.getJSONObject((int)maxTimeOrder.get(i)[1]);
								String pname=obj.optString("pname");
								String totalamount=obj.optString("totalamount");
								String updatetime=obj.optString("updatetime").replace("T", " ");
								
								View  modular_pay = getLayoutInflater().inflate(R.layout.activity_check_modular_pay, null);
								ConstraintLayout ll_pay=modular_pay.findViewById(R.id.modular_pay);
								((TextView)modular_pay.findViewById(R.id.textView_modular_pay_pname)).setText(pname);
								((TextView)modular_pay.findViewById(R.id.textView_modular_pay_totalamount)).setText("- "+totalamount+"元");
								((TextView)modular_pay.findViewById(R.id.textView_modular_pay_updatetime)).setText(updatetime);
								// Each row shows the name, the amount with a leading minus and
								// "元", and the updated time.
								billContainer.addView(ll_pay);
							}
							((TextView)Activity_lookup_bill.this.findViewById(R.id.textView_max)).setText("总计 : "+maxTimeOrder.size()+" 条记录");
						}catch(JSONException jsonException){
							MyLog.i(name, name+"失败,解析JSON失败,错误:"+jsonException.getMessage());
							// The dialog shows the server's `Msg`, not the JSON exception text,
							// which goes to the log above.
							new AlertDialog.Builder(Activity_lookup_bill.this).setTitle(name+"失败,解析JSON失败").setMessage(b.Msg)
									.setPositiveButton("确定", null).show(); 								
						}	
					}
					else{
						MyLog.i(name, name+"失败,Code:"+b.Code+"错误内容:"+b.Msg);
						new AlertDialog.Builder(Activity_lookup_bill.this).setTitle(name+"失败").setMessage(b.Msg)
						.setPositiveButton("确定", null).show(); 	
					}
				}else{
					// 服务器连接超时
					MyLog.i("连接超时", "连接超时.");
					new AlertDialog.Builder(Activity_lookup_bill.this).setTitle(name+"失败").setMessage("连接超时,稍后再试")
					.setPositiveButton("确定", null).show(); 	
				}
			}
		});
	}
}
