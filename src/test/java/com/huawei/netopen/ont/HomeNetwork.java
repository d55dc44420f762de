package com.huawei.netopen.ont;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.MyNetMenuItem;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.StartMethods;

/**
 * The home of the home-network tests: the cloud stand-in with the demo account, signed in as the
 * login leaves the app, and the family's gateway stand-in, reached far through the cloud; near()
 * puts the phone on the gateway's Wi-Fi (DHCP gateway 127.0.0.1) with a local login.
 */
public final class HomeNetwork {
    /** The MAC of the laptop on the gateway's Wi-Fi. */
    public static final String LAPTOP = "A1B2C3D4E5F6";

    public final CloudState state = new CloudState();

    public final HomeGateway gateway = new HomeGateway();

    public final CloudState.Family family;

    private final CloudPlatform cloud;

    public HomeNetwork() throws Exception {
        BaseApplication.getInstance().getSharedPreferences(BaseSharedPreferences.COMMON, 0).edit().clear().commit();
        StartMethods.seedDemo(state);
        cloud = SignIn.cloud(state);
        gateway.serveFarRoute(cloud);
        gateway.start();
        gateway.devices.add(new JSONObject().put("MAC", LAPTOP).put("name", "laptop").put("IP", "192.168.1.2")
            .put("interface", "SSID1").put("power", "-60").put("online", "1"));
        family = state.families.values().iterator().next();
        SignIn.as(state, state.findAccount("demo"), family);
        BaseSharedPreferences.setString("mac", gateway.mac);
        BaseSharedPreferences.setString("OntSupportSSL", "0");
        // the app's CrashHandler ends the process on a background thread's exception, which here would end the
        // whole test JVM: print it instead, and let the test's own checks decide
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    /** The phone on the gateway's Wi-Fi, logged in to the gateway with its admin password. */
    public HomeNetwork near() {
        Screens.onGatewayWifi();
        // the phone's own address on the gateway's Wi-Fi: this machine
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        gateway.token = "near-token";
        BaseSharedPreferences.setString("local_token", gateway.token);
        BaseSharedPreferences.setString("CONNECT_TYPE", "NEAR_CONNECT");
        BaseSharedPreferences.setString("LOCAL_ONT_MAC", gateway.mac);
        BaseSharedPreferences.setString("LOCAL_USER_PWD", gateway.adminPassword);
        return this;
    }

    public void stop() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen);
        return (T) Screens.open(intent);
    }

    /**
     * Opens the job's screen as the user does: from the menu of the home-network hub, once the hub
     * has loaded the gateway's devices.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T fromTheHub(Class<T> job) {
        MyFamilyNetWorkActivity hub = open(MyFamilyNetWorkActivity.class, new Intent());
        until(() -> !DeviceCache.getAllDevice().isEmpty());
        GridView menu = (GridView) ((ViewGroup) hub.findViewById(R.id.my_family_net_bottom_menu_scrollview)).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MyNetMenuItem) menu.getAdapter().getItem(i)).getTargetCls() == job) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return (T) Screens.next(3000);
            }
        }
        throw new AssertionError(job + " is not on the hub's menu");
    }

    /** Runs the app until the condition holds, for up to fifteen seconds. */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Screens.run(100);
        }
        return condition.getAsBoolean();
    }

    /** A tap on a view that handles touches (a slip switch). */
    public static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Presses a button of the dialog on show (e.g. R.id.positive_btn) and runs the app a while. */
    public static void answer(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        Screens.run(1000);
    }
}
