/*
 * Drives FamilyStorageLocalActivity2 under Robolectric against a gateway that serves a temporary
 * directory, and checks results by reading the real files beneath its mount folder. Each case gets
 * its fixtures from startGateway, opens the browser with open(), then calls the activity's methods
 * or clicks its views. It then polls with Screens.run until a list, a file or a dialog reaches the
 * expected state. The helpers await, item and names read OntFileItem rows from a ListView adapter,
 * and intoPhotos completes the folder picker that copy and move start. stopGateway lets pending
 * transfers drain before it shuts the gateway down.
 */
package com.huawei.netopen.storage.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.service.UpDownLoadFileService;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.GalleryPickersTest;
import com.huawei.netopen.storage.FamilyStorageIndexActivityTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.HomeGateway;
import standin.NasCommands;

/** The gateway's USB-disc browser on the gateway stand-in: listing with thumbnails, copy and move through the folder picker, search, the classify view, download and uploads. */
@RunWith(RobolectricTestRunner.class)
public class FamilyStorageLocalActivity2Test {
    /**
     * Temporary root handed to the gateway; usb is the mount folder inside it, so a file written
     * under usb shows up as a file on the disc.
     */
    private File disc;
    private File usb;
    private HomeGateway gateway;

    @Before
    public void startGateway() throws Exception {
        disc = Files.createTempDirectory("usb").toFile();
        usb = new File(disc, NasCommands.MOUNT);
        // The gateway is started on the temporary root before the fixture entries are written into
        // its mount folder.
        gateway = FamilyStorageIndexActivityTest.startGateway(disc);
        // One folder and two files; in the default order the listing shows the folder first, then
        // beach.jpg before notes.txt.
        new File(usb, "photos").mkdir();
        Files.write(new File(usb, "notes.txt").toPath(), "shopping list".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(usb, "beach.jpg").toPath(), "a small picture".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopGateway() throws Exception {
        // a transfer ends with a toast sent through the application's handler: it comes within this case, not in the next one's start
        TaskListManager tasks = TaskListManager.getIntance(RuntimeEnvironment.getApplication());
        // Both the upload and the download task lists must be empty, so a transfer a case started
        // has finished before the gateway goes away.
        Screens.until(() -> tasks.upTaskList.isEmpty() && tasks.downTaskList.isEmpty(), 600);
        Screens.run(500);
        // Stopped last, after the wait above, so a transfer still finishing can reach the gateway.
        gateway.stop();
    }

    @Test
    public void listsWithThumbnailsThenCopiesAndMovesIntoAFolder() throws Exception {
        FamilyStorageLocalActivity2 screen = open();
        ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
        assertEquals(List.of("photos", "beach.jpg", "notes.txt"), await(list, List.of("photos", "beach.jpg", "notes.txt")));
        // The thumbnail's name is built from the "small" size, the picture's name and the
        // thumbnail folder; up to 50 polls of 100 ms give it five seconds to appear.
        File thumbnail = new File(FileUtil.createThumbnailFileName("small", "beach.jpg", FileUtil.getThumbnailPath(screen)));
        for (int i = 0; i < 50 && !thumbnail.exists(); i++) {
            Screens.run(100);
        }
        // The saved thumbnail holds exactly the bytes of beach.jpg on the disc.
        assertEquals("a small picture", new String(Files.readAllBytes(thumbnail.toPath()), StandardCharsets.UTF_8));

        // Rows are checked by setting fileChecked on the adapter's item; copy and move act on the
        // checked rows and start the folder picker that intoPhotos completes.
        item(list, "beach.jpg").fileChecked = true;
        screen.copy();
        intoPhotos(screen);
        item(list, "notes.txt").fileChecked = true;
        screen.move();
        intoPhotos(screen);

        // After the copy the picture exists in both places, while the move below leaves no
        // notes.txt at the root.
        assertTrue(new File(usb, "photos/beach.jpg").isFile() && new File(usb, "beach.jpg").isFile());
        assertTrue(new File(usb, "photos/notes.txt").isFile());
        assertFalse(new File(usb, "notes.txt").exists());
    }

    @Test
    public void movingFromAFolderCreatesTheNewFolderInThatFolder() throws Exception {
        // Gives photos one entry, so entering it lists old.txt.
        Files.write(new File(usb, "photos/old.txt").toPath(), new byte[] {1});
        FamilyStorageLocalActivity2 screen = open();
        ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
        await(list, List.of("photos", "beach.jpg", "notes.txt"));
        // Position 0 is photos, because folders sort ahead of files.
        list.performItemClick(null, 0, 0);
        await(list, List.of("old.txt"));
        item(list, "old.txt").fileChecked = true;
        screen.move();
        OntChooseFolderActivity picker = (OntChooseFolderActivity) Screens.open(shadowOf(screen).getNextStartedActivity());
        // The picker opens where the move started, so the new folder must appear under photos
        // rather than at the mount root.
        picker.createFolder("trip");
        Screens.until(picker::isFinishing);
        assertTrue(new File(usb, "photos/trip").isDirectory());
    }

    @Test
    public void sortedByTimeTheNewestFileComesFirst() throws Exception {
        // beach.jpg gets 1 000 000 000 000 ms and notes.txt 1 500 000 000 000 ms, so notes.txt is
        // the newer one.
        new File(usb, "beach.jpg").setLastModified(1_000_000_000_000L);
        new File(usb, "notes.txt").setLastModified(1_500_000_000_000L);
        FamilyStorageLocalActivity2 screen = open();
        ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
        await(list, List.of("photos", "beach.jpg", "notes.txt"));
        // popMenu shows the sort menu as a popup window, found through the application's latest
        // popup.
        screen.popMenu();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.ll_storage_sequence_timedesc).performClick();
        // The folder still leads under newest-first order; notes.txt (1.5e12) then comes before
        // beach.jpg (1.0e12).
        assertEquals(List.of("photos", "notes.txt", "beach.jpg"), await(list, List.of("photos", "notes.txt", "beach.jpg")));
    }

    @Test
    public void searchesTheDisc() throws Exception {
        // A second match inside a subfolder, to show that the search covers folders below the
        // root.
        Files.write(new File(usb, "photos/notes-2024.txt").toPath(), new byte[] {1});
        FamilyStorageLocalActivity2 screen = open();
        screen.searchFile();
        Activity search = Screens.open(shadowOf(screen).getNextStartedActivity());
        ((EditTextWithClear) search.findViewById(R.id.edt_search_content)).setText("NOTES");
        search.findViewById(R.id.img_search).performClick();
        ListView list = (ListView) search.findViewById(R.id.storage_list_view);
        assertEquals(List.of("notes.txt", "notes-2024.txt"), await(list, List.of("notes.txt", "notes-2024.txt")));
        // A hit's file path is its full path from the mount folder, not just its name.
        assertEquals(NasCommands.MOUNT + "/photos/notes-2024.txt", item(list, "notes-2024.txt").getFilepath());
    }

    @Test
    public void uploadAsksForADiscThatIsThere() throws Exception {
        FamilyStorageLocalActivity2 screen = open();
        screen.findViewById(R.id.layout_upload).performClick();
        // The popup is a private field, so it is read by reflection; the two-second run gives the
        // tap's answer time to arrive before the check.
        PopupWindow menu = ReflectionHelpers.getField(screen, "popupWindowUpload");
        Screens.run(2000);
        assertTrue(menu.isShowing());

        // the disc is unplugged: the next upload tap says so, and its confirmation closes the browser
        NasCommands.DISCS.clear();
        menu.dismiss();
        screen.findViewById(R.id.layout_upload).performClick();
        // Up to fifty 100 ms runs wait for the dialog that reports the missing disc.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Screens.run(100);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void classifiesThePictures() throws Exception {
        // A png inside a subfolder, so the picture view must gather images from every folder.
        Files.write(new File(usb, "photos/cat.png").toPath(), new byte[] {1});
        FamilyStorageLocalActivity2 screen = open();
        // With argument 1 the opened screen lists the jpg and png files from the root and from
        // photos, and shows neither notes.txt nor the folder.
        screen.classifyGotoActivity(1);
        Activity classified = Screens.open(shadowOf(screen).getNextStartedActivity());
        ListView list = (ListView) classified.findViewById(R.id.storage_list_view);
        assertEquals(List.of("beach.jpg", "cat.png"), await(list, List.of("beach.jpg", "cat.png")));
    }

    @Test
    public void downloadsAFileToThePhone() throws Exception {
        // The SD card must be mounted before the download, because the file is saved beneath it.
        sdCard();
        Robolectric.setupService(UpDownLoadFileService.class);
        FamilyStorageLocalActivity2 screen = open();
        ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
        await(list, List.of("photos", "beach.jpg", "notes.txt"));
        item(list, "notes.txt").fileChecked = true;
        screen.downLoadConfClick();
        File saved = new File(FileUtil.getDownloadPath(screen), "notes.txt");
        // Up to 100 polls of 100 ms, ten seconds, for the saved file to appear.
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Screens.run(100);
        }
        assertEquals("shopping list", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadsAFileOfSeveralSectionsWithoutExtensionBesideAnEarlierCopy() throws Exception {
        sdCard();
        // 40000 bytes come in two sections (32768 and 7232), which must end up one after the other.
        String text = "0123456789".repeat(4000);
        Files.write(new File(usb, "README").toPath(), text.getBytes(StandardCharsets.UTF_8));
        // README already sits in the download folder, so the new download cannot take that name.
        File downloads = new File(FileUtil.getDownloadPath(RuntimeEnvironment.getApplication()));
        downloads.mkdirs();
        Files.write(new File(downloads, "README").toPath(), "an earlier copy".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupService(UpDownLoadFileService.class);
        FamilyStorageLocalActivity2 screen = open();
        ListView list = (ListView) screen.findViewById(R.id.storage_list_view);
        // Only the presence of README matters here, so item's null result is polled instead of a
        // full list.
        for (int i = 0; i < 100 && item(list, "README") == null; i++) {
            Screens.run(100);
        }
        item(list, "README").fileChecked = true;
        screen.downLoadConfClick();
        // the earlier copy stays, and the new one is saved whole under the name with the time added
        File[] saved = null;
        // The text is ASCII digits, so its length in chars equals the expected file length in
        // bytes; polling continues until the one renamed copy is complete.
        for (int i = 0; i < 100 && (saved == null || saved.length == 0 || saved[0].length() != text.length()); i++) {
            Screens.run(100);
            // The prefix "README-" matches the new copy but not the earlier "README".
            saved = downloads.listFiles((dir, name) -> name.startsWith("README-"));
        }
        assertEquals(1, saved.length);
        // Equal content shows that both sections were written, and in the right order.
        assertTrue(text.equals(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8)));
    }

    @Test
    public void uploadsADocumentFromThePhoneIntoAChosenFolder() throws Exception {
        File sdCard = sdCard();
        Files.write(new File(sdCard, "report.doc").toPath(), "quarterly report".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupService(UpDownLoadFileService.class);
        FamilyStorageLocalActivity2 screen = open();
        // With argument 4 the browser opens the document picker whose list is sort_file; its first
        // row is tapped to choose report.doc.
        screen.uploadGotoActivity(4);
        Activity upload = Screens.open(shadowOf(screen).getNextStartedActivity());
        ((ListView) upload.findViewById(R.id.sort_file)).performItemClick(null, 0, 0);
        // the save path on the gateway: its folder "photos"
        upload.findViewById(R.id.select_content).performClick();
        // The destination picker is started for a result, so the intent is kept to deliver that
        // result later.
        ShadowActivity.IntentForResult choose = shadowOf(upload).getNextStartedActivityForResult();
        Activity picker = Screens.open(choose.intent);
        ListView folders = (ListView) picker.findViewById(R.id.listview_folder);
        await(folders, List.of("photos"));
        folders.performItemClick(null, 0, 0);
        // Once inside photos the picker shows no subfolders, and the empty list means the new
        // level has loaded.
        await(folders, List.of());
        picker.findViewById(R.id.btn_folder_confirm).performClick();
        // The picker's result code and intent are handed back to the upload screen by hand.
        shadowOf(upload).receiveResult(choose.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        upload.findViewById(R.id.upload).performClick();
        File uploaded = new File(usb, "photos/report.doc");
        // A missing file also has length 0, so this waits both for the file and for its bytes.
        for (int i = 0; i < 100 && uploaded.length() == 0; i++) {
            Screens.run(100);
        }
        assertEquals("quarterly report", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void uploadsAPictureFromAnAlbum() throws Exception {
        // Camera pictures on the SD card, which the registered media provider reports as an album.
        File camera = new File(sdCard(), "DCIM/Camera");
        camera.mkdirs();
        Files.write(new File(camera, "sunset.png").toPath(), "sunset pixels".getBytes(StandardCharsets.UTF_8));
        // PhoneMedia answers MediaStore queries, so the album screen has something to list.
        Robolectric.setupContentProvider(GalleryPickersTest.PhoneMedia.class, MediaStore.AUTHORITY);
        Robolectric.setupService(UpDownLoadFileService.class);
        FamilyStorageLocalActivity2 screen = open();
        screen.uploadGotoActivity(1);
        Activity albums = Screens.open(shadowOf(screen).getNextStartedActivity());
        GridView albumGrid = (GridView) albums.findViewById(R.id.gridview_select_folder);
        // The album grid fills asynchronously; the wait lasts until its adapter exists and has at
        // least one album.
        for (int i = 0; i < 100 && (albumGrid.getAdapter() == null || albumGrid.getAdapter().getCount() == 0); i++) {
            Screens.run(100);
        }
        albumGrid.performItemClick(null, 0, 0);
        // Tapping an album starts the picture grid for a result.
        Activity pictures = Screens.open(shadowOf(albums).getNextStartedActivityForResult().intent);
        GridView pictureGrid = (GridView) pictures.findViewById(R.id.select_upload_pic_gridview);
        for (int i = 0; i < 100 && (pictureGrid.getAdapter() == null || pictureGrid.getAdapter().getCount() == 0); i++) {
            Screens.run(100);
        }
        pictureGrid.performItemClick(null, 0, 0);
        pictures.findViewById(R.id.btn_choose_upload).performClick();
        // No folder was chosen, so the picture lands at the mount root.
        File uploaded = new File(usb, "sunset.png");
        for (int i = 0; i < 100 && uploaded.length() == 0; i++) {
            Screens.run(100);
        }
        assertEquals("sunset pixels", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }

    /** The phone's SD card, mounted and with room to spare. */
    public static File sdCard() {
        // Marks external storage as mounted and registers 1000 total, free and available blocks
        // for it, so free-space checks find room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Environment.getExternalStorageDirectory().mkdirs();
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Builds the storage bean the browser reads from the "storage_bean" extra; its mount path
     * makes the browser start at the mount folder.
     */
    private static FamilyStorageLocalActivity2 open() {
        FamilyStorageBean bean = new FamilyStorageBean();
        bean.setName("USB_DISK");
        bean.setMountPath(NasCommands.MOUNT);
        bean.setStorageFlag(2);
        return (FamilyStorageLocalActivity2) Screens.open(new Intent(RuntimeEnvironment.getApplication(),
                FamilyStorageLocalActivity2.class).putExtra("storage_bean", bean));
    }

    /** Opens the folder picker that the browser started, goes into "photos" and confirms there; waits until the picker closes. */
    private static void intoPhotos(FamilyStorageLocalActivity2 screen) {
        // Takes the picker that copy or move just started.
        Activity picker = Screens.open(shadowOf(screen).getNextStartedActivity());
        ListView folders = (ListView) picker.findViewById(R.id.listview_folder);
        // The position is found by name, since the picker may list other folders as well.
        folders.performItemClick(null, names(folders).indexOf("photos"), 0);
        View progress = picker.findViewById(R.id.top_progressBar);
        // The progress bar stays visible while the picker loads photos; waiting until it hides
        // makes the confirm apply to photos.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Screens.run(100);
        }
        picker.findViewById(R.id.btn_folder_confirm).performClick();
        // The picker finishes once the copy or move is done; the assertion fails if that takes
        // more than ten seconds.
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            Screens.run(100);
        }
        assertTrue(picker.isFinishing());
    }

    /** Runs the app until the list shows the names, or for ten seconds; returns what it shows. */
    private static List<String> await(ListView list, List<String> expected) {
        // Returns the last names whether or not they matched, so a failing assertEquals shows what
        // the list held.
        for (int i = 0; i < 100 && !expected.equals(names(list)); i++) {
            Screens.run(100);
        }
        return names(list);
    }

    /**
     * Returns null when no row has that name, which the README case polls on.
     */
    private static OntFileItem item(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof OntFileItem && name.equals(((OntFileItem) o).getFileName())) {
                return (OntFileItem) o;
            }
        }
        return null;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Yields an empty list while the adapter is still unset; rows that are not OntFileItem are
        // skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof OntFileItem) {
                names.add(((OntFileItem) o).getFileName());
            }
        }
        return names;
    }
}
