/*
 * Shows a screen whose return button and back key close it, and whose confirm button only opens a
 * dialog titled "保存成功".
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;

public class Activity_grzx extends Activity {
    Activity_grzx activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grzx);
        activity = this;
        ImageButton imageButton_return = ((ImageButton) findViewById(R.id.imageButton_return));
        // Uses the shared touch listener from Activity_Main.MG, alongside the click listener, to
        // react to presses.
        imageButton_return.setOnTouchListener(Activity_Main.MG.TouchDark);
        imageButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_close();
            }
        });
        ((Button) findViewById(R.id.button_qr)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button's listener is null, so clicking it just dismisses the dialog.
                new AlertDialog.Builder(Activity_grzx.this).setTitle("保存成功").setPositiveButton("确定", null).show();
            }
        });
    }


    public void a_close() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            a_close();
        }
        // Returns false for every key, so the event is not consumed, even after back has closed
        // the screen.
        return false;
    }
}
