package com.huawei.netopen.mobile.sdk.impl.service.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.entity.ONTBean;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.EncryptMode;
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
import java.util.Map;

import standin.CloudPlatform;
import standin.CloudState;

/**
 * Gateway control through the cloud: ControllerService sends GET rest/TransmissionOnt with the command
 * base64 in Parameter, and parses the gateway's reply from return_Parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerServiceTest {
    private static final String MAC = "00E0FC000001";

    private final List<JSONObject> commands = new ArrayList<>();

    private final List<Object> results = new ArrayList<>();

    private CloudPlatform cloud;

    /** What the gateway answers (the test's fixture), as {errCode, return_Parameter} or its parts. */
    private JSONObject answer;

    private final Callback<WifiInfo> callback = new Callback<WifiInfo>() {
        @Override
        public void handle(WifiInfo result) {
            results.add(result);
        }

        @Override
        public void exception(ActionException exception) {
            results.add(exception);
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = new CloudPlatform(new CloudState());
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

    private Object getWifiInfo(String mac, JSONObject gatewayAnswer) throws Exception {
        answer = gatewayAnswer;
        results.clear();
        new ControllerService().getWifiInfo(mac, 2, callback);
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.get(0);
    }

    private static JSONObject gateway(String reply) throws Exception {
        return CloudPlatform.code("0").put("return_Parameter", SecurityUtils.encodeBase64(reply));
    }

    @Test
    public void getWifiInfoSendsTheCommandAndDecryptsThePassword() throws Exception {
        String pwd = SecurityUtils.encryptONT("secret88", SecurityUtils.getMD5("SN0001"));
        WifiInfo info = (WifiInfo) getWifiInfo(MAC, gateway("{\"Status\":\"0\",\"SSID\":\"home\",\"ENCRYPT\":\"4\","
                + "\"PWD\":\"" + pwd + "\",\"Enable\":\"1\",\"Channel\":6}"));

        JSONObject cmd = commands.get(0);
        assertEquals("GET_WIFI_INFO", cmd.getString("CmdType"));
        assertEquals("2", cmd.getString("SSIDIndex"));
        assertEquals(MAC, cmd.getString("MAC"));
        assertEquals("home", info.getSsid());
        assertEquals("secret88", info.getPassword());
        assertEquals(EncryptMode.WPA_PSK2, info.getEncrypt());
        assertTrue(info.isEnable());
        assertEquals(6, info.getChannel());
    }

    @Test
    public void failedRepliesReachException() throws Exception {
        ActionException denied = (ActionException) getWifiInfo(MAC,
                CloudPlatform.code("-2").put("errDesc", "token invalid"));
        assertEquals("-2", denied.getErrorCode());
        assertEquals("token invalid", denied.getErrorMessage());
        assertEquals("-4", ((ActionException) getWifiInfo(MAC, CloudPlatform.code("0"))).getErrorCode());
        ActionException failed = (ActionException) getWifiInfo(MAC,
                gateway("{\"Status\":\"1\",\"FailReason\":\"busy\"}"));
        assertEquals("-1", failed.getErrorCode());
        assertEquals("busy", failed.getErrorMessage());

        commands.clear();
        assertEquals("016", ((ActionException) getWifiInfo("00E0FC999999", null)).getErrorCode());
        assertTrue(commands.isEmpty());
    }
}
