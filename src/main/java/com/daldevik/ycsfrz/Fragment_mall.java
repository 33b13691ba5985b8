/*
 * Shows the same carousel as Fragment_cs, built from its own TestLoopAdapter over five bundled
 * images with a 500 ms transition and dot indicator. It inflates the fragment_cs layout, so the
 * roll_view_pager, button_cs1 and button_cs2 ids it looks up must exist there. Neither button
 * listener changes any view or field.
 */
package com.daldevik.ycsfrz;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragment_mall extends Fragment {

    View view;
    private RollPagerView mRollViewPager;

    public Fragment_mall() { }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout resource as Fragment_cs, so both fragments share one set of view ids.
        view = inflater.inflate(R.layout.fragment_cs, container, false);

        mRollViewPager = view.findViewById(R.id.roll_view_pager);

        //设置切换动画时长
        mRollViewPager.setAnimationDurtion(500);
        //设置适配器
        mRollViewPager.setAdapter(new TestLoopAdapter(mRollViewPager));
        //设置圆点指示器颜色
        mRollViewPager.setHintView(new ColorPointHintView(Activity_Main.main_Activity, Color.WHITE, Color.GRAY));


        Button button_cs1=view.findViewById(R.id.button_cs1);
        button_cs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] split = "111&乌拉|haha sa&331 ".split("&");

            }
        });

        Button button_cs2=view.findViewById(R.id.button_cs2);
        button_cs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }


    /**
     * Supplies the pages for the loop pager. getRealCount gives the true page count, and
     * imgs[position] needs every position passed in to be below it.
     */
    private class TestLoopAdapter extends LoopPagerAdapter {
        private int[] imgs = {//
                R.mipmap.tab_home_selected,//
                R.mipmap.tab_all_selected,//
                R.mipmap.tab_find_selected,//
                R.mipmap.tab_personal_selected,
                R.mipmap.icon};
        /**
         * Fixed at construction from the array, so it is 5.
         */
        private int count = imgs.length;

        public TestLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {

            // One-based number for the toast: position 0 shows as picture 1.
            final int picNo = position + 1;//当前图片的编号

            ImageView view = new ImageView(container.getContext());
            view.setImageResource(imgs[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(Activity_Main.main_Activity, "点击了第" + picNo + "张图片", Toast.LENGTH_SHORT).show();
                }
            });

            return view;
        }

        @Override
        public int getRealCount() {
            return count;
        }

    }



}
