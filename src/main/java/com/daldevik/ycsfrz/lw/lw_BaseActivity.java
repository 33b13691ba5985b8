/*
 * Base for these screens. onCreate drops the window title, tints the status bar and then calls the
 * subclass's initTitleView. Each subclass sets its layout there and calls initTitleBar, which
 * wires the layout's left button to onClickLeftBtn.
 */
package com.daldevik.ycsfrz.lw;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.StatusBarCompatUtils;

public abstract class lw_BaseActivity extends Activity implements View.OnClickListener {

    protected View mTitleView;
    protected Button mLeftView;
    protected TextView mMidView;

    protected abstract void initTitleView(Bundle savedInstanceState);

    protected abstract void onClickLeftBtn();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any setContentView. Subclasses call
        // setContentView inside initTitleView, so it must come before that call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        StatusBarCompatUtils.compat(this, Color.parseColor("#1C1B20"));

        initTitleView(savedInstanceState);
    }

    /**
     * Only left_btn is handled; clicks from any other view this listener is set on are ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.left_btn:
                onClickLeftBtn();
                break;
        }
    }


    /**
     * If the layout has no title_bar, all three views stay null and setMidTxt does nothing.
     */
    protected void initTitleBar() {
        mTitleView = findViewById(R.id.title_bar);
        if (mTitleView != null) {
            mTitleView.setVisibility(View.VISIBLE);
            mLeftView = (Button) findViewById(R.id.left_btn);
            mLeftView.setOnClickListener(this);
            mMidView = (TextView) findViewById(R.id.mid_txt);
        }
    }



    protected void setMidTxt(String text) {
        if (mMidView != null) {
            mMidView.setText(text);
        }
    }

}
