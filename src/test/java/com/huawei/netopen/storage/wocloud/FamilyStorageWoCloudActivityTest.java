/*
 * Tests FamilyStorageWoCloudActivity and the screens it opens (folder picker, upload pickers,
 * classify and search views, TaskListActivity) against a family cloud that each test starts and
 * stops in finally. The screens load asynchronously, so tests poll: await rereads the list's names
 * until they match, waitIdle waits for the progress bar to hide, and filled waits for a grid to
 * fill, each for a bounded number of rounds. A row is selected by setting isChecked on its
 * BackupFile before the screen's action method is called. Started activities are taken from
 * Robolectric shadows and opened with Screens.open, and a picker's result is handed back with
 * receiveResult. FamilyStorageS3CloudTest reuses the package-visible helpers.
 */
package com.huawei.netopen.storage.wocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.service.UpDownLoadFileService;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.FamilyStorageIndexActivityTest;
import com.huawei.netopen.storage.GalleryPickersTest;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.TaskListActivity;
import com.huawei.netopen.storage.local.FamilyStorageLocalActivity2Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudPlatform;
import standin.StorageMethods;

/** The family cloud browser on the WoCloud stand-in (a refused token is renewed, folders are created, listed and moved); an upload and download whose task outlives a restart until a swipe deletes it, rename, copy and delete. */
@RunWith(RobolectricTestRunner.class)
public class FamilyStorageWoCloudActivityTest {

