/*
 * Shows the final step after a successful registration. Its button closes the whole registration
 * activity through a_close, which also clears the activity's static reference.
 */
package com.daldevik.Activity.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldevik.ycsfrz.R;

public class Fragment_register_over extends Fragment {
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.register_new_fragment_over, container, false);
        Button button =  (Button) view.findViewById(R.id.button_xyb);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the static activity, so it relies on the activity still being open
                // when the button is tapped.
                Activity_register.activity.a_close();
            }
        });

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

    }

}
