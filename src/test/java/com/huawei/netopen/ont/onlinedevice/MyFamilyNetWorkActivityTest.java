/*
 * Opens the home-network screen against a local HomeGateway, and for the far route a
 * CloudPlatform, while keys in BaseSharedPreferences decide which route the screen takes. setUp
 * gives the gateway two online devices and stores its MAC. near() adds the Wi-Fi, token and login
 * settings of the local route; the far test logs in a cloud session instead. open() builds the
 * screen and then pumps the main looper for a while, so replies from background requests are
 * handled before anything is asserted. tearDown stops the gateway, and the cloud only when a test
 * started it.
 */
package com.huawei.netopen.ont.onlinedevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.PluginManagerTest;
import com.huawei.netopen.common.view.ScrollLayout;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.StartMethods;

/**
 * The home-network hub: near (the phone on the gateway's Wi-Fi, DHCP gateway 127.0.0.1, with a
 * local token) it asks the gateway itself; far it asks through the cloud's rest/TransmissionOnt,
 * which answers errCode 020 while the gateway is offline. Its menu of tools and home-network plug-in
 * apps pages by a fling.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFamilyNetWorkActivityTest {
    /**
     * Built anew before each test; started only by near() or the far test.
     */
    private HomeGateway gateway;

    /**
     * Null unless the far test starts it, which is why tearDown checks it first.
     */
    private CloudPlatform cloud;

    @Before
    public void setUp() throws Exception {
        gateway = new HomeGateway();
        gateway.devices.add(new JSONObject().put("MAC", "A1B2C3D4E5F6").put("name", "laptop")
            .put("IP", "192.168.1.2").put("interface", "SSID1").put("power", "-60").put("online", "1"));
        gateway.devices.add(new JSONObject().put("MAC", "0A0B0C0D0E0F").put("name", "tv")
            .put("IP", "192.168.1.3").put("interface", "LAN1").put("online", "1"));
        BaseSharedPreferences.setString("mac", gateway.mac);
        BaseSharedPreferences.setString("OntSupportSSL", "0");
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop();
        if (cloud != null) {
            cloud.stop();
        }
    }

    private static MyFamilyNetWorkActivity open() throws InterruptedException {
        MyFamilyNetWorkActivity activity = Robolectric.buildActivity(MyFamilyNetWorkActivity.class).setup().get();
        // 100 rounds of a 50 ms sleep followed by an idle give background threads about five
        // seconds to post results to the main looper.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** Starts the gateway and puts the phone on its Wi-Fi with the gateway's local token, logged in locally. */
    private void near() throws Exception {
        gateway.token = "near-token";
        gateway.start();
        DhcpInfo dhcp = new DhcpInfo();
        // The DHCP gateway address that the class comment names, stored in the int form DhcpInfo
        // uses; with it the screen takes the phone to be on the gateway's network.
        dhcp.gateway = 0x0100007F;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        BaseSharedPreferences.setString("CONNECT_TYPE", "NEAR_CONNECT");
        BaseSharedPreferences.setString("LOGIN_TYPE", "LOCAL_LOGIN");
        BaseSharedPreferences.setString("local_token", "near-token");
        BaseSharedPreferences.setString("LOCAL_ONT_MAC", gateway.mac);
    }

    @Test
    public void nearRouteAsksTheGatewayForItsTypeAndDevices() throws Exception {
        near();
        MyFamilyNetWorkActivity activity = open();
        // Expects "2", the same number as the devices setUp gave the gateway.
        assertEquals("2", ((TextView) activity.findViewById(R.id.bv_ont)).getText().toString());
        // deviceType is compared with the gateway's model, so it only passes if the gateway's
        // answer reached the screen.
        assertEquals(gateway.model, BaseSharedPreferences.getString("deviceType"));
    }

    @Test
    public void farRouteGoesThroughTheCloudAndShowsAnOfflineGateway() throws Exception {
        CloudState state = new CloudState();
        StartMethods.seedDemo(state);
        cloud = new CloudPlatform(state).start();
        // Lets the cloud pass its rest/TransmissionOnt requests on to this gateway.
        gateway.serveFarRoute(cloud);
        // Logs in the first seeded account; its token and clientId are the settings the screen
        // uses toward the cloud.
        CloudState.Session session = state.login(state.accounts.values().iterator().next());
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");
        BaseSharedPreferences.setString("token", session.token);
        BaseSharedPreferences.setString("clientId", session.clientId);

        gateway.start();
        open();
        assertEquals(gateway.model, BaseSharedPreferences.getString("deviceType"));

        // With the gateway stopped, the cloud's forwarded request fails, and the second screen
        // must show the offline view.
        gateway.stop();
        BaseSharedPreferences.setString("lastMac", "");
        MyFamilyNetWorkActivity offline = open();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.my_family_work_offline).getVisibility());
    }

    @Test
    public void aFlingShowsTheMenusSecondPageWhosePlugInAppOpens() throws Exception {
        // three home-network apps of a plug-in follow the six built-in items: a second page of the menu
        File plugin = PluginManagerTest.installDemoPlugin();
        // Each app uses its name as its title, so "meter", the third app, is the first item on the
        // second page and the title the WebView intent must carry.
        StringBuilder apps = new StringBuilder("<apps>");
        for (String name : new String[] {"speed", "guard", "meter"}) {
            apps.append("<app name=\"").append(name).append("\" title=\"").append(name)
                .append("\" extend-point=\"com.huawei.openlife.homenetwork\"><entry>www/index.html</entry></app>");
        }
        // Overwrites the installed demo plug-in's apps.xml in place.
        Files.write(new File(plugin, "META-INF/apps.xml").toPath(), apps.append("</apps>").toString().getBytes(StandardCharsets.UTF_8));
        // Drops the plug-ins PluginManager has cached, so the rewritten apps.xml is read when the
        // screen opens.
        PluginManager.getInstance().clearCatchedPlugin();
        near();
        MyFamilyNetWorkActivity activity = open();
        ScrollLayout pages = (ScrollLayout) activity.findViewById(R.id.my_family_net_bottom_menu_scrollview);
        assertEquals(2, pages.getChildCount());

        flingLeft(pages);
        // Two seconds of main-looper time let the scroll started by the fling run to its end.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, pages.getCurScreen());
        // A finished scroll leaves scrollX at exactly one page width, that is, on the second page.
        assertEquals(pages.getWidth(), pages.getScrollX());
        GridView second = (GridView) pages.getChildAt(1);
        // Position 0 of the second page's grid, which is the app "meter" as the assertions below
        // check.
        second.performItemClick(null, 0, 0);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("meter", app.getStringExtra("title"));
    }

    /** A quick swipe to the left, as a finger flings a page away. */
    private static void flingLeft(View view) {
        // Four x positions 30 px apart, with events 10 ms apart, give a leftward speed of 3 px per
        // ms, which is 3000 px per second.
        float[] xs = {250, 220, 190, 160};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last UP, and the two in between MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 10 * i, action, xs[i], 50, 0);
            view.dispatchTouchEvent(event);
            // Each event from MotionEvent.obtain is recycled after dispatch, returning it to the
            // shared pool.
            event.recycle();
        }
    }
}
