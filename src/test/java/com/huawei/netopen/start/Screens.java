package com.huawei.netopen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as Android would: the launcher intent, then each activity the
 * app starts, running the main looper while the app's background threads and the stand-ins work.
 * Used by the start command (Start) and the tests.
 */
public final class Screens {
    private Screens() {
    }

    /** Puts the phone on the home gateway's Wi-Fi: Wi-Fi connected, mobile data off, DHCP gateway 127.0.0.1. */
    public static void onGatewayWifi() {
        onGatewayWifi(RuntimeEnvironment.getApplication());
        // the app's static holders keep the JVM's first Application (BaseApplication.getInstance()), which asks its own services
        onGatewayWifi(BaseApplication.getInstance());
    }

    private static void onGatewayWifi(Context app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Launches the app's launcher activity, as the home screen does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app for up to the given (simulated and real) time, until it starts another activity; opens and returns that one, or null. */
    public static Activity next(long millis) {
        Intent started = await(millis);
        return started == null ? null : open(started);
    }

    /** Runs the service that the app last asked to start, as Android does: created, then started with its intent. */
    public static void startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app until it starts an activity and returns its intent, or null after the time. */
    public static Intent await(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 50) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            run(50);
        }
        return null;
    }

    /** Runs the app until the condition holds, for up to ten seconds of its time. */
    public static void until(BooleanSupplier condition) {
        until(condition, 100);
    }

    /** Runs the app until the condition holds, for up to the given tenths of a second of its time. */
    public static void until(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            run(100);
        }
    }

    /** Runs the main looper for the simulated time, letting background threads work in real time. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a screen shows: its visible text views, then the dialog and toast it shows, if any. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.add("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (tv.getText().length() > 0 && tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = "******";
            }
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints a screen: its class and the texts it shows. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
    }
}
