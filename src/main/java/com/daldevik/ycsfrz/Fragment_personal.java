/*
 * Profile tab showing the user's name, phone, login id and insurance type, plus button rows built
 * from module templates and a dialog for switching between the user's insurance records. The view
 * and the F_open flag are static, so other classes can call type_update and personal_update. Both
 * do nothing unless the fragment is between onResume and onStop. update_UI rebuilds the button
 * rows for the current MG.CSI_Personnel flag and records that flag in gzry_UI, and onResume
 * rebuilds only when the flag has changed since. type_More rewrites the shared selection in MG,
 * reloads dependent data, saves settings and updates the type label.
 */
package com.daldevik.ycsfrz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.Activity.Login_Activity;
import com.daldevik.ycsfrz.Utils.FileUtils;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.StringEncryptionUtils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragment_personal extends Fragment {

    /**
     * Static so the static update methods can reach it. It holds the view from the most recent
     * onCreateView.
     */
    public static View view;
    /**
     * Set in onResume and cleared in onStop; the static updaters return early while it is false.
     */
    public static boolean F_open=false;
    public My_Button mb_Logout;
    /**
     * The CSI_Personnel value that the last update_UI built the rows for.
     */
    boolean gzry_UI=false;
    public Fragment_personal() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal, container, false);

        // On a fresh view F_open is normally still false here, so this returns at once and
        // onResume fills the fields.
        personal_update();

        ImageButton imageButton_my_news = view.findViewById(R.id.imageButton_my_news);
        imageButton_my_news.setOnTouchListener(Method_General.TouchDark);
        imageButton_my_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                My_Button.Button_Click(35, "个人消息查看");
            }
        });


        // Deferred until the view has been attached and the current message finished. Any
        // exception is swallowed, so a failure leaves the rows empty rather than crashing.
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    update_UI();
                }catch (Exception ef){

                }
            }
        });

        ConstraintLayout LinearLayout_sblx=view.findViewById(R.id.constraintLayout_sblx);
        LinearLayout_sblx.setVisibility(View.GONE);

        return view;
    }

    public void onStop() {
        super.onStop();
        F_open=false;
    }
    public void onResume(){
        super.onResume();
        // Set before the updaters below, which return immediately while F_open is false.
        F_open=true;
        personal_update();
        type_update();
        // Rebuilds only on a change. For example, with gzry_UI false and CSI_Personnel now true,
        // the rows are rebuilt and gzry_UI becomes true.
        if(Activity_Main.MG.CSI_Personnel){
            if(!gzry_UI){
                update_UI();
            }
        }else if(!Activity_Main.MG.CSI_Personnel){
            if(gzry_UI){
                update_UI();
            }
        }
    }

    public void update_UI(){
        ArrayList<My_Button_encapsulation.bt_Module> Module_data=new ArrayList<>();
        //动态社保业务
        {
            LinearLayout LinearLayout_personal_function= view.findViewById(R.id.LinearLayout_personal_function);
            // Old buttons are removed first, so repeated calls do not duplicate a row.
            LinearLayout_personal_function.removeAllViews();
            My_Button_encapsulation Bme = new My_Button_encapsulation(LinearLayout_personal_function,1,Method_General.dip2px(Activity_Main.main_Activity,50));
            Module_data.clear();

            for (int i = 0; i < Module_data.size(); i++) {
                Bme.add( Module_data.get(i).ACCOUNT_name,  Module_data.get(i).bmp_s, Module_data.get(i).name_s,  Module_data.get(i).id,4,4,0,16);
            }
            Bme.show();
        }

        //动态用户功能业务
        {
            LinearLayout LinearLayout_personal_function= view.findViewById(R.id.LinearLayout_personal_user);
            LinearLayout_personal_function.removeAllViews();
            My_Button_encapsulation Bme = new My_Button_encapsulation(LinearLayout_personal_function,1,Method_General.dip2px(Activity_Main.main_Activity,50));
            Module_data.clear();
            // Entries of type 0 appear for both kinds of user; type 2 appears only when
            // CSI_Personnel is true and type 1 only when it is false. A missing "用户功能" template
            // leaves the row empty.
            if(Activity_Main.MG.CSI_Personnel){
                Module_template MT=Module_template.getModule_template(Activity_Main.MG.Module_template_l_gr,"用户功能");
                if(MT!=null){
                    for (int j = 0; j < MT.Module_l.size(); j++) {
                        if(MT.Module_l.get(j).type==2||MT.Module_l.get(j).type==0) {
                            String ACCOUNT_name=Module_template.getACCOUNT_name(MT.Module_l.get(j).code);
                            Module_data.add(new My_Button_encapsulation.bt_Module(ACCOUNT_name, MT.Module_l.get(j).bmp_s, MT.Module_l.get(j).name, MT.Module_l.get(j).code));
                        }
                    }
                }

            }else {
                Module_template MT=Module_template.getModule_template(Activity_Main.MG.Module_template_l_gr,"用户功能");
                if(MT!=null){
                    for (int j = 0; j < MT.Module_l.size(); j++) {
                        if(MT.Module_l.get(j).type==1||MT.Module_l.get(j).type==0) {
                            String ACCOUNT_name=Module_template.getACCOUNT_name(MT.Module_l.get(j).code);
                            Module_data.add(new My_Button_encapsulation.bt_Module(ACCOUNT_name, MT.Module_l.get(j).bmp_s, MT.Module_l.get(j).name, MT.Module_l.get(j).code));
                        }
                    }
                }
            }

            for (int i = 0; i < Module_data.size(); i++) {
                Bme.add( Module_data.get(i).ACCOUNT_name,  Module_data.get(i).bmp_s, Module_data.get(i).name_s,  Module_data.get(i).id, 4, 4, 0, 16);
            }
            Bme.show();
        }

        // Records which variant was built, so onResume can tell whether the flag has changed
        // since.
        if(Activity_Main.MG.CSI_Personnel){
            gzry_UI=true;
        }else {
            gzry_UI=false;
        }

    }




    public static void type_update(){
        // Also called from outside; it does nothing unless the tab is currently resumed.
        if(!F_open)return;

        // An empty type name shows the placeholder label instead.
        if ("".equals(Activity_Main.MG.get_type_name())) {
            TextView textView_personal_type = view.findViewById(R.id.textView_personal_type);
            textView_personal_type.setText("保险类型");

        } else{
            TextView textView_personal_type = view.findViewById(R.id.textView_personal_type);
            textView_personal_type.setText(Activity_Main.MG.get_type_name());
        }


        ImageButton imageButton_personal_more = view.findViewById(R.id.imageButton_personal_more);
        imageButton_personal_more.setOnTouchListener(Method_General.TouchDark);
        // The listener is replaced on each call, so only one handler stays attached.
        imageButton_personal_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                type_More();
            }
        });
        // The switch button shows only when there are at least two records to choose between; null
        // or single-record data hides it.
        if(Activity_Main.MG.csi_data!=null&&Activity_Main.MG.csi_data.size()>1){
            imageButton_personal_more.setVisibility(View.VISIBLE);
        }else{
            imageButton_personal_more.setVisibility(View.GONE);
        }


    }

    public static void personal_update(){
        if(!F_open)return;
        // An empty user name shows the placeholder; phone and login id are always shown with their
        // prefixes.
        if ("".equals(Activity_Main.MG.get_user_name())) {
            TextView textView_type_name = view.findViewById(R.id.textView_type_name);
            textView_type_name.setText("姓名");

        } else{
            TextView textView_type_name = view.findViewById(R.id.textView_type_name);
            textView_type_name.setText(Activity_Main.MG.get_user_name());
        }

        TextView textView_phone = view.findViewById(R.id.textView_phone);

        textView_phone.setText("手机号: "+Activity_Main.MG.get_user_phone());


        TextView textView_name_id = view.findViewById(R.id.textView_name_id);

        textView_name_id.setText("登录名: "+Activity_Main.MG.Login_name_id);


    }



    /**
     * 社保类型选择框
     */
    public static void type_More(){
        // Expects csi_data to be non-null. Select_n is the initially checked item, and -1 leaves
        // none checked.
        String[] Cselect = new String[Activity_Main.MG.csi_data.size()];
        for (int i=0;i<Cselect.length;i++){
            Cselect[i]=Activity_Main.MG.csi_data.get(i).type_name;
        }
        AlertDialog dialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                .setTitle("请选择社保类型")//设置对话框标题

                .setSingleChoiceItems(Cselect,Activity_Main.MG.Select_n, new DialogInterface.OnClickListener() {//添加单选框
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Select_n is set first because every following line reads the record at
                        // that index.
                        Activity_Main.MG.Select_n=which;


                        Toast.makeText(Activity_Main.main_Activity,  Activity_Main.MG.csi_data.get( Activity_Main.MG.Select_n).type_name, Toast.LENGTH_SHORT).show();
                        Activity_Main.MG.Select_city =  Activity_Main.MG.csi_data.get( Activity_Main.MG.Select_n).city;
                        Activity_Main.MG.Select_city_id =  Activity_Main.MG.csi_data.get( Activity_Main.MG.Select_n).city_id;
                        Activity_Main.MG.SetIP_PPD();

                        Login_Activity.get_user_state( Activity_Main.MG.Select_n);
                        Login_Activity.web_implement_Boot_page();
                        //加载首页轮播图片
                        Fragment_home.getSowingMap(Activity_Main.main_Activity,Activity_Main.MG.Select_city_id+Activity_Main.MG.get_ACCOUNT_name());

                        Activity_Main.MG.get_user_Modular(Activity_Main.main_Activity, null);
                        // Joins all records' account names with "|" and lowercases the result, for
                        // example ["A","B"] gives "a|b".
                        String Modular="";
                        for (int i=0;i<Activity_Main.MG.csi_data.size();i++) {
                            Modular+=Activity_Main.MG.csi_data.get(i).ACCOUNT_name;
                            if(i<Activity_Main.MG.csi_data.size()-1)Modular+="|";
                        }
                        Activity_Main.MG.get_Modular_new(Activity_Main.main_Activity,Modular.toLowerCase(), null);

                        new YY_duxie().xieru_shezhi();


                        // Writes through the static view directly, without checking F_open.
                        TextView textView_personal_type = view.findViewById(R.id.textView_personal_type);
                        textView_personal_type.setText(Activity_Main.MG.get_type_name());
                        dialog.dismiss();//关闭对话框
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // Back and menu keys are consumed, so the dialog closes through a choice or Cancel rather
        // than the back key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                //拦截菜单键
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
        });
        dialog.show();//显示对话框
    }

    public Bitmap getButtonImage(String IconName){
        // First looks for <xml dir><encoded server address>image/<IconName>.jpg on storage.
        String login_user_ATLG= FileUtils.getXmlPath(Activity_Main.main_Activity)+ StringEncryptionUtils.JM(Activity_Main.MG.get_type_two_Service_port())+"image/";
        Bitmap bm= ImageUtils.getImageBitmap(login_user_ATLG+IconName+".jpg");
        // Falls back to a mipmap with the same name. getIdentifier returns 0 when none exists.
        if(bm==null) {
            int picse = Activity_Main.main_Activity.getResources().getIdentifier(IconName, "mipmap" , "com.daldevik.ycsfrz");
            bm = BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(), picse  );
        }
        return bm;
    }
}
