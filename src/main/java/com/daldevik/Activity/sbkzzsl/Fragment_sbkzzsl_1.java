/*
 * Shows the card-application notice as a web page for the selected city and gates the agree
 * button. A 10-second countdown, driven by a background thread and a main-thread Handler, must
 * finish before the button moves on to Fragment_sbkzzsl_2. When Activity_Main.MG.get_cs() returns
 * true no countdown starts and the button works at once. The WebView keeps every link inside
 * itself, shows a bundled error page when loading fails, and grants geolocation only to pages on
 * the cloud base URL's host.
 */
package com.daldevik.Activity.sbkzzsl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;

public class Fragment_sbkzzsl_1 extends Fragment {

    View view;
    WebView webView;
    /**
     * Seconds left before the agree button works; it stays 0 unless attention_v starts the
     * countdown, and the click handler accepts any value at or below 0.
     */
    int attention_time = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sbkzzsl_1, container, false);
        String strWebURL = Activity_Main.MG.IP_first_cloud + "/webtext/"+ Activity_Main.MG.Select_city_id +"/App_CardApplyPage.html";
        MyLog.i("加载的链接地址", strWebURL);
        open_web(R.id.Toweb,strWebURL);

        qr = (Button) view.findViewById(R.id.button_qr);
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attention_time <= 0) {
                    Activity_sbkzzsl.QH_fragment(new Fragment_sbkzzsl_2());
                }
            }
        });

        // attention_v uses qr, so it can only be called after the button has been looked up above.
        if (!Activity_Main.MG.get_cs())
        {
            attention_v();
        }

        return view;
    }

    Button qr;

    @Override
    public void onResume() {
        super.onResume();
    }


    Handler mHandler_ACCOUNT;

    public void attention_v() {
        // The button turns grey and does nothing on click while attention_time is above 0.
        attention_time = 10;
        qr.setBackgroundColor(0xFF626262);
        // Created on the UI thread, so handleMessage runs there and may touch the button; each
        // message with what 0 takes one second off and updates the label, so 10 becomes 9 and
        // shows 9s, until 0 turns the button blue with the agree text.
        mHandler_ACCOUNT = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    attention_time--;
                    qr.setText("请仔细阅读(" + attention_time + "s)");
                    if (attention_time <= 0)//计时结束
                    {
                        qr.setBackgroundColor(0xFF1A82E7);
                        qr.setText("我同意");
                    }
                }
            }
        };

        // The worker posts one message per second and stops after the first send where it sees the
        // count at or below 0; an interruption is printed and the loop carries on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        mHandler_ACCOUNT.sendEmptyMessage(0);
                        if (attention_time <= 0) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static String str_yhcns = "";
    public static String str_yhcns_mr =
            "甲方：运城市盐湖区人力资源和社会保障局\n" +
                    "\n" +
                    "乙方：运城市盐湖区社会保险参保人员\n" +
                    "\n" +
                    "运城市盐湖区“社会保障卡在线申领服务”是制卡信息采集服务平台，服务对象为运城市盐湖区尚未申领社会保障卡的社会保险参保人员。\n" +
                    "\n" +
                    "通过本平台申请领取社保卡的社会保险参保人员，视为同意本承诺书内容。\n" +
                    "\n" +
                    "1、乙方自愿通过“社会保障卡在线申请服务”平台实现社会保障卡的制卡信息采集和自助申请。\n" +
                    "2、甲方对乙方提交的社会保障卡制卡信息进行审核，对符合规定的乙方进行社会保障卡制卡及发放工作。\n" +
                    "3、乙方提供的社会保障卡制卡信息必须真实有效，不得通过伪造、冒充他人信息的方式申领社会保障卡。\n" +
                    "4、乙方因违反社会保障卡在线申领用户承诺书，或因泄露信息、操作错误等原因，造成不良后果的，由乙方承担全部责任。\n" +
                    "5、乙方委托他人为其申领社会保障卡时，请先确认未在山西省内申领过社会保障卡。\n" +
                    "6、若因乙方委托他人代办在线申领社会保障卡造成个人信息泄露等不良后果，由乙方承担全部责任。\n" +
                    "7、乙方如发现个人信息有误，请认真核实以后再提交申领社会保障卡。\n" +
                    "8、甲方有责任维护好平台的正常运营，但对于乙方在使用服务时，因设备故障、数据传输错误等原因造成的后果，甲方不负责任。\n" +
                    "9、甲方有权在必要时修改社会保障卡在线申领用户承诺书的条款，并保留随时修改服务的权利，但应及时通过平台的公告通知乙方。\n" +
                    "\n" +
                    "为保障您及家人的信息安全，请您仔细阅读上述内容并确认，谢谢您的合作。\n" +
                    "\n" +
                    "\n" +
                    "\n";

    private void open_web(int id,String Url)
    {
        webView=(WebView)view.findViewById(id);
        webView.loadUrl(Url);//webView加载的地址
        WebSettings settings = webView.getSettings();

        //下面的代码都是一些WebView的设置
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setSupportZoom(true);//设置可以支持缩放
        settings.setBuiltInZoomControls(true);//设置出现缩放工具
        settings.setDisplayZoomControls(false);
        // Pages are always fetched from the network; with file access off, the bundled asset error
        // page is still loadable because android_asset URLs are exempt.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存方式
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allows the prompt only for the app's own host and never retains the decision, so
                // the check runs again on every prompt.
                callback.invoke(origin, isAppOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads in this same WebView and is reported as handled, so no
                // link opens another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyLog.i("加载网页链接错误","errorCode:"+errorCode+" description:"+description+" failingUrl"+failingUrl);
                // After logging, the failed page is replaced by the bundled error_handle.html
                // asset.
                view.loadUrl("file:///android_asset/error_handle.html");
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }
        });
    }

    /**
     * Compares hosts only, ignoring case, scheme and port; a null origin, a null base URL or a
     * missing host gives false, and a subdomain of the app host does not match.
     */
    private boolean isAppOrigin(String origin) {
        if (origin == null || Activity_Main.MG.IP_first_cloud == null) {
            return false;
        }
        String originHost = Uri.parse(origin).getHost();
        String appHost = Uri.parse(Activity_Main.MG.IP_first_cloud).getHost();
        return originHost != null && appHost != null && originHost.equalsIgnoreCase(appHost);
    }
}
