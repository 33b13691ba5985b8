/*
 * Provides a test screen whose buttons each build a backend request and show the reply in one text
 * view. The older calls go through Utils_WebAPI with a sorted form map of action, obname and a
 * jsondata payload. That payload is either a Gson-serialized map or an xml_utils string. The newer
 * calls go through Utils_newWebAPI with a parameter list and read Code, Msg and Parameter_List
 * from the result. getButtonImage and Bitmap2Bytes turn an icon into JPEG bytes for upload.
 * HttpRequest and HttpUtlis make raw HttpURLConnection requests, and get_user_state_Check writes a
 * check state into the shared account list held by Activity_Main.MG.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Base64.Base64Decoder;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.FileUtils;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.StringEncryptionUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI_Return;
import com.daldevik.ycsfrz.ccb.ResultActivity;
import com.daldevik.ycsfrz.xml_utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_cs extends Activity {
	/**
	 * Holds this instance so the anonymous listeners and callbacks can pass the activity as a
	 * context; it is assigned in onCreate before any listener can fire.
	 */
	Activity_cs activity;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cs11);
        activity = this;
        // btn is reused for every button below, and each listener is attached to whatever view the
        // id resolves to at that moment.
        Button  btn = (Button) findViewById(R.id.button4);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Targets the new interface endpoint with an interface name and action; the fourth
				// constructor argument is passed as null.
				Utils_newWebAPI api = new Utils_newWebAPI("http://192.168.1.50:6012/api/new_Interface/Interface", "Interface_name", "Interface_action", null);
				
				api.Parameter_List_add("str","11");
				api.Parameter_List_add("int",(int)11);
				api.Parameter_List_add("byte",new byte[]{11,22,33,44,55,66});
				// The icon is read from the image cache or the app resources, then JPEG-compressed
				// at quality 70 and added as a byte parameter.
				api.Parameter_List_add("imgbt",Bitmap2Bytes(getButtonImage("icon")));
				api.WebAPI_Request(activity,new Utils_newWebAPI.Return_result() {
					@Override
					public void result(Utils_newWebAPI_Return uwapir) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText("code:"+uwapir.Code+" msg:"+uwapir.Msg);
						
						// Only a 200 code walks the returned parameter list; any other code only
						// shows the code and message.
						if (uwapir.Code == 200) {
							if (uwapir.Parameter_List != null) {
								for (Map.Entry<String, Object> entry : uwapir.Parameter_List.entrySet()){
									if (entry.getKey().equals("bmpbt")) {
										// An entry keyed bmpbt is treated as Base64 text: its
										// string form is decoded to bytes and handed to
										// BitmapFactory.
										byte[] b = Base64Decoder.decodeToBytes(entry.getValue().toString());
										BitmapFactory.decodeByteArray(b, 0, b.length);
									}
									
								}
							}
							
						}
					}
				});
			}
		});
        btn = (Button) findViewById(R.id.button5);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TreeMap keeps the form keys sorted, so action, jsondata and obname always reach
				// Utils_WebAPI in that order.
				SortedMap<String, String> map = new TreeMap<String,String>();
				map.put("action", "select");
				map.put("obname", "basefee");
				
				SortedMap<String, Object> obj = new TreeMap<String,Object>();
				obj.put("areacode", Activity_Main.MG.Select_city_id);
				obj.put("account", Activity_Main.MG.get_ACCOUNT_name());
				// The nested map is serialized with Gson into one jsondata string; because it is
				// also a TreeMap, its keys appear sorted in the JSON.
				map.put("jsondata", new Gson().toJson(obj));
				// The base address comes from MG.IP_first_cloud, so this call targets whichever
				// server the main activity configured.
				String url = Activity_Main.MG.IP_first_cloud +"api/AppLogin/AppInvoke";
				Utils_WebAPI wapi = new Utils_WebAPI();
				wapi.WebAPI_Request(activity,url,map,new Utils_WebAPI.Return_result(){
					@Override
					public void result(String _value) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText(_value);
					}
				});
			}
		});
        btn = (Button) findViewById(R.id.button2);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

        btn = (Button) findViewById(R.id.button3);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,ResultActivity.class);
				activity.startActivity(intent);
			}
		});

        btn = (Button) findViewById(R.id.button10);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortedMap<String, String> map = new TreeMap<String,String>();
				map.put("action", "cs");
				map.put("obname", "cscs_dx");

				SortedMap<String, Object> obj = new TreeMap<String,Object>();
				obj.put("Telephone", "13800000000");
				obj.put("AreaCode", Activity_Main.MG.Select_city_id);
				obj.put("strMsg", "测试发送");
				obj.put("int",(int)111);
				// Gson writes a byte array as a JSON array of numbers, so this value is sent as
				// [1,2,3,4,5,6,7,8,9], not as Base64.
				obj.put("byte",new byte[]{1,2,3,4,5,6,7,8,9});

				map.put("jsondata", new Gson().toJson(obj));
				String url = "http://192.168.1.50:6012/api/AppLogin/AppInvoke";
				Utils_WebAPI wapi = new Utils_WebAPI();
				wapi.WebAPI_Request(activity,url,map,new Utils_WebAPI.Return_result(){
					@Override
					public void result(String _value) {
						TextView tv = (TextView) findViewById(R.id.textView);
						// Every plus sign in the reply is replaced with a line break before it is
						// displayed.
						tv.setText(_value.replace("+","\n"));
					}
				});
			}
		});

        btn = (Button) findViewById(R.id.button11);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortedMap<String, String> map = new TreeMap<String,String>();
				map.put("action", "verify");
				map.put("obname", "msghmacnew");

				SortedMap<String, Object> obj = new TreeMap<String,Object>();
				obj.put("telephone", "13800000000");
				obj.put("AreaCode", Activity_Main.MG.Select_city_id);


				map.put("jsondata", new Gson().toJson(obj));
				String url = "http://192.168.1.50:6012/api/AppLogin/AppInvoke";
				Utils_WebAPI wapi = new Utils_WebAPI();
				wapi.WebAPI_Request(activity,url,map,new Utils_WebAPI.Return_result(){
					@Override
					public void result(String _value) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText(_value);
					}
				});
			}
		});

        btn = (Button) findViewById(R.id.button12);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortedMap<String, String> map = new TreeMap<String,String>();
				map.put("action", "cs");
				map.put("obname", "cscs_pldx");

				SortedMap<String, Object> obj = new TreeMap<String,Object>();
				obj.put("Telephone", "13800000000");
				obj.put("AreaCode", Activity_Main.MG.Select_city_id);
				obj.put("strMsg", "测试发送");


				map.put("jsondata", new Gson().toJson(obj));
				String url = "http://192.168.1.50:6012/api/AppLogin/AppInvoke";
				Utils_WebAPI wapi = new Utils_WebAPI();
				wapi.WebAPI_Request(activity,url,map,new Utils_WebAPI.Return_result(){
					@Override
					public void result(String _value) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText(_value);
					}
				});
			}
		});

        btn = (Button) findViewById(R.id.button13);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortedMap<String, String> map = new TreeMap<String,String>();
				// Here the jsondata value is the string built by xml_utils from an operation name,
				// the current account and two no_add fields, not a Gson map.
				xml_utils xu = new xml_utils("select_payment_record",Activity_Main.MG.get_ACCOUNT_name());
				xu.no_add("account","YCYHNB");
				xu.no_add("iccard","110101199001010000");

				map.put("action", "interface");
				map.put("obname", "invoke");
				map.put("jsondata", xu.get_String());

				String url1 = "http://192.168.1.50:6788/api/Interfaces/Interface";
				Utils_WebAPI wapi = new Utils_WebAPI();
				wapi.WebAPI_Request(activity,url1,map,new Utils_WebAPI.Return_result(){
					@Override
					public void result(String _value) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText(_value);
					}
				});
			}
		});

        btn = (Button) findViewById(R.id.button16);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils_newWebAPI api = new Utils_newWebAPI("http://192.168.1.50:6012/api/new_Interface/Interface", "Interface_name", "Interface_action", null);

				api.Parameter_List_add("str","11");
				api.Parameter_List_add("int",(int)11);
				api.Parameter_List_add("byte",new byte[]{11,22,33,44,55,66});
				api.Parameter_List_add("imgbt",Bitmap2Bytes(getButtonImage("icon")));
				api.WebAPI_Request(activity,new Utils_newWebAPI.Return_result() {
					@Override
					public void result(Utils_newWebAPI_Return uwapir) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText("code:"+uwapir.Code+" msg:"+uwapir.Msg);

						if (uwapir.Code == 200) {
							if (uwapir.Parameter_List != null) {
								for (Map.Entry<String, Object> entry : uwapir.Parameter_List.entrySet()){
									if (entry.getKey().equals("bmpbt")) {
										byte[] b = Base64Decoder.decodeToBytes(entry.getValue().toString());
										BitmapFactory.decodeByteArray(b, 0, b.length);
									}

								}
							}

						}
					}
				});
			}
		});

        btn = (Button) findViewById(R.id.button14);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils_newWebAPI api = new Utils_newWebAPI("http://192.168.1.50:6012/api/new_Interface/Interface", "Interface_name", "Interface_action", null);

				api.Parameter_List_add("str","11");
				api.Parameter_List_add("int",(int)11);
				api.Parameter_List_add("byte",new byte[]{11,22,33,44,55,66});
				api.Parameter_List_add("imgbt",Bitmap2Bytes(getButtonImage("icon")));
				api.WebAPI_Request(activity,new Utils_newWebAPI.Return_result() {
					@Override
					public void result(Utils_newWebAPI_Return uwapir) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText("code:"+uwapir.Code+" msg:"+uwapir.Msg);

						if (uwapir.Code == 200) {
							if (uwapir.Parameter_List != null) {
								for (Map.Entry<String, Object> entry : uwapir.Parameter_List.entrySet()){
									if (entry.getKey().equals("bmpbt")) {
										byte[] b = Base64Decoder.decodeToBytes(entry.getValue().toString());
										BitmapFactory.decodeByteArray(b, 0, b.length);
									}

								}
							}

						}
					}
				});
			}
		});

        btn = (Button) findViewById(R.id.button16);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Uses the same endpoint as the earlier new-interface calls, but with different
				// service and action names and only string parameters.
				Utils_newWebAPI api = new Utils_newWebAPI("http://192.168.1.50:6012/api/new_Interface/Interface", "I_service", "I_action", null);

				api.Parameter_List_add("WorkingGroup","YCYHNB");
				api.Parameter_List_add("Action","SELECT_person");
				api.Parameter_List_add("cSex","女");

				api.WebAPI_Request(activity,new Utils_newWebAPI.Return_result() {
					@Override
					public void result(Utils_newWebAPI_Return uwapir) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText("code:"+uwapir.Code+" msg:"+uwapir.Msg);

						if (uwapir.Code == 200) {
							if (uwapir.Parameter_List != null) {
								for (Map.Entry<String, Object> entry : uwapir.Parameter_List.entrySet()){
								}
							}

						}
					}
				});
			}
		});


		btn = (Button) findViewById(R.id.button15);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String test = Activity_Main.MG.IP_first_cloud +"api/AppLogin/AppInvoke";
				SortedMap<String, String> map = new TreeMap<String,String>();
				map.put("action", "select");
				map.put("obname", "baseyear");


				SortedMap<String, Object> obj = new TreeMap<String,Object>();
				obj.put("areacode", Activity_Main.MG.Select_city_id);
				obj.put("account", Activity_Main.MG.get_ACCOUNT_name());
				map.put("jsondata", new Gson().toJson(obj));

				Utils_WebAPI wapi = new Utils_WebAPI();
				wapi.WebAPI_Request(activity,"http://192.168.1.50:6012/api/AppLogin/AppInvoke",map,new Utils_WebAPI.Return_result(){
					@Override
					public void result(String _value) {
						TextView tv = (TextView) findViewById(R.id.textView);
						tv.setText(_value);
					}
				});
			}
		});

		btn = (Button) findViewById(R.id.button17);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,Activity_cs_jiekou.class);
				activity.startActivity(intent);
			}
		});
    }

	//从临时文件夹 获取 Button ImageView
	public Bitmap getButtonImage(String btname) {
		// The cache path is the app's XML folder plus the StringEncryptionUtils.JM result plus
		// image/, so the name icon is looked up as that folder's image/icon.jpg.
		String path = FileUtils.getXmlPath(Activity_Main.main_Activity) + StringEncryptionUtils.JM(Activity_Main.MG.get_type_two_Service_port())+"image/";
		Bitmap mbp =null;
		mbp = ImageUtils.getImageBitmap(path+btname+".jpg");
		// If no cached file was read, it falls back to a mipmap resource of the same name in the
		// app package.
		if (mbp == null) {
			int resourceId = Activity_Main.main_Activity.getResources().getIdentifier(btname, "mipmap", "com.daldevik.ycsfrz");
			mbp = BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(),resourceId);
		}
		return mbp;
	}

	/**
	 * Quality 70 JPEG is lossy and drops any transparency; bm must be non-null or compress cannot
	 * be called.
	 */
	byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);

		byte[] bytes = baos.toByteArray();
		return bytes;
	}
	

	public void a_close() {
		finish();
    }


	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)  
	  {  
	        
	    // The back key finishes this activity; false is returned for every key, so the event is
	    // reported as unhandled.
	    if(keyCode==KeyEvent.KEYCODE_BACK)
	        a_close();  
	    return false;  
	  }


	/**
	 * Https请求Request方法
	 *
	 * @param urlAddr 请求的URL地址
	 * @param params  Map结构的POST参数列表
	 * @param charset 设置字符编码格式--utf-8,GBK..
	 * @param context 请求方式
	 * @return 返回String的连接请求结果
	 */
	public String HttpRequest(String urlAddr, Map<String, String> params,
							  String charset, String context) {
		StringBuffer sbBuffer = new StringBuffer();// 缓存对象-String
		byte[] requestStringBytes = new byte[0];// 定义实体数组
		HttpURLConnection conn = null;
		try {
			StringBuilder posrParams = new StringBuilder();
			// Values are URL-encoded with charset; if encoding fails inside MapToHttpParams, an
			// empty string comes back instead of an exception.
			posrParams.append(MapToHttpParams(params, charset));
			// With no parameters, the body stays the empty array from above.
			if (null != posrParams && posrParams.length() > 0) {
				requestStringBytes = posrParams.toString().getBytes();
			}

			URL url = new URL(urlAddr);
			conn = (HttpURLConnection) url.openConnection();
			// context is used as the HTTP method name, such as POST; with setDoOutput(true) a body
			// is written even when it is empty.
			conn.setRequestMethod(context);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length",
					String.valueOf(requestStringBytes.length));
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(requestStringBytes);
			os.close();
			Integer code = conn.getResponseCode();
			String msg = conn.getResponseMessage();

			// Any status other than 200 returns a fixed failure string instead of the body, so
			// callers can only tell success from failure by comparing the returned text.
			if (conn.getResponseCode() == 200) {
				InputStream temp = conn.getInputStream();
				InputStreamReader streamReader = new InputStreamReader(temp);
				BufferedReader byteReader = new BufferedReader(streamReader);
				// Lines are joined without separators, so line breaks in the response body are
				// lost.
				while (true) {
					String strLineTemp = byteReader.readLine();
					if (strLineTemp == null)
						break;
					sbBuffer.append(strLineTemp);
				}
				// 关闭流连接
				byteReader.close();
				streamReader.close();
				temp.close();
				conn.disconnect();
				return sbBuffer.toString();
			} else {
				return "连接请求失败";
			}
		} catch (ConnectException ce) {
			return "连接超时：" + ce.getMessage();
		} catch (Exception e) {
			return "https请求异常：" + e.getMessage();
		} finally {
			// This disconnect runs on every path, including after the explicit disconnect on
			// success.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * MapToHttpParams转换成key=value&格式，Map的Key、Value进行特殊字符过滤
	 *
	 * @param map 请求的参数列表
	 * @return 转入的参数进行"key=value&" 的格式返回
	 */

	public String MapToHttpParams(Map<String, String> map,
								  String characterEncoding) {
		// 参数部分为key=value&格式
		StringBuilder strParams = new StringBuilder();
		try {
			// Keys are written as given and only values are URL-encoded; for a sorted map {a=x y,
			// b=1} the result is a=x+y&b=1.
			if (null != map && !map.isEmpty()) {
				for (String key : map.keySet()) {
					strParams.append(key).append("=")
							.append(URLEncoder.encode(map.get(key), characterEncoding))
							.append('&');
				}
				// Removes the trailing ampersand left by the loop.
				strParams.deleteCharAt(strParams.length() - 1);
			}
		} catch (Exception ex) {
			// Any failure, such as an unknown encoding name or a null value, clears the partial
			// output, so an empty string is returned.
			strParams.setLength(0);
		}
		return strParams.toString();
	}

	/*
	 * 获取用户状态
	 */
	public void get_user_state_Check() {
		// Builds a verify_cycle request for the current account, sending the account name and the
		// login name as the two fields.
		xml_utils xu = new xml_utils("verify_cycle",Activity_Main.MG.get_ACCOUNT_name());
		xu.no_add("ACCOUNT",Activity_Main.MG.get_ACCOUNT_name());
		xu.no_add("ICCARD",Activity_Main.MG.get_Login_name());

		SortedMap<String, String> map = new TreeMap<String,String>();
		map.put("action", "interface");
		map.put("obname", "invoke");
		map.put("jsondata", xu.get_String());

		String url = Activity_Main.MG.IP_first_cloud +"api/AppLogin/AppInvoke";
		Utils_WebAPI wapi = new Utils_WebAPI();
		wapi.WebAPI_Request(activity,url,map,new Utils_WebAPI.Return_result(){
			@Override
			public void result(String _value) {

				// A null reply is treated as a timeout and reported in a dialog.
				if (_value != null) {
					BaseDto dto = (BaseDto) JsonUtils.GetObject(_value, BaseDto.class);
					// If the reply cannot be parsed into BaseDto, a new one with Code 700 and the
					// raw reply as Msg is built, so it falls into the error-dialog branch.
					if (dto == null) {
						dto = new BaseDto();
						dto.Code = 700;
						dto.Msg = _value;
					}

					if (dto.Code == 200) {
						try {
							String result = JsonUtils.ToJSon(dto.Data);
							// Data is re-serialized to JSON and parsed as an array only when that
							// text is at least 10 characters long.
							if (result!= null && result != "null" && result.length() >= 10) {
								JSONArray array = new JSONArray(result);
								int len = array.length();
								if (len > 0) {
									for (int i = 0; i < len; i++) {
										JSONObject jsonObject = array.getJSONObject(i);
										int index = -1;
										String acc =  Activity_Main.MG.get_ACCOUNT_name();
										// Finds the first csi_data entry whose ACCOUNT_name
										// matches the current account; this search repeats for
										// each array element.
										for (int j = 0; j <  Activity_Main.MG.csi_data.size();j++) {
											if ( Activity_Main.MG.csi_data.get(j).ACCOUNT_name.equals(acc)) {
												index = j;
												break;
											}
										}
										// If the account is not in csi_data, the whole callback
										// returns and the remaining array elements are ignored.
										if (index == -1) {
											return;
										}
										 // The text ".0" is removed before parsing, so a
										 // return_value of 1.0 becomes register 1; with several
										 // elements, the last element's values remain.
										 Activity_Main.MG.csi_data.get(index).register = Integer.parseInt(jsonObject.optString("return_value").replace(".0", ""));
										 Activity_Main.MG.csi_data.get(index).Check_msg = jsonObject.optString("return_msg");
										MyLog.i("查询人员核查状态","核查状态:"+ Activity_Main.MG.csi_data.get(index).Check_msg +" 登记状态:"+ Activity_Main.MG.csi_data.get(index).register);
									}
								}
							}

						} catch (JSONException e)  {
							MyLog.i("查询人员核查状态","查询人员核查状态失败,解析JSON失败,错误:"+e.getMessage());
							// Dialogs are shown on Activity_Main.main_Activity rather than on this
							// activity.
							new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("查询人员核查状态失败,解析JSON失败").setMessage(dto.Msg)
									.setPositiveButton("确定", null).show();
						}
					} else {
						MyLog.i("查询人员核查状态","查询人员核查状态失败,Code:"+dto.Code+"错误内容:"+dto.Msg);
						new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("查询人员核查状态失败").setMessage(dto.Msg)
								.setPositiveButton("确定", null).show();
					}
				}else {
					MyLog.i("连接超时","连接超时.");
					new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("查询人员核查状态失败").setMessage("连接超时,稍后再试")
							.setPositiveButton("确定", null).show();
				}

			}
		});
	}

	/**
	 * [Java中使用HttpURLConnection发送Get请求和Post请求] 接收回调函数
	 * Android 程序中 这部分最好不要放在主线程中
	 */
	public interface OnResponseListner{
		/**
		 * 请求成功
		 * @param result 请求结果
		 */
		void onSucess(String result);
		/**
		 * 请求失败
		 * @param msg 错误提示
		 */
		void onError(String msg);
	}
	/**
	 * Inner class, so an instance needs an enclosing Activity_cs; both request methods do blocking
	 * network I/O on the calling thread and report through the listener.
	 */
	public class HttpUtlis {
		/**
		 * [get 请求]
		 * @param serverUrl [url参数前的地址]
		 * @param params [参数列表]
		 * 			以 key value的方式传入参数，[username lisi] ==>[username = lisi]
		 * 			多个参数以 & 隔开   参数名(key)  获得 （value）
		 * @param encoding [编码方式]
		 * @param listner [回调函数]
		 */
		public void getRequest(String serverUrl,Map<String,String> params,String encoding,OnResponseListner listner){
			// Keys and values are appended as given, without URL encoding; for example
			// {username=lisi} yields serverUrl?username=lisi.
			StringBuffer uri = new StringBuffer(serverUrl) ;
			uri.append("?");
			// With null or empty params the method returns without sending a request and without
			// calling the listener.
			if (null != params && !params.isEmpty()) {
				//获得Map 集合中的 Set集合
				Set<Entry<String, String>> entrySet = params.entrySet();
				//遍历set，获得每个键值对参数	Entry实体（键  值）
				for (Entry<String, String> entry : entrySet) {
					uri.append(entry.getKey())
							.append("=")
							.append(entry.getValue())
							.append("&");
				}
				uri.deleteCharAt(uri.length() - 1);// 删除&
				// A null listener also means no request is sent.
				if (null!=listner) {
					URL url;
					try {
						url = new URL(uri.toString());
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();

						conn.setRequestMethod("GET");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded ");//头文件
						// Only a 3000 ms connect timeout is set; reading the response has no
						// timeout here.
						conn.setConnectTimeout(3000);
						conn.setDoInput(true);//允许输入流
						//http正常状态：get请求返回码为200
						if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
							onSucessResopond(encoding, listner, conn);
						} else {
							listner.onError("HTTP " + conn.getResponseCode());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Exceptions are reported to the listener as their toString text.
						onError(listner, e);
					}

				}
			}else {
				return;
			}
		}
		/**
		 * [当get请求 响应码为200时的动作]
		 * @param encoding
		 * @param listner
		 * @param conn
		 * @throws IOException
		 */
		//成功请求后操作
		private void onSucessResopond(String encoding, OnResponseListner listner,
									  HttpURLConnection conn) throws IOException {
			//获取输入流 获取服务器 封装的响应体返回数据
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Raw bytes are collected in 1024-byte chunks and decoded once at the end with
			// encoding, so multi-byte characters split across chunks still decode correctly.
			byte[] bytes = new byte[1024];
			int len=0;
			// If no input stream is returned, the listener is not called at all.
			if (null!=inputStream) {
				while (-1!=(len=inputStream.read(bytes))) {
					byteArrayOutputStream.write(bytes,0,len);
				}
				listner.onSucess(new String(byteArrayOutputStream.toByteArray(), encoding));
			}
		}
		private void onError(OnResponseListner listner, Exception e) {
			listner.onError(e.toString());
		}
		/***
		 * [post 请求]
		 * @param serverUrl
		 * @param params
		 * @param encoding
		 * @param listner
		 */
		public  void postRequest(String serverUrl, Map<String, String> params, String encoding, OnResponseListner listner) {
			// The body is built like the GET query, without URL encoding; null or empty params
			// give an empty body that is still posted.
			StringBuffer sb = new StringBuffer();
			if (null != params && !params.isEmpty()) {
				Set<Entry<String, String>> entrySet = params.entrySet();
				for (Entry<String, String> entry : entrySet) {
					sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
				}
				sb.deleteCharAt(sb.length() - 1);
			}

			// Without a listener nothing is sent, because results can only be delivered through
			// it.
			if (null!=listner) {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(serverUrl);
					conn = (HttpURLConnection) url.openConnection();
					//1.输出流是相对应写入请求参数
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//设置为表单请求参数
					conn.setConnectTimeout(3000);
					conn.setDoOutput(true);//允许输出流
					conn.setDoInput(true);//允许输入流
					// The connection is opened before the output stream is requested.
					conn.connect();	//连接到服务器
					//获得一个输出流
					OutputStream outputStream = conn.getOutputStream();
					// The body uses the platform default charset, while the reply below is decoded
					// with encoding.
					outputStream.write(sb.toString().getBytes());//写入请求参数
					outputStream.close();

					int responseCode = conn.getResponseCode();//执行完post请求后调用 就可以得到 code
					String message = conn.getResponseMessage();
					// As with GET, a status other than 200 calls onError.
					if (responseCode==HttpURLConnection.HTTP_OK) {
						StringBuffer temp = new StringBuffer();
						InputStream inputStream = conn.getInputStream();
						//2.把输入流中数据写到字节输出流中 再把字节数组输出流数据 写入文本框中
						InputStreamReader reader = new InputStreamReader(inputStream, encoding);
						BufferedReader br = new BufferedReader(reader);
						String lineString = null;
						// Lines are joined without separators, so line breaks in the reply are
						// lost before onSucess receives it.
						while ((lineString = br.readLine()) != null) {
							temp.append(lineString);
						}
						br.close();
						reader.close();
						inputStream.close();
						String rsp = temp.toString();
						//3.把从服务器接收到的数据返回页面
						listner.onSucess(rsp);
					} else {
						listner.onError("HTTP " + responseCode + " " + message);
					}
					// Runs on success and on non-200 responses; the finally below also
					// disconnects when an exception is thrown above.
					conn.disconnect();//断开连接
				} catch (Exception e) {
					e.printStackTrace();
					onError(listner, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}

	}

}
