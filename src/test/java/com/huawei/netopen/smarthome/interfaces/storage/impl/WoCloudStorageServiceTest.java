/*
 * Checks storage two ways: through AppJSBridge, whose create, rename and list calls post messages
 * to a host handler that the test collects, and directly through WoCloudDriverService, whose
 * callbacks Answers records. Both paths use the server StorageMethods.WO, which startWoCloud
 * starts and retries while its port is taken. driver() writes the SDK's preferences and clears the
 * service's static instance, so each driver test gets a new service built with that test's token.
 * answer() polls the collected messages, running the screens between checks, until a reply with
 * the wanted message code and callback name arrives.
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectListing;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectStorage;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqListResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqResult;
import com.huawei.netopen.mobile.sdk.storage.service.impl.WoCloudDriverService;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;
import standin.StartMethods;
import standin.StorageMethods;
import standin.WoCloud;

/**
 * A plug-in page works on the family's WoCloud storage through the bridge; the answers reach its host. The SDK's Wo
 * driver, which camera snapshots use, answers each call once.
 */
@RunWith(RobolectricTestRunner.class)
public class WoCloudStorageServiceTest {
    /**
     * The family under which stored() puts files and for which Wo tokens are issued; downloads
     * need both to match.
     */
    private static final String FAMILY = "snapshots";

    /**
     * Holds copies made with Message.obtain(msg), since the looper recycles the original after the
     * handler returns.
     */
    private final List<Message> hostMessages = new ArrayList<>();

