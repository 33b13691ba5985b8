/*
 * Builds the settings screen: after the layout is measured, a posted task fills an account section
 * with buttons, but only when MG.CSI_Personnel is false. The same task shows an empty query
 * section, then hides any section whose container ended up shorter than 50 pixels. The phone and
 * login-name buttons are kept in fields so onResume can refresh their auxiliary text from the
 * shared state in Activity_Main.MG. The return image button and the back key both just finish the
 * activity.
 */
package com.daldevik.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.My_Button;
import com.daldevik.ycsfrz.My_Button_encapsulation;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.FileUtils;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.StringEncryptionUtils;

public class Activity_Setting extends AppCompatActivity {


    /**
     * Kept as fields, unlike the other buttons, so onResume can refresh their aux text; both stay
     * null when the account section is not built.
     */
    My_Button my_xgsjh;//修改手机号码
    My_Button my_xgdlm;//修改登录名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        // Blanked here and then used only as the view whose post() defers building until after the
        // first layout pass.
        TextView CSNI = findViewById(R.id.textView_name_id2);
        CSNI.setText("");
        CSNI.post(new Runnable() {//渲染
            @Override
            public void run() {
                // Button widths come from the main activity's default display width and heights
                // from 50dp converted to pixels; the account buttons below are built only when
                // MG.CSI_Personnel is false.
                WindowManager wm = Activity_Main.main_Activity.getWindowManager();//获取窗口管理器

                //创建普通用户组件--------------------------------------------
                if (Activity_Main.MG.CSI_Personnel == false) {
                    //创建组件管理器
                    My_Button_encapsulation myBE = new My_Button_encapsulation((LinearLayout) findViewById(R.id.linearLayout_all_Check), 1, Method_General.dip2px(Activity_Main.main_Activity, 50));
                    //创建组件
                    my_xgdlm = new My_Button("", "myb_user", "修改登录名", 23, wm.getDefaultDisplay().getWidth(),
                            Method_General.dip2px(Activity_Main.main_Activity, 50), 4, 4, 0, Gravity.CENTER_VERTICAL);
                    /*设置辅助文本*/
                    my_xgdlm.set_aux_str(Activity_Main.MG.Login_name_id, 4, 0x5a5a5a, 14);
                    // The two field buttons are added prebuilt so their references survive, while
                    // the password entries use the add overload that builds the button itself.
                    myBE.add(my_xgdlm);
                    myBE.add("", "myb_lock", "修改密码", 22, 4, 4, 0, Gravity.CENTER_VERTICAL);
                    my_xgsjh = new My_Button("", "myb_phone", "修改手机号码", 24, wm.getDefaultDisplay().getWidth(),
                            Method_General.dip2px(Activity_Main.main_Activity, 50), 4, 4, 0, Gravity.CENTER_VERTICAL);
                    /*设置辅助文本*/
                    my_xgsjh.set_aux_str(Activity_Main.MG.get_user_phone(), 4, 0x5a5a5a, 14);
                    myBE.add(my_xgsjh);
                    myBE.add("", "myb_lock", "重置密码", 25, 4, 4, 0, Gravity.CENTER_VERTICAL);
                    myBE.show();
                }

                //创建查询类组件-----------------------------------------------
                My_Button_encapsulation myBE2 = new My_Button_encapsulation((LinearLayout) findViewById(R.id.linearLayout_all_query), 1, Method_General.dip2px(Activity_Main.main_Activity, 50));
                // The query container receives no buttons before show().
                myBE2.show();
                ConstraintLayout cl3 = findViewById(R.id.constraintLayout3);
                // Compared with 50 raw pixels, not 50dp; when a container's layout height is below
                // that, its wrapping ConstraintLayout is set GONE, which takes it out of the
                // layout.
                if(findViewById(R.id.linearLayout_all_Check).getLayoutParams().height<50){
                    cl3.setVisibility(View.GONE);
                }
                ConstraintLayout cl4 = findViewById(R.id.constraintLayout4);
                if(findViewById(R.id.linearLayout_all_query).getLayoutParams().height<50){
                    cl4.setVisibility(View.GONE);
                }

            }
        });
        /*返回键*/
        ImageButton ib_r = (ImageButton) findViewById(R.id.imageButton_return);
        ib_r.setOnTouchListener(Method_General.TouchDark);//按钮触碰响应
        ib_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks for a locally stored JPEG named image_name under the app's XML path plus a
     * service-port segment and image/. When that yields null, it falls back to the mipmap resource
     * of the same name in the com.daldevik.ycsfrz package.
     */
    public Bitmap getButtonImage(String image_name) {
        //先获取本地存储的图片
        String path = FileUtils.getXmlPath(Activity_Main.main_Activity) + StringEncryptionUtils.JM(Activity_Main.MG.get_type_two_Service_port()) + "image/";
        Bitmap b = ImageUtils.getImageBitmap(path + image_name + ".jpg");
        if (b == null) {
            int rid = Activity_Main.main_Activity.getResources().getIdentifier(image_name, "mipmap", "com.daldevik.ycsfrz");
            b = BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(), rid);
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; false is returned for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the posted task may not have run yet, and personnel users never get
        // these buttons, so each is null-checked.
        if(my_xgsjh!=null) {
            my_xgsjh.set_aux_str(Activity_Main.MG.get_user_phone(), 4, 0x5a5a5a, 14);
        }
        if(my_xgdlm!=null){
            my_xgdlm.set_aux_str(Activity_Main.MG.Login_name_id, 4, 0x5a5a5a, 14);
        }
    }
}
