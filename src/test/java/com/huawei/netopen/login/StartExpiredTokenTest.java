/*
 * Logs an account in on the platform state, moves that session's expiry one millisecond into the
 * past, then starts the platform. The token the test plants in preferences is therefore one the
 * platform turns down. Launching must then land on the login screen with the stored token emptied.
 */
package com.huawei.netopen.login;

import static org.junit.Assert.assertEquals;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudPlatform;
import standin.CloudState;

/** A later run whose cached token the platform no longer accepts goes to the login screen and drops the token. */
@RunWith(RobolectricTestRunner.class)
public class StartExpiredTokenTest {
    private CloudPlatform cloud;

    private CloudState.Session session;

    @Before
    public void setUp() throws Exception {
        CloudState state = new CloudState();
        session = state.login(state.addAccount("alice", "Secret@123"));
        // One millisecond before now is enough for the session to count as expired when the app
        // presents its token.
        session.expires = System.currentTimeMillis() - 1;
        cloud = new CloudPlatform(state).start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void expiredTokenLeadsBackToLogin() {
        // Skips the guide, so the token alone decides the first screen after launch.
        BaseSharedPreferences.setString("firstComing", "Y");
        BaseSharedPreferences.setString("token", session.token);
        BaseSharedPreferences.setString("clientId", session.clientId);
        Screens.launch();
        assertEquals(LoginActivity.class, Screens.next(5000).getClass());
        assertEquals("", BaseSharedPreferences.getString("token"));
    }
}
