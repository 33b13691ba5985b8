package com.daldevik.ycsfrz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import server.TestServer;

/**
 * The host's part under Robolectric, for StartApp and the tests: the server replacement, a device in Beijing,
 * the launcher start, the main looper run against real time, and each activity the app starts, stacked as the
 * system would stack them (results handed back to the caller).
 */
public class Host {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public boolean screens;
    private int shot;

    /** Fresh server data, the app's state as on a new install, the device located in Beijing. */
    public Host() throws Exception {
        TestServer.reset();
        TestServer.start();
        Activity_Main.MG = new Method_General();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(39.9);
        l.setLongitude(116.4);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        // a phone on a mobile (LTE) network
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(ni, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
        // a new install: FileProvider's cached roots are an earlier app's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the phone's external storage is /sdcard: MyLog writes /sdcard/rclog/, lw_TxtLog reads it there
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
    }

    /** The device's location service: the app targets SDK 28, where a GPS status listener is still accepted. */
    @Implements(LocationManager.class)
    public static class DeviceLocationManager extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    /** The device's geocoder: the host's location (39.9, 116.4) lies in 北京市. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("北京市");
            a.setSubAdminArea("北京市");
            return Collections.singletonList(a);
        }
    }

    /** Launches the app as the launcher does and lets start-up (the guide screen) run to its end. */
    public Activity_Main start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(7000);
        return Activity_Main.main_Activity;
    }

    /** Logs in the way a stored login does at start (Login_Activity.web_login) and waits for the accounts. */
    public void login(String account, String password) throws Exception {
        com.daldevik.Activity.Login_Activity.web_login(Activity_Main.main_Activity, account, password, "");
        if (!until(() -> Activity_Main.MG.csi_data.size() > 0)) throw new AssertionError("login failed: " + texts());
        run(1500);
    }

    /** Runs the main looper for about ms of real time, starting and closing activities as the app asks. */
    public void run(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            step();
        }
    }

    /** Runs until the condition holds (at most 15 s of real time). */
    public boolean until(java.util.concurrent.Callable<Boolean> c) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            if (c.call()) return true;
            Thread.sleep(50);
            step();
        }
        return c.call();
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) launch(next);
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        if (top.get().isFinishing() && stack.size() > 1) {
            stack.remove(stack.size() - 1);
            Activity caller = stack.get(stack.size() - 1).get();
            try {
                shadowOf(caller).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without a request code: nothing to hand back
            }
            top.pause().stop().destroy();
            stack.get(stack.size() - 1).restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            show("back to");
        }
    }

    public void launch(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        stack.add(Robolectric.buildActivity(c, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        show("opened");
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        return (T) stack.get(stack.size() - 1).get();
    }

    /** The visible texts of the top screen, one a line. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        collect(top().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof My_Button) out.append('[').append(((My_Button) v).Button_str).append("]\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** With screens on: a PNG of the top screen in target/screens/ and its texts on the console. */
    public void show(String what) throws Exception {
        if (!screens) return;
        Activity a = top();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + what + " " + a.getClass().getName() + " -> target/screens/" + name + "\n" + texts());
    }

    /** The first view under root (root included) that p accepts, in layout order; null if none. */
    public static View find(View root, Predicate<View> p) {
        if (p.test(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), p);
                if (v != null) return v;
            }
        return null;
    }

    /** The module button of that name under root; null if none. */
    public static My_Button button(View root, String name) {
        return (My_Button) find(root, v -> v instanceof My_Button && name.equals(((My_Button) v).Button_str));
    }

    /** Clicks the text that reads label in the dialog (a sheet's choice, a button). */
    public static void tap(Dialog d, String label) {
        View v = find(d.getWindow().getDecorView(), t -> t instanceof TextView && label.equals(((TextView) t).getText().toString()));
        if (v == null) throw new AssertionError("no " + label);
        v.performClick();
    }

    /** The latest alert dialog's message; null if none has shown. */
    public static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** What the camera, the album or the crop screen leaves: a w x h JPEG of one colour at the uri (file:, or the app's FileProvider roots external and files). */
    public static void picture(Uri to, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        String[] p = to.getPath().split("/", 3);
        File f = "file".equals(to.getScheme()) ? new File(to.getPath())
                : new File("external".equals(p[1]) ? Environment.getExternalStorageDirectory() : RuntimeEnvironment.getApplication().getFilesDir(), p[2]);
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }
}
