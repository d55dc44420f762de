/*
 * Builds a platform state with one account, its family, a gateway bound to that family and one
 * system message. It then logs the account in on the state itself, so the test can plant that
 * session's token and client id in preferences before launching. The launch must pass the upgrade
 * check and reach the main screen with no typing. There it must store the gateway's MAC, list the
 * one family, and show the synced message under its category on the message tab. The platform
 * starts after the state is complete and is stopped after each test.
 */
package com.huawei.netopen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.main.CheckUpgradeActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudPlatform;
import standin.CloudState;

/** A later run with a token the stand-in issued: the cached login leads through the upgrade check to the main screen, with its families and synced messages. */
@RunWith(RobolectricTestRunner.class)
public class StartCachedLoginTest {
    private CloudPlatform cloud;

    private CloudState.Session session;

    @Before
    public void setUp() throws Exception {
        CloudState state = new CloudState();
        CloudState.Account account = state.addAccount("alice", "Secret@123");
        CloudState.Family family = state.addFamily("Alice's home", account);
        state.bindGateway("00:11:22:33:44:55", family);
        // msgContent is itself a JSON string; its content text is what the category row later
        // shows after the name.
        state.addMessage(family, new JSONObject().put("categoryType", "SYSTEM")
            .put("msgContent", new JSONObject().put("content", "Gateway bound").toString()), System.currentTimeMillis());
        // Logging in on the state yields a session whose token the platform accepts when the app
        // presents it.
        session = state.login(account);
        cloud = new CloudPlatform(state).start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void cachedTokenLeadsToMainScreen() {
        BaseSharedPreferences.setString("firstComing", "Y");
        BaseSharedPreferences.setString("token", session.token);
        BaseSharedPreferences.setString("clientId", session.clientId);
        Screens.launch();
        assertEquals(CheckUpgradeActivity.class, Screens.next(5000).getClass());
        Activity main = Screens.next(10000);
        assertEquals(MainActivity.class, main.getClass());
        // The stored MAC is the one bound to the session's family, so the start picked that
        // family's gateway.
        assertEquals("00:11:22:33:44:55", BaseSharedPreferences.getString("mac"));
        // Lets queued work run for two seconds so the family list's adapter is filled before it is
        // counted.
        Screens.run(2000);
        assertEquals(1, ((ListView) main.findViewById(R.id.family_list)).getAdapter().getCount());
        // the message tab lists the category of the message the start synced
        main.findViewById(R.id.lay_message).performClick();
        Screens.run(2000);
        ListView categories = (ListView) main.findViewById(R.id.lv_message_category);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            // Each category row is a map; the text joins name and content with a colon, so the
            // expected row is the category name with the count (1), then the message content.
            Map<?, ?> row = (Map<?, ?>) categories.getAdapter().getItem(i);
            rows.add(row.get("name") + ": " + row.get("content"));
        }
        // Passing the row list as the failure message shows every row when the expected one is
        // absent.
        assertTrue(rows.toString(), rows.contains(main.getString(R.string.app_catname) + " (1): Gateway bound"));
    }
}
