/*
 * Calls SOAP 1.1 web services on a three-thread pool and delivers each outcome on the main thread
 * through the overloads of WebServiceCallBack. callWebService runs soapCall, which posts an
 * envelope, checks for a fault and the HTTP status, and extracts the text of the element named
 * after the method plus "Result". On success that text is also parsed and wrapped in a rebuilt
 * soap:Envelope Element. downloadImage uses this path to fetch a Base64 image and show it.
 * HttpRequest and MapToHttpParams form a separate, blocking form-post helper that returns the
 * response body or a fixed error text.
 */
package com.daldevik.ycsfrz.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.daldevik.ycsfrz.MyLog;

import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * webservice模拟请求
 */
public class WebServiceUtils {
	//名称空间
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Static and overwritten on the caller's thread by every callWebService call, so it only
	 * reflects the most recent request.
	 */
	public static String web_methodName = "";
	public static String web_url = "";
	/**
	 * At most three calls run at once; further calls wait in the pool's queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	// 回调: 调用方覆写其中一种形式, 三种都会在主线程调用
	public static abstract class WebServiceCallBack {
		// 应答信封: soap:Envelope(三个命名空间属性) -> soap:Body -> 结果XML的根节点; 出错时为null
		public void callBack(Element result) {
		}

		// 结果文本; 出错时为错误信息
		public void callBack(String result) {
		}

		// 出错时result为null, error为错误信息
		public void callBack(String remoteIP, String result, String error) {
		}
	}

	public static void callWebService(final String WebServiceUrl,
									  final String methodName, final HashMap<String, String> params,
									  final WebServiceCallBack callBack) {
		web_url = WebServiceUrl;
		web_methodName = methodName;
		// Posting through the main Looper makes all callbacks run on the UI thread, whatever
		// thread called this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String error = null;
				Element envelope = null;
				try {
					// Fault text, connect or timeout failures and any other exception each map to
					// their own error text; result stays null whenever error is set.
					result = soapCall(WebServiceUrl, methodName, params);
				} catch (SoapFault e) {
					error = e.getMessage();
				} catch (ConnectException | SocketTimeoutException e) {
					error = "连接超时";
				} catch (Exception e) {
					MyLog.i("webservice请求异常", e.toString());
					error = "连接请求失败";
				}
				// The Element is only built on success; if parsing or wrapping the result text
				// throws, env is null while the string overloads still receive r.
				if (error == null) {
					try {
						envelope = new Element("soap:Envelope");
						envelope.addProperty("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
						envelope.addProperty("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
						envelope.addProperty("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
						Element body = new Element("soap:Body");
						body.addChild(XmlUtil.xmlToElement(result));
						envelope.addChild(body);
					} catch (Exception e) {
						envelope = null;
					}
				}
				final String r = result, err = error;
				final Element env = envelope;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// All three overloads are called every time, in this order; callers
						// override the ones they need.
						callBack.callBack(env);
						callBack.callBack(err == null ? r : err);
						callBack.callBack(WebServiceUrl, r, err);
					}
				});
			}
		});
	}

	/**
	 * Carries the server's faultstring so it reaches the callback unchanged instead of the generic
	 * failure text.
	 */
	private static class SoapFault extends Exception {
		SoapFault(String faultstring) {
			super(faultstring);
		}
	}

