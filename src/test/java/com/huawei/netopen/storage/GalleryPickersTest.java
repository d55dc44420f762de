/*
 * Tests the gallery, video and document pickers on files written under the SD card folder that
 * FamilyStorageLocalActivity2Test supplies. A test content provider registered under
 * MediaStore.AUTHORITY lists those files as the media store, and UntitledMedia returns the same
 * rows with their titles removed. Each test writes its files, registers a provider and opens the
 * picker through Screens. It then polls the list until rows appear, taps rows or boxes, and checks
 * the result intent, the upload task queue or the text shown. choose drives the two-screen album
 * flow and is public so that other tests can reuse it.
 */
package com.huawei.netopen.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.adapter.SelectFileAdapter;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.utils.getsystempicsource.FileTraversal;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.local.FamilyStorageLocalActivity2Test;
import com.huawei.netopen.storage.local.SortFilesActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The phone's gallery pickers: the one a page's file chooser opens (an album, then at most maxFile of its pictures) and the video picker of the device screens, both handing back paths. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickersTest {

    /** The phone's media store: the pictures (.png) and videos (.mp4) in the albums of the SD card's DCIM folder, no thumbnails. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Builds rows on every query by walking DCIM's album folders, so files written after
         * registration are listed too.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are exactly the projection the caller asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            File[] albums = new File(FamilyStorageLocalActivity2Test.sdCard(), "DCIM").listFiles();
            // Any path segment named video makes this a video query; otherwise the rows are
            // pictures.
            boolean videos = uri.getPathSegments().contains("video");
            // A thumbnails path segment skips every album and so yields an empty cursor, as does a
            // missing DCIM folder.
            for (int i = 0; albums != null && i < albums.length && !uri.getPathSegments().contains("thumbnails"); i++) {
                File[] media = albums[i].listFiles();
                // Sorting the files gives rows in name order, so a.png comes before b.png.
                Arrays.sort(media);
                for (File file : media) {
                    // Video queries keep only .mp4 files, and picture queries keep every other
                    // file, whatever its extension.
                    if (file.getName().endsWith(".mp4") != videos) {
                        continue;
                    }
                    Object[] row = new Object[projection.length];
                    for (int k = 0; k < projection.length; k++) {
                        // DATA gets the absolute path, and _ID gets one more than the rows already
                        // added (1 for a.png, 2 for b.png). TITLE gets the full file name, and
                        // every other column gets the MIME type of the query's kind.
                        row[k] = MediaStore.MediaColumns.DATA.equals(projection[k]) ? file.getAbsolutePath()
                            : MediaStore.MediaColumns._ID.equals(projection[k]) ? cursor.getCount() + 1
                            : MediaStore.MediaColumns.TITLE.equals(projection[k]) ? file.getName()
                            : videos ? "video/mp4" : "image/png";
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // There is nothing to load, so the provider reports itself ready at once.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Reports image/png for every uri, video ones included.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's media store with no video titles. */
    public static class UntitledMedia extends PhoneMedia {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Runs the parent query, then copies each of its rows.
            Cursor titled = super.query(uri, projection, selection, args, sort);
            MatrixCursor cursor = new MatrixCursor(projection);
            while (titled.moveToNext()) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    // TITLE becomes null, while every other column is read back as a string, so
                    // _ID arrives as text.
                    row[k] = MediaStore.MediaColumns.TITLE.equals(projection[k]) ? null : titled.getString(k);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Test
    public void aVideoWithoutATitleIsListedByItsFileName() throws Exception {
        video();
        // Registered after video(), this replaces the PhoneMedia provider that video() set up, so
        // titles come back null.
        Robolectric.setupContentProvider(UntitledMedia.class, MediaStore.AUTHORITY);

        Activity videos = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class));
        ListView list = (ListView) videos.findViewById(R.id.sort_file);
        // Waits, for up to ten seconds of looper time, until the list lays out a row view, since
        // the row's text is read from that view.
        Screens.until(() -> list.getChildCount() > 0);
        // With no title, the row must show party, the file name without its extension.
        assertEquals("party", ((TextView) list.getChildAt(0).findViewById(R.id.sort_name)).getText().toString());
    }

    @Test
    public void picksVideosForACallerWithoutAStorageType() throws Exception {
        File party = video();

        Activity videos = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class));
        ListView list = (ListView) videos.findViewById(R.id.sort_file);
        // Polls the adapter rather than the row views, for up to 100 rounds of 100 ms.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Screens.run(100);
        }
        // Selects the first and only video by tapping its row.
        list.performItemClick(null, 0, 0);
        videos.findViewById(R.id.upload).performClick();
        // The upload button opens a dialog, and its once_btn confirms the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.once_btn).performClick();
        Screens.run(100);
        // With no STORAGE_TYPE extra given, the picker must finish with RESULT_OK and hand back
        // the video's path as selectPicList.
        assertEquals(Activity.RESULT_OK, shadowOf(videos).getResultCode());
        assertEquals(List.of(party.getAbsolutePath()),
                shadowOf(videos).getResultIntent().getStringArrayListExtra("selectPicList"));
    }

    @Test
    public void aVideoTickedByItsBoxIsPicked() throws Exception {
        File party = video();

        Activity videos = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class));
        ListView list = (ListView) videos.findViewById(R.id.sort_file);
        Screens.until(() -> list.getChildCount() > 0);
        // Ticks the checkbox inside the row view instead of clicking the row.
        list.getChildAt(0).findViewById(R.id.sort_selected).performClick();
        videos.findViewById(R.id.upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.once_btn).performClick();
        Screens.run(100);
        assertEquals(List.of(party.getAbsolutePath()),
                shadowOf(videos).getResultIntent().getStringArrayListExtra("selectPicList"));
    }

    @Test
    public void aVideoGoesToTheDiscRootChosenFromAFolder() throws Exception {
        video();
        // Builds the bundle extra as the disc usb1_1, rooted at /mnt/usb1_1, with the folder Films
        // as its current path.
        OntFileItem films = new OntFileItem();
        films.setInfo("Films");
        films.setFilepath("/mnt/usb1_1/Films");
        Bundle disc = new Bundle();
        disc.putString("storage_name", "usb1_1");
        disc.putString("storage_root_path", "/mnt/usb1_1");
        disc.putSerializable("indicatorItemPathList", new ArrayList<OntFileItem>(List.of(films)));

        Activity videos = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class)
                .putExtra("bundle", disc).putExtra("STORAGE_TYPE", StorageConstants.STORAGE_TYPE.ONT));
        ListView list = (ListView) videos.findViewById(R.id.sort_file);
        Screens.until(() -> list.getChildCount() > 0);
        // the destination picker comes back with the disc's root
        videos.findViewById(R.id.select_content).performClick();
        // Answers the destination picker that the screen started with RESULT_OK and an empty
        // folderPathList, which the test expects to mean the disc root.
        shadowOf(videos).receiveResult(shadowOf(videos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("folderPathList", new ArrayList<OntFileItem>()));
        list.performItemClick(null, 0, 0);
        videos.findViewById(R.id.upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.once_btn).performClick();
        // Reads the last upload task queued, which is the one this upload added.
        List<SingleTask> queued = TaskListManager.getIntance(videos).upTaskList;
        // The task's remote path must be the storage root, not /mnt/usb1_1/Films.
        assertEquals("/mnt/usb1_1", ((UploadTask) queued.get(queued.size() - 1)).remotePath);
    }

    @Test
    public void aVideoWhoseThumbnailFailedShowsItOnTheNextVisit() throws Exception {
        File party = video();
        // The first visit runs half a second more after the row shows, with no metadata registered
        // for the file, then finishes.
        Activity first = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class));
        ListView firstList = (ListView) first.findViewById(R.id.sort_file);
        Screens.until(() -> firstList.getChildCount() > 0);
        Screens.run(500);
        first.finish();
        // the video's first frame, 64 x 64, can be read now
        String path = party.getAbsolutePath();
        // A width, a height, a zero duration and a 64 by 64 frame at time 0 are registered for the
        // path, so a frame can now be read.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

        Activity videos = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class));
        ListView list = (ListView) videos.findViewById(R.id.sort_file);
        // Waits, for up to ten seconds of looper time, until the row's image holds a
        // BitmapDrawable.
        Screens.until(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.sort_img)).getDrawable() instanceof BitmapDrawable);
        // until returns silently when its time runs out, so the same condition is asserted again.
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.sort_img)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aVideoTickedByItsBoxIsQueuedForTheCloud() throws Exception {
        File party = video();
        Bundle info = new Bundle();
        // The info bundle holds a title key with a null value.
        info.putSerializable("title", null);

        // Opens the sort screen with storage_type 5002 as its int extra.
        Activity videos = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SortFilesActivity.class)
                .putExtra("info", info).putExtra("storage_type", 5002));
        ListView list = (ListView) videos.findViewById(R.id.sort_file);
        Screens.until(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.sort_selected).performClick();
        // The task list is read right after the upload tap, with no dialog tapped and no looper
        // run in between.
        videos.findViewById(R.id.upload).performClick();
        List<String> queued = new ArrayList<String>();
        // Collects the file path of every queued upload task; the list must hold exactly the one
        // video.
        for (SingleTask task : TaskListManager.getIntance(videos).upTaskList) {
            queued.add(task.pathOfFile);
        }
        assertEquals(List.of(party.getAbsolutePath()), queued);
    }

    @Test
    public void aVideoWithoutATitleIsListedByItsFileNameForTheCloud() throws Exception {
        video();
        // Swaps in UntitledMedia after video(), as in the first test, but for the cloud sort
        // screen.
        Robolectric.setupContentProvider(UntitledMedia.class, MediaStore.AUTHORITY);
        Bundle info = new Bundle();
        info.putSerializable("title", null);

        Activity videos = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SortFilesActivity.class)
                .putExtra("info", info).putExtra("storage_type", 5002));
        ListView list = (ListView) videos.findViewById(R.id.sort_file);
        Screens.until(() -> list.getChildCount() > 0);
        assertEquals("party", ((TextView) list.getChildAt(0).findViewById(R.id.sort_name)).getText().toString());
    }

    @Test
    public void picksAtMostMaxFilePicturesOfAnAlbum() throws Exception {
        File camera = album();
        // maxFile is passed as the string 1, so only one picture may be chosen.
        Activity albums = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DcimActivity.class)
                .putExtra("starageSkipType", "starageSkipType").putExtra("maxFile", "1"));
        // Taps pictures 0 and 1 of the first album, one more than allowed.
        choose(albums, 0, 1);
        // The latest toast must be select_max_num with {0} replaced by 1.
        assertEquals(albums.getString(R.string.select_max_num).replace("{0}", "1"), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        // Only a.png, the first picture tapped, comes back in selectPicList.
        assertEquals(List.of(new File(camera, "a.png").getAbsolutePath()),
                shadowOf(albums).getResultIntent().getStringArrayListExtra("selectPicList"));
    }

    @Test
    public void theAlbumListKeepsItsThumbnailsWithinASixthOfTheHeap() {
        // An empty adapter is enough, since the test uses only its memory cache.
        SelectFileAdapter albums = new SelectFileAdapter(RuntimeEnvironment.getApplication(), new ArrayList<FileTraversal>(),
                1080, null, new GridView(RuntimeEnvironment.getApplication()));
        // 2000 by 2000 ARGB_8888 pixels take 4 bytes each, so getByteCount gives 16,000,000 bytes
        // per thumbnail.
        Bitmap thumbnail = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        // one album more than a sixth of the heap holds, each with four thumbnails
        long count = Runtime.getRuntime().maxMemory() / 6 / (4L * thumbnail.getByteCount()) + 1;
        for (int i = 0; i < count; i++) {
            for (int k = 0; k < 4; k++) {
                // The same key is added four times; the test expects the four thumbnails to
                // collect in one entry's bitList.
                albums.addBitmapToMemoryCache("album" + i, thumbnail);
            }
        }
        // Going past a sixth of the heap must have evicted the oldest album.
        assertNull(albums.getBitmapFromMemoryCache("album0"));
        // The newest album must still hold all four thumbnails.
        assertEquals(4, albums.getBitmapFromMemoryCache("album" + (count - 1)).bitList.size());
    }

    @Test
    public void theDocumentPickerGoesBackUpFromAFolder() throws Exception {
        // Writes a folder docs holding a one-byte plan.doc under the SD card.
        File docs = new File(FamilyStorageLocalActivity2Test.sdCard(), "docs");
        docs.mkdirs();
        Files.write(new File(docs, "plan.doc").toPath(), new byte[] {1});
        // UPLOAD_TYPE FILE opens the document picker.
        Activity picker = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UploadAudio_FileActivity.class)
                .putExtra("UPLOAD_TYPE", "FILE"));
        ListView list = (ListView) picker.findViewById(R.id.sort_file);
        Screens.until(() -> list.getAdapter().getCount() > 0);
        // Tapping row 0 opens the docs folder.
        list.performItemClick(null, 0, 0);
        // the path line shows the folder opened, and a tap on it goes back up to the SD card
        TextView path = (TextView) picker.findViewById(R.id.tv_folder_path);
        assertEquals(docs.getPath(), path.getText().toString());
        assertTrue(path.isShown());
        path.performClick();
        // After the tap, the path line shows the SD card folder itself.
        assertEquals(FamilyStorageLocalActivity2Test.sdCard().getPath(), path.getText().toString());
    }

    /** The video DCIM/Camera/party.mp4, in the phone's media store. */
    private static File video() throws Exception {
        // video() and album() both write into DCIM/Camera and register PhoneMedia, so a test
        // calling both gets one album holding the video and the pictures.
        File camera = new File(FamilyStorageLocalActivity2Test.sdCard(), "DCIM/Camera");
        camera.mkdirs();
        File party = new File(camera, "party.mp4");
        Files.write(party.toPath(), new byte[] {7, 8, 9});
        // The provider is registered after the file exists, and it reads the folder again on every
        // query.
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        return party;
    }

    /** The album DCIM/Camera with the pictures a.png and b.png, in the phone's media store. */
    public static File album() throws Exception {
        File camera = new File(FamilyStorageLocalActivity2Test.sdCard(), "DCIM/Camera");
        camera.mkdirs();
        Files.write(new File(camera, "a.png").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(camera, "b.png").toPath(), new byte[] {4, 5, 6});
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        return camera;
    }

    /** On the album list, opens the first album, taps the given pictures, confirms them and hands the choice back to the list. */
    public static void choose(Activity albums, int... taps) {
        GridView albumGrid = (GridView) albums.findViewById(R.id.gridview_select_folder);
        // Waits until at least one album appears.
        Screens.until(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() > 0);
        albumGrid.performItemClick(null, 0, 0);
        // The album tap starts the picture screen for a result, and that intent is opened here as
        // a screen of its own.
        ShadowActivity.IntentForResult pick = shadowOf(albums).getNextStartedActivityForResult();
        Activity pictures = Screens.open(pick.intent);
        GridView pictureGrid = (GridView) pictures.findViewById(R.id.select_upload_pic_gridview);
        // Waits for two pictures, so callers need an album of at least two.
        Screens.until(() -> pictureGrid.getAdapter() != null && pictureGrid.getAdapter().getCount() >= 2);
        for (int tap : taps) {
            pictureGrid.performItemClick(null, tap, 0);
        }
        // Enter opens a dialog whose once_btn confirms the picked pictures.
        pictures.findViewById(R.id.enter_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.once_btn).performClick();
        // Passes the picture screen's result code and intent back to the album list, as Android
        // would when that screen returns.
        shadowOf(albums).receiveResult(pick.intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
    }
}
