/*
 * Checks the family cloud when its type is set to "oceanstor_s3", driving the app's screens
 * against an S3Store HTTP server on 127.0.0.1. setUp starts the family cloud, reads the family id
 * the app stored, registers the family's cloud type and lets S3Store accept the access key "ak"
 * plus that id; tearDown removes the type entry and stops the cloud. Each test seeds, checks or
 * removes objects directly over HTTP through object(), under BUCKET/familyId/, and deletes what it
 * wrote in a finally block. browser() writes the CLOUD_FAMILY_DATA settings and opens the cloud
 * browser on them.
 */
package com.huawei.netopen.storage.wocloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.huawei.amazon.s3.function.PutObject;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.service.UpDownLoadFileService;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.UploadResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.FamilyStorageIndexActivity;
import com.huawei.netopen.storage.FamilyStorageIndexActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.S3Store;
import standin.StorageMethods;

/**
 * The family cloud on the S3-style store (HwyConnector, S3StorageClient): its space in the overview, a new folder and uploads in the browser (a document, an album into the folder), a picture's thumbnail. A class of
 * its own, since the S3 client and the storage settings are process-wide singletons that keep the first session.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyStorageS3CloudTest {
    /**
     * The platform started for each test; stopped in tearDown.
     */
    private CloudPlatform cloud;

    /**
     * Keys the cloud type entry, prefixes every object path, and forms the keys "ak"+familyId and
     * "sk"+familyId used by the header, the browser settings and the CloudConfig.
     */
    private String familyId;

    @Before
    public void setUp() throws Exception {
        // Runs before the preference read on the next line, so familyId is whatever is stored once
        // the family cloud has started.
        cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        familyId = BaseSharedPreferences.getString("familyID");
        // Removed again in tearDown so the entry does not outlive this test.
        StorageMethods.CLOUD_TYPES.put(familyId, "oceanstor_s3");
        // The allowed key matches the Authorization header built in object() and the account
        // handed to the browser and to CloudConfig.
        StorageMethods.S3.start().allow("ak" + familyId);
    }

    @After
    public void tearDown() {
        StorageMethods.CLOUD_TYPES.remove(familyId);
        cloud.stop();
    }

    @Test
    public void theStorageOverviewShowsTheS3StyleCloudsSpace() throws Exception {
        // the family keeps a film of 3 MB in its cloud
        HttpURLConnection put = film("PUT");
        put.setDoOutput(true);
        // 3 << 20 is 3,145,728 bytes, the used size the overview row must report below.
        put.getOutputStream().write(new byte[3 << 20]);
        assertEquals(200, put.getResponseCode());
        try {
            // as at login, the app fetches its clouds' parameters
            BaseSharedPreferences.setString("CLOUD_APP_DATA", "");
            new CloudServiceImpl().cashCloudData(RuntimeEnvironment.getApplication());
            // Polls at most 100 rounds of Screens.run(100); on timeout the test goes on and the
            // row assertions fail instead.
            for (int i = 0; i < 100 && BaseSharedPreferences.getString("CLOUD_APP_DATA").isEmpty(); i++) {
                Screens.run(100);
            }
            FamilyStorageIndexActivity screen = (FamilyStorageIndexActivity) Screens.open(new Intent()
                    .setClassName("com.huawei.netopen.sc", FamilyStorageIndexActivity.class.getName()).putExtra("storage", "0"));
            ListView list = (ListView) screen.findViewById(R.id.family_storage_listview);
            FamilyStorageBean cloudRow = null;
            // Each round rescans every row and keeps the last one with connectState 103004 and
            // storage flag 1; if none appears in 100 rounds cloudRow stays null and getTotalSize
            // throws NullPointerException.
            for (int i = 0; i < 100 && cloudRow == null; i++) {
                Screens.run(100);
                for (int k = 0; k < list.getAdapter().getCount(); k++) {
                    FamilyStorageBean bean = (FamilyStorageBean) list.getAdapter().getItem(k);
                    cloudRow = bean.connectState == 103004 && bean.getStorageFlag() == 1 ? bean : cloudRow;
                }
            }
            assertEquals(S3Store.QUOTA, cloudRow.getTotalSize());
            assertEquals(3 << 20, cloudRow.getUsedSize());
            // The free size is the quota less the film: S3Store.QUOTA − 3,145,728.
            assertEquals(S3Store.QUOTA - (3 << 20), cloudRow.getFreeSize());
        } finally {
            // In finally so the film is removed even when an assertion fails; getResponseCode is
            // what actually sends the request.
            film("DELETE").getResponseCode();
        }
    }

    /** A request on the family's film in the S3-style store. */
    private HttpURLConnection film(String method) throws IOException {
        return object(method, "film.mp4");
    }

    /** A request on an object of the family (a URL path segment) in the S3-style store. */
    private HttpURLConnection object(String method, String name) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:" + S3Store.PORT + "/"
                + StorageMethods.BUCKET + "/" + familyId + "/" + name).openConnection();
        request.setRequestMethod(method);
        // An AWS-style header carrying the allowed access key; the part after the colon is the
        // literal text "signature".
        request.setRequestProperty("Authorization", "AWS ak" + familyId + ":signature");
        return request;
    }

    /** The family cloud browser on the S3-style store. */
    private FamilyStorageWoCloudActivity browser() throws Exception {
        // Written before the screen is opened, with the same domain, keys and bucket the direct
        // HTTP requests use.
        BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", new JSONObject().put("cloudType", "oceanstor_s3")
                .put("familyId", familyId).put("domain", "http://127.0.0.1:" + S3Store.PORT).put("account", "ak" + familyId)
                .put("password", "sk" + familyId).put("bucketId", StorageMethods.BUCKET).toString());

        FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
        // Waits until the screen's first load has hidden its progress bar.
        FamilyStorageWoCloudActivityTest.waitIdle(screen);
        return screen;
    }

    @Test
    public void createsFoldersAndUploadsInTheS3StyleCloud() throws Exception {
        FamilyStorageWoCloudActivity screen = browser();
        ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
        screen.createFolder("photos");
        assertEquals(List.of("photos"), FamilyStorageWoCloudActivityTest.await(list, List.of("photos")));
        // Created before the first upload, in the same order as the WoCloud upload test.
        Robolectric.buildService(UpDownLoadFileService.class).create();
        FamilyStorageWoCloudActivityTest.uploadReport(screen);
        assertEquals(List.of("photos", "report.doc"), FamilyStorageWoCloudActivityTest.await(list, List.of("photos", "report.doc")));
        FamilyStorageWoCloudActivityTest.uploadAlbumInto(screen, "photos");
        // The first data row sits at position getHeaderViewsCount(); here it is "photos", so the
        // list then shows that folder's content.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(List.of("sunset.png"), FamilyStorageWoCloudActivityTest.await(list, List.of("sunset.png")));
    }

    @Test
    public void aThumbnailsUploadIsReportedDoneOnlyOnceTheStoreHasIt() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400×300 bitmap compressed as PNG gives putThumbnail a real image file to read.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CloudConfig config = new CloudConfig();
        config.setDomain("http://127.0.0.1:" + S3Store.PORT);
        config.setBucketId(StorageMethods.BUCKET);
        config.setAccessKey("ak" + familyId);
        config.setSecretKey("sk" + familyId);
        List<String> reports = new ArrayList<>();
        try {
            // The key familyId/sunset.png_thumb is the same object that object("GET",
            // "sunset.png_thumb") reaches below.
            PutObject.putThumbnail(config, familyId + "/sunset.png_thumb", picture.getPath(),
                    StorageObject.StorageObjectType.PICTURE, new Callback<UploadResult>() {
                        @Override
                        public void handle(UploadResult result) {
                            // Records each report as "success percent", for example "false 0.99".
                            reports.add(result.isSuccess() + " " + result.getPercent());
                        }

                        @Override
                        public void exception(ActionException exception) {
                            // An error is recorded as its code, so it shows up in the list
                            // comparison rather than being lost.
                            reports.add(exception.getErrorCode());
                        }
                    });
            // the body goes in one piece: one progress report, then the store's answer
            assertEquals(List.of("false 0.99", "true 1.0"), reports);
            // Checked right after the call returns, so both reports and the stored object must
            // already exist by then; a 200 proves the store holds the thumbnail.
            assertEquals(200, object("GET", "sunset.png_thumb").getResponseCode());
        } finally {
            object("DELETE", "sunset.png_thumb").getResponseCode();
        }
    }

    @Test
    public void renamingAFolderLeavesTheFolderWhoseNameBeginsWithItsName() throws Exception {
        FamilyStorageWoCloudActivity screen = browser();
        ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
        screen.createFolder("trips");
        // Each folder must be listed before the next create, so the two creates do not overlap.
        Screens.until(() -> FamilyStorageWoCloudActivityTest.item(list, "trips") != null);
        screen.createFolder("trips 2");
        Screens.until(() -> FamilyStorageWoCloudActivityTest.item(list, "trips 2") != null);
        try {
            // Marks "trips" as the selected row that reName acts on.
            FamilyStorageWoCloudActivityTest.item(list, "trips").isChecked = true;
            screen.reName("holidays");
            Screens.until(() -> FamilyStorageWoCloudActivityTest.item(list, "holidays") != null);
            // the folders as the browser lists them when it is opened again
            ListView again = (ListView) browser().findViewById(R.id.storage_list_view);
            Screens.until(() -> FamilyStorageWoCloudActivityTest.item(again, "holidays") != null);
            assertEquals(null, FamilyStorageWoCloudActivityTest.item(again, "trips"));
            // "trips 2" begins with "trips", so renaming "trips" must neither remove it nor turn
            // it into "holidays 2".
            assertEquals(null, FamilyStorageWoCloudActivityTest.item(again, "holidays 2"));
            assertEquals("trips 2", FamilyStorageWoCloudActivityTest.item(again, "trips 2").name);
        } finally {
            // Deletes both old and new names whether they exist or not; the space is written as
            // %20 because object() puts the name into the URL path unescaped.
            for (String name : new String[] {"trips", "trips%202", "holidays", "holidays%202"}) {
                object("DELETE", name).getResponseCode();
            }
        }
    }
}
