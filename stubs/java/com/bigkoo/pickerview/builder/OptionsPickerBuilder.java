package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/** Stand-in for the pickerview library: sets up an OptionsPickerView. */
public class OptionsPickerBuilder {
    public Context context;
    public OnOptionsSelectListener listener;
    public String title = "";
    public int dividerColor = Color.LTGRAY, textColorCenter = Color.BLACK, contentTextSize = 18;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) { this.title = title; return this; }
    public OptionsPickerBuilder setDividerColor(int color) { dividerColor = color; return this; }
    public OptionsPickerBuilder setTextColorCenter(int color) { textColorCenter = color; return this; }
    /** Text size of the lists, in sp. */
    public OptionsPickerBuilder setContentTextSize(int size) { contentTextSize = size; return this; }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<T>(this);
    }
}
