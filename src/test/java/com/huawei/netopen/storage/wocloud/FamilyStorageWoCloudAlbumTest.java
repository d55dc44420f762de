/*
 * Starts the family cloud and the upload service, opens the WoCloud screen, creates a folder,
 * uploads an album into it and opens that folder to check that its listing is exactly sunset.png.
 */
package com.huawei.netopen.storage.wocloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.huawei.netopen.common.service.UpDownLoadFileService;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.FamilyStorageIndexActivityTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CloudPlatform;

/**
 * The WoCloud browser's album upload into the folder chosen on the save-path line. A class of its own, since the finished
 * upload stays in the process's task list, which FamilyStorageWoCloudActivityTest counts.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyStorageWoCloudAlbumTest {

    @Test
    public void uploadsAnAlbumIntoTheFolderChosenOnTheSavePath() throws Exception {
        CloudPlatform cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        try {
            // Robolectric does not create services on its own, so the upload service is built and
            // created here, before any step that uploads.
            Robolectric.buildService(UpDownLoadFileService.class).create();
            FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                    new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
            FamilyStorageWoCloudActivityTest.waitIdle(screen);
            screen.createFolder("photos");
            FamilyStorageWoCloudActivityTest.await(list, List.of("photos"));
            FamilyStorageWoCloudActivityTest.uploadAlbumInto(screen, "photos");
            // ListView positions count header views, so getHeaderViewsCount() is the first real
            // row: the photos folder, which at this point is the only entry.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            assertEquals(List.of("sunset.png"), FamilyStorageWoCloudActivityTest.await(list, List.of("sunset.png")));
        } finally {
            // Stopped in finally so that a failing step does not leave the cloud running.
            cloud.stop();
        }
    }
}
