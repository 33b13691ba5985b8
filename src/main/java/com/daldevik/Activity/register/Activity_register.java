/*
 * Runs a registration flow that swaps one fragment step at a time into a container view. The
 * activity puts itself in a static field so that fragments can call QH_fragment. The fragments
 * also keep the ID number, password and phone they collect in its public fields. The flow starts
 * at the ID-number step, and the return button or back key clears the static reference and
 * finishes.
 */
package com.daldevik.Activity.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.R;

public class Activity_register extends AppCompatActivity {
    public static Activity_register activity = null;
    public String register_sfz="";
    public String register_Password="";
    public String register_phone="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_new_activity);
        // Must be set before QH_fragment below, because QH_fragment reaches the fragment manager
        // through this static field.
        activity = this;

        ImageButton imageButton =  (ImageButton) findViewById(R.id.imageButton_return);
        imageButton.setOnTouchListener(Method_General.TouchDark);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a_close();
            }
        });
        QH_fragment(new Fragment_register_sfz());
    }
    public void a_close()
    {
        // Network callbacks in the step fragments check this field for null, so they skip their
        // work after the screen has closed.
        activity = null;
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            a_close();
        }
        return false;
    }
    /**
     * Requires the static activity to be non-null, so it can only be called between onCreate and
     * a_close.
     */
    public static void QH_fragment(Fragment Fragment){
        FragmentTransaction ft = activity.
                getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.ConstraintLayout_d, Fragment);
        // Allowing state loss lets a swap go through even after the activity state has been saved,
        // for example when a reply arrives late.
        ft.commitAllowingStateLoss();
    }
}
