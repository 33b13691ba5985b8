package com.daldevik.Activity.sbkzzsl;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.daldevik.ycsfrz.R;

import java.util.Calendar;

/**
 * 个人信息: 姓名、身份证号、民族、证件有效期, 18岁及以下另填监护人信息; 确认后写入
 * Activity_sbkzzsl.activity 的对应字段, 再经 a_close() 回到采集总览。
 */
public class Fragment_sbkzzsl_grxx extends Fragment {
    View view;
    int[] ids = {R.id.editText_xm, R.id.editText_sfz, R.id.editText_mz, R.id.editText_qs, R.id.editText_js,
            R.id.editText_jhr_gx, R.id.editText_jhr_xm, R.id.editText_jhr_zj, R.id.editText_jhr_dh};
    String[] names = {"姓名", "身份证号", "民族", "证件有效期起始日期", "证件有效期结束日期",
            "与监护人关系", "监护人姓名", "监护人证件号码", "监护人电话"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sbkzzsl_grxx, container, false);
        final Activity_sbkzzsl a = Activity_sbkzzsl.activity;
        String[] values = {a.RY_name, a.RY_id, a.grxx_mz, a.grxx_zjqx_qs, a.grxx_zjqx_js,
                a.grxx_jhr_gx, a.grxx_jhr_xm, a.grxx_jhr_zj, a.grxx_jhr_dh};
        for (int i = 0; i < ids.length; i++) {
            et(i).setText(values[i]);
        }
        // 18岁及以下(与采集总览一致)需填写监护人信息, 否则只填前5项
        final int n = a.age <= 18 ? ids.length : 5;
        if (n == 5) {
            view.findViewById(R.id.layout_jhr).setVisibility(View.GONE);
        }
        date(et(3));
        date(et(4));

        view.findViewById(R.id.button_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < n; i++) {
                    if (text(i).length() <= 0) {
                        Toast.makeText(a, names[i] + "不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                a.RY_name = text(0);
                a.RY_id = text(1);
                a.grxx_mz = text(2);
                a.grxx_zjqx_qs = text(3);
                a.grxx_zjqx_js = text(4);
                a.grxx_zjqx = a.grxx_zjqx_qs + "-" + a.grxx_zjqx_js;//证件期限
                if (n > 5) {
                    a.grxx_jhr_gx = text(5);
                    a.grxx_jhr_xm = text(6);
                    a.grxx_jhr_zj = text(7);
                    a.grxx_jhr_dh = text(8);
                }
                Toast.makeText(a, "个人信息保存成功", Toast.LENGTH_SHORT).show();
                a.a_close();
            }
        });
        return view;
    }

    EditText et(int i) {
        return (EditText) view.findViewById(ids[i]);
    }

    String text(int i) {
        return et(i).getText().toString();
    }

    /**
     * 日期由日期选择框填入, 格式 yyyyMMdd(与身份证号中的出生日期同格式)。
     */
    void date(final EditText e) {
        e.setFocusable(false);
        e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(Activity_sbkzzsl.activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker p, int y, int m, int d) {
                        e.setText(String.format("%04d%02d%02d", y, m + 1, d));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
