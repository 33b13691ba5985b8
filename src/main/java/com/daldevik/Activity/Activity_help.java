/*
 * Shows a help screen with three switchable pages: notes, review description and general help. The
 * review description page shows text fetched from a web API. onCreate sizes the root layout to the
 * screen, starts that request, wires the three tab buttons and the close button, then opens the
 * page chosen by the static a_ID. Tab methods share ID so a page is not rebuilt when it is already
 * showing. shsm_s holds the fetched text and is empty until a successful reply. attention_time,
 * when a countdown is running, stops the window from closing until it reaches zero.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.GifView;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.SortedMap;
import java.util.TreeMap;

public class Activity_help extends Activity {
    /**
     * Which page is showing (1 notes, 2 review, 3 help); -1 means none, so the first switch_* call
     * always builds its page.
     */
    int ID=-1;
    Button button_off;
    Button button_1;
    Button button_2;
    Button button_3;
    LinearLayout LL_v;
    Handler mHandler_ACCOUNT;
    /**
     * Static, so the page to open is read when onCreate runs. Values other than 1 to 4 open no
     * page and leave LL_v as inflated.
     */
    public static int a_ID;
    /**
     * Review description text from the server. Empty means not loaded, hidden or failed, and
     * switch_acheck then shows the fallback layout instead.
     */
    public String shsm_s="";
    /**
     * Seconds left before closing is allowed. It starts at 0, so a_close works at once unless
     * attention_v has started a countdown.
     */
    int attention_time=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        WindowManager m = getWindowManager();
        ConstraintLayout CL= (ConstraintLayout) findViewById(R.id.activity_help_cl);
        ViewGroup.LayoutParams Layout_id = CL.getLayoutParams();
        // Width is the display width minus a 20dp margin. For example, if dip2px turns 20dp into
        // 60px, a 1080px-wide display gives 1020px. The height below subtracts 70dp the same way.
        Layout_id.width = m.getDefaultDisplay().getWidth()-Method_General.dip2px(Activity_Main.main_Activity,20.0F);//布局宽度
        Layout_id.height = m.getDefaultDisplay().getHeight()-Method_General.dip2px(Activity_Main.main_Activity,70.0F);//布局高度
        CL.setLayoutParams(Layout_id);
        //取审核说明内容
        web_implement_c();  //请求提交
        button_off= (Button) findViewById(R.id.help_button_off);
        button_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {a_close();
            }
        });
        //获取控件
        LL_v= (LinearLayout) findViewById(R.id.activity_help_v);
        button_1= (Button) findViewById(R.id.help_button);
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_attention();
            }
        });
        button_2= (Button) findViewById(R.id.help_button_check);
        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_acheck();
            }
        });
        button_3= (Button) findViewById(R.id.help_button_Return);
        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_help();
            }
        });
        // Case 4 opens the review page and also starts the 10-second countdown that blocks
        // closing.
        switch (a_ID){
            case 1:switch_attention();break;
            case 2:switch_acheck();break;
            case 3:switch_help();break;
            case 4:{
                switch_acheck();
                attention_v();
            }break;
        }
    }
    //注意事项倒计时,结束前不能关闭窗口
    public void attention_v(){
        // Set before the thread starts so its first check cannot see 0 and stop early.
        attention_time=10;
        button_off.setBackgroundColor(0xFF626262);
        // Created on the main thread inside onCreate, so handleMessage runs there and may touch
        // button_off.
        mHandler_ACCOUNT = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // The count goes down only here, once per message. With 10 it reads 9s, 8s and
                    // so on, and at 0 the button turns red and says to continue.
                    attention_time--;
                    button_off.setText(attention_time+"s");
                    if(attention_time<=0){
                        button_off.setBackgroundColor(0xFFFC3C17);
                        button_off.setText("点击继续");
                    }
                }
            }
        };
        // The background thread only ticks once a second. All view changes go through the handler,
        // because views must not be touched off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        mHandler_ACCOUNT.sendEmptyMessage(0);    //mHandler发消息
                        // attention_time is decremented on the main thread, so the loop stops once
                        // it sees the value the handler has brought to 0.
                        if(attention_time<=0){break;}
                    } catch (InterruptedException e) {e.printStackTrace();}
                }
            }
        }).start();
    }
    //注意事项关闭
    public void a_close(){
        // Both the close button and the back key come here, so neither closes the window while the
        // countdown is above 0.
        if(attention_time<=0){
            MyLog.i("关闭帮助窗口","");
            finish();
        }
    }
    //系统返回键操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through a_close so that the countdown rule applies to it as well.
        if((keyCode == KeyEvent.KEYCODE_BACK)) {
            a_close();
        }
        return false;
    }
    /*注意事项*/
     String name="查询审核说明";
    public void switch_attention(){
        // Returns early when this page is already showing, so repeated taps do not re-inflate the
        // view.
        if(ID==1)return;
        ID=1;
        TextView tView= (TextView) findViewById(R.id.help_textView_Title);
        tView.setText("注意事项");
        // Clears the container so that only one page is shown at a time.
        LL_v.removeAllViews();//删除所有子视图
        //修改控件
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_help_a,null);
        ConstraintLayout CL= (ConstraintLayout) layout.findViewById(R.id.help_a);
        LL_v.addView(CL);
        // The selected tab gets light grey with black text and the other two get blue with white
        // text. switch_acheck and switch_help do the same for their own tab.
        button_1.setBackgroundColor(0xFFF0F0F0);
        button_1.setTextColor(0xff000000);
        button_2.setBackgroundColor(0xFF1A82E7);
        button_2.setTextColor(0xffffffff);
        button_3.setBackgroundColor(0xFF1A82E7);
        button_3.setTextColor(0xffffffff);
    }
    /*审核*/
    public void switch_acheck(){
        if(ID==2)return;
        ID=2;
        TextView tView= (TextView) findViewById(R.id.help_textView_Title);
        tView.setText("审核说明");
        // With text already loaded, the text page is shown. Otherwise shsm_bd shows the fallback
        // layout.
        if(shsm_s.length()>0){
            LL_v.removeAllViews();//删除所有子视图
            //修改控件
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_help_hq_shsm,null);
            ConstraintLayout CL= (ConstraintLayout) layout.findViewById(R.id.help_hq_shsm);
            LL_v.addView(CL);
            // This is looked up from the activity, so it finds the TextView only because the page
            // was added to LL_v on the line above.
            TextView  view= (TextView)findViewById(R.id.textView_hq_shsm);
            view.setText(shsm_s);
        }else {
            shsm_bd();
        }
        button_1.setBackgroundColor(0xFF1A82E7);
        button_1.setTextColor(0xffffffff);
        button_2.setBackgroundColor(0xFFF0F0F0);
        button_2.setTextColor(0xff000000);
        button_3.setBackgroundColor(0xFF1A82E7);
        button_3.setTextColor(0xffffffff);
    }
    /**
     * Fallback review page used while shsm_s is empty. After adding the layout, it loads six
     * GifView and ImageView pairs from mipmap resources. The lookups work only after addView has
     * attached the layout.
     */
    public void shsm_bd(){
        LL_v.removeAllViews();//删除所有子视图
        //修改控件
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_help_c,null);
        ConstraintLayout CL= (ConstraintLayout) layout.findViewById(R.id.help_c);
        LL_v.addView(CL);
        GifView zhengmian= (GifView) findViewById(R.id.gif_zm);
        zhengmian.setMovieResource(R.mipmap.gif_zhengmian);
        ImageView im101= (ImageView) findViewById(R.id.imageView101);
        im101.setImageBitmap(Method_General.getBitmap(R.mipmap.gifys_zm));
        GifView biyan= (GifView) findViewById(R.id.gif_by);
        biyan.setMovieResource(R.mipmap.gif_biyan);
        ImageView im102= (ImageView) findViewById(R.id.imageView102);
        im102.setImageBitmap(Method_General.getBitmap(R.mipmap.gifys_by));
        GifView zhangzui= (GifView) findViewById(R.id.gif_zz);
        zhangzui.setMovieResource(R.mipmap.gif_zhangzui);
        ImageView im103= (ImageView) findViewById(R.id.imageView103);
        im103.setImageBitmap(Method_General.getBitmap(R.mipmap.gifys_zz));
        GifView xiangzuo= (GifView) findViewById(R.id.gif_xz);
        xiangzuo.setMovieResource(R.mipmap.gif_xiangzuo);
        ImageView im104= (ImageView) findViewById(R.id.imageView104);
        im104.setImageBitmap(Method_General.getBitmap(R.mipmap.gifys_xz));
        GifView xiangyou= (GifView) findViewById(R.id.gif_xy);
        xiangyou.setMovieResource(R.mipmap.gif_xiangyou);
        ImageView im105= (ImageView) findViewById(R.id.imageView105);
        im105.setImageBitmap(Method_General.getBitmap(R.mipmap.gifys_xy));
        GifView yaotou= (GifView) findViewById(R.id.gif_zyyt);
        yaotou.setMovieResource(R.mipmap.gif_yaotou);
        ImageView im10= (ImageView) findViewById(R.id.imageView10);
        im10.setImageBitmap(Method_General.getBitmap(R.mipmap.gifys_zm));
    }
    /*帮助*/
    public void switch_help(){
        if(ID==3)return;
        ID=3;
        TextView tView= (TextView) findViewById(R.id.help_textView_Title);
        tView.setText("帮助");
        LL_v.removeAllViews();//删除所有子视图
        //修改控件
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_help_h,null);
        ConstraintLayout CL= (ConstraintLayout) layout.findViewById(R.id.help_h);
        LL_v.addView(CL);
        TextView  view= (TextView)findViewById(R.id.textView_h_n);
       // The help text is fixed in code. Only the page around it is inflated from a layout.
       view.setText("一、智能身份认证软件操作步骤：\n" +
               "\n" +
               "1.更新：打开智能身份认证软件，进入软件首页，若提示‘版本更新’，点击‘升级’，升级完成后，重新进入软件；\n" +
               "\n" +
               "2.注册：进入软件首页，点击右下角的‘个人’，点击‘登录’，点击‘注册’，选择需要注册人员的社保单位所在的区域，选择社保类型，输入身份证号码及密码，点击‘注册’，提示：注册成功；\n" +
               "\n" +
               "3.登录：注册成功后，进入登录页面，输入身份证号码和密码，点击登录，登录成功后直接进入个人页面，上面显示的是人员在社保登记的姓名及注册的手机号码；\n" +
               "\n" +
               "4.审核认证：点击左下角的‘主页’，点击主页上面的‘审核认证’，提示：正在排队中，请耐心等待；要保持手机一直显示在此页面，并把手机铃音开至最大；\n" +
               "\n" +
               "5.手机端提示：连接成功，请等待审核 或者 请正面摄像头连续眨眼时，把人脸对准手机上显示的人像框，根据提示音做出相应的动作；\n" +
               "\n" +
               "6.手机端提示：登记成功或者核查成功，则本次认证成功。\n" +
               "\n" +
               "二、注册时提示：注册失败：该区域尚未开通人像身份认证，请联系当地社保部门开通！\n" +
               "\n" +
               "1.请核对所选择的区县及社保类型是否正确\n" +
               "\n" +
               "2.请和所要注册的社保单位咨询是否开通了智能身份认证手机端\n" +
               "\n" +
               "三、注册时提示：当前所选城市没有找到所选人员，是否继续注册\n" +
               "\n" +
               "1. 请核对所选择的区县是否正确，如正确，请和所注册区县的社保局确认是否登记了个人基础信息；如不正确，请您点击切换城市；如您不确定您的社保城市，也可点击继续，进入软件后，可在主页右上角切换城市\n" +
               "\n" +
               "四、注册时提示：该人员已注册！\n" +
               "\n" +
               "这个身份证号码已经注册过了，可以直接登录了。\n" +
               "\n" +
               "五、注册时提示：获取短信验证码失败：抱歉，请确认您当前已选择正确的社保服务城市或联系所属社保单位办理社保用户。\n" +
               "\n" +
               "1.请核对您选择的城市是否输入正确\n" +
               "\n" +
               "2.请确认您的手机号是否为社保留存的社保用户手机号\n" +
               "\n" +
               "六、登录时提示：登录失败：https请求异常，请确认网络连接是否畅通 \n" +
               "\n" +
               "1.请检查手机网络是否可用\n" +
               "\n" +
               "2.请联系软件供应商\n" +
               "\n" +
               "七、审核认证时提示：智能身份认证：登录失败\n" +
               "\n" +
               "1.请检查手机网络是否可用\n" +
               "\n" +
               "八、审核认证时提示：智能身份认证：人员工资已暂停发放\n" +
               "\n" +
               "1.点击‘继续’，下面显示‘登录成功’，开始审核认证\n" +
               "\n" +
               "九、审核认证时提示：智能身份认证：最近一次认证成功时间为****！请等待下次通知\n" +
               "\n" +
               "1.本次已经认证过了，等社保再通知认证的时候再点击‘审核认证’；认证记录可以在主页的‘核查记录’查看。\n" +
               "\n" +
               "十、 审核认证时提示：智能身份认证：登录失败，请到本地社保大厅人工柜台办理业务！\n" +
               "\n" +
               "1.该人员不能再手机端进行认证，请到本地社保大厅人工柜台办理业务\n" +
               "\n" +
               "2.如有问题请联系社保局\n" +
               "\n");
        button_1.setBackgroundColor(0xFF1A82E7);
        button_1.setTextColor(0xffffffff);
        button_2.setBackgroundColor(0xFF1A82E7);
        button_2.setTextColor(0xffffffff);
        button_3.setBackgroundColor(0xFFF0F0F0);
        button_3.setTextColor(0xff000000);
    }
    /*审核说明*/
    //<editor-fold desc="审核说明">
    public Handler mHandler_web_api_c;
    /**
     * The request runs once, from onCreate. Its reply arrives later through mHandler_web_api_c on
     * the main thread, after onCreate has finished.
     */
    private void  web_implement_c(){
        // Without a login name no request is made. shsm_s then stays empty and the review page
        // keeps the fallback layout.
        if(Activity_Main.MG.get_Login_name().length()<=0)return;
        MyLog.i(name,"进入方法");
        // Created before the thread starts, so the worker's sendMessage always has a handler. The
        // no-argument Handler binds to the main thread's looper here.
        mHandler_web_api_c= new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String JSON_str= (String) msg.obj;
                    // A null reply from HttpRequest is treated as a timeout and shown in a dialog.
                    // A non-null reply is parsed as a BaseDto.
                    if(JSON_str!=null){
                        BaseDto bD= (BaseDto) JsonUtils.GetObject(JSON_str, BaseDto.class);//实例化
                        // A reply that does not parse becomes code 700 with the raw text as Msg,
                        // so it falls into the failure branch and is logged.
                        if(bD==null) {bD=new BaseDto();bD.Code=700;bD.Msg=JSON_str;}
                        if(bD.Code==200){
                            try {
                                if(bD.Data==null) shsm_s=("");
                                else{
                                    String s=bD.Data.toString();
                                        // This exact server value hides the review tab, switches
                                        // to the notes page and leaves shsm_s empty.
                                        if (s.equals("隐藏")) {
                                            switch_attention();
                                            button_2.setVisibility(View.GONE);
                                        } else {
                                        // Each "+" and each CRLF becomes a blank line. For
                                        // example, "a+b\r\nc" becomes "a\n\nb\n\nc".
                                        s = s.replace("+", "\n\n").replace("\r\n", "\n\n");
                                        shsm_s = s;
                                        // If the review page is open, it is showing the fallback.
                                        // Resetting ID to -1 gets past the guard in switch_acheck
                                        // so the page is rebuilt with the new text.
                                        if (ID == 2) {
                                            ID = -1;
                                            switch_acheck();
                                        }
                                    }
                                }
                            }catch (Exception ex){
                                MyLog.i(name,"解析数据出错");
                                shsm_s=("");
                            }
                        }else {
                            shsm_s=("");
                            MyLog.i(name,name+"失败,Code:"+bD.Code+"错误内容:"+bD.Msg);
                        }

                    }else{
                        MyLog.i("连接超时","连接超时.");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_help.this);
                        dialog.setTitle(name+"失败");
                        dialog.setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                    }
                }
            }
        };
        //提交数据
        new Thread(new Runnable() {
            public void run() {
                // A TreeMap keeps the parameters in key order: action, jsondata, obname.
                SortedMap<String,String> param=new TreeMap<>();
                param.put("action","select");//查询
                param.put("obname","remarks");
                SortedMap<String,String> param2=new TreeMap<>();
                param2.put("areacode",Activity_Main.MG.Select_city_id);
                param2.put("account", Activity_Main.MG.get_ACCOUNT_name());
                // The city code and account are sent as a JSON string nested inside the form
                // parameter jsondata.
                param.put("jsondata",new Gson().toJson(param2));
                MyLog.i("web新接口json",param.toString());
                String  pathUrl=Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";//请求路径
                MyLog.i("web新接口path",pathUrl);
                // This is a blocking POST, which is why it runs off the main thread. It returns
                // null when no reply is received, and the handler reports that as a timeout.
                String json = WebServiceUtils.HttpRequest(pathUrl,param,"UTF-8","POST");
                Message msg =new Message();
                msg.what = 0;
                msg.obj = json;
                // what 0 is the only code the handler acts on. obj carries the raw reply string,
                // or null.
                mHandler_web_api_c.sendMessage(msg);    //mHandler发消息
            }
        }).start();
    }
    //</editor-fold>

}
