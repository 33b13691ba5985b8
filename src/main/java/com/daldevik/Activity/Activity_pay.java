/*
 * Shows the price, name and fee item of one pay module and, when the pay button is pressed, starts
 * payment through the channel held in pay_n: WeChat, Alipay or CCB, with CCB preselected. Each
 * channel first posts form parameters to the server's AppPay endpoint on a worker thread, then
 * passes the returned order data to that channel's SDK. SDK and server replies come back on
 * Handlers created on the calling thread, or on the CCB listener. On success, each path calls
 * pay_adopt.adopt(true), requeries the count through web_implement_c and closes. The static fields
 * pay_module_name, currentActivity and ordercode_wx let the static WeChat callbacks reach this
 * screen, so pay_module_name must be set before the activity starts.
 */
package com.daldevik.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.ccb.ccbnetpay.util.IPUtil;
import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.CSI_data;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.ccb.AuthResult;
import com.daldevik.ycsfrz.ccb.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 个人缴费 支付
 */
public class Activity_pay extends Activity {


    /**
     * What the Alipay worker thread posts to mHandler_web_api_zfb. It differs from 0, the what
     * used for the server reply in the same handler, so the two kinds of message are told apart.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Static so the caller can set it before starting the activity. onCreate, the pay button and
     * every success path look the module up by this name, and a_close resets it to "".
     */
    public static String pay_module_name = "";//要支付的模块名称
    /**
     * Filled in onCreate and used only to fill the labels. The pay button looks the module up
     * again by name.
     */
    CSI_data.pay_data_c pay_data;//支付数据


    /**
     * Set in onCreate. The static WeChat order-status handler uses it for dialogs and for closing,
     * and the CCB builder uses it as its activity, because neither has an instance of its own.
     */
    private static Activity_pay currentActivity;


    public Handler mHandler_web_api_wx;//微信支付 Handler
    public Handler mHandler_web_api_zfb;//支付宝支付 Handler
    private String prepay_id = "";//微信 用来向微信要的id
    private IWXAPI api;//微信 支付API
    /**
     * The radio group listener sets this, and onCreate ends by setting it to 3. Any other value
     * makes the pay button ask the user to pick a method.
     */
    private int pay_n = -1;//支付方式  微信=1   支付宝=2 建行龙支付=3

    /**
     * The order string from a successful AppPay reply. The Alipay worker thread reads it and
     * passes it to payV2.
     */
    String Dataxml_zfb = "";
    /**
     * Reused on every Alipay attempt. Each put replaces the earlier value for the same key, so a
     * second attempt sends only fresh values.
     */
    SortedMap<String, String> param_zfb = new TreeMap<String, String>();
    String Dataxml_wx = "";
    SortedMap<String, String> param_wx = new TreeMap<String, String>();

    /**
     * Order code taken from Data2 of the WeChat AppPay reply. It is static because the static
     * WX_pay_Result reads it after WeChat returns and then clears it.
     */
    private static String ordercode_wx = "";
    private static SortedMap<String, String> param_wx_selsct = new TreeMap<String, String>();
    /**
     * Recreated on every order-status query. The worker posts to whatever handler the field holds
     * when the reply arrives.
     */
    private static Handler mHandler_web_api_wx_selsct;

    Button button_off;
    Button button_1;

    /**
     * 查询核查次数 请求参数
     */
    static SortedMap<String, String> param_p_u = new TreeMap<String, String>();
    /**
     * Replaced on every web_implement_c call, like its parameter map param_p_u, which is also
     * static and reused across calls.
     */
    public static Handler mHandler_web_api_p_u;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById calls can find the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        currentActivity = this;
        // Resizes the root layout to the screen size minus 20dp of width and 70dp of height,
        // converted to pixels through Method_General.dip2px.
        WindowManager windowManager = this.getWindowManager();//获取窗口管理器
        ConstraintLayout linearLayoutfalse = (ConstraintLayout) findViewById(R.id.activity_pay_cl);
        ViewGroup.LayoutParams linearParamsfalse = linearLayoutfalse.getLayoutParams();
        linearParamsfalse.width = windowManager.getDefaultDisplay().getWidth() - Method_General.dip2px(Activity_Main.main_Activity, 20);
        linearParamsfalse.height = windowManager.getDefaultDisplay().getHeight() - Method_General.dip2px(Activity_Main.main_Activity, 70);
        linearLayoutfalse.setLayoutParams(linearParamsfalse);
        // Stops early when there is no CSI data or no module matches pay_module_name. It shows a
        // toast and closes, and the return keeps the rest of onCreate from using a null pay_data.
        if (Activity_Main.MG.get_CSI_data() == null) {
            MyLog.i("支付模块获取有误!!CSI_data为空 模块:" + pay_module_name, "");
            Toast.makeText(Activity_Main.main_Activity, "支付模块获取有误!!", Toast.LENGTH_SHORT).show();
            a_close();
            return;
        }
        pay_data = Activity_Main.MG.get_CSI_data().pay_module(pay_module_name);
        if (pay_data == null) {
            MyLog.i("支付模块获取有误!!pay_date为空 模块:" + pay_module_name, "");
            Toast.makeText(Activity_Main.main_Activity, "没有得到需要支付的模块!!", Toast.LENGTH_SHORT).show();
            a_close();
            return;
        }
        //金额
        ((TextView) findViewById(R.id.textView29)).setText("¥ " + pay_data.price);
        //名称
        if (pay_data.pname.indexOf("个人缴费") >= 0) {
            ((TextView) findViewById(R.id.textView41)).setText("个人缴费");
        } else {
            ((TextView) findViewById(R.id.textView41)).setText(pay_data.pname);
        }
        //收费项目
        ((TextView) findViewById(R.id.textView49)).setText(pay_data.remarks);

