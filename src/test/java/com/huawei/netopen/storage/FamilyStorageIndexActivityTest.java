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
import org.robolectric.RuntimeEnvironment;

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
        CloudPlatform cloud = startFamilyCloud();
        try {
            FamilyStorageIndexActivity screen = (FamilyStorageIndexActivity) Screens.open(new Intent()
                    .setClassName("com.huawei.netopen.sc", FamilyStorageIndexActivity.class.getName())
                    .putExtra("storage", "0"));
            ListView list = (ListView) screen.findViewById(R.id.family_storage_listview);
            int row = -1;
            for (int i = 0; i < 100 && row < 0; i++) {
                Screens.run(100);
                for (int k = 0; k < list.getAdapter().getCount(); k++) {
                    FamilyStorageBean bean = (FamilyStorageBean) list.getAdapter().getItem(k);
                    if (bean.connectState == 103004 && bean.getStorageFlag() == 1) {
                        row = k;
                        assertEquals(WoCloud.QUOTA, bean.getTotalSize());
                    }
                }
            }
            assertTrue(row >= 0);
            list.performItemClick(null, row, 0);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(FamilyStorageWoCloudActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void listsTheGatewayDiscsAndOpensOne() throws Exception {
        File disc = Files.createTempDirectory("usb").toFile();
        HomeGateway gateway = startGateway(disc);
        try {
            FamilyStorageIndexActivity screen = (FamilyStorageIndexActivity) Screens.open(new Intent()
                    .setClassName("com.huawei.netopen.sc", FamilyStorageIndexActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.family_storage_listview);
            int row = -1;
            for (int i = 0; i < 100 && row < 0; i++) {
                Screens.run(100);
                for (int k = 0; k < list.getAdapter().getCount(); k++) {
                    if (((FamilyStorageBean) list.getAdapter().getItem(k)).getStorageFlag() == 2) {
                        row = k;
                    }
                }
            }
            assertTrue(row >= 0);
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

    @Test
    public void registersTheFamilysWoAccount() throws Exception {
        CloudPlatform cloud = startFamilyCloud();
        try {
            Activity register = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RegisterTYActivity.class)
                    .putExtra("cloude_type", 2));
            ((EditTextWithClear) register.findViewById(R.id.ty_account)).setText("13800000000");
            register.findViewById(R.id.register_ty).performClick();
            for (int i = 0; i < 100 && !register.isFinishing(); i++) {
                Screens.run(100);
            }
            assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
            assertEquals("13800000000", StorageMethods.WO_ACCOUNTS.get(BaseSharedPreferences.getString("familyID")));
        } finally {
            cloud.stop();
        }
    }

    /** Starts the gateway with its storage plug-in, its disc a folder under disc, and puts the phone on its Wi-Fi with the gateway's local token. */
    public static HomeGateway startGateway(File disc) throws IOException, InterruptedException {
        HomeGateway gateway = new HomeGateway();
        new File(disc, NasCommands.MOUNT).mkdirs();
        NasCommands.register(gateway, disc);
        gateway.token = "local-token";
        gateway.start();
        Screens.onGatewayWifi();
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
        BaseSharedPreferences.setString("familyID", state.families.keySet().iterator().next());
        BaseSharedPreferences.setString("WOCLOUD_URL", "http://127.0.0.1:" + WoCloud.PORT);
        BaseSharedPreferences.setString("REGISTER_WO_URL", "https://127.0.0.1:" + CloudPlatform.PORT + "/");
        BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", "{\"cloudType\":\"wo\"}");
        return cloud;
    }
}
