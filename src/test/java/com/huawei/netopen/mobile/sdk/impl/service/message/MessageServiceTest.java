/*
 * Runs the push path end to end. WebsocketService is built by hand and wired into the shadow
 * application, so that binding the message intent returns its binder; registering a handle on
 * MessageService then binds it. PushServer records what the client emits and can push events to
 * it. The test checks the registration arguments, the acknowledgement of each refreshMsg by its
 * msgId, and that only the message of a known type reaches the handle, parsed into MessageData.
 */
package com.huawei.netopen.mobile.sdk.impl.service.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.mobile.sdk.service.message.WebsocketService;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageData;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.CloudPlatform;
import standin.CloudState;
import standin.PushServer;

/**
 * Push: a registered MessageHandle binds the message service, which registers the account on the
 * cloud's socket.io endpoint (port 10003, TLS), acknowledges a refreshMsg and hands it on parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    private CloudPlatform cloud;

    private ServiceController<WebsocketService> websocket;

    @After
    public void tearDown() {
        websocket.destroy();
        cloud.stop();
    }

    @Test
    public void pushedMessageIsAcknowledgedAndHandedToTheHandle() throws Exception {
        // start() returns the platform, so building and starting fit in one assignment.
        cloud = new CloudPlatform(new CloudState()).start();
        Application app = RuntimeEnvironment.getApplication();
        MobileSDKInitalCache cache = MobileSDKInitalCache.getInstance();
        cache.setCtx(app);
        cache.setNetopenServer("127.0.0.1");
        LoginBean login = new LoginBean();
        login.setAccountID("acc1");
        cache.setLoginBean(login);
        // The registration is expected to carry the cache's account id and these two preference
        // values, in the order the assertion below checks.
        BaseSharedPreferences.setString("token", "tok");
        BaseSharedPreferences.setString("clientId", "client1");
        // Only create() runs, so the service exists but is not yet bound. The binder from its own
        // onBind is what the shadow hands back when the app binds the message intent within its
        // own package.
        websocket = Robolectric.buildService(WebsocketService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.huawei.netopen.mobilesdk.message").setPackage(app.getPackageName()),
                new ComponentName(app, WebsocketService.class), websocket.get().onBind(null));

        final List<MessageData> handled = new ArrayList<>();
        new MessageService().registerMessageHandle(handled::add);
        // Idling the main looper delivers the bind, so the service connects and registers the
        // account.
        shadowOf(Looper.getMainLooper()).idle();

        // iAccountRegister's arguments must be the account id, token and client id, in that order.
        assertEquals("[\"acc1\",\"tok\",\"client1\"]",
                PushServer.next("iAccountRegister", 5000).getJSONArray("args").toString());
        // a message of a type this SDK does not know is dropped, and the next one still reaches the handle
        JSONObject unknown = new JSONObject().put("msgId", "41").put("msgType", "NOTICE").put("msgContent", "{}");
        assertEquals(1, PushServer.push("refreshMsg", new JSONObject().put("parameter", unknown)));
        // The NOTICE message is still acknowledged by its msgId; only handing it on to the handle
        // is skipped.
        assertEquals("[\"41\"]", PushServer.next("refreshMsgBack", 5000).getJSONArray("args").toString());
        // msgContent is a JSON string inside the parameter; its content, msgEvent and room fields
        // are expected to become the message's content, name and data.
        JSONObject parameter = new JSONObject().put("msgId", "42").put("msgType", "ALARM")
                .put("msgContent", "{\"content\":\"door open\",\"msgEvent\":\"doorAlarm\",\"room\":\"hall\"}");
        assertEquals(1, PushServer.push("refreshMsg", new JSONObject().put("parameter", parameter)));
        assertEquals("[\"42\"]", PushServer.next("refreshMsgBack", 5000).getJSONArray("args").toString());
        // Delivery to the handle can come after the acknowledgement, so the loop idles the main
        // looper every 10 ms, for up to 500 rounds (about 5 s).
        for (int i = 0; i < 500 && handled.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one message: the NOTICE one was dropped and the ALARM one arrived.
        assertEquals(1, handled.size());
        MessageData message = handled.get(0);
        assertEquals(MessageType.ALARM, message.getMessageType());
        assertEquals("door open", message.getMessageContent());
        assertEquals("doorAlarm", message.getMessageName());
        assertEquals("hall", message.getData().get("room"));
        // The data map carries the msgId next to the content's extra fields such as room.
        assertEquals("42", message.getData().get("msgId"));
    }
}