	// SOAP 1.1 调用, 返回 <方法名Result> 的文本
	private static String soapCall(String url, String methodName, Map<String, String> params) throws Exception {
		// Method name and parameter keys are inserted unchanged; only values pass through
		// XmlUtil.escape. For method M with params {a: v} the body element is <M
		// xmlns=NAMESPACE><a>v</a></M>.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><");
		sb.append(methodName).append(" xmlns=\"").append(NAMESPACE).append("\">");
		for (Map.Entry<String, String> p : params.entrySet()) {
			sb.append('<').append(p.getKey()).append('>').append(XmlUtil.escape(p.getValue()))
					.append("</").append(p.getKey()).append('>');
		}
		sb.append("</").append(methodName).append("></soap:Body></soap:Envelope>");
		// Encoded as UTF-8 to match the charset named in the Content-Type header.
		byte[] body = sb.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// SOAPAction is the namespace followed by the method name, wrapped in double quotes.
		conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + methodName + "\"");
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		int code = conn.getResponseCode();
		// Status 400 and above is read from the error stream, because a SOAP fault body usually
		// comes with an error status.
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		org.w3c.dom.Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
		// The fault is checked before the status, so a fault's text wins over the plain "HTTP
		// <code>" error.
		String fault = textOf(doc, "faultstring");
		if (fault != null) {
			throw new SoapFault(fault);
		}
		if (code != 200) {
			throw new java.io.IOException("HTTP " + code);
		}
		String result = textOf(doc, methodName + "Result");
		// A reply without the Result element yields an empty string rather than null.
		return result == null ? "" : result;
	}

	// 按本地名(忽略前缀)取第一个元素的文本
	private static String textOf(org.w3c.dom.Document doc, String localName) {
		// Walks every element in document order, so the first match wins. The name matches with or
		// without a prefix: "faultstring" and "soap:faultstring" both match, "xfaultstring" does
		// not.
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			String name = all.item(i).getNodeName();
			if (name.equals(localName) || name.endsWith(":" + localName)) {
				return all.item(i).getTextContent();
			}
		}
		return null;
	}

	// 取业务号ywh对应的原图(结果为图片的Base64), 显示到imageView并关闭进度框
	public static void downloadImage(String ywh, String url, String methodName,
									 final ImageView imageView, final lw_ZProgressHUD progressHUD) {
		// Builds <Request><data code="downloadimage"><no><ywh>ywh</ywh></no></data></Request> and
		// sends it as the single parameter "Xml".
		Element request = new Element("Request");
		Element data = new Element("data");
		data.addProperty("code", "downloadimage");
		request.addChild(data);
		Element no = new Element("no");
		data.addChild(no);
		Element e_ywh = new Element("ywh");
		e_ywh.setNodeText(ywh);
		no.addChild(e_ywh);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Xml", XmlUtil.elementToXml(request));
		callWebService(url, methodName, map, new WebServiceCallBack() {
			@Override
			public void callBack(String remoteIP, String result, String error) {
				Bitmap bitmap = null;
				if (error == null) {
					try {
						byte[] b = Base64.Base64Decoder.decodeToBytes(result);
						bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
					} catch (IllegalArgumentException e) {
						MyLog.i("图片解码失败", e.toString());
					}
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					progressHUD.dismiss();
				} else {
					progressHUD.dismissWithFailure();
				}
			}
		});
	}


		/**
		 * Blocks until the reply arrives, so it must run off the main thread. It returns either
		 * the body lines joined without line breaks, or one of three fixed messages.
		 */
		public static String HttpRequest(String HttpURL, Map<String,String> parameter , String CharsetName , String RequestMethod){
		StringBuffer stringBuffer = new StringBuffer();
		byte[] parameterBytes = new byte[0];
		HttpURLConnection conn = null;
		try {
			StringBuilder builder = new StringBuilder();
			// Values are URL-encoded with CharsetName; if that fails the body is empty.
			String str = MapToHttpParams(parameter,CharsetName);
			if(str.length()>0) {
				// The encoded string is ASCII only, so the default charset of getBytes() does not
				// change it.
				parameterBytes = str.getBytes();
			}
			URL url = new URL(HttpURL);
			conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod(RequestMethod);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Matches the byte count written below, 0 when there are no parameters.
			conn.setRequestProperty("Content-Length", String.valueOf(parameterBytes.length));
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(parameterBytes);
			} finally {
				os.close();
			}
			Integer responseCode = conn.getResponseCode();
			String responseErrorMessage = conn.getResponseMessage();

			if (conn.getResponseCode() == 200) {                        						// 处理调用成功
				InputStream inputStream = conn.getInputStream();
				// 对输入流对象进行包装
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader br = new BufferedReader(inputStreamReader);
				String temp;
				try {
					while ((temp = br.readLine()) != null)
					{
						stringBuffer.append(temp);
					}
				} finally {
					br.close();
				}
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
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Joins entries as key=encodedValue with '&' in the map's iteration order; keys are not
	 * encoded. For example {a: "b c"} with UTF-8 gives "a=b+c". A null or empty map gives "".
	 */
	public static String MapToHttpParams(Map<String,String> parameter,String CharsetName){
		StringBuilder builder = new StringBuilder();
		try {
			if(parameter!=null && !parameter.isEmpty()){
				for (String key : parameter.keySet())
				{
					builder.append(key).append("=").append(URLEncoder.encode(parameter.get(key),CharsetName)).append('&');
				}
				// Removes the trailing '&' added after the last entry.
				builder.deleteCharAt(builder.length()-1);
			}
		}catch (Exception e){
			// Any exception, such as an unknown charset name or a null value, discards everything
			// built so far and yields an empty string.
			builder.setLength(0);
		}

		return builder.toString();
	}
}