        button_off = (Button) findViewById(R.id.pay_button_off);
        button_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_close();
            }
        });

        button_1 = (Button) findViewById(R.id.pay_button);
        // Dispatches on pay_n. Each case fetches the module again by pay_module_name rather than
        // using pay_data, so it gets whatever the CSI data holds at click time.
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (pay_n) {
                    case 1://微信支付
                        web_implement_wx(Activity_Main.MG.get_CSI_data().pay_module(pay_module_name));
                        break;
                    case 2://支付宝支付
                        web_implement_zfb(Activity_Main.MG.get_CSI_data().pay_module(pay_module_name));
                        break;
                    case 3://建行龙支付
                        web_implement_ccb(Activity_Main.MG.get_CSI_data().pay_module(pay_module_name));
                        break;
                    default://没有选择
                        Toast.makeText(Activity_Main.main_Activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        RadioGroup gr_pay = (RadioGroup) findViewById(R.id.gr_pay);
        gr_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag text of the checked button chooses the method. A tag other than the
                // three listed leaves pay_n unchanged.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);

                switch (rb.getTag().toString()) {
                    case "微信":
                        pay_n = 1;
                        break;
                    case "支付宝":
                        pay_n = 2;
                        break;
                    case "建行龙支付":
                        pay_n = 3;
                        break;
                }
            }
        });

        TextView textView_pay_instructions = ((TextView) this.findViewById(R.id.textView2));
        textView_pay_instructions.setText(Activity_pay_gr.Payment_instructions);

        // Hides activity_pay_v. pay_n is then set to 3, so the pay button goes to CCB even if the
        // user never touches the radio group.
        LinearLayout activity_pay_v = (LinearLayout) findViewById(R.id.activity_pay_v);
        activity_pay_v.setVisibility(View.GONE);

        pay_n = 3;

    }

    //关闭界面
    public void a_close() {
        // Clearing the static name forces the next opening of this screen to set it again. This
        // matters because the success handlers clear it as well, right after starting
        // web_implement_c.
        MyLog.i("关闭支付窗口", "pay_module_name:" + pay_module_name);
        pay_module_name = "";
        finish();
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through a_close so the module name is cleared. The method returns
        // false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            a_close();
        }
        return false;
    }

    /**
     * 支付宝
     * 正真支付
     */
    private void web_implement_zfb(CSI_data.pay_data_c pay_data_cx) {
        // Builds a new handler on each call and stores it in a field, so both worker threads below
        // post to it. Because it is created on the calling UI thread, the dialogs and toasts in
        // handleMessage run on that thread. A what of 0 carries the raw server reply, and
        // SDK_PAY_FLAG carries the SDK result map.
        MyLog.i("支付宝支付", "进入方法");
        mHandler_web_api_zfb = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BaseDto Bd;
                switch (msg.what) {
                    case 0: {//远程服务器返回信息
                        String result = (String) msg.obj;
                        if (result != null) {
                            // When the reply cannot be parsed into a BaseDto, a Code 700 object is
                            // built with the raw text as Msg. This routes it to the failure
                            // dialog, which then shows the server text.
                            Bd = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                            if (Bd == null) {
                                Bd = new BaseDto();
                                Bd.Code = 700;
                                Bd.Msg = result;
                            }
                            if (Bd.Code == 200) {
                                // Only Code 200 continues. Data holds the order string that payV2
                                // needs.
                                Dataxml_zfb = Bd.Data.toString();

                                // payV2 waits for the Alipay flow to finish, so it runs on its own
                                // thread. Its result map is posted back as SDK_PAY_FLAG to be
                                // handled on the UI thread.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(Activity_pay.this);
                                        Map<String, String> result = alipay.payV2(Dataxml_zfb, true);
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler_web_api_zfb.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                MyLog.i("支付宝支付", "支付宝支付失败,Code:" + Bd.Code + "错误内容:" + Bd.Msg);
                                new AlertDialog.Builder(Activity_pay.this).setTitle("支付宝支付失败").setMessage(Bd.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            MyLog.i("连接超时", "连接超时.");
                            new AlertDialog.Builder(Activity_pay.this).setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                        }
                        break;
                    }
                    case SDK_PAY_FLAG: {
                        Map<String, String> result = (Map<String, String>) msg.obj;
                        // Only the status string "9000" counts as success. Success notifies
                        // pay_adopt, starts the count query for the current module and closes the
                        // screen. Any other status only shows the memo text.
                        if (result.get("resultStatus").equals("9000")) {
                            Toast.makeText(Activity_Main.main_Activity, "支付宝支付成功", Toast.LENGTH_SHORT).show();
                            if (pay_adopt != null) {
                                pay_adopt.adopt(true);
                            }
                            web_implement_c(Activity_Main.MG.get_CSI_data().pay_module(pay_module_name).productid, pay_module_name);
                            a_close();
                        } else {
                            Toast.makeText(Activity_Main.main_Activity, "支付宝支付失败:" + result.get("memo"), Toast.LENGTH_SHORT).show();
                        }
                        MyLog.i("支付宝支付", "支付结果:" + result.get("resultStatus") + " " + result.get("memo"));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // The price in its string form, for example 12.5 becomes "12.5". It is sent as totalamount
        // without conversion.
        String RMB = "" + pay_data_cx.price;

        param_zfb.put("PayAction", "1");
        // The order fields are serialized first. That JSON string then becomes the value of
        // biz_content in a second map, which is serialized again. Params therefore holds JSON
        // whose biz_content is an escaped JSON string. TreeMap makes Gson write the keys in sorted
        // order.
        SortedMap<String, Object> param = new TreeMap<String, Object>();
        param.put("timeoutexpress", "10m");
        param.put("productcode", "QUICK_MSECURITY_PAY");
        param.put("totalamount", RMB);
        param.put("subject", pay_data_cx.pname);
        param.put("body", pay_data_cx.remarks);
        Gson gson = new Gson();
        String jstr = gson.toJson(param);
        SortedMap<String, Object> param2 = new TreeMap<String, Object>();
        param2.put("biz_content", jstr);
        String jstr2 = gson.toJson(param2);
        param_zfb.put("Params", jstr2);
        param_zfb.put("UserId", Activity_Main.MG.get_user_ID());
        param_zfb.put("Products", "" + pay_data_cx.productid);
        param_zfb.put("AreaCode", pay_data_cx.areacode);
        param_zfb.put("CsiType", "" + pay_data_cx.csitype);

        MyLog.i("web新接口json", jstr2);
        // The HTTP call runs off the UI thread. A null result reaches the handler's timeout
        // branch.
        final Runnable zfg = new Runnable() {
            public void run() {
                //URL
                String path = Activity_Main.MG.IP_first_cloud + "api/AppPay/AppPay";
                MyLog.i("web新接口path", path);
                String result = WebServiceUtils.HttpRequest(path, param_zfb, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler_web_api_zfb.sendMessage(msg);
            }
        };
        new Thread(zfg).start();
    }

    /**
     * 微信支付
     */
    private void web_implement_wx(final CSI_data.pay_data_c pay_data_cc) {
        // Same two-step flow as Alipay. The server returns XML order data in Data and an order
        // code in Data2. The XML is turned into a PayReq and sent to WeChat, whose outcome arrives
        // later in WX_pay_Result rather than in this handler.
        MyLog.i("微信支付", "进入方法");
        mHandler_web_api_wx = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result;
                BaseDto Bd;
                switch (msg.what) {
                    case 0://远程服务器返回信息
                        result = (String) msg.obj;
                        if (result != null) {
                            Bd = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                            if (Bd == null) {
                                Bd = new BaseDto();
                                Bd.Code = 700;
                                Bd.Msg = result;
                            }
                            if (Bd.Code == 200) {
                                try {


                                    // Data2 is saved statically before parsing, so it is already
                                    // stored even if the XML later fails to parse.
                                    Dataxml_wx = Bd.Data.toString();
                                    ordercode_wx = Bd.Data2.toString();//微信查询订单 需要的参数
                                    SortedMap<String, Object> map_xml = new TreeMap<>();
                                    Map<String, String> map = doXMLParse(Dataxml_wx);


                                    // Each PayReq field is copied from a child element of the XML
                                    // root. A missing key makes toString fail on null, and the
                                    // catch below turns that into a dialog showing the exception
                                    // message.
                                    if (map != null && map.size() > 0) {
                                        PayReq req = new PayReq();
                                        req.appId = map.get("appid").toString();
                                        MyLog.i("appId=", req.appId);
                                        req.partnerId = map.get("mch_id").toString();
                                        MyLog.i("partnerId=", req.partnerId);
                                        req.prepayId = map.get("prepay_id").toString();
                                        MyLog.i("prepayId=", req.prepayId);
                                        req.nonceStr = map.get("nonce_str").toString();
                                        MyLog.i("nonceStr=", req.nonceStr);
                                        req.timeStamp = map.get("timestamp").toString();
                                        MyLog.i("timeStamp=", req.timeStamp);
                                        req.packageValue = map.get("package").toString();
                                        MyLog.i("nonceStr=", req.packageValue);
                                        req.sign = map.get("sign").toString();
                                        MyLog.i("sign=", req.sign);

                                        // The app id comes from the server reply, not from a
                                        // constant. sendReq is attempted only if registerApp
                                        // succeeds.
                                        api = WXAPIFactory.createWXAPI(Activity_pay.this, req.appId, false);
                                        if (api.registerApp(req.appId)) {
                                            api.sendReq(req);
                                        } else {
                                            Toast.makeText(Activity_pay.this, "APPID注册失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        MyLog.i("微信支付", "解析XML失败 Data: " + Bd.Data.toString());
                                        new AlertDialog.Builder(Activity_pay.this).setTitle("微信支付失败").setMessage("解析XML失败").setPositiveButton("确定", null)
                                                .show();
                                    }

                                } catch (Exception e) {
                                    MyLog.i("微信支付", "微信支付失败,result内容:" + result + "\n错误:" + e.getMessage());
                                    new AlertDialog.Builder(Activity_pay.this).setTitle("微信支付失败").setMessage(e.getMessage()).setPositiveButton("确定", null).show();
                                }
                            } else {
                                MyLog.i("微信支付", "微信支付失败,Code:" + Bd.Code + "错误内容:" + Bd.Msg);
                                new AlertDialog.Builder(Activity_pay.this).setTitle("微信支付失败").setMessage(Bd.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            MyLog.i("连接超时", "连接超时.");
                            new AlertDialog.Builder(Activity_pay.this).setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                        }
                        break;
                }
            }
        };

        // The price in hundredths, as an int. The cast drops any fraction, for example 12.5 gives
        // "1250" and 3 gives "300".
        String TOTAL_FEE = "" + (int) (pay_data_cc.price * 100.0);
        // Runs before Local_IP is read into SPBILL_CREATE_IP.
        Activity_Main.MG.GetCurrentNetType(this);

        param_wx.put("PayAction", "2");
        SortedMap<String, Object> param = new TreeMap<String, Object>();
        param.put("BODY", pay_data_cc.pname);
        param.put("TOTAL_FEE", TOTAL_FEE);
        param.put("SPBILL_CREATE_IP", Activity_Main.MG.Local_IP);
        param.put("TRADE_TYPE", "APP");
        Gson gson = new Gson();
        String jstr = gson.toJson(param);
        param_wx.put("Params", jstr);
        param_wx.put("UserId", Activity_Main.MG.get_user_ID());
        param_wx.put("Products", "" + pay_data_cc.productid);
        param_wx.put("AreaCode", pay_data_cc.areacode);
        param_wx.put("CsiType", "" + pay_data_cc.csitype);

        MyLog.i("web新接口json", jstr);
        // Posts to the same AppPay path as Alipay. The two are told apart by PayAction "2" instead
        // of "1".
        final Runnable tgg = new Runnable() {
            public void run() {
                //URL
                String path = Activity_Main.MG.IP_first_cloud + "api/AppPay/AppPay";
                MyLog.i("web新接口path", path);
                String result = WebServiceUtils.HttpRequest(path, param_wx, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler_web_api_wx.sendMessage(msg);
            }
        };
        new Thread(tgg).start();
    }


    // 解析XML数据
    public static Map<String, String> doXMLParse(String strxml) {
        // Rewrites the first encoding declaration to UTF-8, so it matches the UTF-8 bytes handed
        // to the parser below.
        strxml = strxml.replaceFirst("encoding=\".*\"", "encoding=\"UTF-8\"");

        // An empty string returns null. The WeChat caller treats both a null map and an empty map
        // as a parse failure.
        if (null == strxml || "".equals(strxml)) {
            return null;
        }

        // Maps each direct child of the root to its text. For example,
        // <xml><appid>A</appid><sign>S</sign></xml> gives {appid=A, sign=S}. A repeated child name
        // keeps its last value. The map is created before parsing, so a parse error returns
        // whatever was filled so far, often an empty map.
        Map<String, String> m = null;
        try {
            m = new HashMap<>();
            InputStream in = new ByteArrayInputStream(
                    strxml.getBytes("UTF-8"));
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(in);
            Element root = doc.getRootElement();
            List list = root.getChildren();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Element e = (Element) it.next();
                String k = e.getName();
                String v = "";
                List children = e.getChildren();
                // Leaf elements store their trimmed and space-collapsed text. Elements with
                // children store their inner markup as rebuilt by getChildrenText.
                if (children.isEmpty()) {
                    v = e.getTextNormalize();
                } else {
                    v = getChildrenText(children);
                }

                m.put(k, v);
            }

            //关闭流
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    // 获取子结点的xml
    public static String getChildrenText(List children) {
        // Rebuilds markup from elements, recursing into children and dropping attributes. Each
        // element's own normalized text is written after its children's markup. For example, a
        // list holding <b>1</b> gives "<b>1</b>", and an empty list gives "".
        StringBuffer sb = new StringBuffer();
        if (!children.isEmpty()) {
            for (Object aChildren : children) {
                Element e = (Element) aChildren;
                String name = e.getName();
                String value = e.getTextNormalize();
                List list = e.getChildren();
                sb.append("<" + name + ">");
                if (!list.isEmpty()) {
                    sb.append(getChildrenText(list));
                }
                sb.append(value);
                sb.append("</" + name + ">");
            }
        }

        return sb.toString();
    }


    /**
     * 微信支付结果 通知 包含了用户支付后的状态
     *
     * @param resp 支付结果信息
     */
    public static void WX_pay_Result(BaseResp resp) {
        // Handles the result WeChat reports. Only ERR_OK leads to a server-side check of the saved
        // order code. Comm errors and cancels show a toast. Those three cases clear ordercode_wx,
        // and the other codes leave it as it is.
        MyLog.i("微信查询订单支付结果反馈", "resp.errStr:" + resp.errStr + "\nresp.errCode:" + resp.errCode + "\nresp.transaction" + resp.transaction + "\nresp.openId" + resp.openId);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The code is read into the argument before the field is cleared on the next line,
                // so the query still gets the order code.
                web_wx_selsct(Activity_pay.ordercode_wx);
                ordercode_wx = "";//清空 订单号
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(Activity_Main.main_Activity, "支付失败", Toast.LENGTH_SHORT).show();
                ordercode_wx = "";//清空 订单号
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(Activity_Main.main_Activity, "取消支付", Toast.LENGTH_SHORT).show();
                ordercode_wx = "";//清空 订单号
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                break;
            default:
                break;
        }
    }

    /**
     * 微信支付提交后 查询订单状态
     * @param code 订单号
     */
    private static void web_wx_selsct(String code) {
        // Static because WX_pay_Result is static. It reaches the screen through currentActivity.
        // It posts an AppInvoke "select" on "payorders" with jsondata {ordercode, payaction "2"},
        // and Data in the reply is read as a Boolean paid flag.
        MyLog.i("微信查询订单支付状态接口", "进入方法,ordercode:" + code);
        mHandler_web_api_wx_selsct = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result;
                BaseDto Bd;
                switch (msg.what) {
                    case 0://远程服务器返回信息
                        result = (String) msg.obj;
                        if (result != null) {
                            Bd = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                            if (Bd == null) {
                                Bd = new BaseDto();
                                Bd.Code = 700;
                                Bd.Msg = result;
                            }
                            if (Bd.Code == 200) {
                                // A true flag notifies pay_adopt, refreshes the count and closes
                                // the screen. A false flag only shows a failure toast.
                                if ((Boolean) Bd.Data) {
                                    Toast.makeText(Activity_Main.main_Activity, "支付成功", Toast.LENGTH_SHORT).show();
                                    if (pay_adopt != null) {
                                        pay_adopt.adopt(true);
                                    }
                                    // pay_module_name is read here before a_close clears it on the
                                    // next line. web_implement_c receives the name as a parameter
                                    // for the same reason.
                                    web_implement_c(Activity_Main.MG.get_CSI_data().pay_module(pay_module_name).productid, pay_module_name);//查询核查次数
                                    currentActivity.a_close();
                                } else {
                                    Toast.makeText(Activity_Main.main_Activity, "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                MyLog.i("微信查询订单支付状态接口", "微信查询订单支付状态接口失败,Code:" + Bd.Code + "错误内容:" + Bd.Msg);
                                new AlertDialog.Builder(currentActivity).setTitle("微信查询订单支付状态接口失败").setMessage(Bd.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            MyLog.i("连接超时", "连接超时.");
                            new AlertDialog.Builder(currentActivity).setTitle("微信查询订单支付状态接口失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                        }
                        break;
                }
            }
        };
        // The map is static and reused, so each query overwrites the same three keys.
        param_wx_selsct.put("action", "select");
        param_wx_selsct.put("obname", "payorders");
        SortedMap<String, Object> param = new TreeMap<String, Object>();
        param.put("ordercode", code);
        param.put("payaction", "2");
        Gson gson = new Gson();
        String jstr = gson.toJson(param);
        param_wx_selsct.put("jsondata", jstr);

        MyLog.i("web新接口json", jstr);
        final Runnable tgg = new Runnable() {
            public void run() {
                //URL
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String result = WebServiceUtils.HttpRequest(path, param_wx_selsct, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler_web_api_wx_selsct.sendMessage(msg);
            }
        };
        new Thread(tgg).start();

    }

    /**
     * web 查询核查次数
     *
     * @param product_id 产品ID
     */
    private static void web_implement_c(int product_id, String module_name) {
        // Requests the count for a product and stores it through pay_state under module_name. The
        // name is passed in because every caller closes the screen right after the call, which
        // clears pay_module_name before the reply arrives. Dialogs use Activity_Main.main_Activity
        // because this screen may already be finished.
        MyLog.i("查询核查次数", "进入方法");
        mHandler_web_api_p_u = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result;
                BaseDto Bd;
                switch (msg.what) {
                    case 0://远程服务器返回信息
                        result = (String) msg.obj;
                        if (result != null) {
                            Bd = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                            if (Bd == null) {
                                Bd = new BaseDto();
                                Bd.Code = 700;
                                Bd.Msg = result;
                            }
                            if (Bd.Code == 200) {
                                MyLog.i("查询核查次数", "成功:" + result);
                                try {
                                    // Strips every ".0" before parsing, so a Data value printed as
                                    // "5.0" gives 5 and "10.0" gives 10. A value such as "5.5"
                                    // makes parseInt throw, and the catch shows the raw result.
                                    int num = Integer.parseInt((Bd.Data.toString()).replace(".0", ""));

                                    Activity_Main.MG.get_CSI_data().pay_state(module_name, num);

                                } catch (Exception e) {
                                    MyLog.i("查询核查次数", "查询核查次数失败,result内容:" + result + "\n错误:" + e.getMessage());
                                    new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("查询核查次数失败").setMessage("result内容:" + result + "\n错误:" + e.getMessage()).setPositiveButton("确定", null).show();
                                }
                            } else {
                                MyLog.i("查询核查次数", "查询核查次数失败,Code:" + Bd.Code + "错误内容:" + Bd.Msg);
                                new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("查询核查次数失败").setMessage(Bd.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            MyLog.i("连接超时", "连接超时.");
                            new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("Web注册失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                        }
                        break;
                }
            }
        };
        param_p_u.put("action", "select");
        param_p_u.put("obname", "status");
        SortedMap<String, Object> param = new TreeMap<String, Object>();
        // UserId and ProductId are wrapped as JSON in jsondata. action and obname select the
        // "status" object on the AppInvoke endpoint.
        param.put("UserId", Activity_Main.MG.get_user_ID());
        param.put("ProductId", "" + product_id);
        Gson gson = new Gson();
        String jstr = gson.toJson(param);
        param_p_u.put("jsondata", jstr);
        MyLog.i("web新接口json", jstr);

        final Runnable tgg = new Runnable() {
            public void run() {
                //URL
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String result = WebServiceUtils.HttpRequest(path, param_p_u, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler_web_api_p_u.sendMessage(msg);
            }
        };
        new Thread(tgg).start();

    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Receives the CCB worker thread's messages with what 0. Those fall to the default branch,
        // which shows obj as a toast and ignores a null obj. The two SDK flag branches wrap obj in
        // PayResult or AuthResult and test the status "9000".
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(currentActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(currentActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(currentActivity,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(currentActivity,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default: {
                    if (msg.obj == null) break;
                    Toast.makeText(Activity_pay.currentActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * Receives the CCB SDK outcome. It finds the keys SUCCESS, ERRMSG and STATUS in any letter
     * case and upper-cases their values. When STATUS is present, only "Y" counts as success.
     * Otherwise SUCCESS must be "Y". Both success branches notify pay_adopt, refresh the count and
     * close, and everything else shows errmsg in a dialog.
     */
    CcbPayResultListener listener = new CcbPayResultListener() {
        @Override
        public void onSuccess(Map<String, String> success) {
            MyLog.i("接口请求成功 ", success);
            String suc = "";
            String errmsg = "";
            String status = "";
            for (Map.Entry<String, String> entry : success.entrySet()) {
                MyLog.i("接口请求成功 ", "key --" + entry.getKey() + "  value --" + entry.getValue());
                if (entry.getKey().toString().toUpperCase().equals("SUCCESS")) {
                    suc = entry.getValue().toString().toUpperCase();
                }
                if (entry.getKey().toString().toUpperCase().equals("ERRMSG")) {
                    errmsg = entry.getValue().toString().toUpperCase();
                }
                if (entry.getKey().toString().toUpperCase().equals("STATUS")) {
                    status = entry.getValue().toString().toUpperCase();
                }
            }
            if (status.length() > 0) {
                if (status.equals("Y")) {
                    //支付成功
                    Toast.makeText(Activity_Main.main_Activity, "微信支付成功", Toast.LENGTH_SHORT).show();
                    if (pay_adopt != null) {
                        pay_adopt.adopt(true);
                    }
                    web_implement_c(Activity_Main.MG.get_CSI_data().pay_module(pay_module_name).productid, pay_module_name);//查询核查次数
                    a_close();
                } else {
                    //支付失败
                    new AlertDialog.Builder(Activity_pay.this).setTitle("微信支付失败").setMessage(errmsg).setPositiveButton("确定", null).show();
                }
            } else {
                if (suc.equals("Y")) {
                    //支付成功
                    Toast.makeText(Activity_Main.main_Activity, "建行支付成功", Toast.LENGTH_SHORT).show();
                    if (pay_adopt != null) {
                        pay_adopt.adopt(true);
                    }
                    web_implement_c(Activity_Main.MG.get_CSI_data().pay_module(pay_module_name).productid, pay_module_name);//查询核查次数
                    a_close();
                } else {
                    //支付失败
                    new AlertDialog.Builder(Activity_pay.this).setTitle("建行支付失败").setMessage(errmsg).setPositiveButton("确定", null).show();
                }
            }

        }

        @Override
        public void onFailed(String error) {
            //支付失败
            MyLog.i("接口请求失败 ", error);
            // A listener failure shows the SDK's error text unchanged.
            new AlertDialog.Builder(Activity_pay.this).setTitle("建行支付失败").setMessage(error).setPositiveButton("确定", null).show();
        }
    };

    /**
     * 建行龙支付
     * 正真支付
     */
    public void web_implement_ccb(CSI_data.pay_data_c pay_data_cx) {
        // Builds the AppPay form with PayAction "4". Params holds PAYMENT as the price string
        // (12.5 gives "12.5"), REGINFO as the name and CLIENTIP from IPUtil. The call and the SDK
        // start both run on a worker thread, and the outcome reaches listener.
        String RMB = "" + pay_data_cx.price;
        final SortedMap<String, String> payParams = new TreeMap<>();
        payParams.put("PayAction", "4");

        SortedMap<String, String> param = new TreeMap<>();
        param.put("PAYMENT", RMB);

        param.put("REGINFO", pay_data_cx.pname);
        param.put("CLIENTIP", IPUtil.getIPAddress());

        Gson gson = new Gson();
        String jstr = gson.toJson(param);
        payParams.put("Params", jstr);
        payParams.put("UserId", Activity_Main.MG.get_user_ID());
        payParams.put("Products", "" + pay_data_cx.productid);
        payParams.put("AreaCode", pay_data_cx.areacode);
        payParams.put("CsiType", "" + pay_data_cx.csitype);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                //URL
                String path = Activity_Main.MG.IP_first_cloud + "api/AppPay/AppPay";
                Message msg = new Message();
                // Uses this class's own HttpRequest rather than WebServiceUtils. That method
                // returns failure text instead of null.
                String result = HttpRequest(path, payParams, "UTF-8", "POST");
                if (result != null) {
                    BaseDto Bd = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);
                    if (Bd == null) {
                        Bd = new BaseDto();
                        Bd.Code = 700;
                        Bd.Msg = result;
                    }
                    if (Bd.Code == 200) {
                        try {
                            // On Code 200, Data becomes the CCB parameter string. pay() is started
                            // from this worker thread with currentActivity as its activity.
                            CcbPayPlatform Platformpay = new CcbPayPlatform.Builder()
                                    //当前上下文activity
                                    .setActivity(currentActivity)
                                    //支付监听事件
                                    .setListener(listener)
                                    .setParams(Bd.Data.toString())
                                    .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY).build();
                            Platformpay.pay();
                        } catch (Exception e) {
                            // Each early send is followed by a return, so a message is sent at
                            // most once. Exception text and non-200 replies reach mHandler's
                            // toast.
                            msg.what = 0;
                            msg.obj = e.getMessage();
                            mHandler.sendMessage(msg);
                            return;
                        }
                    } else {
                        msg.what = 0;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                        return;
                    }
                } else {
                    msg.what = 0;
                    msg.obj = result;
                }
                // On the success path msg still has what 0 and a null obj, so mHandler's default
                // branch does nothing.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 建行支付HTTP请求
     */
    public static String HttpRequest(String userurl, Map<String, String> params, String encoding, String fs) {
        // POSTs params as a form and returns the body lines joined without line breaks. It never
        // returns null. A non-200 status, a connect failure and any other exception each return a
        // fixed Chinese message instead. The connection is disconnected in finally on every path.
        URL url = null;
        HttpURLConnection urlconn = null;
        String responseMsg = "";
        StringBuffer tempStr = new StringBuffer();
        byte[] data = new byte[1];
        try {
            StringBuilder strBuilder = new StringBuilder();
            String httpParams = MapToHttpParams(params, encoding);
            if (httpParams.length() > 0) {
                // The URL-encoded string contains only ASCII characters, so the default charset of
                // getBytes gives the same bytes as any other.
                data = (httpParams).getBytes();

            }
            url = new URL(userurl);
            urlconn = (HttpURLConnection) url.openConnection();
            urlconn.setRequestMethod(fs);
            urlconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count of the body actually written below.
            urlconn.setRequestProperty("Content-Length", String.valueOf(data.length));
            urlconn.setDoOutput(true);

            OutputStream outstr = urlconn.getOutputStream();
            outstr.write(data);
            outstr.close();
            // The response must be read only after the output stream is closed, because
            // getResponseCode sends the request and waits for the reply.
            Integer responseCode = urlconn.getResponseCode();
            responseMsg = urlconn.getResponseMessage();

            if (responseCode == 200) {
                InputStream urlstr = urlconn.getInputStream();
                InputStreamReader isr = new InputStreamReader(urlstr);
                BufferedReader buffr = new BufferedReader(isr);
                String temp = null;
                while ((temp = buffr.readLine()) != null) {
                    tempStr.append(temp);
                }
                if (buffr != null) {
                    buffr.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (urlstr != null) {
                    urlstr.close();
                }
                if (urlconn != null) {
                    urlconn.disconnect();
                }
                return tempStr.toString();
            } else {
                return "连接请求失败";
            }
        } catch (ConnectException connectException) {
            return "连接超时";
        } catch (Exception e) {
            return "https请求异常,请确认网络连接是否畅通";
        } finally {
            if (urlconn != null) {
                urlconn.disconnect();
            }
        }
    }

    /**
     * @param params  请求参数
     * @param charset 字符集
     * @return 表单格式的参数字符串
     */
    public static String MapToHttpParams(Map<String, String> params, String charset) {
        // Joins the entries as key=value pairs separated by &, in the map's iteration order. The
        // order is sorted when the map is a TreeMap. Only values are URL-encoded. For example,
        // {A="1 2", B="x"} gives "A=1+2&B=x". A null or empty map gives "".
        StringBuilder strBuilder = new StringBuilder();
        try {
            if (params != null && !params.isEmpty()) {
                Iterator<String> iter = params.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    strBuilder.append(key);
                    strBuilder.append("=");
                    strBuilder.append(URLEncoder.encode(params.get(key), charset));
                    strBuilder.append('&');
                }
                // Removes the & appended after the last pair.
                strBuilder.deleteCharAt(strBuilder.length() - 1);
            }
        } catch (Exception ex) {
            strBuilder = null;
        }
        return strBuilder.toString();
    }

    /**
     * monitor method
     * pay result
     *
     */
    public static Pay_adopt pay_adopt;
    /**
     * Callback set from outside this class and notified when a payment here succeeds. Every call
     * in this class passes true, and each one first checks that pay_adopt is not null.
     */
    public interface Pay_adopt {

        /**
         * Pay result
         */
        void adopt(boolean is);

    }

}
