package com.daldevik.ycsfrz.lw;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图片在上、文字在下的按钮(消息页的未读/已读/全部): 图片取布局的 android:src, 文字为布局的
 * android:text(按钮名)后接 setTextViewText 设置的内容(如条数"(3)")。
 */
public class lw_ImageTextButton extends LinearLayout {
    private TextView textView;
    private CharSequence label;

    public lw_ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(a.getDrawable(0));
        textView = new TextView(context);
        label = a.getText(1) == null ? "" : a.getText(1);
        textView.setText(label);
        a.recycle();
        addView(imageView);
        addView(textView);
    }

    public void setTextViewText(String text) {
        textView.setText(label + text);
    }
}
