/*
 * Builds the all-modules tab: one coloured section for each module group in
 * Activity_Main.MG.Module_template_l_qb, each filled with buttons. update_UI runs once the view is
 * posted, and again whenever the tab becomes visible after that. It picks modules by type
 * depending on MG.CSI_Personnel. onResume refreshes the city label, and tapping that label opens
 * the city picker for non-personnel users only.
 */
package com.daldevik.ycsfrz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevik.ycsfrz.Utils.FileUtils;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.StringEncryptionUtils;

import java.util.ArrayList;

public class Fragment_all extends Fragment {
    View view;
    public Fragment_all() {
    }

    boolean isVisibleToUser = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            this.isVisibleToUser=true;
            // The view is null before onCreateView, so the first build is left to the post in
            // onCreateView.
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                update_UI();
            }
        } else {
            this.isVisibleToUser=false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    boolean CSI_Personnel_b=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored on the activity each time a view is created, so fg_all refers to the latest
        // instance.
        Activity_Main.main_Activity.fg_all=this;
        view = inflater.inflate(R.layout.fragment_all, container, false);
        ((TextView) view.findViewById(R.id.textView_t_City2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Activity_Main.MG.CSI_Personnel==false) Activity_Main.MG.open_city();
            }
        });
        // The build is deferred with post until the view is attached, and any exception from
        // update_UI here is discarded.
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    update_UI();
                }catch (Exception e){}
            }
        });
        return view;
    }
    /**
     * Section header colours are used in rotation. generate_type_color_n is kept across update_UI
     * calls, so a rebuild can start at any colour.
     */
    int[] generate_type_color={R.color.actionsheet_blue,R.color.actionsheet_red,R.color.tab_tv_selected,R.color.visitor_bg,R.color.footer_text_color};
    int generate_type_color_n=0;
    public void update_UI(){
        ArrayList<My_Button_encapsulation.bt_Module> Bmod=new ArrayList<>();

        LinearLayout Ll=((LinearLayout) view.findViewById(R.id.linearLayout_all));
        // Removes earlier sections so that repeated calls do not stack duplicates.
        Ll.removeAllViews();
        // Personnel users see modules of type 2 or 0, and others see type 1 or 0, so type 0
        // appears for both.
        if(Activity_Main.MG.CSI_Personnel){
            for (int i=0;i<Activity_Main.MG.Module_template_l_qb.size();i++){
                // One list is reused for every group. generate_type turns its entries into buttons
                // and shows them before the list is cleared for the next group.
                Bmod.clear();
                ArrayList<Module_template.myModule> Mod= Activity_Main.MG.Module_template_l_qb.get(i).Module_l;
                for (int j=0;j<Mod.size();j++){
                    Module_template.myModule me=Mod.get(j);
                    if(me.type==2||me.type==0){
                        Bmod.add(new My_Button_encapsulation.bt_Module(Activity_Main.MG.Module_template_l_qb.get(i).ACCOUNT_name,
                                me.bmp_s, me.name, me.code));
                    }
                }
                Ll.addView(generate_type(Activity_Main.MG.Module_template_l_qb.get(i).Module_type_name,
                        Bmod));
            }
        }else{
            for (int i=0;i<Activity_Main.MG.Module_template_l_qb.size();i++){
                Bmod.clear();
                ArrayList<Module_template.myModule> Mod= Activity_Main.MG.Module_template_l_qb.get(i).Module_l;
                for (int j=0;j<Mod.size();j++){
                    Module_template.myModule me=Mod.get(j);
                    if(me.type==1||me.type==0){
                        Bmod.add(new My_Button_encapsulation.bt_Module(Activity_Main.MG.Module_template_l_qb.get(i).ACCOUNT_name,
                                me.bmp_s, me.name, me.code));
                    }
                }
                Ll.addView(generate_type(Activity_Main.MG.Module_template_l_qb.get(i).Module_type_name,
                        Bmod));
            }
        }

        // When get_cs is true, a test section with one button of id -1 is added last.
        if(Activity_Main.MG.get_cs()){
            Bmod.clear();
            Bmod.add(new My_Button_encapsulation.bt_Module("测试", "icon", "测试", -1));
            Ll.addView(generate_type("测试", Bmod));
        }
    }
    /**
     * Inflates one section, tints its header with the current colour and sets the group name. It
     * passes 4 and 100 dp converted to pixels to My_Button_encapsulation and adds each entry with
     * fixed values 3, 3, 0 and 14. Then it advances the colour index, wrapping to 0 after the
     * fifth colour.
     */
    private View generate_type(String type_name,ArrayList<My_Button_encapsulation.bt_Module> B){
        View view_type= LayoutInflater.from(getContext()).inflate(R.layout.fragment_all_modular,null);
        view_type.findViewById(R.id.view_type_t)
                .setBackgroundColor(getResources().getColor(generate_type_color[generate_type_color_n]));
        ((TextView)view_type.findViewById(R.id.textView_type_name)).setText(type_name);
        My_Button_encapsulation bt_l=new My_Button_encapsulation((LinearLayout)view_type.findViewById(R.id.linearLayout_all),
                4,Method_General.dip2px(Activity_Main.main_Activity,100.0F));
        for (int i=0;i<B.size();i++){
            bt_l.add(B.get(i).ACCOUNT_name,B.get(i).bmp_s,B.get(i).name_s,B.get(i).id,3,3,0,14);
        }
        bt_l.show();
        generate_type_color_n++;
        if (generate_type_color_n>=generate_type_color.length){
            generate_type_color_n=0;
        }
        return view_type;
    }
    @Override
    public void onResume() {
        update_UI_city();
        super.onResume();
    }
    /**
     * Label priority: the selected record's city when csi_data is non-empty and Select_n is not
     * negative, otherwise Select_city. An empty value or the literal placeholder falls through to
     * GPS_city and then to a fixed default label.
     */
    public void update_UI_city(){
        String City=Activity_Main.MG.Select_city;
        if (Activity_Main.MG.csi_data!=null&&Activity_Main.MG.csi_data.size()>0&&Activity_Main.MG.Select_n>=0){
            City=Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).city;
        }
        if(City==null||City.length()<1||City.equals("空")){
            City=Activity_Main.MG.GPS_city;
        }
        if(City==null||City.length()<1||City.equals("空")){
            City="参保地";
        }
        ((TextView) view.findViewById(R.id.textView_t_City2)).setText(City);

    }
    /**
     * Tries a .jpg named after icon_m under a path built from the app's XML path, the value
     * StringEncryptionUtils.JM returns for the service port, and "image/". If that yields null, it
     * falls back to a mipmap resource of the same name in the app's package.
     */
    public Bitmap getButtonImage(String icon_m){
        String IP_port= FileUtils.getXmlPath(Activity_Main.main_Activity)+ StringEncryptionUtils.JM(Activity_Main.MG.get_type_two_Service_port())+"image/";
        Bitmap bitmap= ImageUtils.getImageBitmap(IP_port+ icon_m +".jpg");
        if(bitmap==null){
            int imgid=Activity_Main.main_Activity.getResources().getIdentifier(icon_m, "mipmap", "com.daldevik.ycsfrz");
            bitmap= BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(), imgid);
        }
        return bitmap;
    }
}
