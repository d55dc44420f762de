package com.huawei.netopen.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.webkit.WebView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.plugin.PluginManagerTest;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.speedtest.server.SpeedTestService;
import com.huawei.netopen.start.SignIn;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.BridgeMethods;
import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.NasCommands;
import standin.SmartHomeMethods;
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

    /** Every javascript: call the bridge made on the page, in order. */
    private final List<String> pageCalls = Collections.synchronizedList(new ArrayList<>());

    private WebView webView;

    private AppJSBridge bridge;

    private File plugin;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        plugin = PluginManagerTest.installDemoPlugin();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                pageCalls.add(url);
                super.loadUrl(url);
            }
        };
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
        // camera, security mode, broadband and storage pages hand their work to the host as well
        bridge.createVideoView("{\"sn\":\"cam-1\",\"layout\":{\"x\":0,\"y\":0,\"width\":320,\"height\":240}}", "onPlay", "");
        bridge.getCurrentSecurityMode("", "onMode");
        bridge.broadbandQuery("bod", "onBod", "");
        bridge.getCloudStorageData("", "onStorage");
        ShadowLooper.idleMainLooper();
        assertEquals(6, hostMessages.size());
        assertEquals(4, hostMessages.get(0).what);
        assertEquals("showCards", hostMessages.get(0).obj);
        assertEquals(21, hostMessages.get(1).what);
        assertEquals(25, hostMessages.get(1).getData().getInt("target"));
        assertEquals(16, hostMessages.get(2).what);
        assertEquals("cam-1", hostMessages.get(2).getData().getString("sn"));
        assertEquals(36, hostMessages.get(3).what);
        assertEquals(11, hostMessages.get(4).what);
        assertEquals(54, hostMessages.get(5).what);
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
    public void gatewayQueriesRunThroughTheCloudRelay() throws Exception {
        CloudState state = new CloudState();
        CloudState.Account account = state.addAccount("page-user", "secret1");
        HomeGateway gateway = new HomeGateway();
        state.bindGateway(gateway.mac, state.addFamily("home", account));
        CloudState.Session session = state.login(account);
        CloudPlatform cloud = new CloudPlatform(state).start();
        gateway.serveFarRoute(cloud);
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");
        BaseSharedPreferences.setString("token", session.token);
        BaseSharedPreferences.setString("clientId", session.clientId);
        BaseSharedPreferences.setString("mac", gateway.mac);
        try {
            gateway.start();
            bridge.getGatewayTimeDuration("", "onUptime", "onFail");
            String answer = awaitPage("javascript: onUptime(");
            assertTrue(answer, answer != null && answer.contains("sysDuration"));
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }

    /** A signed-in member of a family whose bound gateway the cloud relays to, with a lamp in the living room. */
    private CloudState.Family signedInFamily(CloudState state, HomeGateway gateway) throws Exception {
        CloudState.Account account = state.addAccount("page-user", "secret1");
        CloudState.Family home = state.addFamily("home", account);
        // the family that the demo plug-in is installed for
        state.families.remove(home.id);
        home.id = "family1";
        state.families.put(home.id, home);
        state.bindGateway(gateway.mac, home);
        SmartHomeMethods.addDevice(home, "SN-LAMP", "Lamp", "Living", "huawei", "lamp");
        SignIn.as(state, account, home);
        BaseSharedPreferences.setString("mac", gateway.mac);
        return home;
    }

    /** Waits up to 10 s until the page has had each of the calls. */
    private boolean awaitPageCalls(String... calls) throws InterruptedException {
        for (int i = 0; i < 200 && !pageCalls.containsAll(Arrays.asList(calls)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return pageCalls.containsAll(Arrays.asList(calls));
    }

    @Test
    public void smartDevicesAreListedAndControlledThroughTheDeviceChannel() throws Exception {
        CloudState state = new CloudState();
        CloudState.Family home = signedInFamily(state, new HomeGateway());
        CloudPlatform cloud = SignIn.cloud(state);
        try {
            bridge.getSmartDeviceList("", "onDevices");
            String answer = awaitPage("javascript: onDevices(");
            assertTrue(answer, answer != null && answer.startsWith("javascript: onDevices('[{") && answer.contains("SN-LAMP"));

            bridge.smartDeviceDoAction("{\"sn\":\"SN-LAMP\",\"deviceClass\":\"lamp\",\"action\":\"turnOn\"}", "", "", "onDone");
            awaitPage("javascript: onDone(");
            assertEquals("on", home.devices.get(0).getJSONObject("lamp").getString("state"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void scenesAreListedAndRunThroughTheDeviceChannel() throws Exception {
        CloudState state = new CloudState();
        CloudState.Family home = signedInFamily(state, new HomeGateway());
        home.scenes.add(new JSONObject().put("id", "1").put("name", Util.hexEncode("Evening")).put("enable", "true")
            .put("eventList", new JSONArray().put(new JSONObject().put("deviceList", new JSONArray())))
            .put("actionList", new JSONArray().put(new JSONObject().put("device", "SN-LAMP").put("deviceClass", "lamp")
                .put("name", "turnOn"))));
        CloudPlatform cloud = SignIn.cloud(state);
        try {
            bridge.getSceneList("", "onScenes", "onFail");
            String answer = awaitPage("javascript: onScenes(");
            // the kernel's hex name reaches the page as text, a scene run by hand as MANUL
            assertTrue(answer, answer != null && answer.contains("Evening") && answer.contains("MANUL"));

            bridge.executeScene("{\"id\":\"1\"}", "", "onRun", "onFail");
            assertEquals("javascript: onRun('{\\u0022isSuccess\\u0022:true}')", awaitPage("javascript: onRun("));
            // the scene's action switched its lamp on
            assertEquals("on", home.devices.get(0).getJSONObject("lamp").getString("state"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aPagesDataIsKeptForItsPlugin() throws Exception {
        CloudState state = new CloudState();
        signedInFamily(state, new HomeGateway());
        CloudPlatform cloud = SignIn.cloud(state);
        String page = "file://" + plugin.getPath() + "/www/index.html";
        try {
            bridge.putData("{\"key\":\"lastScene\",\"data\":\"Evening\"}", page, "onPut", "onFail");
            assertEquals("javascript: onPut('0')", awaitPage("javascript: onPut("));
            bridge.putData("{\"key\":\"volume\",\"data\":\"7\"}", page, "onPutVolume", "onFail");
            awaitPage("javascript: onPutVolume(");
            bridge.removeData("volume", page, "onRemove", "onFail");
            assertEquals("javascript: onRemove('0')", awaitPage("javascript: onRemove("));

            bridge.listData(page, "onList", "onFail");
            assertEquals("javascript: onList('{\\u0022lastScene\\u0022:\\u0022Evening\\u0022}')", awaitPage("javascript: onList("));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aSpeedUpIsOrderedAndRunsOnlyOncePaid() throws Exception {
        CloudState state = new CloudState();
        signedInFamily(state, new HomeGateway());
        CloudPlatform cloud = SignIn.cloud(state);
        try {
            // the page's fields go to the platform beside the session; its answer reaches the page unchanged
            bridge.order("{\"bandwidth\":\"100\",\"duration\":\"60\"}", "", "onOrder");
            String answer = awaitPage("javascript: onOrder(");
            assertTrue(answer, answer != null && answer.contains("orderId") && answer.contains("unpaid"));
            bridge.operate("{\"orderId\":\"1\",\"action\":\"start\"}", "", "onUse");
            assertTrue(awaitPage("javascript: onUse(").contains("251"));

            BridgeMethods.pay(state, state.findAccount("page-user"), "1");
            bridge.operate("{\"orderId\":\"1\",\"action\":\"start\"}", "", "onStart");
            assertTrue(awaitPage("javascript: onStart(").contains("\\u0022errCode\\u0022:\\u00220\\u0022"));
            bridge.queryService("{}", "", "onService");
            assertTrue(awaitPage("javascript: onService(").contains("\\u0022serviceState\\u0022:\\u0022on\\u0022"));
        } finally {
            cloud.stop();
        }
    }

    /** The phone is on Wi-Fi with this machine's address, and the Wi-Fi's gateway is this machine. */
    private void onWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        // DhcpInfo holds 127.0.0.1 low byte first
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @Test
    public void aWifiSpeedTestReportsWhatTheGatewayFetchesFromThePhone() throws Exception {
        onWifi();
        CloudState state = new CloudState();
        HomeGateway gateway = new HomeGateway();
        signedInFamily(state, gateway);
        CloudPlatform cloud = SignIn.cloud(state);
        gateway.serveFarRoute(cloud);
        try {
            gateway.start();
            bridge.startWifiSpeedTest("{\"maxLiveTime\":\"5\"}", "", "onStart", "onFail", "onSpeed");
            // the page hears at once that the test starts, then the gateway's task
            String started = awaitPage("javascript: onStart('{\\u0022Status");
            assertTrue(started, started.contains("taskID"));
            // each second the page hears the speed so far
            String speed = null;
            for (int i = 0; i < 100 && speed == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                speed = page().startsWith("javascript: onSpeed(") ? page() : null;
            }
            assertTrue(speed, speed != null && speed.contains("\\u0022speed\\u0022") && !speed.contains("\\u0022speed\\u0022:\\u00220\\u0022"));

            bridge.stopWifiSpeedTest("", "onStop", "onFail");
            assertTrue(awaitPageCalls("javascript: onStop('{\\u0022errCode\\u0022:\\u00220\\u0022}')"));
        } finally {
            SpeedTestService.getServiceInstance(activity).stop();
            gateway.stop();
            cloud.stop();
        }
    }

    @Test
    public void theNetworkOverviewCountsGatewayAndSmartDevices() throws Exception {
        CloudState state = new CloudState();
        HomeGateway gateway = new HomeGateway();
        gateway.devices.add(new JSONObject().put("MAC", "A0B1C2D3E4F5").put("name", "phone").put("online", "1"));
        gateway.devices.add(new JSONObject().put("MAC", "A0B1C2D3E4F6").put("name", "tv").put("online", "0"));
        signedInFamily(state, gateway);
        CloudPlatform cloud = SignIn.cloud(state);
        gateway.serveFarRoute(cloud);
        try {
            gateway.start();
            bridge.getNetworkInfo("", "onNet");
            // one online attached device, one roomed smart device; the lamp has no MAC of its own, so it adds to the totals
            boolean all = awaitPageCalls(
                "javascript: onNet('{\\u0022netDeviceCount\\u0022:\\u00221\\u0022}')",
                "javascript: onNet('{\\u0022smartDeviceCount\\u0022:\\u00221\\u0022}')",
                "javascript: onNet('{\\u0022deviceCountOnline\\u0022:\\u00222\\u0022,\\u0022deviceCountOffline\\u0022:\\u00221\\u0022}')",
                "javascript: onNet('{\\u0022networkStatus\\u0022:\\u0022connect\\u0022}')");
            assertTrue(pageCalls.toString(), all);
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }

    /** A signed-in family's gateway, started with the device on it and reached far through the cloud stand-in, which it returns. */
    private CloudPlatform farGateway(HomeGateway gateway, JSONObject device) throws Exception {
        CloudState state = new CloudState();
        gateway.devices.add(device);
        signedInFamily(state, gateway);
        CloudPlatform cloud = SignIn.cloud(state);
        gateway.serveFarRoute(cloud);
        gateway.start();
        return cloud;
    }

    @Test
    public void theGatewayIsRenamedAndReportsItselfAndItsWifiDevices() throws Exception {
        HomeGateway gateway = new HomeGateway();
        CloudPlatform cloud = farGateway(gateway, new JSONObject().put("MAC", "A0B1C2D3E4F5").put("IP", "192.168.1.5")
            .put("interface", "SSID5").put("power", "-50").put("online", "1"));
        try {
            bridge.rename("Study", "", "onRenamed", "onFail");
            awaitPage("javascript: onRenamed(");
            bridge.getGatewayName("", "onName", "onFail");
            assertEquals("javascript: onName('Study')", awaitPage("javascript: onName("));

            bridge.getSystemInfo("", "onInfo", "onFail");
            String info = awaitPage("javascript: onInfo(");
            assertTrue(info, info.contains(gateway.settings.get("SN")) && info.contains("\\u0022upLinkMode\\u0022:\\u0022GPON"));
            bridge.queryWifiDeviceList("", "onWifi", "onFail");
            String wifi = awaitPage("javascript: onWifi(");
            assertTrue(wifi, wifi.contains("A0B1C2D3E4F5") && wifi.contains("HomeWiFi_5G") && wifi.contains("-50"));
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }

    @Test
    public void aDevicesLimitsAndSpeedUpAreSetAndReadBack() throws Exception {
        HomeGateway gateway = new HomeGateway();
        CloudPlatform cloud = farGateway(gateway, new JSONObject().put("MAC", "A0B1C2D3E4F5").put("online", "1"));
        try {
            bridge.setLanDeviceBandWidthLimit("{\"lanDeviceMac\":\"A0B1C2D3E4F5\",\"usBandwidth\":\"512\",\"dsBandwidth\":\"2048\"}",
                "", "onLimit", "onFail");
            awaitPage("javascript: onLimit(");
            bridge.getLanDeviceBandWidthLimit("A0B1C2D3E4F5", "", "onLimits", "onFail");
            String limits = awaitPage("javascript: onLimits(");
            assertTrue(limits, limits.contains("\\u0022usBandwidth\\u0022:\\u0022512\\u0022")
                && limits.contains("\\u0022dsBandwidth\\u0022:\\u00222048\\u0022"));

            bridge.setLanDeviceSpeedupState("A0B1C2D3E4F5", "ON", "", "onSpeedUp", "onFail");
            awaitPage("javascript: onSpeedUp(");
            bridge.getLanDeviceSpeedupState("A0B1C2D3E4F5", "", "onState", "onFail");
            assertEquals("javascript: onState('{\\u0022speedupState\\u0022:\\u0022ON\\u0022}')", awaitPage("javascript: onState("));
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }

    @Test
    public void pageSocketsReachTheGivenHost() throws Exception {
        try (SSLServerSocket server = (SSLServerSocket) CloudPlatform.sslContext().getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            bridge.socketConnect("{\"mode\":\"TCP\",\"ip\":\"127.0.0.1\",\"port\":\"" + server.getLocalPort()
                + "\",\"type\":\"string\",\"timeout\":\"3000\"}", "", "onMsg", "onConnect", "onFail");
            String answer = page();
            assertTrue(answer, answer.startsWith("javascript: onConnect('{\"Error\":\"0\""));
            Socket peer = server.accept();
            FutureTask<String> received = new FutureTask<>(() -> {
                byte[] got = new byte[5];
                new DataInputStream(peer.getInputStream()).readFully(got);
                return new String(got, "UTF-8");
            });
            new Thread(received).start();
            // the page reads the JS string literal, in which a backslash stands doubled
            String id = new JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1)
                .replace("\\\\", "\\")).getString("connectId");
            bridge.socketSend(id, "hello", "", "onSent");
            assertEquals("javascript: onSent('{\\u0022Error\\u0022:\\u00220\\u0022}')", page());
            assertEquals("hello", received.get(5, TimeUnit.SECONDS));
            // the connection's reader may tell the page's receive function of the close at any time
            bridge.socketDisconnect(id, "", "onClosed");
            assertTrue(awaitPageCalls("javascript: onClosed('{\\u0022Error\\u0022:\\u00220\\u0022}')"));
            // a connection that is gone answers the page's error
            bridge.socketSend(id, "again", "", "onSent");
            assertTrue(awaitPageCalls("javascript: onSent('{\\u0022Error\\u0022:\\u0022-1\\u0022}')"));
            peer.close();
        }
    }

    @Test
    public void wifiListComesFromThePhonesScan() {
        ScanResult scan = new ScanResult();
        scan.SSID = "home-5G";
        scan.BSSID = "00:e0:fc:00:00:01";
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        bridge.getWifiList("", "onList");
        String answer = page();
        assertTrue(answer, answer.startsWith("javascript: onList('[{") && answer.contains("home-5G"));
    }

    @Test
    public void theLocalNetworkIsTheBoundGatewayFoundOnWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        bridge.judgeLocalNetwork("", "onLocal", "onFail");
        assertEquals("javascript: onLocal('{\\u0022localNetworkStatus\\u0022:\\u0022NO\\u0022}')", page());

        // on Wi-Fi the gateway search finds the family's gateway, which asks for a login (no TLS, no token)
        onWifi();
        HomeGateway gateway = new HomeGateway();
        BaseSharedPreferences.setString("mac", gateway.mac);
        gateway.start();
        try {
            bridge.judgeLocalNetwork("", "onLocal", "onFail");
            assertEquals("javascript: onLocal('{\\u0022localNetworkStatus\\u0022:\\u0022YES\\u0022,"
                + "\\u0022needLoginGateway\\u0022:\\u0022YES\\u0022}')", awaitPage("javascript: onLocal('{\\u0022localNetworkStatus\\u0022:\\u0022YES"));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void familyAndUserComeFromTheSession() throws Exception {
        BaseSharedPreferences.setString("familyID", "fam-7");
        BaseSharedPreferences.setString("account", "page-user");
        BaseSharedPreferences.setString("nickName", "");
        bridge.getFamilyId("onFamily");
        assertEquals("javascript: onFamily('fam-7')", page());
        assertEquals("page-user", new JSONObject(bridge.getCurrentUserInfo()).getString("userName"));
    }

    @Test
    public void wanQueriesRunNearEndThroughTheGateway() throws Exception {
        HomeGateway gateway = new HomeGateway();
        WanCommands.register(gateway);
        gateway.settings.put("WAN.INTERNET", "PPPoE");
        gateway.settings.put("WAN.VOIP", "IPoE");
        gateway.token = "local-1";
        BaseSharedPreferences.setString("local_token", "local-1");
        BaseSharedPreferences.setString("LOCAL_USER_PWD", gateway.adminPassword);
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

            // setting an account answers the plain success, not a read account
            bridge.setPPPoEAccount("{\"wanName\":\"INTERNET\",\"account\":\"user@isp\",\"password\":\"pw\","
                + "\"dialMode\":\"AlwaysOn\",\"idleTime\":\"0\"}", "", "onSet", "onFail");
            assertEquals("javascript: onSet('{\\u0022errCode\\u0022:\\u00220\\u0022}')", awaitPage("javascript: onSet("));
            assertEquals("user@isp", gateway.settings.get("PPPOE.INTERNET"));
            // the account reads back, its password decrypted with the admin password's key
            bridge.getPPPoEAccount("INTERNET", "", "onAccount", "onFail");
            String read = awaitPage("javascript: onAccount(");
            assertTrue(read, read.contains("\\u0022account\\u0022:\\u0022user\\u0040isp\\u0022") && read.contains("\\u0022password\\u0022:\\u0022pw\\u0022"));

            // dialled, the PPPoE connection is up, and its WAN's details say so
            bridge.startPPPoEDial("INTERNET", "", "onDial", "onFail");
            awaitPage("javascript: onDial(");
            bridge.getPPPoEDialStatus("INTERNET", "", "onStatus", "onFail");
            String status = awaitPage("javascript: onStatus(");
            assertTrue(status, status.contains("\\u0022connectionStatus\\u0022:\\u0022true\\u0022")
                && status.contains("\\u0022wanStatus\\u0022:\\u0022Connected\\u0022"));
            bridge.queryWanDetailInfoByName("INTERNET", "", "onWan", "onFail");
            String wan = awaitPage("javascript: onWan(");
            assertTrue(wan, wan.contains("\\u0022connectionStatus\\u0022:\\u0022Connected\\u0022")
                && wan.contains("\\u0022ipAddress\\u0022:\\u0022127.0.0.1\\u0022"));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void gatewayMessagesReachTheStoragePlugin() throws Exception {
        HomeGateway gateway = new HomeGateway();
        NasCommands.register(gateway, plugin);
        gateway.token = "local-2";
        BaseSharedPreferences.setString("local_token", "local-2");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        gateway.start();
        try {
            bridge.sendMsgToGateway("{\"CmdType\":\"GET_DISC_INF\"}", "onDiscs");
            ShadowLooper.idleMainLooper();
            Message reply = hostMessages.get(hostMessages.size() - 1);
            assertEquals(34, reply.what);
            assertEquals("onDiscs", reply.getData().getString("callBackFunction"));
            assertTrue(reply.getData().getString("result"), reply.getData().getString("result").contains("USB_DISK"));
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
