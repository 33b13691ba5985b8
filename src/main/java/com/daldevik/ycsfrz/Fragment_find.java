/*
 * Hosts a WebView that shows a server page chosen from a spinner of module templates, together
 * with a city label and a loading overlay. onCreateView builds a Handler that shows the overlay on
 * message 0 and hides it on message 1, then fills the spinner through Choice_sb. Selecting an
 * item, or the fallback when no template qualifies, calls open_web. The WebViewClient installed
 * there posts those messages when a page starts and finishes. setUserVisibleHint publishes this
 * instance in Activity_Main.main_Activity.fg_find while the tab is visible and clears it when
 * hidden. Geolocation is granted only to origins that sameOrigin matches against the loaded page
 * or either server base address.
 */
package com.daldevik.ycsfrz;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragment_find extends Fragment {

    Spinner Choice_sb_s;
    WebView webView;
    View view;

    public Handler mHandler;
    /**
     * Parallel lists built from the same template: spinner position i gives the label in
     * arrayList_sbname and the account name in arrayList_sb that goes into the URL.
     */
    final ArrayList<String> arrayList_sbname = new ArrayList<>();
    final ArrayList<String> arrayList_sb = new ArrayList<>();


    public Fragment_find() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The field is cleared when hidden, so callers of fg_find see null whenever this tab is
        // not the visible one.
        if (isVisibleToUser) { // 当前显示
            Activity_Main.main_Activity.fg_find = this;
        } else {
            Activity_Main.main_Activity.fg_find = null;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_find, container, false);


        TextView textView_t_City3 = view.findViewById(R.id.textView_t_City3);
        textView_t_City3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker opens only when MG.CSI_Personnel is false; for that kind of user
                // the tap does nothing.
                if (Activity_Main.MG.CSI_Personnel) {
                } else
                    Activity_Main.MG.open_city();
            }
        });


        // Created in onCreateView on the main thread, so handleMessage runs on the UI thread even
        // though WebViewClient posts to it. Any what value other than 0 or 1 is ignored.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        ConstraintLayout find_Loading = view.findViewById(R.id.find_Loading);
                        find_Loading.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        find_Loading = view.findViewById(R.id.find_Loading);
                        find_Loading.setVisibility(View.GONE);
                        break;
                }
            }
        };


        Choice_sb_s = view.findViewById(R.id.spinner2);
        // Must run after Choice_sb_s is assigned, because Choice_sb sets its adapter when any
        // template qualifies.
        Choice_sb();


        ImageButton imageButton_return = view.findViewById(R.id.imageButton_return);
        imageButton_return.setOnTouchListener(Method_General.TouchDark);
        imageButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WebView) view.findViewById(R.id.Toweb)).goBack();
            }
        });
        imageButton_return.setVisibility(View.GONE);

        return view;
    }

    /**
     * Not a Fragment callback, so an outside caller must forward keys to it. Back navigates within
     * WebView history when there is any, and the method returns true in every case.
     */
    public boolean onKeyDown(int Keycode, KeyEvent event) {
        WebView Toweb = view.findViewById(R.id.Toweb);


        if (Keycode == KeyEvent.KEYCODE_BACK && Toweb.canGoBack()) {
            Toweb.goBack();
            return true;
        }
        return true;
    }

    public void onResume() {
        super.onResume();
        // Refreshes the label on every resume so a city or record chosen elsewhere shows up.
        update_UI_city();
    }

    /**
     * Resolves the city in order: the selected csi_data entry's city, or Select_city when there is
     * no usable entry. Then GPS_city replaces a null, empty or "空" value, and after that the fixed
     * label does. For example, empty csi_data with Select_city "空" and a non-empty GPS_city shows
     * the GPS city. Select_n must be below csi_data.size().
     */
    public void update_UI_city() {
        String text_city = Activity_Main.MG.Select_city;
        if (Activity_Main.MG.csi_data != null && Activity_Main.MG.csi_data.size() > 0 && Activity_Main.MG.Select_n >= 0) {
            text_city = Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).city;
        }
        if (text_city == null || text_city.length() < 1 || text_city.equals("空"))
            text_city = Activity_Main.MG.GPS_city;
        if (text_city == null || text_city.length() < 1 || text_city.equals("空"))
            text_city = "参保地";
        TextView textView_t_City3 = view.findViewById(R.id.textView_t_City3);
        textView_t_City3.setText(text_city);


    }

    //填充社保选择下拉框，并加载所选项对应的网页
    public void Choice_sb() {

        // Only templates with a non-empty ACCOUNT_name are listed. The lists are cleared first,
        // so each call starts from an empty list.
        arrayList_sbname.clear();
        arrayList_sb.clear();
        for (int i = 0; i < Activity_Main.MG.Module_template_l_qb.size(); i++) {
            // ACCOUNT_name must not be null here, since .length() is called on it directly.
            if (Activity_Main.MG.Module_template_l_qb.get(i).ACCOUNT_name.length() > 0) {
                arrayList_sbname.add(Activity_Main.MG.Module_template_l_qb.get(i).Module_type_name);
                arrayList_sb.add(Activity_Main.MG.Module_template_l_qb.get(i).ACCOUNT_name);
            }

        }
        // With no qualifying template the spinner gets no adapter, and the generic page on
        // IP_first_cloud is loaded directly.
        if (arrayList_sb.size() > 0) {
            ArrayAdapter<String> arrayAdapter_bzxzl = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, arrayList_sbname);
            arrayAdapter_bzxzl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Choice_sb_s.setAdapter(arrayAdapter_bzxzl);

            // Spinner normally reports the initial selection once an adapter is set, and that
            // selection loads the first page.
            Choice_sb_s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // An empty login name keeps the generic page. When logged in, the URL is built
                    // from the second server address, the selected city id and the account name at
                    // the same index, giving
                    // <base>/!FilesData/!html/<cityId>/<account>/App_FatherPage.html.
                    String weblink = Activity_Main.MG.IP_first_cloud + "/!FilesData/App_FatherPage.html";
                    if (Activity_Main.MG.get_Login_name().length() > 0) {

                        weblink = Activity_Main.MG.get_type_two_Service_port() + "/!FilesData/!html/" + Activity_Main.MG.Select_city_id + "/" + arrayList_sb.get(position) + "/App_FatherPage.html";
                    }

                    MyLog.i("加载的链接地址", weblink);
                    Fragment_find.this.open_web(R.id.Toweb, weblink);


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            String weblink = Activity_Main.MG.IP_first_cloud + "/!FilesData/App_FatherPage.html";
            MyLog.i("加载的链接地址", weblink);
            Fragment_find.this.open_web(R.id.Toweb, weblink);
        }

    }


    //webview设置 全局
    private void open_web(int id, String url) {
        // Every call re-fetches the same WebView into the field, re-applies the settings and
        // replaces both clients.
        webView = view.findViewById(id);

        //加载需要显示的网页
        webView.loadUrl(url);

        //设置Web视图
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与JavaScript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //支持viewport宽度
        webSettings.setUseWideViewPort(true);
        //webview全屏加载网页
        webSettings.setLoadWithOverviewMode(true);
        //设置缩放
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件。 若为false,则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // Captured per call, so the geolocation check compares against the URL this call loaded,
        // not whatever page is shown later.
        final String pageUrl = url;
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                boolean allow = sameOrigin(origin, pageUrl)
                        || sameOrigin(origin, Activity_Main.MG.IP_first_cloud)
                        || sameOrigin(origin, Activity_Main.MG.get_type_two_Service_port());
                // retain is false, so the decision is not remembered and each request is checked
                // again.
                callback.invoke(origin, allow, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            //当网页发生跳转时，加载新的网页。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is kept inside this WebView; returning true tells WebView the
                // app has handled it.
                view.loadUrl(url);

                return true;
            }

            //webview开始加载网页
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Message 0 makes the fragment's Handler show the find_Loading overlay.
                Message message = new Message();
                message.what = 0;
                message.obj = "";
                mHandler.sendMessage(message);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Message 1 hides the overlay again.
                Message message = new Message();
                message.what = 1;
                message.obj = "";
                mHandler.sendMessage(message);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // 加载出错时显示本地的错误页面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed page is replaced by a bundled asset page, which fires onPageStarted
                // and onPageFinished again.
                MyLog.i("加载网页链接错误", "errorCode:" + errorCode + " description:" + description + " failingUrl" + failingUrl);
                view.loadUrl("file:///android_asset/error_handle.html");
            }
        });


    }

    private static boolean sameOrigin(String a, String b) {
        if (a == null || b == null) return false;
        Uri ua = Uri.parse(a);
        Uri ub = Uri.parse(b);
        String sa = ua.getScheme();
        String ha = ua.getHost();
        if (sa == null || ha == null) return false;
        return sa.equalsIgnoreCase(ub.getScheme()) && ha.equalsIgnoreCase(ub.getHost())
                && portOf(ua) == portOf(ub);
    }

    /**
     * Uses the explicit port if there is one; otherwise 443 for https and 80 for any other scheme,
     * including none.
     */
    private static int portOf(Uri u) {
        if (u.getPort() != -1) return u.getPort();
        return "https".equalsIgnoreCase(u.getScheme()) ? 443 : 80;
    }


}
