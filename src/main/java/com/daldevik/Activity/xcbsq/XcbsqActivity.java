/*
 * Hub screen with four buttons, each starting its own activity (JcxxActivity, SfzxxActivity,
 * HkbxxActivity, YhkxxActivity) from a plain Intent, plus a confirm-submit button and a back
 * button that closes the screen. Each started activity goes on the back stack above this one, so
 * finishing it returns here.
 */
package com.daldevik.Activity.xcbsq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.daldevik.ycsfrz.R;

public class XcbsqActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain all six ids looked up below, or findViewById returns null and
        // setting a listener throws.
        setContentView(R.layout.activity_xcbsq);
        Button jcButton = (Button) findViewById(R.id.jcButton);
        jcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance is started on every tap and gets no extras. Nothing comes back to
                // this screen, since startActivity is used rather than startActivityForResult.
                Intent intent = new Intent(XcbsqActivity.this, JcxxActivity.class);
                startActivity(intent);
            }
        });
        Button sfzButton = (Button) findViewById(R.id.sfzButton);
        sfzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XcbsqActivity.this, SfzxxActivity.class);
                startActivity(intent);
            }
        });
        Button hkbButton = (Button) findViewById(R.id.hkbButton);
        hkbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XcbsqActivity.this, HkbxxActivity.class);
                startActivity(intent);
            }
        });
        Button yhkButton = (Button) findViewById(R.id.yhkButton);
        yhkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XcbsqActivity.this, YhkxxActivity.class);
                startActivity(intent);
            }
        });
        Button confirmButton = (Button) findViewById(R.id.confirmSubmitButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageButton returnButton = (ImageButton) findViewById(R.id.backButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() pops this screen, and when it was opened from SfrzActivity's next-step
                // button, that screen shows again.
                finish();
            }
        });
    }
}
