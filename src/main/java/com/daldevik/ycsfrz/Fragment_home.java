/*
 * Builds the home screen: a looping image banner on top and three button panels whose content
 * depends on whether the current user is staff (Activity_Main.MG.CSI_Personnel). onCreateView
 * registers this fragment as Activity_Main.main_Activity.FH, shows five bundled banner images and
 * defers the panel build until layout is done. The static getSowingMap starts from the locally
 * stored banner entries and reports their keys, sort, href and ver to a web API. It merges the
 * reply into the shared static SowingMap_l, stores the list again, then calls FH.setSowingMap,
 * which orders entries by their numeric sort and rebuilds the banner. onResume refreshes the city
 * and header texts, and rebuilds the panels only when the staff flag differs from the one used by
 * the last build.
 */
package com.daldevik.ycsfrz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.daldevik.ycsfrz.Utils.Base64.Base64Decoder;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.FileUtils;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.StringEncryptionUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_home extends Fragment {
    private RollPagerView mRollViewPager;
    /**
     * Supplies one ImageView per banner page from bmp; getRealCount reports count, which setbanner
     * sets to bmp.length, so the pager never asks for a position outside the array.
     */
    private class TestLoopAdapter extends LoopPagerAdapter {
        public int count=0;
        public TestLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, final int position) {
            // picNo is 1-based and the listener subtracts 1 again, so the click reads
            // SowingMap_l_show at the same index the page took from bmp; the two line up when
            // setSowingMap built the banner, since it fills bitmaps in SowingMap_l_show order.
            final int picNo=position+1;
            ImageView view = new ImageView(container.getContext());
            view.setImageBitmap(bmp[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the bundled images are shown and no server entry has a bitmap,
                    // SowingMap_l_show is empty and a click does nothing.
                    if (SowingMap_l_show==null || SowingMap_l_show.size()==0) return;
                    try {
                        // Entries keep href as an empty string when the reply had none, so those
                        // pages are not clickable.
                        if (SowingMap_l_show.get(picNo-1).href!=null && SowingMap_l_show.get(picNo-1).href.length()>0) {
                            Uri uri = Uri.parse(SowingMap_l_show.get(picNo - 1).href);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // ACTION_VIEW lets the system choose an app for the URI; the main
                            // activity starts it because this adapter has no context of its own.
                            Activity_Main.main_Activity.startActivity(intent);
                        }
                    }catch (Exception ex){
                        // Reached when parsing or starting the activity throws, for example when
                        // no app can handle the URI; the toast shows the href that failed.
                        Toast.makeText(Activity_Main.main_Activity,"打开链接地址错误: "+SowingMap_l_show.get(picNo - 1).href,Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return view;
        }

        @Override
        public int getRealCount() {
            return count;
        }

        public Bitmap[] bmp;
    }

    /**
     * Root of the inflated layout; every update method looks up its widgets here, so none may run
     * before onCreateView.
     */
    View view;
    /**
     * Whether the last update_UI built the staff layout; onResume compares it with the current
     * staff flag to decide on a rebuild.
     */
    boolean gzry_UI=false;
    ImageView ib_my_news;
    Spinner mySpinner_type;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The registration lets the web callback in getSowingMap reach this instance and refresh
        // its banner.
        Activity_Main.main_Activity.FH=this;
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // Bundled defaults that stay on screen until setSowingMap finds server entries with
        // bitmaps.
        Bitmap[] bitmaps=new Bitmap[]{
                Method_General.getBitmap(R.mipmap.home_display_1),
                Method_General.getBitmap(R.mipmap.home_display_2),
                Method_General.getBitmap(R.mipmap.home_display_3),
                Method_General.getBitmap(R.mipmap.home_display_4),
                Method_General.getBitmap(R.mipmap.home_display_5)};
        setbanner(bitmaps);
        // 异步等待 主线程 布局完成 后 运行
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // update_UI positions the review button text at li_home_check.getWidth()/2,
                    // which is 0 before layout, hence the post; any exception is swallowed, so a
                    // failure leaves the panels partly built without notice.
                    update_UI();
                }catch (Exception ex){
                }
            }
        });

        ib_my_news = view.findViewById(R.id.imageButton_home_head);
        ib_my_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t=view.findViewById(R.id.home_head_txt);
                // The label reads "退出" only while someone is logged in (see
                // update_UI_text_home_head), so the same button logs out with action 4 or asks to
                // log in with action 3; after logout the header is refreshed at once.
                if ("退出".equals(t.getText().toString())){
                    My_Button.Button_Click(4,"首页退出");
                    update_UI_text_home_head();
                }else {
                    My_Button.Button_Click(3,"首页登陆");
                }
            }
        });

        TextView t=view.findViewById(R.id.textView_t_City);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker opens only for non-staff users.
                if (!Activity_Main.MG.CSI_Personnel)Activity_Main.MG.open_city();
            }
        });
        // If an earlier getSowingMap already filled the shared list, the server banner replaces
        // the bundled one at once; with an empty list setSowingMap returns and the defaults stay.
        setSowingMap();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onResume() {
        super.onResume();
        update_UI_city();
        update_UI_text_home_head();
        // Rebuilds only on a change of role: for example, after a staff login CSI_Personnel is
        // true while gzry_UI is still false, so the panels are rebuilt once and gzry_UI becomes
        // true.
        if ((Activity_Main.MG.CSI_Personnel) && (!gzry_UI)){
            update_UI();
        }else if ((!Activity_Main.MG.CSI_Personnel) && (gzry_UI)){
            update_UI();
        }
        // Reapplies the shared banner list on each resume, picking up entries that arrived while
        // the fragment was hidden.
        setSowingMap();
    }

    /**
     * Each of the three panels is cleared, refilled from the module templates and shown; staff and
     * non-staff get different module types. Afterwards it records which role was built, refreshes
     * the header and scrolls back to the top.
     */
    public void update_UI(){
        ArrayList<My_Button_encapsulation.bt_Module> list=new ArrayList<My_Button_encapsulation.bt_Module>();
        LinearLayout li_home_main=(LinearLayout)view.findViewById(R.id.linearLayout_home_main);
        li_home_main.removeAllViews();
        My_Button_encapsulation myb=new My_Button_encapsulation(
                (LinearLayout)view.findViewById(R.id.linearLayout_home_main),4, Method_General.dip2px(Activity_Main.main_Activity,100));

        if (Activity_Main.MG.CSI_Personnel){
            // Entries come from the template named "常用功能"; when it is absent mt is null and the
            // panel is shown empty.
            Module_template mt=Module_template.getModule_template(Activity_Main.MG.Module_template_l_sy,"常用功能");
            if (mt!=null){
                for (int i=0;i<mt.Module_l.size();++i) {
                    // Staff keep types 2 and 0, others keep types 1 and 0 (below), so type 0
                    // appears for both; for template types [0,1,2] staff get the 0 and 2 modules,
                    // others the 0 and 1 modules.
                    if ((mt.Module_l.get(i).type == 2) || (mt.Module_l.get(i).type == 0)) {
                        String ACCOUNT_name=Module_template.getACCOUNT_name(mt.Module_l.get(i).code);
                        list.add(new My_Button_encapsulation.bt_Module(ACCOUNT_name,mt.Module_l.get(i).bmp_s, mt.Module_l.get(i).name, mt.Module_l.get(i).code));
                    }
                }
            }

        }else {
            Module_template mt=Module_template.getModule_template(Activity_Main.MG.Module_template_l_sy,"常用功能");
            if (mt!=null){
                for (int i=0;i<mt.Module_l.size();++i) {
                    if ((mt.Module_l.get(i).type == 1) || (mt.Module_l.get(i).type == 0)) {
                        String ACCOUNT_name=Module_template.getACCOUNT_name(mt.Module_l.get(i).code);
                        list.add(new My_Button_encapsulation.bt_Module(ACCOUNT_name,mt.Module_l.get(i).bmp_s, mt.Module_l.get(i).name, mt.Module_l.get(i).code));
                    }
                }
            }
        }
        // Buttons are added in template order, after filtering, and rendered together by show().
        for (int i=0;i<list.size();++i){
            myb.add(list.get(i).ACCOUNT_name, list.get(i).bmp_s, list.get(i).name_s, list.get(i).id, 3, 3, 0, 14);
        }
        myb.show();



        LinearLayout li_home_check=(LinearLayout)view.findViewById(R.id.li_home_check);
        li_home_check.removeAllViews();
        My_Button_encapsulation mybb=new My_Button_encapsulation(
                (LinearLayout)view.findViewById(R.id.li_home_check),1, Method_General.dip2px(Activity_Main.main_Activity,100));
        // The review button is given the full screen width as its width.
        WindowManager windowManager=(WindowManager)Activity_Main.main_Activity.getWindowManager();
        if (Activity_Main.MG.CSI_Personnel){
            // The staff review button (id 12) is added only when judge_ID(12) is positive;
            // non-staff users get the id 2 button under the same kind of check.
            if (Module_template.judge_ID(12)>0){
                String ACCOUNT_name=Module_template.getACCOUNT_name(12);
                My_Button mb=new My_Button(ACCOUNT_name,"myb_rx_check","工作人员审核",12,windowManager.getDefaultDisplay().getWidth(), Method_General.dip2px(Activity_Main.main_Activity,100),1,1,3947580,18);
                mb.set_bottom_RGB(14474722);
                mb.set_bmp_location(0,0);
                mb.set_str_bold();
                // Half the container width centres the title horizontally; this depends on the
                // layout already having a width.
                mb.set_str_location(li_home_check.getWidth()/2, Method_General.dip2px(Activity_Main.main_Activity,25));
                mb.set_aux_str("工作人员辅助审核认证",li_home_check.getWidth()/2, Method_General.dip2px(Activity_Main.main_Activity,55),5921370,12);
                mybb.add(mb);
            }
        }else {
            if (Module_template.judge_ID(2)>0){
                    String ACCOUNT_name=Module_template.getACCOUNT_name(2);
                    My_Button mb = new My_Button(ACCOUNT_name, "myb_rx_check", "审核认证", 2, windowManager.getDefaultDisplay().getWidth(), Method_General.dip2px(Activity_Main.main_Activity, 100), 1, 1, 3947580, 18);
                mb.set_bottom_RGB(14474722);
                mb.set_bmp_location(0, 0);
                mb.set_str_bold();
                mb.set_str_location(li_home_check.getWidth() / 2, Method_General.dip2px(Activity_Main.main_Activity, 25));
                mb.set_aux_str("高效快捷、安全可靠、简单便利", li_home_check.getWidth() / 2, Method_General.dip2px(Activity_Main.main_Activity, 55), 5921370, 12);
                mybb.add(mb);
        }
        }
        mybb.show();

        LinearLayout il_home_convenience1=(LinearLayout)view.findViewById(R.id.il_home_convenience1);
        il_home_convenience1.removeAllViews();
        My_Button_encapsulation convenience2=new My_Button_encapsulation(
                (LinearLayout)view.findViewById(R.id.il_home_convenience1),2, Method_General.dip2px(Activity_Main.main_Activity,100));
        if (Activity_Main.MG.CSI_Personnel){
            Module_template mt=Module_template.getModule_template(Activity_Main.MG.Module_template_l_sy,"便民服务");
            if (mt!=null){
                for (int i=0;i<mt.Module_l.size();++i) {
                    if ((mt.Module_l.get(i).type != 2)) {
                        int type=mt.Module_l.get(i).type;
                    }
                }
            }
        }else {
            // Only non-staff users fill this panel, from the "便民服务" template with types 1 and 0.
            Module_template mt=Module_template.getModule_template(Activity_Main.MG.Module_template_l_sy,"便民服务");
            if (mt!=null){
                for (int i=0;i<mt.Module_l.size();++i) {
                    if ((mt.Module_l.get(i).type == 1)||(mt.Module_l.get(i).type == 0)) {
                        String ACCOUNT_name=Module_template.getACCOUNT_name(mt.Module_l.get(i).code);
                        // Only codes 6, 31, 32 and 0 produce an entry, each with its own fixed
                        // icon name, title and subtitle; any other code is skipped, and the
                        // entries keep template order.
                        if (mt.Module_l.get(i).code==6) convenience2.add_bmmk(ACCOUNT_name,"myb_bm_help", "帮助与注意事项", 6, 1, 1, 3947580, 14,"审核认证前请仔细阅读");
                        if (mt.Module_l.get(i).code==31) convenience2.add_bmmk(ACCOUNT_name,"myb_bm_apply", "个人申请", 31, 1, 1, 3947580, 14,"人工认证个人信息更改");
                        if (mt.Module_l.get(i).code==32) convenience2.add_bmmk(ACCOUNT_name,"myb_bm_apply_record", "申请记录查询", 32, 1, 1, 3947580, 14,"个人申请记录查询");
                        if (mt.Module_l.get(i).code == 0) {
                            convenience2.add_bmmk(ACCOUNT_name,"myb_bm_health", "养生推荐", 0, 1, 1, 3947580, 14,"注重养生，健康一生");
                        }
                    }
                }
            }
        }
        convenience2.show();


        // Stored after the build so onResume can tell whether the role has changed since.
        if (Activity_Main.MG.CSI_Personnel)gzry_UI=true;else gzry_UI=false;
        update_UI_text_home_head();
        ScrollView scrollview = (ScrollView)view.findViewById(R.id.scrollView_home);
        // After a rebuild the page returns to its top.
        scrollview.fullScroll(ScrollView.FOCUS_UP);
    }
    //更新 home_heat UI
    public void update_UI_text_home_head(){
        // An empty type name falls back to the "首页" title.
        String type_name_s=Activity_Main.MG.get_type_name();
        if("".equals(type_name_s)) type_name_s="首页";
        TextView t_home_head=(TextView)view.findViewById(R.id.textView_home_head);
        t_home_head.setText(type_name_s);
        // A non-empty login name switches the label to "退出", which the head button's click handler
        // checks to pick logout or login.
        if(Activity_Main.MG.get_Login_name().length()>0) {
            t_home_head=(TextView)view.findViewById(R.id.home_head_txt);
            t_home_head.setText("退出");
        }else {
            t_home_head=(TextView)view.findViewById(R.id.home_head_txt);
            t_home_head.setText("登录");
        }
    }

    // 更新 参保地市名称
    public void update_UI_city(){
        // Picks the first usable city: the selected insured record's city when csi_data is
        // non-empty and Select_n is not negative, otherwise Select_city; then GPS_city if that is
        // null, empty or "空"; then the label "参保地". For example Select_n = -1, Select_city = "空"
        // and GPS_city = "" give "参保地".
        String city;
        city=Activity_Main.MG.Select_city;
        if (Activity_Main.MG.csi_data!=null&& Activity_Main.MG.csi_data.size()>0&& Activity_Main.MG.Select_n>=0)city=Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).city;

        if(city==null || city.length()<1 || city.equals("空")) city=Activity_Main.MG.GPS_city;
        if(city==null || city.length()<1 || city.equals("空")) city="参保地";
        TextView t_city = view.findViewById(R.id.textView_t_City);
        t_city.setText(city);
    }

    /**
     * Each call attaches a new adapter holding bmp, with count set from its length, a 500 ms page
     * animation and white and grey dot hints.
     */
    public void setbanner(Bitmap[] bmp){
        if (mRollViewPager!=null)mRollViewPager=null;
        mRollViewPager = (RollPagerView)view.findViewById(R.id.roll_view_pager);
        mRollViewPager.setAnimationDurtion(500);
        TestLoopAdapter adapter=new TestLoopAdapter(mRollViewPager);
        adapter.bmp=bmp;
        adapter.count=adapter.bmp.length;
        mRollViewPager.setAdapter(adapter);
        mRollViewPager.setHintView(new ColorPointHintView(Activity_Main.main_Activity, Color.WHITE,Color.GRAY));
    }
    /**
     * Fills six slots from home_display_1.jpg to home_display_6.jpg under the image folder of the
     * path built from the XML path and JM of the service port; loop index i goes to slot i-1, and
     * a file that yields no bitmap is replaced by the bundled mipmap image of the same name.
     */
    public Bitmap[] getScrolImage(){
        Bitmap[] bitmaps=new Bitmap[6];
        String xmlPath = FileUtils.getXmlPath(Activity_Main.main_Activity)+StringEncryptionUtils.JM(Activity_Main.MG.get_type_two_Service_port())+"image/";
        for (int i=1;i<7;++i){
            Bitmap bitMap=ImageUtils.getImageBitmap(xmlPath+"home_display_"+i+".jpg");
            if (bitMap!=null){
                bitmaps[i-1]=bitMap;
            }else {
                int rid=Activity_Main.main_Activity.getResources().getIdentifier("home_display_"+i,"mipmap","com.daldevik.ycsfrz");
                bitmaps[i-1]= BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(),rid);
            }
        }
        return  bitmaps;
    }
    /**
     * Same lookup as getScrolImage for one name: the downloaded .jpg first, then the bundled
     * mipmap of that name.
     */
    public Bitmap getButtonImage(String FileName){
        Bitmap bitmaps;
        String xmlPath = FileUtils.getXmlPath(Activity_Main.main_Activity)+StringEncryptionUtils.JM(Activity_Main.MG.get_type_two_Service_port())+"image/";
        Bitmap bitMap=ImageUtils.getImageBitmap(xmlPath+FileName+".jpg");
        if (bitMap!=null){
            bitmaps=bitMap;
        }else {
            int rid=Activity_Main.main_Activity.getResources().getIdentifier(FileName,"mipmap","com.daldevik.ycsfrz");
            bitmaps= BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(),rid);
        }
        return  bitmaps;
    }


    /**
     * One banner entry; key, sort, href and ver start as empty strings, and bmp stays null until
     * image data arrives.
     */
    public static class SowingMap_Module{
        public  SowingMap_Module(){
            key="";sort="";href="";ver="";
        }
        public String key;
        public String sort;
        public String href;
        public String ver;
        public Bitmap bmp;
    }
    /**
     * Shared by all instances and the web callback: SowingMap_l holds every known entry,
     * SowingMap_l_show the ones with a bitmap, sorted, in the same order as the banner pages.
     */
    public static ArrayList<SowingMap_Module> SowingMap_l=new ArrayList<SowingMap_Module>();
    public static ArrayList<SowingMap_Module> SowingMap_l_show=new ArrayList<SowingMap_Module>();
    public static void getSowingMap(Activity activity,String str_SowingMap_id){
        // The list is cleared before the YY_duxie read for this id; the size check below treats
        // what is then in SowingMap_l as the cached entries.
        SowingMap_l.clear();
        YY_duxie Read_write=new YY_duxie();
        Read_write.duqu_guide_SowingMap(str_SowingMap_id);
        // Both maps are TreeMaps, so keys are kept in sorted order.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("action", "select");
        params.put("obname", "broadcastimages");
        SortedMap<String, String> jsondata = new TreeMap<String, String>();
        jsondata.put("AREACODE", Activity_Main.MG.Select_city_id);
        jsondata.put("Account", Activity_Main.MG.get_ACCOUNT_name());
        String str_jsondata=null;
        // With no cached entries imagenames is null; otherwise it is a JSON map from key to [sort,
        // href, ver], for example {"k1":["2","",""]}.
        if (SowingMap_l.size()<1){str_jsondata=null;}
        else {
            SortedMap<String, String[]> mList_str = new TreeMap<String, String[]>();
            for (int i = 0; i < SowingMap_l.size(); ++i) {
                String[] s = {SowingMap_l.get(i).sort, SowingMap_l.get(i).href,SowingMap_l.get(i).ver};
                mList_str.put(SowingMap_l.get(i).key, s);
            }
            str_jsondata = JsonUtils.ToJSon(mList_str);
        }
        jsondata.put("imagenames",str_jsondata);
        Gson gson = new Gson();
        // The request data travels as one JSON string under the jsondata parameter.
        params.put("jsondata", gson.toJson(jsondata));
        String url= Activity_Main.MG.IP_first_cloud+"api/AppLogin/AppInvoke";

        // 请求
        Utils_WebAPI api = new Utils_WebAPI();
        api.WebAPI_Request(activity, url, params, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String result) {
                // A null result is treated as a timeout and shown as such below.
                if (result != null) {
                    BaseDto baseDto = (BaseDto) JsonUtils.GetObject(result, BaseDto.class);//解析数据
                    // A reply that does not parse becomes code 700 with the raw text as message,
                    // so it falls into the error dialog.
                    if (baseDto == null) {//解析失败
                        baseDto = new BaseDto();
                        baseDto.Code = 700;
                        baseDto.Msg = result;
                    }
                    if (baseDto.Code == 200) {
                        if (baseDto.Data != null) {
                            try {
                                String strData = JsonUtils.ToJSon(baseDto.Data);
                                JSONObject jsonObj = new JSONObject(strData);
                                // The reply maps each image key to an object that may carry sort,
                                // href, ver and base64 image data; an empty object changes nothing
                                // in the list.
                                if (jsonObj.length()>0){
                                    Iterator iter = jsonObj.keys();
                                    ArrayList<String> jsons=new ArrayList<String>();
                                    while( iter.hasNext()){
                                        String json_key=String.valueOf(iter.next().toString());
                                        // Every reply key is recorded, even one whose value is not
                                        // an object and is skipped below, so such an entry is not
                                        // removed later.
                                        jsons.add(json_key);//增加键
                                        JSONObject o=jsonObj.optJSONObject(json_key);
                                        if (o==null)continue;
                                        int b_contain=-1;
                                        // Linear search for a cached entry with the same key; -1
                                        // means it is new.
                                        for (int ii=0;ii<SowingMap_l.size();++ii){
                                            if (SowingMap_l.get(ii).key.equals(json_key)){b_contain=ii;break;}
                                        }
                                        if (b_contain==-1){
                                            SowingMap_Module sm=new SowingMap_Module();
                                            sm.key=json_key;
                                            if (o.has("sort")) sm.sort=o.optString("sort");
                                            if (o.has("href"))sm.href=o.optString("href");
                                            if (o.has("ver"))sm.ver=o.optString("ver");
                                            if (o.has("data")){
                                                String strBase64=o.getString("data");
                                                byte[] bitmapByte = Base64Decoder.decodeToBytes(strBase64);
                                                Bitmap bip=BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                                                sm.bmp=bip;
                                            }
                                            SowingMap_l.add(sm);
                                        }else {
                                            // Only fields present in the reply overwrite the
                                            // cached ones, so a reply carrying just a new sort
                                            // keeps the stored bitmap and href.
                                            if (o.has("sort"))SowingMap_l.get(b_contain).sort=o.optString("sort");
                                            if (o.has("href"))SowingMap_l.get(b_contain).href=o.optString("href");
                                            if (o.has("ver"))SowingMap_l.get(b_contain).ver=o.optString("ver");
                                            if (o.has("data")){
                                                String strBase64=o.getString("data");
                                                byte[] bitmapByte = Base64Decoder.decodeToBytes(strBase64);
                                                // BitmapFactory returns null for bytes it cannot
                                                // decode; such an entry keeps a null bmp and
                                                // setSowingMap leaves it out of the banner.
                                                Bitmap bip=BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                                                SowingMap_l.get(b_contain).bmp=bip;
                                            }
                                        }
                                    }
                                    // Removes entries whose key is missing from the reply, walking
                                    // backwards so a removal does not shift indices still to
                                    // visit; keys [a,b,c] with reply keys {a,c} leave [a,c].
                                    for (int i=SowingMap_l.size()-1;i>=0;--i){
                                        boolean Equal=false;
                                        for(int j=0;j<jsons.size();++j){
                                            if (SowingMap_l.get(i).key.equals(jsons.get(j)))Equal=true;
                                        }
                                        if (Equal==false)SowingMap_l.remove(i);
                                    }
                                    // The stored copy for this id is deleted and rewritten from
                                    // the merged list.
                                    Read_write.delete_guide_SowingMap(str_SowingMap_id);
                                    Read_write.xieru_guide_SowingMap(str_SowingMap_id);
                                }
                                // Refreshes the registered home fragment, if any, even when the
                                // reply was empty.
                                if (Activity_Main.main_Activity!=null && Activity_Main.main_Activity.FH!=null)Activity_Main.main_Activity.FH.setSowingMap();
                            } catch (JSONException e) {
                                // A JSON error is only printed; entries merged before it stay in
                                // the list.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A non-200 code is logged and its message shown in a dialog.
                        MyLog.i("获取轮播图失败", "获取轮播图失败,Code:"+baseDto.Code+"错误内容:"+baseDto.Msg);
                        new AlertDialog.Builder(activity).setTitle("获取轮播图失败").setMessage(baseDto.Msg).setPositiveButton("确定",null).show();
                    }
                } else {
                    MyLog.i("连接超时", "连接超时.");
                    new AlertDialog.Builder(activity).setTitle("获取轮播图失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                }
            }
        });
    }
    /**
     * Orders SowingMap_l by the integer value of sort, keeping only entries with a bitmap, and
     * rebuilds the banner from them; an empty list leaves the current banner.
     */
    public void setSowingMap(){
        if (SowingMap_l==null || SowingMap_l.size()<1)return;
        // Each row holds a parsed sort value and the index of its entry in SowingMap_l.
        int [][]SowingMap_l_sort=new int[SowingMap_l.size()][2];//0:sort 1:SowingMap_l.number
        // Each entry's sort must hold a decimal integer, because Integer.parseInt throws
        // otherwise.
        SowingMap_l_sort[0][0]=Integer.parseInt(SowingMap_l.get(0).sort);
        SowingMap_l_sort[0][1]=0;
        // 插入排序 升序
        for (int i=1;i<SowingMap_l.size();++i){
            int sort=Integer.parseInt(SowingMap_l.get(i).sort);
            SowingMap_l_sort[i][0]=sort;
            SowingMap_l_sort[i][1]=i;
            int ii=i;
            // Insertion sort on the rows; the strict comparison keeps equal sort values in list
            // order. Sorts [3,1,2] at indices 0,1,2 become rows (1,1),(2,2),(3,0), so entries show
            // in the order 1, 2, 0.
            while (ii>0 && sort<SowingMap_l_sort[ii-1][0]){
                SowingMap_l_sort[ii][0]=SowingMap_l_sort[ii-1][0];
                SowingMap_l_sort[ii][1]=SowingMap_l_sort[ii-1][1];
                SowingMap_l_sort[ii-1][0]=sort;
                SowingMap_l_sort[ii-1][1]=i;
                ii--;
            }
        }
        // The show list is rebuilt from scratch in sorted order, skipping entries without a
        // bitmap.
        SowingMap_l_show.clear();
        for (int i=0;i<SowingMap_l.size();++i){
            if (SowingMap_l.get(SowingMap_l_sort[i][1]).bmp!=null) SowingMap_l_show.add(SowingMap_l.get(SowingMap_l_sort[i][1]));
        }
        // When no entry has a bitmap the current banner is kept.
        if (SowingMap_l_show.size()<1)return;
        // Bitmaps follow SowingMap_l_show order so that a page click opens the href of the same
        // entry.
        Bitmap[] bitmaps=new Bitmap[SowingMap_l_show.size()];
        for (int i=0;i<SowingMap_l_show.size();++i){
            bitmaps[i]=SowingMap_l_show.get(i).bmp;
        }
        setbanner(bitmaps);
    }
}
