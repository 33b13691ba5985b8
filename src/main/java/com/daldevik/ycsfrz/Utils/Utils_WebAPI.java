package com.daldevik.ycsfrz.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Each call to WebAPI_Request overwrites this instance's state. Set the method, charset and
 * progressHUD_Off before the call, because the request starts immediately.
 */
public class Utils_WebAPI {

    public interface Return_result {
        public void result(String str_result_c);
    }

    Activity activity;
    String url;
    Map<String, String> params;
    String str_result;
    Return_result Rr;

    public Handler mHandler_web_api;
    public lw_ZProgressHUD WebAPI_progressHUD;

    // 设置请求方式
    String RequestMethod = "POST";
    // 编码方式
    String CharsetName = "UTF-8";
    // 设置是否开启WebAPI_progressHUD
    boolean progressHUD_k = true;

    public Utils_WebAPI() {
        this.str_result = "";
    }

    public void WebAPI_Request(Activity activity, String url, Map<String, String> params, Return_result resultCallback) {
        this.activity = activity;
        // 获取所调用的WebAPI地址
        this.url = url;
        // 获取要传递的参数
        this.params = params;
        // 获取结果回调
        this.Rr = resultCallback;

        // The Handler built in implement() binds to the calling thread's Looper. So call this from
        // a thread with a Looper, usually the main thread; then the callback and dialog also run
        // there.
        WebAPI_progressHUD = lw_ZProgressHUD.getInstance(this.activity);
        implement();
    }

    public void SetRequestMethod(String Method) {
        if (Method == null) {
            return;
        }
        // Only GET and POST are accepted, in any case. Any other value keeps the previous method.
        Method = Method.toUpperCase();
        if (Method.equals("GET")) {
            RequestMethod = Method;
        }
        if (Method.equals("POST")) {
            RequestMethod = Method;
        }
    }

    public void SetCharsetName(String CharsetName) {
        if (CharsetName == null) {
            return;
        }
        // Only UTF-8 and GBK are accepted. This affects decoding of the response only; the request
        // body uses the platform default encoding.
        CharsetName = CharsetName.toUpperCase();
        if (CharsetName.equals("UTF-8")) {
            this.CharsetName = CharsetName;
        }
        if (CharsetName.equals("GBK")) {
            this.CharsetName = CharsetName;
        }
    }

    public void progressHUD_Off() {
        progressHUD_k = false;
    }

    private void implement() {
        if (progressHUD_k) {
            WebAPI_progressHUD.setMessage("请稍后...");
            WebAPI_progressHUD.show();
        }
        mHandler_web_api = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 关闭ZProgressHUD
                if (progressHUD_k) {
                    WebAPI_progressHUD.dismissWithSuccess("正在加载");
                }
                // The callback always gets a string: the response body, a failure text or an
                // exception text. Without a callback, the string is shown in an AlertDialog.
                if (msg.what == 0) {
                    str_result = (String) msg.obj;
                    if (Rr != null) {
                        Rr.result(str_result);
                    } else {
                        // 弹出对话框显示结果
                        new AlertDialog.Builder(activity).setTitle("WebAPI_Request结果").setMessage(str_result).setPositiveButton("确定", null).show();
                    }
                }
            }
        };

        new Thread(new Runnable() {
            public void run() {
                StringBuffer sb = new StringBuffer();
                // Params are joined without URL encoding: {a=1, b=2} becomes "a=1&b=2", in the
                // Map's iteration order. The last "&" is then removed.
                if (params != null && !params.isEmpty()) {
                    // 遍历Map<K,V>
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        sb.append(entry.getKey()).append("=").append(entry.getValue());
                        sb.append("&");
                    }
                    sb.deleteCharAt(sb.length() - 1);// 去掉最后的&
                }
                HttpURLConnection conn_n = null;
                try {
                    URL url_n = new URL(url);
                    conn_n = (HttpURLConnection) url_n.openConnection();
                    // 设置请求方式
                    conn_n.setRequestMethod(RequestMethod);
                    // 设置http头
                    conn_n.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // 设置连接超时
                    conn_n.setConnectTimeout(3 * 1000);
                    // A connect timeout of 3000 ms is set, but no read timeout. The body is
                    // written whichever method is set.
                    conn_n.setDoOutput(true);
                    conn_n.setDoInput(true);
                    // 链接
                    conn_n.connect();
                    // 获取输出流
                    OutputStream out = conn_n.getOutputStream();
                    out.write(sb.toString().getBytes());
                    out.close();

                    int code = conn_n.getResponseCode();
                    String msg_n = conn_n.getResponseMessage();
                    // Only 200 counts as success. Any other code becomes a text with the code and
                    // message, which reaches the callback the same way a body would.
                    if (code == 200) {// 表示访问成功
                        StringBuffer sb_n = new StringBuffer();
                        String line;
                        InputStream is = conn_n.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is, CharsetName);// 使用的编码
                        BufferedReader br = new BufferedReader(isr);
                        // readLine drops line breaks, so a multi-line response is joined into one
                        // line.
                        while ((line = br.readLine()) != null) {
                            sb_n.append(line);
                        }
                        br.close();
                        isr.close();
                        is.close();
                        str_result = sb_n.toString();
                    } else {
                        str_result = "WebAPI_Request请求失败,code: "+code+ " 内容:"+msg_n;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    str_result = "WebAPI_Request请求异常: " + e.getMessage();
                } finally {
                    if (conn_n != null) {
                        conn_n.disconnect();
                    }
                }

                Message msg = new Message();
                msg.what = 0;// 标识消息
                msg.obj = str_result;// 内容
                mHandler_web_api.sendMessage(msg);
            }
        }).start();
    }
}
