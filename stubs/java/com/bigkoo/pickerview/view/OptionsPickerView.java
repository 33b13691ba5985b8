package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Stand-in for the pickerview library: a dialog at the foot of the screen with three linked lists
 * (the second lists the children of the first's pick, the third those of the second's), 取消 and
 * 确定; 确定 tells the listener the three positions.
 */
public class OptionsPickerView<T> {
    private OptionsPickerBuilder b;
    private Dialog dialog;
    private NumberPicker[] wheels = new NumberPicker[3];
    private List<T> o1;
    private List<List<T>> o2;
    private List<List<List<T>>> o3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        b = builder;
        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(b.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text("取消"), title = text(b.title), ok = text("确定");
        title.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);
        View line = new View(b.context);
        line.setBackgroundColor(b.dividerColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        LinearLayout row = new LinearLayout(b.context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(b.context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setWrapSelectorWheel(false);
            wheels[i].setTextColor(b.textColorCenter);
            wheels[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentTextSize, b.context.getResources().getDisplayMetrics()));
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                fill(wheels[1], o2.get(newVal));
                fill(wheels[2], o3.get(newVal).get(0));
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                fill(wheels[2], o3.get(wheels[0].getValue()).get(newVal));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                b.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            }
        });
        dialog.setContentView(root);
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView text(String s) {
        TextView t = new TextView(b.context);
        int p = (int) (12 * b.context.getResources().getDisplayMetrics().density);
        t.setPadding(p, p, p, p);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        t.setText(s);
        return t;
    }

    /** Puts the texts of items in the wheel and selects the first; no items: the wheel is empty. */
    private void fill(NumberPicker p, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] s = new String[Math.max(n, 1)];
        s[0] = "";
        for (int i = 0; i < n; i++) {
            Object o = items.get(i);
            s[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(s.length - 1);
        p.setDisplayedValues(s);
        p.setValue(0);
    }

    /** The three lists: o2.get(i) are the children of o1's item i, o3.get(i).get(j) those of o2.get(i)'s item j. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        o1 = options1;
        o2 = options2;
        o3 = options3;
        fill(wheels[0], o1);
        fill(wheels[1], o1.isEmpty() ? null : o2.get(0));
        fill(wheels[2], o1.isEmpty() ? null : o3.get(0).get(0));
    }

    public void show() {
        dialog.show();
    }
}
