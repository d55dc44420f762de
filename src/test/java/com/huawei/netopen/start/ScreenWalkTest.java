package com.huawei.netopen.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.StartMethods;

/**
 * The way in from the start by touch on a phone of 360 by 740 dp, drawn with native graphics: the
 * guide, the sign-in, the plug-in download dialog, each tab of the main screen and the first app
 * of "My apps". Each touch fails on a control that is 0 px, off the screen or not reached.
 * With -Dscreens=folder it saves a picture of each screen (Touch.look).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = FileBitmaps.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    @Test
    public void theScreensFromTheStartAreReachedByTouch() throws Exception {
        CloudState state = new CloudState();
        StartMethods.seedDemo(state);
        CloudPlatform cloud = SignIn.cloud(state);
        HomeGateway gateway = new HomeGateway();
        gateway.serveFarRoute(cloud);
        gateway.start();
        Screens.onGatewayWifi();
        try {
            Screens.launch();
            Activity guide = shown("WelcomeGuideActivity", Screens.next(5000));
            Touch.tap(guide.findViewById(R.id.skip_btn));
            Activity login = shown("LoginActivity", Screens.next(5000));
            EditTextWithClear account = login.findViewById(R.id.login_account);
            Touch.tap(account.getEdtInput());
            account.getEdtInput().setText("demo");
            EditTextWithClear password = login.findViewById(R.id.login_password);
            Touch.tap(password.getEdtInput());
            password.getEdtInput().setText("Demo@1234");
            Touch.tap(login.findViewById(R.id.login_button));
            shown("CheckUpgradeActivity", Screens.next(20000));
            Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 100);
            Dialog offer = ShadowDialog.getLatestDialog();
            Touch.look(offer.getWindow().getDecorView(), "CheckUpgradeDialog");
            Touch.tap(offer.findViewById(R.id.positive_btn));
            // the progress screen's animations repeat without end: frames come as time passes, as on a phone
            ShadowChoreographer.setPaused(true);
            shown("StartupProgressActivity", Screens.next(20000));
            Screens.startService();
            Activity main = shown("MainActivity", Screens.next(60000));
            ShadowChoreographer.setPaused(false);
            Screens.run(2000);
            int[] tabs = {R.id.lay_message, R.id.lay_market, R.id.lay_morefind, R.id.ll_main, R.id.lay_familysave};
            for (int tab : tabs) {
                Touch.tap(main.findViewById(tab));
                Screens.run(2000);
                Touch.look(main, "MainActivity_" + main.getResources().getResourceEntryName(tab));
            }
            // the first of "My apps" opens its screen
            AdapterView<?> apps = main.findViewById(R.id.gv_pluginapps);
            Screens.until(() -> apps.getChildCount() > 0, 100);
            View first = apps.getChildAt(0);
            Touch.tap(first);
            assertNotNull("an app of \"My apps\" opens its screen", shown(null, Screens.next(5000)));
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }

    /** Checks the screen that opened (by its class's simple name, if given) and looks at it once it has run a while. */
    private static Activity shown(String name, Activity screen) {
        assertNotNull(name + " opens", screen);
        if (name != null) {
            assertEquals(name, screen.getClass().getSimpleName());
        }
        Screens.run(1000);
        Touch.look(screen, screen.getClass().getSimpleName());
        return screen;
    }
}
