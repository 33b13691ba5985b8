package com.quanetia.android.biometric.liveface56;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi on/off, used while the device fingerprint is read.
 */
final class WifiHelper {
    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    static void setWifiEnabled(Context context, boolean enabled) {
        wifi(context).setWifiEnabled(enabled);
    }
}
