package com.huawei.netopen.ont;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.StartMethods;

/**
 * The gateway screens' home: the cloud stand-in (the demo account, its family and bound gateway),
 * the gateway stand-in reachable far (rest/TransmissionOnt) and near (127.0.0.1:17998), with a
 * laptop on Wi-Fi, a TV on a cable and a printer that went offline; the demo account logged in.
 * A test class holds it as its rule: it starts before each test and stops after it.
 */
final class GatewayHome extends ExternalResource {
    static final String LAPTOP = "A1B2C3D4E5F6";
    static final String TV = "0A0B0C0D0E0F";
    static final String PRINTER = "112233445566";

    final CloudState state = new CloudState();
    CloudPlatform cloud;
    final HomeGateway gateway = new HomeGateway();
    CloudState.Gateway bound;

    @Override
    protected void before() throws Exception {
        BaseApplication.getInstance().getSharedPreferences(BaseSharedPreferences.COMMON, 0).edit().clear().commit();
        StartMethods.seedDemo(state);
        cloud = SignIn.cloud(state);
        gateway.serveFarRoute(cloud);
        device(LAPTOP, "laptop", "SSID1", "1").put("power", "-60").put("up", 2048).put("down", 8192);
        device(TV, "tv", "LAN1", "1").put("up", 100).put("down", 400);
        device(PRINTER, "printer", "LAN2", "0");
        gateway.start();
        bound = state.gateways.values().iterator().next();
        CloudState.Account demo = state.findAccount("demo");
        SignIn.as(state, demo, state.families.get(bound.familyId));
        BaseSharedPreferences.setString("OntSupportSSL", "0");
        BaseSharedPreferences.setString("mac", gateway.mac);
    }

    private JSONObject device(String mac, String name, String link, String online) throws JSONException {
        JSONObject d = new JSONObject().put("MAC", mac).put("name", name).put("IP", "192.168.1." + gateway.devices.size())
            .put("interface", link).put("online", online);
        gateway.devices.add(d);
        return d;
    }

    /** The phone on the gateway's Wi-Fi (DHCP gateway 127.0.0.1). */
    void wifi() {
        Screens.onGatewayWifi();
    }

    /** On the gateway's Wi-Fi and logged in to it near-end. */
    void near() {
        wifi();
        gateway.token = "near-token";
        BaseSharedPreferences.setString("CONNECT_TYPE", "NEAR_CONNECT");
        BaseSharedPreferences.setString("local_token", gateway.token);
        BaseSharedPreferences.setString("LOCAL_ONT_MAC", gateway.mac);
    }

    JSONObject device(String mac) {
        for (JSONObject d : gateway.devices) {
            if (d.optString("MAC").equals(mac)) {
                return d;
            }
        }
        return null;
    }

    @Override
    protected void after() {
        try {
            gateway.stop();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        cloud.stop();
    }

    static Activity open(Class<? extends Activity> screen) {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Runs the app until the condition holds, for up to ten seconds. */
    static void until(BooleanSupplier condition) {
        Screens.until(condition);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Screens.run(500);
    }

    /** Taps a switch (SlipSwitchView): a tap flips it. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
