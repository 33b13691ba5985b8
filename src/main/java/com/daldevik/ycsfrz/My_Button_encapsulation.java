/*
 * Lays out My_Button views as a grid inside a given LinearLayout, Per_row buttons per horizontal
 * row. The add methods size each button to one column of the layout's width and keep it only if
 * its ID passes the hidden-module filter. show then groups the kept buttons into rows and sets the
 * layout's height from the row count. TouchDark darkens a touched view's background while it is
 * pressed.
 */
package com.daldevik.ycsfrz;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class My_Button_encapsulation    // 我的模块
{
    LinearLayout my_Layout;

    int Per_row=0;// 每行个数
    int Per_row_height=0;
    public ArrayList<My_Button> my_b_l = new ArrayList<My_Button>();

    // 我的模块封装
    public My_Button_encapsulation(LinearLayout layout,int Per_row,int Per_row_height) {
        // Per_row must be positive. Otherwise the fields stay null and zero, and add would divide
        // by zero.
        if(Per_row<=0) return;

        my_Layout = layout;
        this.Per_row = Per_row;
        this.Per_row_height = Per_row_height;
    }

    // 最简单的添加模式
    public void add(String bmp_s,String button_name,String my_object,int my_ID,int str_c,
                    int str_t_height,int location,int size) {

        // Integer division gives each button one column. For example, a width of 1080 with Per_row
        // 4 gives 270 pixels, and any remainder is left unused.
        int width = my_Layout.getWidth() / Per_row;
        int height = Per_row_height;

        if (width <= 0)// 布局尚无宽度时按屏幕宽度计算
            width = Activity_Main.main_Activity.getWindowManager().getDefaultDisplay().getWidth() / Per_row;

        My_Button my_b = new My_Button(bmp_s,button_name, my_object, my_ID,
                width, height,str_c,str_t_height,location,size);
        add_my_b(my_b);
    }

    // 为已实例化的my_b进行装载
    public void add(My_Button my_b) {

        add_my_b(my_b);
    }
    // 精确控制添加模式，字体加粗
    public void add_bmmk(String bmp_s,String button_name,String my_object,int my_ID,
                               int str_c,int str_t_height,int location,int size,String aux_str_s) {

        // Falls back to the screen width, as add does, when the layout has not been measured yet.
        int width = my_Layout.getWidth() / Per_row;
        int height = Per_row_height;

        if (width <= 0)// 布局尚无宽度时按屏幕宽度计算
            width = Activity_Main.main_Activity.getWindowManager().getDefaultDisplay().getWidth() / Per_row;

        My_Button my_b = new My_Button(bmp_s,button_name, my_object, my_ID,
                width, height,str_c,str_t_height,location,size);

        // Unlike add, this variant also sets text placement, a grey auxiliary string and bold
        // text. The offsets come from Method_General.dip2px of 10, 30 and 55.
        my_b.set_str_location(Method_General.dip2px(Activity_Main.main_Activity, 10),
                Method_General.dip2px(Activity_Main.main_Activity, 30));
        my_b.set_aux_str(aux_str_s,
                Method_General.dip2px(Activity_Main.main_Activity, 10),
                Method_General.dip2px(Activity_Main.main_Activity, 55),
                0x5A5A5A, 10);
        my_b.set_str_bold();

        add_my_b(my_b);
    }

    public void add_my_b(My_Button my_b)
    {
        // Buttons that fail the filter are dropped here and never reach show.
        if (filter(my_b.button_ID)) {
            my_b_l.add(my_b);
        }
    }

    /**
     * When All_modules_b is set, every button passes. Otherwise the ID is compared as its decimal
     * text against each Modular_hide entry, so ID 12 is hidden only by an exact "12".
     */
    public boolean filter(int button_ID)
    {
        if(Activity_Main.MG.All_modules_b)return true;
        for(int i = 0;i< Activity_Main.MG.Modular_hide.length; i++)
        {
            if(Activity_Main.MG.Modular_hide[i].equals((""+button_ID)))return false;
        }
        return true;
    }

    //显示
    public void show()
    {
        LinearLayout TL=null;
        int Sum_row=0;//设置高度用的
        for (int n = 0; n < my_b_l.size(); n++)
        {
            // A new row starts at every multiple of Per_row, and the finished row is attached only
            // when the next one begins. The last row is attached after the loop. For example, 7
            // buttons with Per_row 3 give rows of 3, 3 and 1, so Sum_row is 3.
            if (n % Per_row == 0)
            {
                if(TL!=null)
                {
                    my_Layout.addView(TL);
                    Sum_row++;
                }
                TL = new LinearLayout(Activity_Main.main_Activity);
                TL.setOrientation(LinearLayout.HORIZONTAL);
            }
            TL.addView(my_b_l.get(n));
        }
        if(TL!=null)
        {
            my_Layout.addView(TL);
            Sum_row++;
        }
        ViewGroup.LayoutParams LL= my_Layout.getLayoutParams();
        LL.width = my_Layout.getWidth();
        if (my_Layout.getWidth() <= 0)// 布局尚无宽度时按屏幕宽度计算
            LL.width = Activity_Main.main_Activity.getWindowManager().getDefaultDisplay().getWidth();
        // The height is rows times the fixed row height, for example 3 × Per_row_height, and does
        // not depend on the buttons' own sizes.
        LL.height = Sum_row * Per_row_height;
        my_Layout.setLayoutParams(LL);
    }

    ///////////////////////////////背景变暗///////////////////////////////////////////
    final public  View.OnTouchListener TouchDark = new View.OnTouchListener() {

        // Android 4×5 color matrices. The pressed matrix subtracts 50 from the red, green and blue
        // channels to darken the view, and the other one is the identity, which restores it.
        final float BT_SELECTED[] = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0,
                -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0, };

        final float BT_NOT_SELECTED[] = new float[] { 1, 0, 0, 0, 0, 0, 1, 0,
                0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The view must already have a background. Only press and release change the filter.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter( BT_SELECTED));
                v.setBackgroundDrawable(v.getBackground());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                v.setBackgroundDrawable(v.getBackground());
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    };
    //定义的是模块
    public static class bt_Module
    {
        public String bmp_s="";
        public String name_s="";
        public int id=0;
        public String ACCOUNT_name="";

        public bt_Module(String ACCOUNT_name,String bmp_s,String name_s,int id)
        {
            this.ACCOUNT_name = ACCOUNT_name;
            this.bmp_s = bmp_s;
            this.name_s = name_s;
            this.id = id;
        }
    }
}
