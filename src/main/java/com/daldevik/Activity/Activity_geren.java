/*
 * Shows the fragment_geren layout as a plain activity with no logic of its own; the back key
 * closes it through a_close.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.daldevik.ycsfrz.R;

public class Activity_geren extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_geren);
    }

    /**
     * 关闭页面
     */
    public void a_close(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//当按下了返回键
            a_close();
        }
        return false;
    }
}
