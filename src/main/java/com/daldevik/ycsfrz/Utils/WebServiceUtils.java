package com.daldevik.ycsfrz.Utils;

import com.daldevik.ycsfrz.MyLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * webservice模拟请求
 */
public class WebServiceUtils {
	//名称空间
	private static final String NAMESPACE = "http://tempuri.org/";
	public static String web_methodName = "";
	public static String web_url = "";
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	public interface WebServiceCallBack {
	}

	public static void callWebService(String WebServiceUrl,
									  String methodName, HashMap<String, String> params,
									  WebServiceCallBack callBack) {
	}


		public static String HttpRequest(String HttpURL, Map<String,String> parameter , String CharsetName , String RequestMethod){
		StringBuffer stringBuffer = new StringBuffer();
		byte[] parameterBytes = new byte[1];
		try {
			StringBuilder builder = new StringBuilder();
			String str = MapToHttpParams(parameter,CharsetName);
			if(str.length()>0) {
				parameterBytes = str.getBytes();
			}
			URL url = new URL(HttpURL);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod(RequestMethod);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(parameterBytes.length));
			conn.setDoOutput(true);
			conn.getOutputStream().write(parameterBytes);
			Integer responseCode = conn.getResponseCode();
			String responseErrorMessage = conn.getResponseMessage();

			if (conn.getResponseCode() == 200) {                        						// 处理调用成功
				InputStream inputStream = conn.getInputStream();
				// 对输入流对象进行包装
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader br = new BufferedReader(inputStreamReader);
				String temp;
				while ((temp = br.readLine()) != null)
				{
					stringBuffer.append(temp);
				}
				br.close();
				inputStreamReader.close();
				inputStream.close();
				conn.disconnect();
			} else {                                                    						// 处理调用错误
				MyLog.i("连接请求失败","");
				return "连接请求失败";
			}
		} catch (ConnectException e) { 									                        // 处理连接超时
			MyLog.i("连接超时:",e.getMessage());
			return "连接超时";
		}catch (Exception e) {        									                        // 处理抛出异常
			MyLog.i("https请求异常 ",e.getMessage());
			return "https请求异常,请确认网络连接是否畅通";
		}
		return stringBuffer.toString();
	}

	public static String MapToHttpParams(Map<String,String> parameter,String CharsetName){
		StringBuilder builder = new StringBuilder();
		try {
			if(parameter!=null && !parameter.isEmpty()){
				for (String key : parameter.keySet())
				{
					builder.append(key).append("=").append(URLEncoder.encode(parameter.get(key),CharsetName)).append('&');
				}
				builder.deleteCharAt(builder.length()-1);
			}
		}catch (Exception e){
			builder=null;
		}

		return builder.toString();
	}
}
