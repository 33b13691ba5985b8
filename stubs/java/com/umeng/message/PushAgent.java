package com.umeng.message;

import android.content.Context;

/** Stand-in for Umeng's PushAgent (the served SDK fails this JVM's verifier): does nothing. */
public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void onAppStart() {
    }
}
