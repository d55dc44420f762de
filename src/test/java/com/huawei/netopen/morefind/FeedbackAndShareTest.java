/*
 * Runs two app flows under Robolectric against a CloudState that each test builds and signs into
 * first, and whose platform is stopped afterwards. The first test writes a red PNG under the
 * simulated camera folder and a one-line log, then walks from the feedback screen through the
 * album and picture pickers and back. It then submits text, an e-mail, the picture and the log,
 * and polls the state until a five-field feedback record appears. The second test serves one phone
 * contact through a registered content provider and invites it from the family invitation screen.
 * It checks that an account for the contact's number joined the family.
 */
package com.huawei.netopen.morefind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.morefind.invitefamilymembers.InvitefamilyActivcity;
import com.huawei.netopen.morefind.systemsetting.FeedBackActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;
import com.huawei.netopen.storage.GalleryPickersTest;
import com.huawei.netopen.storage.local.FamilyStorageLocalActivity2Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CloudPlatform;
import standin.CloudState;
import standin.SettingsMethods;

/** Feedback with a picture from the phone's gallery and the app's log, and the family invitation shared by WeChat. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndShareTest {
    /**
     * The state the platform serves; the tests read accounts, families and saved feedback straight
     * from it rather than through the app.
     */
    private CloudState state;
    private CloudPlatform cloud;
    private CloudState.Account alice;
    private CloudState.Family home;

    @Before
    public void setUp() throws Exception {
        // A new state for each test keeps accounts and feedback from one test out of the next.
        // SignIn.cloud is called before SignIn.as, and the CloudPlatform it returns is what
        // tearDown stops.
        state = new CloudState();
        alice = state.addAccount("alice", "Alice@123");
        home = state.addFamily("Home", alice);
        cloud = SignIn.cloud(state);
        SignIn.as(state, alice, home);
    }

    @After
    public void tearDown() {
        // Stops the platform created in setUp, one per test, so the next setUp starts from
        // nothing.
        cloud.stop();
    }

    @Test
    public void feedbackIsSentWithAPictureFromTheGalleryAndTheLog() throws Exception {
        // The picture goes under DCIM/Camera on the simulated storage card, which the registered
        // media provider can then list.
        File camera = new File(FamilyStorageLocalActivity2Test.sdCard(), "DCIM/Camera");
        camera.mkdirs();
        // The bitmap is 40 pixels wide, and the full-size view later asserts that width. That
        // check tells the shown picture is this file.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(camera, "shot.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Routes the app's MediaStore queries to GalleryPickersTest.PhoneMedia for the rest of
        // this test.
        Robolectric.setupContentProvider(GalleryPickersTest.PhoneMedia.class, MediaStore.AUTHORITY);
        // the app's log, which its recorder starts when the process starts (here once a JVM)
        File log = new File(FileUtil.getAppSavePath(), "log/linkhome.log");
        log.getParentFile().mkdirs();
        // Gives the log one line so the file exists with content when the upload-log option is
        // chosen.
        Files.write(log.toPath(), "started\n".getBytes(StandardCharsets.UTF_8));

        // setup() runs create, start and resume, so the grid is laid out and its cells can be
        // clicked.
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)).setup();
        Activity feedback = controller.get();
        GridView pictures = (GridView) feedback.findViewById(R.id.noScrollgridview);
        // the cell after the pictures adds one: the albums, then the album's pictures
        pictures.performItemClick(null, 0, 0);
        // Position 0 is the add cell while no picture is chosen. The click opens the album list,
        // and the run lets it load before its first album is clicked.
        Activity albums = Screens.next(2000);
        Screens.run(1000);
        GridView albumGrid = (GridView) albums.findViewById(R.id.gridview);
        albumGrid.performItemClick(null, 0, 0);
        Activity grid = Screens.next(2000);
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        grid.findViewById(R.id.bt_image_grid_finish).performClick();
        // The finish button closes the picture grid, and the choice goes back to the feedback
        // screen.
        assertTrue(grid.isFinishing());
        // Cycling the feedback screen from pause back to resume plays its return to the
        // foreground, and the count checked next is read after that return.
        controller.pause().stop().restart().start().resume();
        Screens.run(1000);
        // Two cells: the chosen picture, and the add cell now moved to position 1.
        assertEquals(2, pictures.getAdapter().getCount());
        // the picture's cell shows it full size
        pictures.performItemClick(null, 0, 0);
        // Position 0 is now the picture itself, so this click opens the full-size view instead of
        // the albums.
        Activity photo = Screens.next(2000);
        assertEquals(40, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getWidth());
        photo.finish();

        ((EditText) feedback.findViewById(R.id.feedback)).setText("The chart is slow");
        ((EditText) feedback.findViewById(R.id.et_fb_email_)).setText("alice@example.com");
        feedback.findViewById(R.id.ll_upload_log).performClick();
        feedback.findViewById(R.id.btn_submit).performClick();
        // The submit finishes later, so the test polls up to 50 times with 100 ms runs, about 5 s
        // in all. It stops once the first feedback record holds all five fields.
        List<String> saved = null;
        for (int i = 0; i < 50 && (saved == null || saved.size() < 5); i++) {
            Screens.run(100);
            saved = SettingsMethods.feedback(state).isEmpty() ? null : SettingsMethods.feedback(state).values().iterator().next();
        }
        // Field 2 holds the typed text. Fields 3 and 4 hold the uploaded picture's and log's
        // names, checked by their prefixes.
        assertEquals("The chart is slow", saved.get(2));
        // The latest toast is the failure message, so a short record is reported together with
        // whatever the screen last showed.
        assertEquals(ShadowToast.getTextOfLatestToast(), 5, saved.size());
        assertTrue(saved.get(3), saved.get(3).startsWith("feedbackpic_"));
        assertTrue(saved.get(4), saved.get(4).startsWith("feedbacklog_"));
    }

    /** The phone's contacts: one, a number that has no account yet. */
    public static class PhoneContacts extends GalleryPickersTest.PhoneMedia {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns the same single row whatever its selection, with the columns the
            // caller's projection names. MatrixCursor throws unless that projection has exactly
            // three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Dan", "138 0000 0009", "Dan"});
            return cursor;
        }
    }

    @Test
    public void theInvitationOfAContactIsHandedToWeChat() {
        // Sends the invitation screen's contact queries to PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity invite = Screens.open(new Intent(RuntimeEnvironment.getApplication(), InvitefamilyActivcity.class)
            .putExtra("skipType", "moreFind"));
        Screens.run(1000);
        ListView contacts = (ListView) invite.findViewById(R.id.choose_family_list);
        // One row, the single contact the provider returns.
        assertEquals(1, contacts.getAdapter().getCount());
        // Builds the row's view from the adapter and clicks it, which selects that contact.
        contacts.getAdapter().getView(0, null, contacts).performClick();
        invite.findViewById(R.id.welcome_familyBtn_byweixin).performClick();
        Screens.run(3000);
        // The invitation created an account for the contact's number, found by its digits without
        // spaces, and added it to the family.
        assertTrue(home.members.contains(state.findAccount("13800000009").id));
        // the app hands WeChat the invitation; this host has no WeChat, so the request is not delivered
        assertEquals(invite.getString(R.string.WX_not_installed), ShadowToast.getTextOfLatestToast());
    }
}
