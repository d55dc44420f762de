package com.huawei.netopen.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.local.FamilyStorageLocalActivity2;
import com.huawei.netopen.storage.local.RegisterTYActivity;
import com.huawei.netopen.storage.wocloud.FamilyStorageWoCloudActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.NasCommands;
import standin.StartMethods;
import standin.StorageMethods;
import standin.WoCloud;

/** The storage overview: it shows the family cloud's space from the Wo stand-in and opens the cloud browser from its row, lists the gateway's discs; the family's Wo account registration. */
@RunWith(RobolectricTestRunner.class)
public class FamilyStorageIndexActivityTest {

    @Test
    public void showsTheFamilyCloudAndOpensIt() throws Exception {
        // Every call seeds and starts a fresh cloud platform and rewrites the login preferences.
        CloudPlatform cloud = startFamilyCloud();
        try {
            Activity screen = overview();
            // Waits for the family cloud row with state value 103004, the same value the
            // registration test waits for once the account exists.
            int row = cloudRow(screen, 103004);
            ListView list = (ListView) screen.findViewById(R.id.family_storage_listview);
            assertEquals(WoCloud.QUOTA, ((FamilyStorageBean) list.getAdapter().getItem(row)).getTotalSize());
            // Tapping the row must start the cloud browser; open returns the intent that the tap
            // started.
            assertEquals(FamilyStorageWoCloudActivity.class.getName(), open(screen, row).getComponent().getClassName());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void listsTheGatewayDiscsAndOpensOne() throws Exception {
        // A fresh temporary folder serves as the USB disc, so no files written by other tests
        // appear.
        File disc = Files.createTempDirectory("usb").toFile();
        HomeGateway gateway = startGateway(disc);
        try {
            FamilyStorageIndexActivity screen = (FamilyStorageIndexActivity) Screens.open(new Intent()
                    .setClassName("com.huawei.netopen.sc", FamilyStorageIndexActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.family_storage_listview);
            int row = -1;
            // Polls for up to 100 rounds of 100 ms. Each round rescans the whole adapter and keeps
            // the last row with storage flag 2, and polling stops once such a row is found.
            for (int i = 0; i < 100 && row < 0; i++) {
                Screens.run(100);
                for (int k = 0; k < list.getAdapter().getCount(); k++) {
                    if (((FamilyStorageBean) list.getAdapter().getItem(k)).getStorageFlag() == 2) {
                        row = k;
                    }
                }
            }
            assertTrue(row >= 0);
            // Taps the disc row by position; the started intent is then read from the activity's
            // shadow.
            list.performItemClick(null, row, 0);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(FamilyStorageLocalActivity2.class.getName(), next.getComponent().getClassName());
            FamilyStorageBean bean = (FamilyStorageBean) next.getSerializableExtra("storage_bean");
            assertEquals(NasCommands.MOUNT, bean.getMountPath());
            assertEquals("USB_DISK", bean.getName());
        } finally {
            gateway.stop();
        }
    }

    /** The local overview keeps the gateway's discs once the family cloud answers too. */
    @Test
    public void listsTheGatewayDiscsBesideTheFamilyCloud() throws Exception {
        CloudPlatform cloud = startFamilyCloud();
        HomeGateway gateway = startGateway(Files.createTempDirectory("usb").toFile());
        try {
            Activity screen = Screens.open(new Intent()
                    .setClassName("com.huawei.netopen.sc", FamilyStorageIndexActivity.class.getName()));
            // The cloud row is awaited first, so the cloud has answered. The extra second then
            // lets any later list update land before the disc rows are checked.
            cloudRow(screen, 103004);
            Screens.run(1000);
            ListView list = (ListView) screen.findViewById(R.id.family_storage_listview);
            boolean disc = false;
            // Any row with storage flag 2 sets disc, and the loop does not stop early.
            for (int k = 0; k < list.getAdapter().getCount(); k++) {
                disc |= ((FamilyStorageBean) list.getAdapter().getItem(k)).getStorageFlag() == 2;
            }
            assertTrue(disc);
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }

    /** A family with no Wo account: its row leads to the registration; opened anew, the overview connects. */
    @Test
    public void anUnregisteredFamilyRegistersItsWoAccountFromTheOverviewAndConnects() throws Exception {
        CloudPlatform cloud = startFamilyCloud();
        try {
            // The family id is the one startFamilyCloud stored, the first family of the seeded
            // state.
            String familyId = BaseSharedPreferences.getString("familyID");
            StorageMethods.WO_ACCOUNTS.remove(familyId);
            // the app holds no token of the family's cloud yet
            StorageConstants.WO_CLOUD.setAccessToken("");
            Activity screen = overview();
            // In state 103008 the cloud row must lead to RegisterTYActivity, which is then opened
            // as a screen of its own.
            Activity register = Screens.open(open(screen, cloudRow(screen, 103008)));
            assertEquals(RegisterTYActivity.class, register.getClass());
            ((EditTextWithClear) register.findViewById(R.id.ty_account)).setText("13912345678");
            register.findViewById(R.id.register_ty).performClick();
            // Waits for up to 100 rounds of 100 ms for the registration screen to call finish.
            for (int i = 0; i < 100 && !register.isFinishing(); i++) {
                Screens.run(100);
            }
            assertEquals("13912345678", StorageMethods.WO_ACCOUNTS.get(familyId));
            // A newly opened overview must show the row in state 103004, and tapping it must start
            // the cloud browser.
            screen = overview();
            assertEquals(FamilyStorageWoCloudActivity.class.getName(),
                    open(screen, cloudRow(screen, 103004)).getComponent().getClassName());
        } finally {
            cloud.stop();
        }
    }

    /** Opens the storage overview on the family cloud. */
    private static Activity overview() {
        // The storage extra is passed as the string "0"; the disc tests open the screen without
        // any extra.
        return Screens.open(new Intent().setClassName("com.huawei.netopen.sc",
                FamilyStorageIndexActivity.class.getName()).putExtra("storage", "0"));
    }

    /** Waits up to ten seconds for the family cloud's row in the given state and returns its position. */
    private static int cloudRow(Activity screen, int connectState) {
        ListView list = (ListView) screen.findViewById(R.id.family_storage_listview);
        for (int i = 0; i < 100; i++) {
            Screens.run(100);
            for (int k = 0; k < list.getAdapter().getCount(); k++) {
                FamilyStorageBean bean = (FamilyStorageBean) list.getAdapter().getItem(k);
                // Returns the first row that matches both the state and storage flag 1; rows with
                // other flags are ignored.
                if (bean.connectState == connectState && bean.getStorageFlag() == 1) {
                    return k;
                }
            }
        }
        // Fails the test when no row reaches that state within the rounds.
        throw new AssertionError("no family cloud row in state " + connectState);
    }

    /** Taps the row and returns the screen it starts. */
    private static Intent open(Activity screen, int row) {
        ((ListView) screen.findViewById(R.id.family_storage_listview)).performItemClick(null, row, 0);
        // Null when the tap started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Starts the gateway with its storage plug-in, its disc a folder under disc, and puts the phone on its Wi-Fi with the gateway's local token. */
    public static HomeGateway startGateway(File disc) throws IOException, InterruptedException {
        HomeGateway gateway = new HomeGateway();
        new File(disc, NasCommands.MOUNT).mkdirs();
        NasCommands.register(gateway, disc);
        // The token is set before start, and the same string is stored as local_token below, so
        // the app and the gateway hold the same value.
        gateway.token = "local-token";
        gateway.start();
        // Puts both the RuntimeEnvironment application and BaseApplication's instance on the
        // gateway's Wi-Fi.
        Screens.onGatewayWifi();
        // Stores OntSupportSSL as "0" and the local token, under the keys the app reads.
        BaseSharedPreferences.setString("OntSupportSSL", "0");
        BaseSharedPreferences.setString("local_token", "local-token");
        return gateway;
    }

    /** Starts the cloud and Wo stand-ins with the demo family, its member logged in and its cloud of type wo, as the app keeps them. */
    public static CloudPlatform startFamilyCloud() throws IOException {
        CloudState state = new CloudState();
        StartMethods.seedDemo(state);
        CloudPlatform cloud = new CloudPlatform(state).start();
        StorageMethods.WO.start().clear();
        CloudState.Session session = state.login(state.findAccount("demo"));
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");
        BaseSharedPreferences.setString("token", session.token);
        BaseSharedPreferences.setString("clientId", session.clientId);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        // Takes the first key of the seeded families map as the current family.
        BaseSharedPreferences.setString("familyID", state.families.keySet().iterator().next());
        BaseSharedPreferences.setString("WOCLOUD_URL", "http://127.0.0.1:" + WoCloud.PORT);
        BaseSharedPreferences.setString("REGISTER_WO_URL", "https://127.0.0.1:" + CloudPlatform.PORT + "/");
        // The cloud family data is a JSON object whose cloudType is wo.
        BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", "{\"cloudType\":\"wo\"}");
        return cloud;
    }
}
