/*
 * Drives WebViewActivity with Robolectric to check the page it loads and the JavaScript bridge it
 * registers as AppJSBridge. Two tests build the activity straight from an intent: one with the
 * entry path of an installed plug-in, one with the older path and AppConfig extras. The other two
 * go through familyPage, which installs the plug-in, signs a family member in against a local
 * CloudPlatform and stores the gateway MAC before creating the activity. Bridge calls answer by
 * loading a javascript: URL into the page, so await polls the last loaded URL for the callback
 * name and answer pulls out its JSON argument.
 */
package com.huawei.netopen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppConfig;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.plugin.PluginManagerTest;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudPlatform;
import standin.CloudState;
import standin.SmartHomeMethods;

/** The plug-in page host: it loads a plug-in page with the bridge registered and opens the screens the page asks for. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Set only by familyPage; it stays null in tests that need no platform, which stopCloud checks
     * before stopping.
     */
    private CloudPlatform cloud;
    /**
     * The family familyPage creates, kept so a test can add devices to it after the page is open.
     */
    private CloudState.Family home;

    @Test
    public void loadsAPluginPageWithTheBridgeAndOpensItsTargets() throws Exception {
        File plugin = PluginManagerTest.installDemoPlugin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("entry", plugin.getPath() + "/www/index.html").putExtra("title", "Demo plug");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals("file://" + plugin.getPath() + "/www/index.html", shadowOf(page).getLastLoadedUrl());

        AppJSBridge bridge = (AppJSBridge) shadowOf(page).getJavascriptInterface("AppJSBridge");
        // The target MYFAMILYNET asks for the home network screen; the two empty arguments go
        // through as they are.
        bridge.openActivity("{\"target\":\"MYFAMILYNET\"}", "", "");
        // Running the main looper lets the bridge's request reach the activity before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFamilyNetWorkActivity.class.getName(), next.getComponent().getClassName());
        // The host finishes itself when it opens the requested screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageSetsTheSecurityModeAndReadsItBack() throws Exception {
        WebView page = familyPage();
        AppJSBridge bridge = (AppJSBridge) shadowOf(page).getJavascriptInterface("AppJSBridge");
        bridge.setCurrentSecurityMode("away", "", "onSet");
        // The callback name given to the bridge is the function the page is called with, and
        // errCode 0 is the success reply.
        assertEquals("javascript: onSet('{\"errCode\":\"0\"}')", await(page, "javascript: onSet("));
        bridge.getCurrentSecurityMode("", "onMode");
        // The read returns the mode set just before, showing the set was kept.
        assertEquals("javascript: onMode('{\"mode\":\"away\"}')", await(page, "javascript: onMode("));
    }

    @Test
    public void aPageSetsTheAwayDetailAndTheHomeDetailStays() throws Exception {
        WebView page = familyPage();
        SmartHomeMethods.addDevice(home, "SN-DOOR", "Door", "", "demo", "sensor");
        SmartHomeMethods.addDevice(home, "SN-PLUG", "Plug", "", "demo", "demoPlug");
        AppJSBridge bridge = (AppJSBridge) shadowOf(page).getJavascriptInterface("AppJSBridge");
        // The home detail is set first with an empty list, so the last check can show that setting
        // the away detail leaves it unchanged.
        bridge.setSecurityModeDetail("{\"mode\":\"home\",\"deviceList\":[]}", "onHomeSet");
        // Waiting for the home answer before sending the away request keeps the two requests in
        // order.
        await(page, "javascript: onHomeSet(");
        bridge.setSecurityModeDetail("{\"mode\":\"away\",\"deviceList\":[{\"sn\":\"SN-DOOR\"},{\"sn\":\"SN-PLUG\"}]}", "onSet");
        assertEquals("javascript: onSet('{\"errCode\":\"0\"}')", await(page, "javascript: onSet("));

        bridge.getSecurityModeDetail("away", "onAway");
        // The away detail keeps both devices, in the order they were sent.
        JSONArray away = answer(await(page, "javascript: onAway(")).getJSONObject("detail").getJSONArray("deviceList");
        assertEquals(2, away.length());
        assertEquals("SN-DOOR", away.getJSONObject(0).getString("sn"));
        assertEquals("SN-PLUG", away.getJSONObject(1).getString("sn"));
        bridge.getSecurityModeDetail("home", "onHome");
        assertEquals(0, answer(await(page, "javascript: onHome(")).getJSONObject("detail").getJSONArray("deviceList").length());
    }

    /** A plug-in page of a signed-in member of a family whose gateway the cloud stand-in relays to. */
    private WebView familyPage() throws Exception {
        File plugin = PluginManagerTest.installDemoPlugin();
        CloudState state = new CloudState();
        CloudState.Account alice = state.addAccount("alice", "Alice@123");
        home = state.addFamily("Home", alice);
        state.bindGateway("00:E0:FC:12:34:56", home);
        // Returns the platform that serves this state; the field keeps it so stopCloud can stop it
        // after the test.
        cloud = SignIn.cloud(state);
        SignIn.as(state, alice, home);
        // This MAC matches the gateway bound to the family, so the bridge's requests go to that
        // gateway.
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("entry", plugin.getPath() + "/www/index.html").putExtra("title", "Demo plug");
        return (WebView) Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webview);
    }

    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop();
        }
    }

    /** The JSON that a javascript: fn('...') call hands the page. */
    private static JSONObject answer(String call) throws Exception {
        // Takes the text between the first (' and the last ') as JSON; for javascript:
        // onMode('{"mode":"away"}') that is {"mode":"away"}.
        return new JSONObject(call.substring(call.indexOf("('") + 2, call.lastIndexOf("')")));
    }

    /** The page's latest call once it starts with the prefix, waiting up to 10 s for the cloud's answer. */
    private static String await(WebView page, String prefix) {
        // Polls at most 100 times at 100 ms each, about 10 s; String.valueOf turns a null URL into
        // "null", so startsWith cannot throw before anything has loaded.
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(prefix); i++) {
            Screens.run(100);
        }
        // Returns the latest URL even when it never matched, so the caller's assertion reports
        // what was actually loaded.
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void opensAnOldFormatPluginFromItsConfig() {
        // The old format gives the entry relative to a plug-in path, here www/index.html.
        AppConfig config = new AppConfig();
        config.setEntry("www/index.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("path", "/plugins/old/").putExtra("plugin", config);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals("file:////plugins/old/www/index.html", shadowOf(page).getLastLoadedUrl());
    }
}
