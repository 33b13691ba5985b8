package com.daldevik.ycsfrz.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 模态进度框(菊花), 每个Context一个实例
 */
public class lw_ZProgressHUD extends Dialog {
    private static lw_ZProgressHUD instance;
    private final Context context;
    private final ProgressBar spinner;
    private final TextView message;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static lw_ZProgressHUD getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new lw_ZProgressHUD(context);
        }
        return instance;
    }

    private lw_ZProgressHUD(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth((int) (110 * d));
        box.setPadding((int) (16 * d), (int) (16 * d), (int) (16 * d), (int) (16 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * d);
        box.setBackgroundDrawable(bg);
        spinner = new ProgressBar(context);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setPadding(0, (int) (8 * d), 0, 0);
        box.addView(spinner);
        box.addView(message);
        setContentView(box);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    @Override
    public void show() {
        handler.removeCallbacksAndMessages(null);
        spinner.setVisibility(View.VISIBLE);
        super.show();
    }

    public void dismissWithSuccess(String text) {
        dismissLater(text);
    }

    public void dismissWithFailure() {
        dismissLater("加载失败");
    }

    public void dismissWithFailure(String text) {
        dismissLater(text);
    }

    // 显示结果文字, 1秒后关闭; 所属Activity已在关闭时立即关闭
    private void dismissLater(String text) {
        spinner.setVisibility(View.GONE);
        message.setText(text);
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            dismiss();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
                    dismiss();
                }
            }
        }, 1000);
    }
}
