package com.daldevik.Activity;

import android.app.Application;

import com.galviro.ppdata.PPDataSDK;

/**
 * 应用程序类: 保存共用的 PPDataSDK
 */
public class myapp extends Application {
    public static myapp app;
    private PPDataSDK ppSDK;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public void setPpSDK(PPDataSDK ppSDK) {
        this.ppSDK = ppSDK;
    }
}
