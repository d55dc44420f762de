package com.huawei.netopen.login;

import android.app.Activity;
import android.content.Intent;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.start.Screens;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.StartMethods;

/**
 * The login tests' home, started once per test class: the cloud stand-in (seeded with the demo
 * account) and the home gateway stand-in; and each test's phone on the gateway's Wi-Fi (Robolectric's part: the connection and the DHCP
 * gateway 127.0.0.1), the app pointed at the cloud through its SERVERIP setting.
 */
final class Home {
    final CloudState state = new CloudState();
    final CloudPlatform cloud;
    final HomeGateway gateway = new HomeGateway();

    Home() throws Exception {
        StartMethods.seedDemo(state);
        cloud = new CloudPlatform(state).start();
        gateway.mac = "00:E0:FC:AB:CD:EF";
        gateway.start();
    }

    /**
     * Each test's phone (Robolectric renews it per test): on the gateway's Wi-Fi, set to the cloud.
     * The app keeps its first Application (and so its settings) in a static holder: they are cleared.
     */
    void phone() {
        BaseApplication.getInstance().getSharedPreferences(BaseSharedPreferences.COMMON, 0).edit().clear().commit();
        Screens.onGatewayWifi();
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");
        BaseSharedPreferences.setString("OntSupportSSL", "0");
    }

    /** Logs the account in at the platform and keeps its session as the app does after a login. */
    CloudState.Account login(String account) {
        CloudState.Account a = state.findAccount(account);
        CloudState.Session s = state.login(a);
        BaseSharedPreferences.setString("token", s.token);
        BaseSharedPreferences.setString("clientId", s.clientId);
        BaseSharedPreferences.setString("account", a.account);
        return a;
    }

    void stop() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    static Activity open(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Screens.open(intent);
    }

    static void type(Activity screen, int id, String text) {
        ((EditTextWithClear) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view and runs the app for a while (the stand-ins answer at once). */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Screens.run(2000);
    }

    /** Runs the app until the condition holds, for up to a minute (a loaded machine is slow). */
    static void until(BooleanSupplier condition) {
        Screens.until(condition, 600);
    }
}
