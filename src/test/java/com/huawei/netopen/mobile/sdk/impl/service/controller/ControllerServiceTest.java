/*
 * Drives ControllerService against a CloudPlatform HTTP server on 127.0.0.1. Its TransmissionOnt
 * handler records each decoded command and answers with whatever JSON the test has put in the
 * answer field. setUp fills MobileSDKInitalCache directly with the server's address and a login
 * that binds one gateway (this MAC, serial SN0001) to family1, so the first two tests need no
 * login. The LED test instead goes through the compatible init and login calls, with a HomeGateway
 * that answers the command itself.
 */
package com.huawei.netopen.mobile.sdk.impl.service.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.entity.ONTBean;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.compatible.mobilesdk.MobileSDKInit;
import com.huawei.netopen.compatible.mobilesdk.MobileSDKLogin;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Answers;
import com.huawei.netopen.mobile.sdk.HwNetopenMobileSDK;
import com.huawei.netopen.mobile.sdk.service.controller.IControllerService;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.EncryptMode;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LedInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LedStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.HomeNetworkCommands;

/**
 * Gateway control through the cloud: ControllerService sends GET rest/TransmissionOnt with the command
 * base64 in Parameter, and parses the gateway's reply from return_Parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerServiceTest {
    /**
     * The only MAC bound in the cache; a call for any other MAC is expected to be refused before a
     * request is sent.
     */
    private static final String MAC = "00E0FC000001";

    /**
     * The decoded Parameter JSON of each TransmissionOnt request, plus that request's MAC query
     * parameter, in arrival order; it is fresh for each test because JUnit builds a new instance
     * per test.
     */
    private final List<JSONObject> commands = new ArrayList<>();

    private final Answers answers = new Answers();

    private final CloudState state = new CloudState();

    private CloudPlatform cloud;

    /** What the gateway answers (the test's fixture), as {errCode, return_Parameter} or its parts. */
    private JSONObject answer;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudPlatform(state);
        // The handler turns the base64 Parameter back into JSON and adds MAC so tests can check
        // both. It returns whatever answer holds when the request arrives, so answer must be set
        // before the service is called.
        cloud.add("TransmissionOnt", request -> {
            commands.add(new JSONObject(SecurityUtils.decodeBase64(request.param("Parameter")))
                    .put("MAC", request.param("MAC")));
            return answer;
        });
        cloud.start();
        MobileSDKInitalCache cache = MobileSDKInitalCache.getInstance();
        cache.setCtx(RuntimeEnvironment.getApplication());
        cache.setNetopenServer("127.0.0.1");
        cache.setPort(CloudPlatform.PORT);
        ONTBean ont = new ONTBean();
        ont.setMac(MAC);
        // The serial matters: the test encrypts the Wi-Fi password with the MD5 of SN0001, and the
        // reply is expected to decrypt back to plain text.
        ont.setSn("SN0001");
        Map<String, ONTBean> onts = new HashMap<>();
        onts.put("family1", ont);
        LoginBean login = new LoginBean();
        login.setBindONTMap(onts);
        cache.setLoginBean(login);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Sets the reply, asks for SSID index 2 and waits for the one callback; the result is either a
     * WifiInfo or an ActionException.
     */
    private Object getWifiInfo(String mac, JSONObject gatewayAnswer) throws Exception {
        answer = gatewayAnswer;
        new ControllerService().getWifiInfo(mac, 2, answers.callback());
        return answers.next();
    }

    /**
     * A successful envelope: errCode 0 from CloudPlatform.code, with the gateway's JSON reply
     * base64-encoded in return_Parameter, the field the service decodes.
     */
    private static JSONObject gateway(String reply) throws Exception {
        return CloudPlatform.code("0").put("return_Parameter", SecurityUtils.encodeBase64(reply));
    }

    @Test
    public void getWifiInfoSendsTheCommandAndDecryptsThePassword() throws Exception {
        // Encrypts the password as a gateway would, keyed by the MD5 of the bound serial. Reading
        // back secret88 therefore shows that the service decrypts with that same key.
        String pwd = SecurityUtils.encryptONT("secret88", SecurityUtils.getMD5("SN0001"));
        WifiInfo info = (WifiInfo) getWifiInfo(MAC, gateway("{\"Status\":\"0\",\"SSID\":\"home\",\"ENCRYPT\":\"4\","
                + "\"PWD\":\"" + pwd + "\",\"Enable\":\"1\",\"Channel\":6}"));

        JSONObject cmd = commands.get(0);
        assertEquals("GET_WIFI_INFO", cmd.getString("CmdType"));
        assertEquals("2", cmd.getString("SSIDIndex"));
        assertEquals(MAC, cmd.getString("MAC"));
        assertEquals("home", info.getSsid());
        assertEquals("secret88", info.getPassword());
        // The reply's ENCRYPT of "4" is expected to map to WPA_PSK2, and the numeric Channel 6 to
        // an int.
        assertEquals(EncryptMode.WPA_PSK2, info.getEncrypt());
        assertTrue(info.isEnable());
        assertEquals(6, info.getChannel());
    }

    @Test
    public void failedRepliesReachException() throws Exception {
        // Three failure paths, each its own round trip. A platform errCode other than 0 passes its
        // code and errDesc through. An errCode of 0 without return_Parameter gives -4. A gateway
        // reply whose Status is 1 gives -1, with FailReason as the message.
        ActionException denied = (ActionException) getWifiInfo(MAC,
                CloudPlatform.code("-2").put("errDesc", "token invalid"));
        assertEquals("-2", denied.getErrorCode());
        assertEquals("token invalid", denied.getErrorMessage());
        assertEquals("-4", ((ActionException) getWifiInfo(MAC, CloudPlatform.code("0"))).getErrorCode());
        ActionException failed = (ActionException) getWifiInfo(MAC,
                gateway("{\"Status\":\"1\",\"FailReason\":\"busy\"}"));
        assertEquals("-1", failed.getErrorCode());
        assertEquals("busy", failed.getErrorMessage());

        // The list is cleared so the emptiness check covers only the unbound MAC's call. That call
        // must fail with 016 without reaching the server, so its null answer is never served.
        commands.clear();
        assertEquals("016", ((ActionException) getWifiInfo("00E0FC999999", null)).getErrorCode());
        assertTrue(commands.isEmpty());
    }

    @Test
    public void afterTheCompatibleLoginTheSdkReadsTheGatewaysLed() throws Exception {
        // Builds the whole route: an account, a family with a HomeGateway bound to it, and the
        // gateway serving commands that arrive through the cloud. LEDStatus is preset to OFF so
        // the expected reply is known.
        CloudState.Account alice = state.addAccount("alice", "Alice@123");
        HomeGateway gateway = new HomeGateway();
        HomeNetworkCommands.register(gateway);
        gateway.settings.put("LEDStatus", "OFF");
        state.bindGateway(gateway.mac, state.addFamily("Home", alice));
        gateway.serveFarRoute(cloud);
        gateway.start();
        // The finally stops the gateway even when an assertion fails, so it is not left running
        // into later tests.
        try {
            // the session and bind lists of a login, handed over as WelcomeActivity hands them
            CloudState.Session session = state.login(alice);
            JSONObject login = new JSONObject();
            state.putBindLists(login, alice);
            // Init comes first, then the session's token and client id, then the three bind lists
            // from the login JSON, so the gateway's MAC is bound before getLedStatus asks for it.
            MobileSDKInit.init("127.0.0.1", String.valueOf(CloudPlatform.PORT), Locale.getDefault(),
                RuntimeEnvironment.getApplication());
            MobileSDKLogin.login(session.token, session.clientId);
            MobileSDKLogin.bindingInfo(login.optString("bindPPPoEList"), login.optString("bindFamilyList"),
                login.optString("bindONTList"));
            HwNetopenMobileSDK.getService(IControllerService.class).getLedStatus(gateway.mac, answers.callback());
            assertEquals(LedStatus.OFF, ((LedInfo) answers.next()).getLedStatus());
        } finally {
            gateway.stop();
        }
    }
}
