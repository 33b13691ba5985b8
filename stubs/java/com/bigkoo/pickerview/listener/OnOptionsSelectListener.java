package com.bigkoo.pickerview.listener;

import android.view.View;

/** Stand-in for the pickerview library: the positions picked in the three lists. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
