/*
 * Sends one form-encoded request to a web API on a background thread and hands the reply back on
 * the thread that started it. A caller builds the object with URL, interface name and action. It
 * can then adjust method, charset and the progress indicator, and fill Parameter_List through
 * Parameter_List_add before calling WebAPI_Request. implement posts four form fields: interface
 * name, action, the parameters as JSON and a signed token map from add_token. It stores the
 * response or an error text in str_result and sends it to a Handler, which parses it into
 * Utils_newWebAPI_Return for the callback, or shows it in a dialog when no callback is given.
 */
package com.daldevik.ycsfrz.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

//WebAPI_Request
public class Utils_newWebAPI {
    /**
     * Used to create the progress indicator and, when no callback is given, the result dialog.
     */
    Activity activity;                                                                              //传入的当前窗口

    String RequestMethod = "POST";                                                                  //请求方式 默认"POST"
    /**
     * Only used to decode the response body; the request body and its Content-Type header do not
     * depend on it.
     */
    String CharsetName = "UTF-8";                                                                   //编码格式 默认"UTF-8"
    public String url;                                                                              //WebAPi地址
    public String Interface_name;                                                                   //接口名称
    public String Interface_action;                                                                 //接口操作

    /**
     * Sorted by key, so the jsondata object lists parameters in key order; adding a key twice
     * keeps the last value.
     */
    public SortedMap<String, String> Parameter_List = new TreeMap<>();                              //参数包
    Return_result Rr;                                                                               //返回回调函数
    /**
     * Written by the worker thread, then overwritten by the Handler with the text carried in the
     * message.
     */
    String str_result = "";
    public Handler mHandler_web_api;
    /**
     * Read both when the indicator is shown and when it is dismissed, so progressHUD_Off only has
     * an effect if called before WebAPI_Request.
     */
    boolean progressHUD_k = true;
    public lw_ZProgressHUD WebAPI_progressHUD;                                                         //菊花
    //===========================================================
    private static String appkey = "YOUR_APP_KEY";
    /**
     * Always part of the signed token; "1" unless changed from inside the package.
     */
    String token_platformID = "1";
    String token_Uid = null;                                                                        //token需用到
    //===========================================================
    public Utils_newWebAPI(String url, String Interface_name, String Interface_action,String token_Uid){
        // The fallback only reassigns the parameter, which is stored below; with no login name or
        // no CSI data the uid stays null and add_token leaves it out of the token.
        if(token_Uid==null && Activity_Main.MG.get_Login_name().length()>0 && Activity_Main.MG.get_CSI_data()!=null){
            token_Uid = Activity_Main.MG.get_CSI_data().Id;
        }
        this.url = url;
        this.Interface_name = Interface_name;
        this.Interface_action = Interface_action;
        this.token_Uid = token_Uid;
    }
    //===========================================================
    public void WebAPI_Request(Activity activity, Return_result resultCallback){
        // implement creates its Handler with the calling thread's Looper, so this must be called
        // on a thread that has one, normally the main thread, and the callback then runs there.
        this.activity = activity;
        this.Rr = resultCallback;
        WebAPI_progressHUD = lw_ZProgressHUD.getInstance(this.activity);
        implement();
    }
    /**
     * Receives the parsed reply, or a fallback object with Code -1 whose Msg holds the raw text.
     */
    public interface Return_result{     //返回回调函数
        void result(Utils_newWebAPI_Return md);
    }
    //===========================================================
    public void SetRequestMethod(String RequestMethod){
        if(RequestMethod == null){
            return;
        }
        // Case is ignored and only GET or POST is accepted; any other value keeps the current
        // method, e.g. "put" leaves POST in place.
        RequestMethod = RequestMethod.toUpperCase();
        if(RequestMethod.equals("GET")){
            this.RequestMethod = RequestMethod;
        }
        if(RequestMethod.equals("POST")){
            this.RequestMethod = RequestMethod;
        }
    }
    public void SetCharsetName(String CharsetName){
        if(CharsetName == null){
            return;
        }
        // Only UTF-8 or GBK is accepted, case-insensitively; any other name keeps the current
        // charset.
        CharsetName = CharsetName.toUpperCase();
        if(CharsetName.equals("UTF-8")){
            this.CharsetName = CharsetName;
        }
        if(CharsetName.equals("GBK")){
            this.CharsetName = CharsetName;
        }
    }
    public void progressHUD_Off(){
        progressHUD_k = false;
    }
    //=========================================
    private void implement(){
        if(progressHUD_k){
            WebAPI_progressHUD.setMessage("请稍后...");
            WebAPI_progressHUD.show();
        }
        mHandler_web_api = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(progressHUD_k){
                    WebAPI_progressHUD.dismissWithSuccess("正在加载");
                }
                // The worker always sends what 0, so every outcome, including error texts, goes
                // through this branch.
                if(msg.what==0){
                    str_result = (String) msg.obj;
                    if(Rr!=null){
                        Utils_newWebAPI_Return mid;
                        // Any exception here, including a null result from GetObject failing at
                        // the json assignment, yields a fallback reply. The fallback has Code -1
                        // and the raw text as Msg, which is how the worker's error texts reach the
                        // callback.
                        try {
                            mid = (Utils_newWebAPI_Return) JsonUtils.GetObject(str_result,Utils_newWebAPI_Return.class);
                            mid.json = str_result;
                        }catch (Exception e){
                            mid = new Utils_newWebAPI_Return();
                            mid.Code =-1;
                            mid.Msg = str_result;
                            mid.json = str_result;
                        }
                        Rr.result(mid);
                    }else{
                        new AlertDialog.Builder(activity).setTitle("WebAPI_Request结果").setMessage(str_result).setPositiveButton("确定",null).show();
                    }
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The TreeMap orders the form fields by key: Interface_action, Interface_name,
                // jsondata, token.
                SortedMap<String, String> Post = new TreeMap<>();
                Post.put("Interface_name",Interface_name);
                Post.put("Interface_action", Interface_action);
                Post.put("jsondata", new Gson().toJson(Parameter_List));                        //参数Json
                // The token is built when the worker runs, so its time stamp is fresh for each
                // request.
                Post.put("token", new Gson().toJson(add_token()));                              //参数Json

                StringBuffer paramsBuffer = new StringBuffer();
                if (!Post.isEmpty()) {
                    Set<Map.Entry<String, String>> set = Post.entrySet();
                    for (Map.Entry<String, String> entry : set) {
                        paramsBuffer.append(entry.getKey()).append("=")
                                .append(entry.getValue())
                                .append("&");
                    }
                    // Drops the trailing '&'; the map always holds four entries, so the buffer is
                    // never empty here.
                    paramsBuffer.deleteCharAt(paramsBuffer.length() - 1);
                }

                HttpURLConnection conn = null;
                try {
                    URL u = new URL(url);
                    conn = (HttpURLConnection) u.openConnection();
                    conn.setRequestMethod(RequestMethod);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // 服务器连接的超时设定为3秒，可以自己设定
                    conn.setConnectTimeout(3000);
                    // 开始读写属性设置，setDoInput和DoOutput至少设置一个
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.connect();
                    OutputStream os = conn.getOutputStream();
                    // getBytes() uses the platform default charset for the body.
                    os.write(paramsBuffer.toString().getBytes());
                    // 注意关闭输出流哦
                    os.close();

                    // 处理服务器的响应结果
                    int code = conn.getResponseCode();
                    String msg = conn.getResponseMessage();
                    // Only status 200 reads the body; any other status becomes a text with code
                    // and reason, which normally fails JSON parsing and arrives as Msg with Code
                    // -1.
                    if(code == 200) {
                        // 从服务器获得一个输入流
                        StringBuffer buffer = new StringBuffer();
                        InputStream is = conn.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is, CharsetName);
                        BufferedReader br = new BufferedReader(isr);

                        //从字符串缓冲中读取每行的字符，并将该行字符放入String变量中
                        String line = null;
                        // readLine drops line breaks, so lines "{" and "}" are joined into "{}".
                        while ((line = br.readLine()) != null) {
                            buffer.append(line);
                        }
                        // 把字符串缓冲转换为字符串String
                        br.close();
                        isr.close();
                        is.close();
                        str_result = buffer.toString();
                    }
                    else {
                        str_result = "WebAPI_Request请求失败,code: " + code + " 内容:" + msg;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network and stream errors end here with the exception message, never
                    // reaching the caller as an exception.
                    str_result = "WebAPI_Request请求异常: " + e.getMessage();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The message is sent after success and failure alike, so the indicator is always
                // dismissed and the caller always gets a reply.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = str_result;
                mHandler_web_api.sendMessage(msg);
            }
        }).start();
    }
    //=========================================
    //将传入的参数加入包，必须为基础类型或基础类型的数组
    public void Parameter_List_add(String key_,Object value_){
        // byte[] values are turned into Base64 and then URL-encoded; all other values are stored
        // via toString, e.g. the int 1 becomes "1". A null value fails at getClass.
        if(value_.getClass() == byte[].class){
            String timg_base = EncodeUtils.base64Encode2String((byte[])value_);                             //二进制转base64
            try {
                value_ = URLEncoder.encode(timg_base,"UTF-8");                                   //URL转码
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Parameter_List.put(key_,value_.toString());
    }
    // =========================================================
    public SortedMap<String, String> add_token(){
        // The signed string is concatenated in a fixed order, each value prefixed by its name:
        // appkey, token_Uid if set, token_t, token_platformID. For example, uid 42 gives "appkey"
        // + key + "token_Uid42token_t" + 14 digits + "token_platformID1".
        SortedMap<String, String> token = new TreeMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        // Formatted in the device's default time zone as 14 digits, so the check below never skips
        // it.
        String token_t = sdf.format(date); /// 时间
        String token_A = "appkey"+appkey;

        if(token_Uid!=null && token_Uid.length()>0){
            token_A += "token_Uid"+token_Uid;
            token.put("token_Uid",token_Uid);
        }
        if(token_t!=null && token_t.length()>0){
            token_A += "token_t"+token_t;
            token.put("token_t",token_t);
        }
        if(token_platformID!=null && token_platformID.length()>0){
            token_A += "token_platformID"+token_platformID;
            token.put("token_platformID",token_platformID);
        }
        // The returned map carries the plain fields next to token_A, the MD5 hex string of the
        // concatenation.
        token.put("token_A", EncryptUtils.encryptMD5ToString(token_A));                         // MD5编码
        return token;
    }
}
