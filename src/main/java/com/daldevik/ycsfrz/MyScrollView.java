package com.daldevik.ycsfrz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带滚动监听(滚动、到顶、到底)的ScrollView
 */
public class MyScrollView extends ScrollView {
    private OnScrollChangeListener listener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        listener.onScrollChange(this, l, t, oldl, oldt);
        if (t == 0) {
            listener.onScrollTopListener();
        } else if (t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            listener.onScrollBottomListener();
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChange(MyScrollView scrollView, int x, int y, int oldx, int oldy);

        void onScrollBottomListener();

        void onScrollTopListener();
    }
}