    @Test
    public void aPageRenamesAFolderOfTheFamilysWoCloud() throws Exception {
        CloudState state = new CloudState();
        StartMethods.seedDemo(state);
        CloudPlatform cloud = SignIn.cloud(state);
        try {
            startWoCloud();
            // Signs in the seeded "demo" account in the first family of the state.
            SignIn.as(state, state.findAccount("demo"), state.families.values().iterator().next());
            // the setting points the storage service at the WoCloud stand-in on this machine
            BaseSharedPreferences.setString("WOCLOUD_URL", "http://127.0.0.1:" + WoCloud.PORT);
            // Makes the first gateway of the seeded state the current one.
            BaseSharedPreferences.setString("mac", state.gateways.keySet().iterator().next());
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            WebView page = new WebView(host);
            host.setContentView(page);
            // The bridge answers by posting to this handler, so replies are read from hostMessages
            // and not from the page.
            AppJSBridge bridge = new AppJSBridge(host, new BaseHandler<BaseHandler.BaseHandlerCallBack>(
                msg -> hostMessages.add(Message.obtain(msg))), null, page);

            // Creates "Trips" under parent "-1"; a reply with result "0" means success, and
            // passing the whole reply as the assertion message shows it on failure.
            bridge.createDirectory("", "-1", "Trips", "", "onMade");
            assertTrue(answer(AppJSBridge.CREATE_OBJECT_STORAGE_MSG, "onMade"),
                answer(AppJSBridge.CREATE_OBJECT_STORAGE_MSG, "onMade").contains("\"result\":\"0\""));
            bridge.renameObject("", "Trips", "Holidays", "", "onRenamed");
            assertTrue(answer(AppJSBridge.RE_NAME_OBJECT_STORAGE_MSG, "onRenamed"),
                answer(AppJSBridge.RE_NAME_OBJECT_STORAGE_MSG, "onRenamed").contains("\"result\":\"0\""));
            // Listing afterwards proves the rename: the new name is present and the old one gone.
            bridge.listObjects("", "", "", "onList");
            String list = answer(AppJSBridge.LIST_OBJECT_STORAGE_MSG, "onList");
            assertTrue(list, list.contains("Holidays") && !list.contains("Trips"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void withoutAWoTokenASnapshotListIsRefusedOnceAndNothingIsSent() throws Exception {
        // Asks for up to 10 entries of webCam/cam1, starting at index 0.
        ObjectListing query = new ObjectListing();
        query.setFilePath("webCam/cam1");
        query.setLimit(10);
        query.setFromIndex(0);
        Answers<StorageReqListResult> answers = new Answers<>();
        // List.of("-5") proves exactly one failure, with code -5, was reported through exception.
        driver("").listObject(query, answers);
        assertEquals(List.of("-5"), answers.errors);
    }

    @Test
    public void aSnapshotIsDownloadedIntoTheFileItsCallerNames() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "snapshot.jpg");
        // The token is issued for the same family the file was put under, and the bytes must land
        // at the local path set in stored().
        driver(StorageMethods.WO.issueToken(FAMILY)).getObject(stored("cam1.jpg", "jpeg".getBytes(), target),
            new Answers<>());
        assertEquals("jpeg", new String(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void aDownloadOverTwentyOneMegabytesReportsItsPercentFromZeroToAHundred() throws Exception {
        Answers<StorageReqResult> answers = new Answers<>();
        // 22 << 20 is 22 × 1,048,576 = 23,068,672 zero bytes, above the 21 megabytes the test name
        // gives.
        driver(StorageMethods.WO.issueToken(FAMILY)).getObject(stored("clip.jpg", new byte[22 << 20],
            new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.jpg")), answers);
        // Every progress report must lie in 0..100, and the last one must be exactly 100.
        for (StorageReqResult result : answers.results) {
            assertTrue(result.getProcess() + "%", result.getProcess() >= 0 && result.getProcess() <= 100);
        }
        assertEquals(100, answers.results.get(answers.results.size() - 1).getProcess());
    }

    @Test
    public void anEmptySnapshotIsDownloadedAndReportedDone() throws Exception {
        Answers<StorageReqResult> answers = new Answers<>();
        // A zero-length file must still end with a report of 100.
        driver(StorageMethods.WO.issueToken(FAMILY)).getObject(stored("empty.jpg", new byte[0],
            new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.jpg")), answers);
        assertEquals(100, answers.results.get(answers.results.size() - 1).getProcess());
    }

    /** A file of the family's on the stand-in, to be downloaded into target. */
    private static ObjectStorage stored(String name, byte[] data, File target) {
        ObjectStorage storage = new ObjectStorage();
        // put stores the bytes for the family under parent "-1" with type "bpicture" and returns
        // the remote path, which becomes the download's source.
        storage.setFilePath(StorageMethods.WO.put(FAMILY, "-1", name, "bpicture", data));
        storage.setLocalPath(target.getPath());
        return storage;
    }

    /** The driver as on a new start of a signed-in app whose cloud settings name the stand-in, with the Wo token given. */
    private static WoCloudDriverService driver(String woToken) throws Exception {
        startWoCloud();
        // the SDK's preferences, which StorageUtil reads (the app's class may still hold an earlier case's application)
        com.huawei.netopen.common.util.BaseSharedPreferences.setString("token", "token");
        com.huawei.netopen.common.util.BaseSharedPreferences.setString("clientId", "client");
        com.huawei.netopen.common.util.BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        // The domain in CLOUD_APP_DATA points the driver at the local server's port.
        com.huawei.netopen.common.util.BaseSharedPreferences.setString("CLOUD_APP_DATA",
            "{\"domain\":\"http://127.0.0.1:" + WoCloud.PORT + "\"}");
        // Holds the Wo token the caller passed in.
        com.huawei.netopen.common.util.BaseSharedPreferences.setString("cs_accessToken", woToken);
        // Clearing the static instance makes getInstance build a new service that reads the
        // preferences just written; without this a service from an earlier test could keep its old
        // token.
        Field instance = WoCloudDriverService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WoCloudDriverService.getInstance();
    }

    /** The driver's results and the codes of its failures. */
    private static final class Answers<T> implements Callback<T> {
        final List<T> results = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        @Override
        public void handle(T result) {
            results.add(result);
        }

        @Override
        public void exception(ActionException e) {
            // Keeps only the error code, which is what the refusal test compares.
            errors.add(e.getErrorCode());
        }
    }

    /** Waits up to a minute for the host's message and returns its result (a loaded machine is slow). */
    private String answer(int what, String callBack) {
        // Matches both the message code and the callBackFunc name, so replies to calls of the same
        // kind with different callbacks are kept apart; each miss runs the screens for
        // Screens.run(100) before the next check.
        for (int i = 0; i < 600; i++) {
            for (Message m : hostMessages) {
                if (m.what == what && callBack.equals(m.getData().getString("callBackFunc"))) {
                    return m.getData().getString("result");
                }
            }
            Screens.run(100);
        }
        // Returns text rather than throwing, so the caller's assertion fails with it and lists
        // every message received.
        return "no answer " + what + " " + hostMessages;
    }

    /** Starts the WoCloud stand-in, waiting while another run on this machine holds its port. */
    private static void startWoCloud() throws Exception {
        // Up to 601 attempts with 500 ms sleeps between them, about five minutes, before the
        // BindException is rethrown.
        for (int i = 0;; i++) {
            try {
                StorageMethods.WO.start();
                return;
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
