package com.huawei.netopen.storage.wocloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.service.UpDownLoadFileService;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.FamilyStorageIndexActivityTest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CloudPlatform;
import standin.S3Store;
import standin.StorageMethods;

/**
 * The family cloud browser on the S3-style store (HwyConnector, S3StorageClient): a new folder and an upload. A class of
 * its own, since the S3 client and the storage settings are process-wide singletons that keep the first session.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyStorageS3CloudTest {

    @Test
    public void createsFoldersAndUploadsInTheS3StyleCloud() throws Exception {
        CloudPlatform cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        String familyId = BaseSharedPreferences.getString("familyID");
        try {
            StorageMethods.CLOUD_TYPES.put(familyId, "oceanstor_s3");
            StorageMethods.S3.start().allow("ak" + familyId);
            BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", new JSONObject().put("cloudType", "oceanstor_s3")
                    .put("familyId", familyId).put("domain", "http://127.0.0.1:" + S3Store.PORT).put("account", "ak" + familyId)
                    .put("password", "sk" + familyId).put("bucketId", StorageMethods.BUCKET).toString());

            FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                    new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
            FamilyStorageWoCloudActivityTest.waitIdle(screen);
            screen.createFolder("photos");
            assertEquals(List.of("photos"), FamilyStorageWoCloudActivityTest.await(list, List.of("photos")));
            Robolectric.buildService(UpDownLoadFileService.class).create();
            FamilyStorageWoCloudActivityTest.uploadReport(screen);
            assertEquals(List.of("photos", "report.doc"), FamilyStorageWoCloudActivityTest.await(list, List.of("photos", "report.doc")));
        } finally {
            StorageMethods.CLOUD_TYPES.remove(familyId);
            cloud.stop();
        }
    }
}
