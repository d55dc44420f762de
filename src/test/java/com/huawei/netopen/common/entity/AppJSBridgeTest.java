package com.huawei.netopen.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.webkit.WebView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.plugin.PluginManagerTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.WanCommands;

/**
 * Pages call the app's bridge as its WebView hosts register it ("AppJSBridge"); the answer reaches the
 * page as javascript: fn('result'), or through iframeCallback for a page in a frame, and host work
 * reaches the host as a handler message.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJSBridgeTest {
    private final List<Message> hostMessages = new ArrayList<>();

    private final BaseHandler.BaseHandlerCallBack host = new BaseHandler.BaseHandlerCallBack() {
        @Override
        public void callBack(Message msg) {
            hostMessages.add(Message.obtain(msg));
        }
    };

    private WebView webView;

    private AppJSBridge bridge;

    private File plugin;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        plugin = PluginManagerTest.installDemoPlugin();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // as in the hosts' layouts: the bridge posts its answers to the WebView, which runs them once shown
        activity.setContentView(webView);
        bridge = new AppJSBridge(activity, new BaseHandler<BaseHandler.BaseHandlerCallBack>(host), null, webView);
        webView.addJavascriptInterface(bridge, "AppJSBridge");
    }

    private String page() {
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits up to 10 s for a network answer to reach the page. */
    private String awaitPage(String prefix) throws InterruptedException {
        String answer = page();
        for (int i = 0; i < 200 && (answer == null || !answer.startsWith(prefix)); i++) {
            Thread.sleep(50);
            answer = page();
        }
        return answer;
    }

    @Test
    public void deviceMetadataComesFromThePluginXml() {
        AppJSBridge pageBridge = (AppJSBridge) shadowOf(webView).getJavascriptInterface("AppJSBridge");
        pageBridge.getMetaInfoByProductName("demo", "demoPlug", "", "onMeta");
        String answer = page();
        assertTrue(answer, answer.startsWith("javascript: onMeta('"));
        assertTrue(answer, answer.contains("turnOn") && answer.contains("turnOff"));

        // a product no plug-in has answers an empty object
        pageBridge.getMetaInfoByProductName("demo", "otherProduct", "", "onMeta");
        assertEquals("javascript: onMeta('{}')", page());
    }

    @Test
    public void resourcesReachAPageInAFrame() {
        bridge.getResource("file://" + plugin.getPath() + "/www/widget.html", "demoWidget", "onTexts");
        String answer = page();
        assertTrue(answer, answer.startsWith("javascript: iframeCallback('"));
        assertTrue(answer, answer.contains("Demo plug card"));
        assertTrue(answer, answer.endsWith("','demoWidget','onTexts')"));
    }

    @Test
    public void hostWorkReachesTheHostAsMessages() {
        bridge.doAction("initwedgist", "showCards");
        bridge.openActivity("{\"target\":\"MYFAMILYNET\"}", "", "");
        bridge.openActivity("{\"target\":\"unknown\"}", "", "");
        ShadowLooper.idleMainLooper();
        assertEquals(2, hostMessages.size());
        assertEquals(4, hostMessages.get(0).what);
        assertEquals("showCards", hostMessages.get(0).obj);
        assertEquals(21, hostMessages.get(1).what);
        assertEquals(25, hostMessages.get(1).getData().getInt("target"));
    }

    @Test
    public void aFailedGatewayReplyReachesThePagesFailFunction() throws Exception {
        // the cloud stand-in relays nothing to a gateway that this session has not bound
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");
        CloudPlatform cloud = new CloudPlatform(new CloudState()).start();
        try {
            bridge.getGatewayName("", "onName", "onFail");
            String answer = awaitPage("javascript: onFail(");
            assertTrue(answer, answer != null && answer.startsWith("javascript: onFail('{") && answer.contains("errCode"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void wanQueriesRunNearEndThroughTheGateway() throws Exception {
        HomeGateway gateway = new HomeGateway();
        WanCommands.register(gateway);
        gateway.settings.put("WAN.INTERNET", "PPPoE");
        gateway.settings.put("WAN.VOIP", "IPoE");
        gateway.token = "local-1";
        BaseSharedPreferences.setString("local_token", "local-1");
        // the phone's Wi-Fi gateway is this machine (DhcpInfo holds 127.0.0.1 low byte first)
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        gateway.start();
        try {
            bridge.queryAllWanBasicInfo("", "onWans", "onFail");
            String answer = awaitPage("javascript: onWans(");
            assertTrue(answer, answer != null && answer.startsWith("javascript: onWans('[{"));
            assertTrue(answer, answer.contains("INTERNET") && answer.contains("VOIP"));
            Thread.sleep(200);
            assertEquals("a success is not followed by the fail function", answer, page());
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void pageItemsPersistPerKey() {
        bridge.setItem("lastDevice", "sn-1");
        assertEquals("sn-1", bridge.getItem("lastDevice"));
        assertEquals("", bridge.getItem("neverSet"));
    }
}
