package com.huawei.netopen.start;

import android.app.Activity;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.NasCommands;
import standin.StartMethods;
import standin.WanCommands;

/**
 * The start command (README, "Start"): starts the cloud stand-in seeded with the demo account and
 * the home-gateway stand-in of the demo family (its WAN and storage commands, a USB disc in
 * target/start-nas), puts the phone on the gateway's Wi-Fi, then runs the app under Robolectric
 * from BaseApplication and the launcher intent, follows the screens it opens and prints each
 * screen's class and the texts it shows. Where a screen waits for the user, it does what a user
 * would: skips the guide, logs in with the demo account, accepts the download of the family's plug-ins
 * (which the app's UpgradeVersionService installs) and opens the "My apps" tab and the message tab of the main screen.
 * Not a test (its name keeps it out of the test run): mvn -q -o test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        CloudState state = new CloudState();
        StartMethods.seedDemo(state);
        CloudPlatform cloud = new CloudPlatform(state).start();
        HomeGateway gateway = new HomeGateway();
        WanCommands.register(gateway);
        File disc = new File("target/start-nas");
        new File(disc, NasCommands.MOUNT).mkdirs();
        NasCommands.register(gateway, disc);
        gateway.serveFarRoute(cloud);
        gateway.start();
        Screens.onGatewayWifi();
        // the Wo account registration (RegisterTYActivity) goes to the cloud stand-in, not to the address the code gives
        BaseSharedPreferences.setString("REGISTER_WO_URL", "https://127.0.0.1:" + CloudPlatform.PORT + "/");
        try {
            Activity screen = Screens.launch();
            for (int i = 0; screen != null && i < 12; i++) {
                Screens.run(1000);
                Screens.print(screen);
                String name = screen.getClass().getSimpleName();
                if ("MainActivity".equals(name)) {
                    // past the progress screen, frames run as the looper runs again
                    ShadowChoreographer.setPaused(false);
                    // the "My apps" tab, with the apps of the plug-ins that the start downloaded
                    screen.findViewById(R.id.lay_familysave).performClick();
                    Screens.run(2000);
                    Screens.print(screen);
                    // the message tab, with the messages the start synced from the platform
                    screen.findViewById(R.id.lay_message).performClick();
                    Screens.run(2000);
                    Screens.print(screen);
                    break;
                } else if ("CheckUpgradeActivity".equals(name)) {
                    // the platform offers the family's plug-ins: the user accepts their download
                    for (int t = 0; t < 100 && !showsDialog(); t++) {
                        Screens.run(100);
                    }
                    if (showsDialog()) {
                        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
                    }
                    // the progress screen's animations repeat without end: frames come as time passes, as on a phone
                    ShadowChoreographer.setPaused(true);
                } else if ("StartupProgressActivity".equals(name)) {
                    // it downloads and installs them through the app's service
                    Screens.startService();
                } else if ("WelcomeGuideActivity".equals(name)) {
                    screen.findViewById(R.id.skip_btn).performClick();
                } else if ("LoginActivity".equals(name)) {
                    ((EditTextWithClear) screen.findViewById(R.id.login_account)).getEdtInput().setText("demo");
                    ((EditTextWithClear) screen.findViewById(R.id.login_password)).getEdtInput().setText("Demo@1234");
                    screen.findViewById(R.id.login_button).performClick();
                }
                screen = Screens.next(20000);
            }
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }

    private static boolean showsDialog() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }
}