    @Test
    public void createsListsAndMovesFolders() throws Exception {
        CloudPlatform cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        try {
            // Set before the screen opens; the later check that the token is no longer "expired"
            // shows the refused token was replaced.
            StorageConstants.WO_CLOUD.setAccessToken("expired");

            FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                    new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
            waitIdle(screen);
            // A fresh family cloud lists nothing at its root.
            assertEquals(new ArrayList<String>(), names(list));
            assertFalse("expired".equals(StorageConstants.WO_CLOUD.getAccessToken()));

            screen.createFolder("photos");
            assertEquals(List.of("photos"), await(list, List.of("photos")));
            screen.createFolder("2025");
            assertEquals(List.of("photos", "2025"), await(list, List.of("photos", "2025")));

            // After "2025" is moved into "photos", the root must list only "photos".
            item(list, "2025").isChecked = true;
            screen.move();
            intoFolder(screen, "photos");
            assertEquals(List.of("photos"), await(list, List.of("photos")));

            // The first data row after the headers is "photos"; opening it must show the moved
            // "2025".
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            assertEquals(List.of("2025"), await(list, List.of("2025")));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void uploadsListsAndDownloadsADocumentAndKeepsTheTaskAfterARestart() throws Exception {
        CloudPlatform cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        try {
            // Kept so the service can be destroyed and built again, the way a restart is simulated
            // below.
            ServiceController<UpDownLoadFileService> service = Robolectric.buildService(UpDownLoadFileService.class).create();
            FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                    new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
            waitIdle(screen);
            uploadReport(screen);
            assertEquals(List.of("report.doc"), await(list, List.of("report.doc")));

            item(list, "report.doc").isChecked = true;
            // Downloads the checked row into FileUtil.getDownloadPath(screen).
            screen.downLoadConfClick();
            File saved = new File(FileUtil.getDownloadPath(screen), "report.doc");
            // "quarterly report" is 16 bytes in UTF-8, so the loop waits, at most 100 rounds,
            // until the whole file has arrived.
            for (int i = 0; i < 100 && saved.length() < 16; i++) {
                Screens.run(100);
            }
            assertEquals("quarterly report", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            // the classify view's documents
            screen.classifyGotoActivity(4);
            // The classify view is the activity the browser started; the shadow hands back its
            // intent.
            Activity documents = Screens.open(shadowOf(screen).getNextStartedActivity());
            ListView classified = (ListView) documents.findViewById(R.id.storage_list_view);
            assertEquals(List.of("report.doc"), await(classified, List.of("report.doc")));

            // the app restarts its transfer service: the finished upload comes back from TB_UPLOAD_TASK
            service.destroy();
            service = Robolectric.buildService(UpDownLoadFileService.class).create();
            Activity tasks = Screens.open(new Intent().setClassName("com.huawei.netopen.sc", TaskListActivity.class.getName()));
            // The finished tab lists tasks that completed, which is where the restored upload must
            // appear.
            tasks.findViewById(R.id.finishList_tab).performClick();
            ListView done = (ListView) tasks.findViewById(R.id.task_list);
            assertEquals(List.of("report.doc"), finishedUploads(done));

            // a swipe to the left on its row shows the row's delete button, which deletes the task for good
            Screens.run(500);
            // A child index is the adapter position less the first visible position; uploadRow
            // gives -1 when no upload row exists.
            View row = done.getChildAt(uploadRow(done) - done.getFirstVisiblePosition());
            // The vertical centre of the row, so every event of the swipe lands on that row.
            float y = row.getTop() + row.getHeight() / 2f;
            // A press at x=250 moved left to 200 and 150, then lifted: a 100 px swipe to the left.
            touch(done, MotionEvent.ACTION_DOWN, 250, y);
            touch(done, MotionEvent.ACTION_MOVE, 200, y);
            touch(done, MotionEvent.ACTION_MOVE, 150, y);
            touch(done, MotionEvent.ACTION_UP, 150, y);
            // A tap 40 px from the list's right edge, where the revealed delete button is
            // expected.
            touch(done, MotionEvent.ACTION_DOWN, done.getWidth() - 40, y);
            touch(done, MotionEvent.ACTION_UP, done.getWidth() - 40, y);
            Screens.run(500);
            assertEquals(List.of(), finishedUploads(done));
            // The service is restarted once more so the empty list proves the task was removed
            // from storage, not only from the screen.
            service.destroy();
            Robolectric.buildService(UpDownLoadFileService.class).create();
            tasks = Screens.open(new Intent().setClassName("com.huawei.netopen.sc", TaskListActivity.class.getName()));
            tasks.findViewById(R.id.finishList_tab).performClick();
            assertEquals(List.of(), finishedUploads((ListView) tasks.findViewById(R.id.task_list)));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void renamesCopiesAndDeletes() throws Exception {
        CloudPlatform cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        try {
            FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                    new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
            waitIdle(screen);
            screen.createFolder("drafts");
            await(list, List.of("drafts"));
            screen.createFolder("photos");
            await(list, List.of("drafts", "photos"));

            // The checked row is the one reName acts on.
            item(list, "drafts").isChecked = true;
            screen.reName("trips");
            assertEquals(List.of("trips", "photos"), await(list, List.of("trips", "photos")));
            item(list, "photos").isChecked = true;
            // The copy goes into "trips", so the root keeps both folders.
            screen.copy();
            intoFolder(screen, "trips");
            await(list, List.of("trips", "photos"));
            item(list, "photos").isChecked = true;
            screen.delete();
            // Deletion asks first; the dialog's positive button confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
            assertEquals(List.of("trips"), await(list, List.of("trips")));

            // Opening "trips" shows the copy of "photos" made before the original was deleted.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            assertEquals(List.of("photos"), await(list, List.of("photos")));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void theSearchResultsAreSearchedAgainAfterADelete() throws Exception {
        CloudPlatform cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        try {
            FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                    new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
            waitIdle(screen);
            screen.createFolder("data");
            await(list, List.of("data"));
            screen.createFolder("stamps");
            await(list, List.of("data", "stamps"));
            // the search screen looks for "ta"
            screen.searchFile();
            WoClassifyActivity found = (WoClassifyActivity) Screens.open(shadowOf(screen).getNextStartedActivity());
            ListView results = (ListView) found.findViewById(R.id.storage_list_view);
            await(results, List.of("data", "stamps"));

            item(results, "stamps").isChecked = true;
            found.delete();
            // The results are searched again after the delete, leaving only "data".
            assertEquals(List.of("data"), await(results, List.of("data")));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void staysInTheFolderShownWhenAFolderFailsToLoad() throws Exception {
        CloudPlatform cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        try {
            FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                    new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
            waitIdle(screen);
            screen.createFolder("photos");
            await(list, List.of("photos"));

            // While unbound, opening "photos" fails to load; after rebinding, the new folder must
            // land at the root beside "photos", showing the screen stayed there.
            Runnable rebind = unbindWoAccount();
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            waitIdle(screen);
            rebind.run();
            screen.createFolder("drafts");
            assertEquals(List.of("photos", "drafts"), await(list, List.of("photos", "drafts")));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void thePickerStaysInTheFolderShownWhenAFolderFailsToLoad() throws Exception {
        CloudPlatform cloud = FamilyStorageIndexActivityTest.startFamilyCloud();
        try {
            FamilyStorageWoCloudActivity screen = (FamilyStorageWoCloudActivity) Screens.open(
                    new Intent().setClassName("com.huawei.netopen.sc", FamilyStorageWoCloudActivity.class.getName()));
            ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
            waitIdle(screen);
            screen.createFolder("photos");
            await(list, List.of("photos"));
            screen.copy();
            WoChooseFolderActivity picker = (WoChooseFolderActivity) Screens.open(
                    shadowOf(screen).getNextStartedActivityForResult().intent);
            ListView folders = (ListView) picker.findViewById(R.id.listview_folder);
            await(folders, List.of("photos"));

            Runnable rebind = unbindWoAccount();
            // Position 0 here, since the picker's rows are clicked without a header offset.
            folders.performItemClick(null, 0, 0);
            waitIdle(picker);
            rebind.run();
            picker.createFolder("drafts");
            assertEquals(List.of("photos", "drafts"), await(folders, List.of("photos", "drafts")));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void theTaskListKeepsTheDownloadTabWhenTheScreenIsRebuilt() {
        // setup() takes the activity through create, start and resume.
        ActivityController<TaskListActivity> tasks = Robolectric.buildActivity(TaskListActivity.class).setup();
        Screens.run(200);
        tasks.get().findViewById(R.id.downloadList_tab).performClick();
        tasks.recreate();
        Screens.run(200);
        // The download tab's address tip must still show after recreate, so the tab choice
        // survived the rebuild.
        assertEquals(View.VISIBLE, tasks.get().findViewById(R.id.tv_download_address_tip).getVisibility());
    }

    /** Unbinds the family's Wo account and expires the storage token, so that a list request fails (code 8); returns what binds them again. */
    static Runnable unbindWoAccount() {
        // Keeps the removed account and the current token so the returned Runnable can put both
        // back.
        String family = BaseSharedPreferences.getString("familyID");
        String account = StorageMethods.WO_ACCOUNTS.remove(family);
        String token = StorageConstants.WO_CLOUD.getAccessToken();
        StorageConstants.WO_CLOUD.setAccessToken("expired");
        return () -> {
            StorageMethods.WO_ACCOUNTS.put(family, account);
            StorageConstants.WO_CLOUD.setAccessToken(token);
        };
    }

    /** The names of the finished uploads that the task list shows. */
    private static List<String> finishedUploads(ListView done) {
        List<String> uploads = new ArrayList<String>();
        for (int i = 0; i < done.getAdapter().getCount(); i++) {
            Object task = done.getAdapter().getItem(i);
            // Only UploadTask rows with task state 3 are counted; download rows and other states
            // are skipped.
            if (task instanceof UploadTask && ((UploadTask) task).getTaskState() == 3) {
                uploads.add(((UploadTask) task).fileName);
            }
        }
        return uploads;
    }

    /**
     * Returns the adapter position of the first UploadTask, or -1 if there is none.
     */
    private static int uploadRow(ListView done) {
        for (int i = 0; i < done.getAdapter().getCount(); i++) {
            if (done.getAdapter().getItem(i) instanceof UploadTask) {
                return i;
            }
        }
        return -1;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0; the event comes from a pool, so it is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Uploads the document report.doc from the phone's SD card through the screen's upload menu (documents). */
    static void uploadReport(FamilyStorageWoCloudActivity screen) throws IOException {
        // Writes the 16-byte file that the download test later reads back.
        Files.write(new File(FamilyStorageLocalActivity2Test.sdCard(), "report.doc").toPath(),
                "quarterly report".getBytes(StandardCharsets.UTF_8));
        screen.uploadGotoActivity(4);
        Activity upload = Screens.open(shadowOf(screen).getNextStartedActivityForResult().intent);
        ((ListView) upload.findViewById(R.id.sort_file)).performItemClick(null, 0, 0);
        upload.findViewById(R.id.upload).performClick();
        // The upload dialog is answered through its once_btn button.
        ShadowDialog.getLatestDialog().findViewById(R.id.once_btn).performClick();
    }

    /** Picks the folder in the folder picker that the screen started (copy, move or a save path) and hands the picker's result back. */
    private static void intoFolder(Activity screen, String folder) {
        // The same intent is handed back to receiveResult below, pairing the result with the
        // request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        WoChooseFolderActivity picker = (WoChooseFolderActivity) Screens.open(pick);
        ListView folders = (ListView) picker.findViewById(R.id.listview_folder);
        // Waits for the folder to be listed; if it never appears, indexOf gives -1 and the click
        // hits no folder.
        for (int i = 0; i < 100 && !names(folders).contains(folder); i++) {
            Screens.run(100);
        }
        // The index in names is used as the adapter position, which holds only while every adapter
        // item is a WoListItem.
        folders.performItemClick(null, names(folders).indexOf(folder), 0);
        waitIdle(picker);
        picker.findViewById(R.id.btn_folder_confirm).performClick();
        waitIdle(picker);
        // Confirming must finish the picker, or no result would exist to hand back.
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results itself, so the picker's code and data are passed to
        // the screen by hand.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Uploads the album Camera (sunset.png) through the screen's upload menu (pictures), whose save-path line shows the folder chosen. */
    static void uploadAlbumInto(FamilyStorageWoCloudActivity screen, String folder) throws IOException {
        File camera = new File(FamilyStorageLocalActivity2Test.sdCard(), "DCIM/Camera");
        // Creates DCIM/Camera/sunset.png and registers PhoneMedia under MediaStore.AUTHORITY so
        // the album picker can find the picture.
        camera.mkdirs();
        Files.write(new File(camera, "sunset.png").toPath(), "sunset pixels".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(GalleryPickersTest.PhoneMedia.class, MediaStore.AUTHORITY);
        screen.uploadGotoActivity(1);
        Activity albums = Screens.open(shadowOf(screen).getNextStartedActivityForResult().intent);
        TextView savePath = (TextView) albums.findViewById(R.id.select_upload_pic_text);
        // Clicking the save-path line opens the folder picker; after picking, the line reads
        // family_ecloud + "/" + folder, for example ".../photos".
        savePath.performClick();
        intoFolder(albums, folder);
        assertEquals(albums.getString(R.string.family_ecloud) + "/" + folder, savePath.getText().toString());
        // Opens the first album, which is Camera.
        filled(albums, R.id.gridview_select_folder).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(albums).getNextStartedActivityForResult();
        Activity pictures = Screens.open(pick.intent);
        filled(pictures, R.id.select_upload_pic_gridview);
        // the whole album
        pictures.findViewById(R.id.topdefault_righttext).performClick();
        pictures.findViewById(R.id.topdefault_leftbutton).performClick();
        // The picture screen's result is passed to the album screen by hand, as in intoFolder.
        shadowOf(albums).receiveResult(pick.intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        // Starts the upload of the chosen pictures into the chosen folder.
        albums.findViewById(R.id.btn_upload_pic_folder).performClick();
    }

    /** Runs the app until the screen's grid lists something, or for ten seconds; returns the grid. */
    private static GridView filled(Activity screen, int grid) {
        GridView view = (GridView) screen.findViewById(grid);
        // The adapter may still be null before the first load, so it is checked before its count.
        Screens.until(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        return view;
    }

    /** Runs the app until the screen's progress bar is hidden, or for ten seconds. */
    static void waitIdle(Activity screen) {
        View progress = screen.findViewById(R.id.top_progressBar);
        // Runs at least one round even when the bar is already hidden; on timeout it returns
        // silently and the caller's assertions fail instead.
        for (int i = 0; i < 100; i++) {
            Screens.run(100);
            if (progress.getVisibility() != View.VISIBLE) {
                return;
            }
        }
    }

    /** Runs the app until the list shows the names, or for ten seconds; returns what it shows. */
    static List<String> await(ListView list, List<String> expected) {
        // The comparison is on the whole list, in order; returning what is shown lets assertEquals
        // print the actual names on failure.
        for (int i = 0; i < 100 && !expected.equals(names(list)); i++) {
            Screens.run(100);
        }
        return names(list);
    }

    /**
     * Returns the first BackupFile with the name, or null when none is listed; callers check it or
     * set isChecked on it.
     */
    static BackupFile item(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof BackupFile && name.equals(((BackupFile) o).name)) {
                return (BackupFile) o;
            }
        }
        return null;
    }

    /**
     * Only WoListItem entries are named, in adapter order; other adapter items are skipped.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof WoListItem) {
                names.add(((WoListItem) o).name);
            }
        }
        return names;
    }
}
