/*
 * Runs a full first login against a local CloudPlatform seeded with demo data, with a HomeGateway
 * serving the far route through that platform and the phone put on the gateway's Wi-Fi. The test
 * types the demo account on the login screen and accepts the plug-in offer during the upgrade
 * check. It then lets the progress screen's service run and expects the main screen, with the demo
 * plug-in unpacked under the plug-in directory. Last, it opens the My apps tab, waits for five
 * apps, and clicks each one to collect the screen it starts. tearDown stops the gateway before the
 * platform.
 */
package com.huawei.netopen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceIndexActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneIndexActivity;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.FamilyStorageIndexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.StartMethods;

/** A new family's first login downloads the platform's plug-ins, whose apps the "My apps" tab lists and opens. */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {
    private CloudPlatform cloud;
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh gateway.
     */
    private final HomeGateway gateway = new HomeGateway();

    @Before
    public void setUp() throws Exception {
        CloudState state = new CloudState();
        StartMethods.seedDemo(state);
        cloud = new CloudPlatform(state).start();
        // The gateway gets the started platform as its far route before the gateway itself starts.
        gateway.serveFarRoute(cloud);
        gateway.start();
        Screens.onGatewayWifi();
        // the app's first start keeps the platform's address (WelcomeActivity)
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    @Test
    public void theLoginDownloadsTheFamilysPlugInsWhoseAppsOpenTheirScreens() {
        // Opens the login screen directly, past launcher and guide.
        Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditTextWithClear) login.findViewById(R.id.login_account)).getEdtInput().setText("demo");
        ((EditTextWithClear) login.findViewById(R.id.login_password)).getEdtInput().setText("Demo@1234");
        login.findViewById(R.id.login_button).performClick();
        Activity check = Screens.next(10000);
        assertEquals(CheckUpgradeActivity.class, check.getClass());
        // the platform offers the family's phone plug-ins; the user accepts them
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Screens.run(100);
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.positive_btn).performClick();
        // the progress screen's animations repeat without end: frames come as time passes, as on a phone
        ShadowChoreographer.setPaused(true);
        assertEquals(StartupProgressActivity.class, Screens.next(2000).getClass());
        // Robolectric only records service starts, so the progress screen's service is started
        // here for the flow to go on.
        Screens.startService();
        // Allows up to 20 s for the downloads and start-up to reach the main screen.
        Activity main = Screens.next(20000);
        assertEquals(MainActivity.class, main.getClass());
        // The demo plug-in's page file exists only once its package has been fetched and unpacked.
        assertTrue(new File(PluginManager.getPluginDir(), "demo_plugin/www/index.html").isFile());

        main.findViewById(R.id.lay_familysave).performClick();
        Screens.run(500);
        GridView grid = (GridView) main.findViewById(R.id.gv_pluginapps);
        // Polls at most 50 times at 100 ms until the grid holds all five apps.
        for (int i = 0; i < 50 && grid.getAdapter().getCount() < 5; i++) {
            Screens.run(100);
        }
        List<String> titles = new ArrayList<String>();
        List<String> screens = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_plugin_app_name)).getText().toString());
            // Each click starts a screen that Robolectric records on the activity; reading it at
            // once pairs it with the title at the same position.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            screens.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The four built-in apps come first, then the downloaded plug-in's app.
        assertEquals(Arrays.asList("Home network", "Family storage", "Smart devices", "Scenes", "Demo plug"), titles);
        assertEquals(Arrays.asList(MyFamilyNetWorkActivity.class.getName(), FamilyStorageIndexActivity.class.getName(),
            SmartDeviceIndexActivity.class.getName(), SmartSceneIndexActivity.class.getName(), WebViewActivity.class.getName()),
            screens);
    }
}
