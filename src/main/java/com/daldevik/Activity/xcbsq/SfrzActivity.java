/*
 * Shows the signed-in user's name, ID card number and phone, read from Activity_Main.MG when the
 * screen is created, together with a fixed notice. The next-step button opens XcbsqActivity and
 * the back button closes this screen.
 */
package com.daldevik.Activity.xcbsq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;

public class SfrzActivity extends AppCompatActivity {
    /**
     * These fields start empty and are set once in onCreate, so they hold the values read when the
     * screen was created.
     */
    public String userName = "";
    public String idCardNumber = "";
    public String userPhone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfrz);
        userName = Activity_Main.MG.get_user_name();
        // The ID card field is filled from the login name getter, so the login name is what
        // appears as the ID number.
        idCardNumber = Activity_Main.MG.get_Login_name();
        userPhone = Activity_Main.MG.get_user_phone();
        TextView upText = (TextView) findViewById(R.id.textName);
        TextView upText2 = (TextView) findViewById(R.id.textIDCard);
        TextView upText3 = (TextView) findViewById(R.id.textPhone);
        TextView upText4 = (TextView) findViewById(R.id.textView95);

        upText.setText(userName);
        upText2.setText(idCardNumber);
        upText3.setText(userPhone);
        upText4.setText("注意：\n1、为确保您的信息安全，请使用本人真实有效的手机号码");
        Button checkButton = (Button) findViewById(R.id.nextStepButton);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, and this screen stays on the back stack under the new one.
                Intent intent = new Intent(SfrzActivity.this, XcbsqActivity.class);
                startActivity(intent);
            }
        });

        ImageButton returnButton = (ImageButton) findViewById(R.id.backButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this screen returns to whichever activity started it.
                finish();
            }
        });
    }
}
