/*
 * Launches the app against a local CloudPlatform that holds one account and a three-try password
 * limit, enters that account with a wrong password, and checks the refusal as the phone shows it.
 * setUp fills the CloudState before start hands it to the platform, and tearDown stops the
 * platform after each test.
 */
package com.huawei.netopen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudPlatform;
import standin.CloudState;

/** The platform refuses a wrong password: the login screen stays, tells the tries left, and stores no session. */
@RunWith(RobolectricTestRunner.class)
public class LoginWrongPasswordTest {
    private CloudPlatform cloud;

    @Before
    public void setUp() throws Exception {
        CloudState state = new CloudState();
        state.addAccount("alice", "Secret@123");
        // With at most three tries, one wrong attempt leaves two, which is the 2 inside the
        // expected toast text.
        state.security.put("pwdAttemptsMax", "3");
        cloud = new CloudPlatform(state).start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void wrongPasswordIsRefused() {
        // Marks the guide as seen, so the launch goes to the login screen instead of the first-run
        // guide.
        BaseSharedPreferences.setString("firstComing", "Y");
        Screens.launch();
        Activity login = Screens.next(5000);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditTextWithClear) login.findViewById(R.id.login_account)).getEdtInput().setText("alice");
        ((EditTextWithClear) login.findViewById(R.id.login_password)).getEdtInput().setText("Wrong@123");
        login.findViewById(R.id.login_button).performClick();
        // A null from await means no new screen started within 5000 ms, so the login screen
        // stayed.
        assertNull(Screens.await(5000));
        assertEquals(login.getString(R.string.error_013) + login.getString(R.string.account_retry) + 2
            + login.getString(R.string.account_retry_times), ShadowToast.getTextOfLatestToast());
        // An empty stored token shows that no session was kept after the refusal.
        assertEquals("", BaseSharedPreferences.getString("token"));
    }
}
