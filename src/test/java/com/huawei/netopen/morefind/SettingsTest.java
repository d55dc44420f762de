/*
 * Drives the settings screens under Robolectric against a CloudState that setUp fills with one
 * account and its family, then signs into. The platform SignIn.cloud returns is stopped in
 * tearDown. Each test opens a screen through Screens and acts on its views, then lets queued work
 * run. It checks what changed in the state, the latest toast, or the intents and services the
 * screen started. Results that arrive later (the ended session, the uploaded photo, the downloaded
 * package) are polled in 100 ms runs up to a bound, and the test reads them after the loop.
 */
package com.huawei.netopen.morefind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.message.AppVersionContentActivity;
import com.huawei.netopen.morefind.familyinfo.UserInfoActivity;
import com.huawei.netopen.morefind.systemsetting.FamiliAccountSafetyActivity;
import com.huawei.netopen.morefind.systemsetting.FeedBackActivity;
import com.huawei.netopen.morefind.systemsetting.ModifyNickNameActivity;
import com.huawei.netopen.morefind.systemsetting.ModifyPasswordActivity;
import com.huawei.netopen.morefind.systemsetting.MoreFindMsgTypeActivity;
import com.huawei.netopen.morefind.systemsetting.MoreFindSystemConfigActivity;
import com.huawei.netopen.morefind.systemsetting.SwitchLanguageActivity;
import com.huawei.netopen.morefind.systemsetting.UpdateService;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipFile;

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
import org.robolectric.shadows.ShadowToast;

import standin.CloudPlatform;
import standin.CloudState;
import standin.SettingsMethods;

