package com.quanetia.android.biometric.liveface56;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Helpers of ZKLiveFaceService and the engines: model assets, buffers, device ids, handles and the
 * licence store. This build holds no licence verification key, so no licence is ever accepted:
 * authorisation and validation refuse.
 */
final class ModelLoader {
    private static final AtomicLong handles = new AtomicLong();

    /**
     * The asset stream, or null when the asset is missing.
     */
    static InputStream openAsset(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * All bytes of the stream, which is closed; null for a null stream or a read error.
     */
    static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] readModel(InputStream in) {
        return readBytes(in);
    }

    /**
     * The licence file's bytes as stored (nothing is decrypted here), or null when unreadable.
     */
    static byte[] decodeLicense(String path) {
        try {
            return readBytes(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    static void saveLicense(String file, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A licence given as a file path or as data. It cannot be checked without the verification
     * key, which this build does not have, so it is refused.
     */
    static int authorizeWith(String path, byte[] data) {
        if (data == null && !new File(path).canRead()) {
            return ZKLiveFaceService.ERR_AUTH_FILE_OPEN;
        }
        return ZKLiveFaceService.ERR_AUTH_CHECK_LICENSE_FAIL;
    }

    /**
     * No licence is valid without the verification key.
     */
    static boolean isLicenseValid() {
        return false;
    }

    /**
     * No security chip is present.
     */
    static boolean chipAuthStatus() {
        return false;
    }

    static byte[] toBytes(String s) {
        return s == null ? null : s.getBytes();
    }

    static boolean checkCapacity(byte[] a, int n) {
        return a != null && a.length >= n;
    }

    static boolean checkCapacity(int[] a, int n) {
        return a != null && a.length >= n;
    }

    static boolean checkCapacity(long[] a, int n) {
        return a != null && a.length >= n;
    }

    static boolean checkCapacity(float[] a, int n) {
        return a != null && a.length >= n;
    }

    /**
     * The device's Android id, or null without an application context.
     */
    static String hardwareId() {
        Context c = currentContext();
        return c == null ? null : Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi MAC address (readable only while Wi-Fi is on), or null without a context.
     */
    @SuppressWarnings("deprecation")
    static String deviceFingerprint() {
        Context c = currentContext();
        return c == null ? null : ((WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress();
    }

    /**
     * The running application, or null when it cannot be found.
     */
    static Context currentContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    static long newHandle() {
        return handles.incrementAndGet();
    }
}
