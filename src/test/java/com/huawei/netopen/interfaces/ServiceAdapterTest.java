/*
 * Starts a local cloud server that answers the TransmissionOnt route, points the app at it through
 * the SERVERIP setting, and drives requests on a ServiceAdapter that ServicManager builds for the
 * application context. Each test registers its own handler, which decodes the base64 Parameter
 * back into the command JSON so the test can check its CmdType, and returns the reply the test
 * chose. The app's listener collects RequestResult objects in a list that the test polls while it
 * drains the main looper. Each test must assign cloud before tearDown runs, since tearDown stops
 * it without a check.
 */
package com.huawei.netopen.interfaces;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.interfaces.pojo.RequestResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.CloudPlatform;
import standin.CloudState;

/**
 * The app's gateway API in far mode: a ServiceAdapter request becomes GET rest/TransmissionOnt with the
 * command base64 in Parameter, and the listener gets errCode and the decoded return_Parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAdapterTest {
    private CloudPlatform cloud;

    /**
     * The decoded commands in arrival order; the first test reads index 0, the command of its
     * first request.
     */
    private final List<JSONObject> commands = new ArrayList<>();

    /** What the gateway answers through the cloud (the test's fixture). */
    private JSONObject answer;

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Sets the reply, sends one GET_PON_TRAFFIC request on a new adapter and returns the first
     * result the listener receives.
     */
    private RequestResult<JSONObject> ponTraffic(JSONObject gatewayAnswer) throws Exception {
        answer = gatewayAnswer;
        final List<RequestResult<JSONObject>> results = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        new ServicManager<JSONObject>().getService(context, results::add).getPonTraffic();
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds; if no
        // result arrives, results.get(0) throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.get(0);
    }

    @Test
    public void ponTrafficGoesThroughTheCloudAndComesBackDecoded() throws Exception {
        cloud = new CloudPlatform(new CloudState());
        cloud.add("TransmissionOnt", request -> {
            commands.add(new JSONObject(SecurityUtils.decodeBase64(request.param("Parameter"))));
            return answer;
        });
        cloud.start();
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");

        // The reply puts the error code next to return_Parameter, which holds the gateway's JSON
        // base64-encoded; getData must return that JSON decoded, so RxBytes reads "1024".
        RequestResult<JSONObject> ok = ponTraffic(CloudPlatform.code("0").put("return_Parameter",
                SecurityUtils.encodeBase64("{\"Status\":\"0\",\"RxBytes\":\"1024\"}")));
        assertEquals("GET_PON_TRAFFIC", commands.get(0).getString("CmdType"));
        assertEquals("0", ok.getResult());
        assertEquals("1024", ok.getData().getString("RxBytes"));

        // A reply with code -2 and no return_Parameter still reaches the listener, with getData an
        // empty JSONObject of length 0 rather than null.
        RequestResult<JSONObject> denied = ponTraffic(CloudPlatform.code("-2"));
        assertEquals("-2", denied.getResult());
        assertEquals(0, denied.getData().length());
    }

    @Test
    public void twoRequestsOnOneAdapterEachSendTheirOwnCommand() throws Exception {
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        cloud = new CloudPlatform(new CloudState());
        cloud.add("TransmissionOnt", request -> {
            sent.add(new JSONObject(SecurityUtils.decodeBase64(request.param("Parameter"))).getString("CmdType"));
            return CloudPlatform.code("0");
        });
        cloud.start();
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");

        final List<RequestResult<JSONObject>> results = new ArrayList<>();
        ServiceAdapter<JSONObject> adapter = new ServicManager<JSONObject>()
                .getService(RuntimeEnvironment.getApplication(), results::add);
        adapter.getPonTraffic();
        adapter.getTimeDuration();
        // Waits for both callbacks; comparing sets ignores the order in which the two commands
        // reached the cloud.
        for (int i = 0; i < 1000 && results.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(new HashSet<>(Arrays.asList("GET_PON_TRAFFIC", "GET_TIME_DURATION")), new HashSet<>(sent));
    }
}