/** The settings screens against the cloud stand-in: SMS notices and logout, nickname, feedback, the photo, the password, the offline notice, the language, the app's update and its version page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private CloudState state;
    private CloudPlatform cloud;
    private CloudState.Account alice;
    private CloudState.Session session;
    private CloudState.Family home;

    @Before
    public void setUp() throws Exception {
        state = new CloudState();
        alice = state.addAccount("alice", "Alice@123");
        alice.phone = "13800000001";
        home = state.addFamily("Home", alice);
        cloud = SignIn.cloud(state);
        // Keeps the session so the logout test can check that its token leaves state.sessions.
        session = SignIn.as(state, alice, home);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void smsNoticesAreSwitchedOnAndTheUserLogsOut() {
        Activity settings = open(MoreFindSystemConfigActivity.class);
        Screens.run(2000);
        SlipSwitchView sms = (SlipSwitchView) settings.findViewById(R.id.checksmsnotice);
        // A new account starts with SMS notices off.
        assertFalse(sms.isNowStatus());
        // The switch is flipped by touch: a down, then an up 50 ms later at (1,1).
        long t = SystemClock.uptimeMillis();
        sms.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sms.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.run(2000);

        // the platform keeps it: the screen shows it again when opened anew
        settings = open(MoreFindSystemConfigActivity.class);
        Screens.run(2000);
        assertTrue(((SlipSwitchView) settings.findViewById(R.id.checksmsnotice)).isNowStatus());

        settings.findViewById(R.id.btn_logout).performClick();
        // The logout asks first; its dialog's positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // The intent the logout started, which must name the login screen.
        Intent login = Screens.await(2000);
        assertEquals("com.huawei.netopen.login.LoginActivity", login.getComponent().getClassName());
        // The session may still exist when the login screen starts, so its removal is polled up to
        // 50 times at 100 ms each.
        for (int i = 0; i < 50 && state.sessions.containsKey(session.token); i++) {
            Screens.run(100);
        }
        assertFalse(state.sessions.containsKey(session.token));
    }

    @Test
    public void theNicknameIsChangedAndFeedbackIsSent() {
        Activity nick = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ModifyNickNameActivity.class)
            .putExtra("nicknameOld", alice.nickName));
        ((EditTextWithClear) nick.findViewById(R.id.etw_ontname)).getEdtInput().setText("Ally");
        nick.findViewById(R.id.btn_save_ontname).performClick();
        Screens.run(2000);
        // The new nickname is now on the account in the state, and the screen closes after saving.
        assertEquals("Ally", alice.nickName);
        assertTrue(nick.isFinishing());

        Activity feedback = open(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("The chart is slow");
        ((EditText) feedback.findViewById(R.id.et_fb_email_)).setText("alice@example.com");
        feedback.findViewById(R.id.btn_submit).performClick();
        Screens.run(2000);
        // Exactly one record. Field 1 holds the e-mail and field 2 the text, with no picture or
        // log fields because neither was chosen.
        assertEquals(1, SettingsMethods.feedback(state).size());
        List<String> saved = SettingsMethods.feedback(state).values().iterator().next();
        assertEquals("alice@example.com", saved.get(1));
        assertEquals("The chart is slow", saved.get(2));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() {
        Activity screen = open(ModifyPasswordActivity.class);
        EditText old = ((EditTextWithClear) screen.findViewById(R.id.etw_old_pwd)).getEdtInput();
        // the user typed into the old password (Robolectric keeps the focus the screen reads apart)
        shadowOf(screen).setCurrentFocus(old);
        // Only the old password is wrong; the new one is typed the same twice. The refusal must
        // therefore come from the old password.
        old.setText("Wrong#2468");
        ((EditTextWithClear) screen.findViewById(R.id.etw_new_pwd)).getEdtInput().setText("Green#2468");
        ((EditTextWithClear) screen.findViewById(R.id.etw_confirm_newpsd)).getEdtInput().setText("Green#2468");
        screen.findViewById(R.id.userpwd_save).performClick();
        Screens.run(2000);
        assertEquals(screen.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
        // After the refusal, the stored password is unchanged.
        assertEquals("Alice@123", alice.password);

        // Same screen and same new fields, only the old password corrected, so this save succeeds
        // and the screen closes.
        old.setText("Alice@123");
        screen.findViewById(R.id.userpwd_save).performClick();
        Screens.run(2000);
        assertEquals("Green#2468", alice.password);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingThePasswordBeforeTypingAsksForIt() {
        Activity screen = open(ModifyPasswordActivity.class);
        // Nothing is typed. The toast is read right after the click without running queued work,
        // so it comes from the screen's own check.
        screen.findViewById(R.id.userpwd_save).performClick();
        assertEquals(screen.getString(R.string.checked_pwd_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAccountIsRenamedAndANameThatIsTakenIsRefused() {
        // A second account that owns the name the rename will try.
        state.addAccount("bob7", "Bob#1357");
        // as the login keeps it for an account that the platform named
        BaseSharedPreferences.setString("isDefaultAccount", "1");
        open(FamiliAccountSafetyActivity.class).findViewById(R.id.family_info).performClick();
        Activity screen = Screens.next(1000);
        EditTextWithClear name = (EditTextWithClear) screen.findViewById(R.id.etw_ontname);
        // The field starts with the current account name.
        assertEquals("alice", name.getText());
        name.setText("bob7");
        screen.findViewById(R.id.btn_save_ontname).performClick();
        Screens.run(2000);
        // A taken name is refused with account_exists, and the account keeps its name.
        assertEquals(screen.getString(R.string.account_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("alice", alice.account);

        name.setText("alice2024");
        screen.findViewById(R.id.btn_save_ontname).performClick();
        Screens.run(2000);
        assertEquals("alice2024", alice.account);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theGatewayOfflineNoticeGoesBySmsToo() {
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MoreFindMsgTypeActivity.class)
            .putExtra("ontDisconnetMsg", "APP"));
        // An ontDisconnetMsg extra of APP opens the screen with the app box checked.
        assertTrue(((CheckBox) screen.findViewById(R.id.checkappmessage)).isChecked());
        ((CheckBox) screen.findViewById(R.id.checksmsmessage)).setChecked(true);
        screen.findViewById(R.id.save_arrangement).performClick();
        Screens.run(2000);
        // Both channels are saved for the family as one comma-joined string, app first.
        assertEquals("APP,SMS", SettingsMethods.offlineNotice(state, home.id));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewLanguageRestartsTheMainScreenAndTheSameOneDoesNot() {
        // Both passes pick row 1. The first changes the language and starts the main screen; the
        // second finds it already set and starts nothing.
        for (int pass = 0; pass < 2; pass++) {
            Activity screen = open(SwitchLanguageActivity.class);
            ListView list = (ListView) screen.findViewById(R.id.language_list);
            // performItemClick is given the row's view, built from the adapter for position 1.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            screen.findViewById(R.id.btn_change_lanuage).performClick();
            // getNextStartedActivity removes what it returns from the queue, so the second pass
            // sees only what its own click started.
            Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(pass == 0, main != null && main.getComponent().getClassName().endsWith("MainActivity"));
            // Row 1 is English, and LanguageType stores the resource string for it after either
            // pass.
            assertEquals(screen.getString(R.string.english), BaseSharedPreferences.getString("LanguageType"));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsCroppedAndUploaded() {
        Activity info = open(UserInfoActivity.class);
        Screens.run(1000);
        info.findViewById(R.id.set_img).performClick();
        // The choice comes up as a popup, and its btn_camera button starts the gallery pick, as
        // the ACTION_PICK check shows.
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.btn_camera).performClick();
        ShadowActivity screen = shadowOf(info);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with an image uri makes the screen start the crop next.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // The crop returns its bitmap under "data", 150 by 150.
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload finishes later, so the photo is polled up to 50 times at 100 ms each.
        for (int i = 0; i < 50 && SettingsMethods.photo(state, alice.id) == null; i++) {
            Screens.run(100);
        }
        // The platform holds the photo as MIME Base64 of a JPEG; decoded, its width is still 150.
        byte[] jpeg = Base64.getMimeDecoder().decode(SettingsMethods.photo(state, alice.id));
        assertEquals(150, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        Screens.run(1000);
        // The MD5 the screen keeps in preferences is also put in its result under newphotoMD5.
        String md5 = BaseSharedPreferences.getString("photoMD5");
        assertFalse(md5.isEmpty());
        assertEquals(md5, screen.getResultIntent().getStringExtra("newphotoMD5"));
    }

    @Test
    public void aDetailedPhotoIsCompressedForTheScreenAndItsCache() throws Exception {
        // a picture with a camera's fine detail: its JPEG at quality 90 is far over the 100 KB kept
        Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // A seed of 1 gives the same noise on every run.
        Random random = new Random(1);
        int[] pixels = new int[1000 * 1000];
        for (int i = 0; i < pixels.length; i++) {
            // 0xff000000 makes each pixel opaque; the low 24 bits are a random colour.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        photo.setPixels(pixels, 0, 1000, 0, 0, 1000, 1000);
        Bitmap[] compressed = new Bitmap[1];
        // The compression runs on a daemon thread with a 30 s join, so the test cannot hang on it.
        // If the thread is still busy, compressed[0] stays null and the assert fails.
        Thread worker = new Thread(() -> compressed[0] = BitmapUtil.compressBitmap(photo));
        worker.setDaemon(true);
        worker.start();
        worker.join(30000);
        // The width stays 1000, so the compression does not scale this picture down.
        assertEquals(1000, compressed[0].getWidth());
    }

    @Test
    public void aNewerVersionOfTheAppIsDownloadedAndOffered() throws Exception {
        // the phone has its storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The version the platform offers, with code 1000 and name 9.9.
        state.appVerCode = 1000;
        state.appVerName = "9.9";
        Activity settings = open(MoreFindSystemConfigActivity.class);
        Screens.run(2000);
        settings.findViewById(R.id.ll_system_version).performClick();
        // The version row brings up a dialog, and its positive button starts the download service.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not run started services by itself, so the test builds UpdateService
        // from the started intent and delivers one start command.
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent install = null;
        // The download finishes later, so the install intent is polled up to 100 times at 100 ms
        // each.
        for (int i = 0; i < 100 && install == null; i++) {
            Screens.run(100);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package's version.txt names 9.9, which ties the install intent to the file the
        // platform served.
        try (ZipFile apk = new ZipFile(install.getData().getPath())) {
            String version = new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(version, version.contains("verName=9.9"));
        }
    }

    @Test
    public void theVersionPageShowsTheOfferedVersionAndStartsItsDownload() {
        state.appVerName = "9.9";
        Activity page = open(AppVersionContentActivity.class);
        Screens.run(2000);
        // The page shows the name the platform offers.
        assertEquals("9.9", ((TextView) page.findViewById(R.id.app_version_name)).getText().toString());
        page.findViewById(R.id.version_downapk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // Confirming the dialog starts UpdateService with a url extra that points to
        // AppVersionDownload.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("url").contains("/AppVersionDownload?"));
    }

    /**
     * Opens a screen by a plain intent with no extras.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }
}
