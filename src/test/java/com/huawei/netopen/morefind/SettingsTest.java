package com.huawei.netopen.morefind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.morefind.systemsetting.FeedBackActivity;
import com.huawei.netopen.morefind.systemsetting.ModifyNickNameActivity;
import com.huawei.netopen.morefind.systemsetting.MoreFindSystemConfigActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudPlatform;
import standin.CloudState;
import standin.SettingsMethods;

/** The settings screens against the cloud stand-in: SMS notices and logout, nickname, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private CloudState state;
    private CloudPlatform cloud;
    private CloudState.Account alice;
    private CloudState.Session session;

    @Before
    public void setUp() throws Exception {
        state = new CloudState();
        alice = state.addAccount("alice", "Alice@123");
        alice.phone = "13800000001";
        CloudState.Family home = state.addFamily("Home", alice);
        cloud = SignIn.cloud(state);
        session = SignIn.as(state, alice, home);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void smsNoticesAreSwitchedOnAndTheUserLogsOut() {
        Activity settings = open(MoreFindSystemConfigActivity.class);
        Screens.run(2000);
        SlipSwitchView sms = (SlipSwitchView) settings.findViewById(R.id.checksmsnotice);
        assertFalse(sms.isNowStatus());
        long t = SystemClock.uptimeMillis();
        sms.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sms.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.run(2000);

        // the platform keeps it: the screen shows it again when opened anew
        settings = open(MoreFindSystemConfigActivity.class);
        Screens.run(2000);
        assertTrue(((SlipSwitchView) settings.findViewById(R.id.checksmsnotice)).isNowStatus());

        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Intent login = Screens.await(2000);
        assertEquals("com.huawei.netopen.login.LoginActivity", login.getComponent().getClassName());
        for (int i = 0; i < 50 && state.sessions.containsKey(session.token); i++) {
            Screens.run(100);
        }
        assertFalse(state.sessions.containsKey(session.token));
    }

    @Test
    public void theNicknameIsChangedAndFeedbackIsSent() {
        Activity nick = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ModifyNickNameActivity.class)
            .putExtra("nicknameOld", alice.nickName));
        ((EditTextWithClear) nick.findViewById(R.id.etw_ontname)).getEdtInput().setText("Ally");
        nick.findViewById(R.id.btn_save_ontname).performClick();
        Screens.run(2000);
        assertEquals("Ally", alice.nickName);
        assertTrue(nick.isFinishing());

        Activity feedback = open(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("The chart is slow");
        ((EditText) feedback.findViewById(R.id.et_fb_email_)).setText("alice@example.com");
        feedback.findViewById(R.id.btn_submit).performClick();
        Screens.run(2000);
        assertEquals(1, SettingsMethods.feedback(state).size());
        List<String> saved = SettingsMethods.feedback(state).values().iterator().next();
        assertEquals("alice@example.com", saved.get(1));
        assertEquals("The chart is slow", saved.get(2));
        assertTrue(feedback.isFinishing());
    }

    private static Activity open(Class<? extends Activity> screen) {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }
}
