/*
 * Covers two start paths against a platform with an empty state. In the first, the phone refuses
 * to give out its device id: the test re-runs the application's onCreate with the read-phone-state
 * permission withdrawn, then expects an empty stored id and a normal start to login. In the
 * second, a first run with nothing stored, the launcher must finish at once and record the first
 * run, then lead through the guide, whose skip button opens login.
 */
package com.huawei.netopen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;

/** The start on a first run: launcher, guide, login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFirstRunTest {
    private CloudPlatform cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudPlatform(new CloudState()).start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theApplicationStartsWhenThePlatformRefusesTheDeviceId() {
        // current platform versions refuse the hardware device id to ordinary apps
        Application app = RuntimeEnvironment.getApplication();
        // Withdrawing the permission makes the shadowed TelephonyManager refuse device-id reads.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Calling onCreate again runs the application's start-up under the withdrawn permission.
        app.onCreate();
        assertEquals("", BaseSharedPreferences.getString("telIMEI"));
        // a later start, which reads the device id again, reaches the login screen
        BaseSharedPreferences.setString("firstComing", "Y");
        Screens.launch();
        assertEquals(LoginActivity.class, Screens.next(5000).getClass());
    }

    @Test
    public void firstRunGoesThroughTheGuideToLogin() {
        Activity welcome = Screens.launch();
        // The launcher finishes itself at once after recording the first run.
        assertTrue(welcome.isFinishing());
        assertEquals("Y", BaseSharedPreferences.getString("firstComing"));
        Activity guide = Screens.next(2000);
        assertEquals(WelcomeGuideActivity.class, guide.getClass());
        // Skipping the guide leads straight to login.
        guide.findViewById(R.id.skip_btn).performClick();
        assertEquals(LoginActivity.class, Screens.next(2000).getClass());
    }
}
