package com.ccb.ccbnetpay.platform;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

/** Stand-in for CCB's pay SDK (billing): every payment ends unpaid, the listener is told it failed. */
public class CcbPayPlatform extends Platform {
    private Activity activity;
    private CcbPayResultListener listener;
    private String params;
    private PayStyle payStyle;

    /** Unpaid: onFailed on the activity's UI thread. */
    @Override
    public void pay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailed("支付未完成");
            }
        });
    }

    public static class Builder {
        private CcbPayPlatform p = new CcbPayPlatform();

        public Builder setActivity(Activity activity) { p.activity = activity; return this; }
        public Builder setListener(CcbPayResultListener listener) { p.listener = listener; return this; }
        public Builder setParams(String params) { p.params = params; return this; }
        public Builder setPayStyle(PayStyle payStyle) { p.payStyle = payStyle; return this; }
        public CcbPayPlatform build() { return p; }
    }
}
