package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/** Stand-in for the rollviewpager library: a row of round page dots, the current one in the focus colour. */
public class ColorPointHintView extends LinearLayout {
    private int focusColor, normalColor;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        setOrientation(HORIZONTAL);
    }

    /** One dot per page. */
    public void initView(int length) {
        removeAllViews();
        int d = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(d, d);
            lp.setMargins(d / 2, d, d / 2, d);
            addView(dot, lp);
        }
        setCurrent(-1);
    }

    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.OVAL);
            g.setColor(i == current ? focusColor : normalColor);
            getChildAt(i).setBackground(g);
        }
    }
}
