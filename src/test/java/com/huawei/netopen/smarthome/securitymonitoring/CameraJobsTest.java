/*
 * Drives the camera features through their screens with Robolectric, against a CloudPlatform and a
 * CameraRelay sharing one CloudState. setUp builds one account and one family whose camera CAM-1
 * is in the Hall, starts both servers, signs in and binds the gateway MAC to the family; tearDown
 * closes the screen opened by open() and stops the relay, then the cloud. Live-view tests call
 * tunnel() first so CameraP2pRemoteService has opened the family's tunnel, then open() and play(),
 * and judge playing by the loading icon. Results are read back from the camera's JSON in
 * home.devices, from files under linkhome/camera/CAM-1 and from toasts.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import static com.huawei.netopen.start.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceListItem;
import com.huawei.netopen.common.plugin.PluginManagerTest;
import com.huawei.netopen.common.service.CameraP2pRemoteService;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.webviewbridge.AppJSBridge;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceIndexActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceInfoActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeAddCameraActivity;
import com.huawei.netopen.smarthome.videoview.VideoDisplay;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.CameraMethods;
import standin.CameraRelay;
import standin.CloudPlatform;
import standin.CloudState;

/** The camera jobs through their screens, against the cloud stand-in and its camera relay (far route). */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private CloudState state;
    private CloudPlatform cloud;
    private CameraRelay relay;
    /**
     * The family whose devices list holds the camera records that the tests read to see what the
     * camera was told.
     */
    private CloudState.Family home;
    /**
     * Set only by open(), so tearDown can take that screen through pause, stop and destroy;
     * screens opened through Screens.open are not closed here.
     */
    private ActivityController<SecurityMonitorActivity> screen;

    @Before
    public void setUp() throws Exception {
        state = new CloudState();
        CloudState.Account alice = state.addAccount("alice", "Alice@123");
        home = state.addFamily("Home", alice);
        home.rooms.add("Hall");
        CameraMethods.addCamera(home, "CAM-1", "Door", "Hall");
        cloud = SignIn.cloud(state);
        relay = CameraRelay.start(state);
        SignIn.as(state, alice, home);
        // Snapshots and recordings are written to external storage, which must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the gateway's MAC names the family on the device channel
        state.bindGateway("00:E0:FC:12:34:56", home);
        // The app reads the same MAC from its preferences.
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // Runs the lifecycle backwards so the screen is closed before the relay and cloud
            // stop.
            screen.pause().stop().destroy();
        }
        // Stopped in the reverse of setUp's order: relay first, then cloud.
        relay.stop();
        cloud.stop();
    }

    @Test
    public void theLiveViewPlaysTurnsSnapsAndRecordsThroughTheFamilysTunnel() throws Exception {
        tunnel();
        SecurityMonitorActivity camera = open("CAM-1");
        play(camera);
        // Playing is judged by the loading icon having gone.
        until(() -> !loading(camera), 100);
        assertFalse(loading(camera));

        // A single DOWN on control_right turns the camera; its record then gets "y" with the value
        // 1.0.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        camera.findViewById(R.id.control_right).dispatchTouchEvent(down);
        until(() -> home.devices.get(0).optJSONObject("ipCamera").has("y"), 50);
        assertEquals(1.0, home.devices.get(0).optJSONObject("ipCamera").optDouble("y"), 0);

        // the snapshot is the frame that the player drew last
        camera.findViewById(R.id.camera_capture_img).performClick();
        // Files are kept in a folder per day; the first folder is taken, as only one exists here.
        File[] days = new File(Environment.getExternalStorageDirectory(), "linkhome/camera/CAM-1").listFiles();
        File[] shots = days[0].listFiles();
        assertEquals(1, shots.length);
        int pixel = BitmapFactory.decodeFile(shots[0].getPath()).getPixel(0, 0);
        // Accepts either of two pixel values for the frame drawn last.
        assertTrue(Integer.toHexString(pixel), pixel == 0xFF37474F || pixel == 0xFF455A64);

        // a recording holds the frames played until it is stopped (the phone has 200 MB free)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Registers MediaStoreOfThePhone under the MediaStore authority, so the recording's insert
        // lands in its static field.
        Robolectric.setupContentProvider(MediaStoreOfThePhone.class, MediaStore.AUTHORITY);
        camera.findViewById(R.id.camera_record_img).performClick();
        // About 400 ms of playing between the two taps gives the recording its frames.
        Screens.run(400);
        camera.findViewById(R.id.camera_record_img).performClick();
        // Only .flv files count, which leaves out the snapshot in the same folder.
        File[] videos = days[0].listFiles((dir, name) -> name.endsWith(".flv"));
        assertEquals(1, videos.length);
        // The recording's bytes must begin with the text "frame ".
        assertTrue(new String(Files.readAllBytes(videos[0].toPath())).startsWith("frame "));
        // and the gallery knows it
        assertEquals(videos[0].getPath(), MediaStoreOfThePhone.inserted.getAsString(MediaStore.Video.VideoColumns.DATA));
    }

    @Test
    public void aRotatedLiveViewShowsOneVideoAgain() {
        open("CAM-1");
        // recreate() rebuilds the activity as a rotation does; the container must then hold one
        // child, not one from before and one after.
        screen.recreate();
        Screens.run(200);
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragmentContainer)).getChildCount());
    }

    @Test
    public void aRecordingLeftWithBackIsFinishedAndInTheGallery() throws Exception {
        tunnel();
        SecurityMonitorActivity camera = open("CAM-1");
        play(camera);
        until(() -> !loading(camera), 100);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Robolectric.setupContentProvider(MediaStoreOfThePhone.class, MediaStore.AUTHORITY);
        // The field is static, so an insert left by an earlier test is cleared first.
        MediaStoreOfThePhone.inserted = null;
        // Plays for about 1200 ms before recording starts.
        Screens.run(1200);
        camera.findViewById(R.id.camera_record_img).performClick();
        Screens.run(400);
        // Back is sent while still recording; the screen must finish and still hand the file to
        // the media store.
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
        File[] days = new File(Environment.getExternalStorageDirectory(), "linkhome/camera/CAM-1").listFiles();
        File[] videos = days[0].listFiles((dir, name) -> name.endsWith(".flv"));
        assertEquals(videos[0].getPath(), MediaStoreOfThePhone.inserted.getAsString(MediaStore.Video.VideoColumns.DATA));
    }

    /** The phone's media store, as far as a recording is handed to it (Robolectric's refuses the app's video/* type). */
    public static final class MediaStoreOfThePhone extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself and the test holds no reference
         * to it; holds the values of the last insert.
         */
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps the values and returns the given Uri as the new row's Uri.
            inserted = values;
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No query, type, delete or update is served: these return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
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

    @Test
    public void aLostTunnelIsOpenedAgainBeforeTheViewPlays() throws Exception {
        tunnel();
        // the relay restarts and forgets the tunnel: the view's offer fails with "no tunnel" (-107),
        // the screen asks the service for a new tunnel and plays once it is up
        relay.stop();
        relay = CameraRelay.start(state);
        SecurityMonitorActivity camera = open("CAM-1");
        play(camera);
        // Waits up to 200 rounds, twice the usual, for the new tunnel and playback.
        until(() -> !loading(camera), 200);
        assertFalse(loading(camera));
    }

    @Test
    public void anOfflineCameraIsReportedWithTheRelaysCode() throws Exception {
        // The tunnel still opens, but playing must fail with -108, whose message shows in a dialog
        // while the loading icon stays.
        home.devices.get(0).getJSONObject("basic").put("status", "offline");
        tunnel();
        SecurityMonitorActivity camera = open("CAM-1");
        play(camera);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
            && Screens.texts(camera).contains(ErrorCode.getErrorMsg("-108")), 100);
        assertTrue(Screens.texts(camera).contains(ErrorCode.getErrorMsg("-108")));
        assertTrue(loading(camera));
    }

    @Test
    public void onTheHomesWifiTheViewPlaysFromTheGatewayWithoutATunnel() {
        // No tunnel() call here: on the gateway's Wi-Fi the view must play by the local route
        // alone.
        Screens.onGatewayWifi();
        // Names the same gateway MAC that setUp bound to the family.
        BaseSharedPreferences.setString("LOCAL_ONT_MAC", "00:E0:FC:12:34:56");

        SecurityMonitorActivity camera = open("CAM-1");
        play(camera);
        until(() -> !loading(camera), 100);
        assertFalse(loading(camera));
    }

    @Test
    public void holdingTalkSendsTheMicrophoneToTheCameraUntilReleased() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // Counts every read from the microphone and reports a full buffer each time, so input
        // never runs dry.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                return size;
            }
        });
        tunnel();
        SecurityMonitorActivity camera = open("CAM-1");
        play(camera);
        until(() -> !loading(camera), 100);
        // The talk icon brings up camera_on_talk_img, which is held to talk.
        camera.findViewById(R.id.camera_talk_img).performClick();
        View talk = camera.findViewById(R.id.camera_on_talk_img);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // More than two reads show audio is flowing while the button is held.
        until(() -> reads.get() > 2, 50);
        assertTrue(reads.get() > 2);
        assertEquals(camera.getString(R.string.stop_two_way), text(camera, R.id.camera_on_talk_show_txt));

        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // After UP and 300 ms to settle, at most one more read may follow in the next 500 ms, so
        // reading has stopped.
        Screens.run(300);
        int after = reads.get();
        Screens.run(500);
        assertTrue(reads.get() <= after + 1);
    }

    @Test
    public void aFoundCameraIsAddedOnceItsOwnPasswordIsGiven() throws Exception {
        // CAM-2 already exists in the family without a room; saving on the add screen must give it
        // a name and a room.
        JSONObject found = CameraMethods.addCamera(home, "CAM-2", "IPC", "");
        // The camera's own password is cam-secret, and passwordValid "false" in its capabilities
        // leads the screen to take a password.
        found.getJSONObject("ipCamera").put("password", "cam-secret");
        found.put("capabilities", new JSONObject().put("passwordValid", "false").put("uuid", "uuid-2"));
        FindDeviceInfo dev = new FindDeviceInfo();
        dev.setName("IPC");
        dev.setBrand("huawei");
        dev.setCapabilities(found.getString("capabilities"));
        Activity add = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartHomeAddCameraActivity.class)
            .putExtra("newDevice", dev));
        add.findViewById(R.id.ll_smarthome_deviceroom).performClick();
        // Screens.await returns the started room-picker intent; the result hands back "Hall" as a
        // picked room.
        shadowOf(add).receiveResult(Screens.await(2000), Activity.RESULT_OK, new Intent().putExtra("familyRoomName", "Hall"));
        ((EditTextWithClear) add.findViewById(R.id.smarthome_devicename)).setText("Porch");
        EditTextWithClear password = (EditTextWithClear) add.findViewById(R.id.smarthome_device_password_text);

        // A wrong password first, which must end in the save_password_failed toast.
        password.setText("guess");
        // Clears earlier toasts so the wait below sees only this attempt's toast.
        ShadowToast.reset();
        add.findViewById(R.id.smarthome_adddevice).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null, 50);
        assertEquals(add.getString(R.string.save_password_failed), ShadowToast.getTextOfLatestToast());

        password.setText("cam-secret");
        add.findViewById(R.id.smarthome_adddevice).performClick();
        // With the right password the screen finishes and the camera's record gets the new name
        // and room.
        until(add::isFinishing, 50);
        assertEquals("Porch", found.getJSONObject("basic").getString("name"));
        assertEquals("Hall", found.getJSONObject("basic").getString("roomName"));
    }

    @Test
    public void theCamerasDetailRenamesAndRebootsIt() throws Exception {
        Activity detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CameraDetailActivity.class)
            .putExtra("sn", "CAM-1").putExtra("name", "Door").putExtra("roomId", "Hall").putExtra("typeName", "WebCamera"));
        detail.findViewById(R.id.topdefault_rightbutton).performClick();
        // The right button opens a popup window; the rename item is found in its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.btn_home_device_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("Front door");
        rename.findViewById(R.id.positive_btn).performClick();
        // Waits for the title to show the new name, then checks the camera's record too.
        until(() -> "Front door".equals(text(detail, R.id.topdefault_centertitle)), 50);
        assertEquals("Front door", home.devices.get(0).getJSONObject("basic").getString("name"));

        detail.findViewById(R.id.btn_reboot).performClick();
        // Confirms the reboot; success finishes the screen with the operate_sucess toast and sets
        // bootTime on the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        until(detail::isFinishing, 50);
        assertEquals(detail.getString(R.string.operate_sucess), ShadowToast.getTextOfLatestToast());
        assertTrue(home.devices.get(0).getJSONObject("ipCamera").has("bootTime"));
    }

    @Test
    public void theCamerasPasswordChangesOnlyWithTheOldOne() throws Exception {
        // The old-password field must match this value for the change to go through.
        home.devices.get(0).getJSONObject("ipCamera").put("password", "cam-secret");
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ModifyCameraPasswordActivity.class)
            .putExtra("sn", "CAM-1"));
        ((EditTextWithClear) screen.findViewById(R.id.smarthome_device_new_password_text)).setText("cam-new-1");
        ((EditTextWithClear) screen.findViewById(R.id.smarthome_device_confirm_password_text)).setText("cam-new-1");
        EditTextWithClear old = (EditTextWithClear) screen.findViewById(R.id.smarthome_device_password_text);

        // A wrong old password must end in the set_password_failed toast with the password
        // unchanged.
        old.setText("guess");
        ShadowToast.reset();
        screen.findViewById(R.id.do_modify).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null, 50);
        assertEquals(screen.getString(R.string.set_password_failed), ShadowToast.getTextOfLatestToast());

        old.setText("cam-secret");
        screen.findViewById(R.id.do_modify).performClick();
        until(screen::isFinishing, 50);
        // The right old password finishes the screen and stores cam-new-1 as the camera's
        // password.
        assertEquals("cam-new-1", home.devices.get(0).getJSONObject("ipCamera").getString("password"));
    }

    @Test
    public void autoRecordingIsReadAndSavedAtTheCamera() throws Exception {
        Activity settings = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
            AutoRecordingSettingActivity.class).putExtra("sn", "CAM-1"));
        // The end time reading 23:59 shows the camera's recording settings have loaded; the start
        // 00:00 comes from the same reply.
        until(() -> "23:59".equals(text(settings, R.id.tv_endtime)), 50);
        assertEquals("00:00", text(settings, R.id.tv_starttime));

        View onOff = settings.findViewById(R.id.ssv_automatic_recording);
        // A DOWN then an UP on the switch toggles it on.
        onOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        onOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The right-hand text of the title bar saves the settings.
        settings.findViewById(R.id.topdefault_righttext).performClick();
        until(settings::isFinishing, 50);
        JSONObject config = home.devices.get(0).optJSONObject("ipCamera").getJSONObject("recordConfig");
        // enable is stored as the string "true", and the begin time stays 00:00.
        assertEquals("true", config.getString("enable"));
        assertEquals("00:00", config.getJSONObject("time").getString("begin"));
        assertEquals(settings.getString(R.string.operate_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenRecordActionIsSavedAtTheCamera() throws Exception {
        Activity settings = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
            AutoRecordingSettingActivity.class).putExtra("sn", "CAM-1"));
        until(() -> "23:59".equals(text(settings, R.id.tv_endtime)), 50);
        // Choosing ll_record must save the action "record".
        settings.findViewById(R.id.ll_record).performClick();
        settings.findViewById(R.id.topdefault_righttext).performClick();
        until(settings::isFinishing, 50);
        JSONObject config = home.devices.get(0).optJSONObject("ipCamera").getJSONObject("recordConfig");
        assertEquals("record", config.getString("action"));
    }

    @Test
    public void aLocalRecordingIsListedAndReplayedToItsEnd() throws Exception {
        // Creates one empty recording in a day folder, so the local list shows exactly one row.
        File day = new File(Environment.getExternalStorageDirectory(), "linkhome/camera/CAM-1/2026-12-01");
        assertTrue(day.mkdirs());
        assertTrue(new File(day, "1764547200000.flv").createNewFile());
        Activity memory = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
            CameraMemoryBelarusActivity.class).putExtra("sn", "CAM-1"));
        ListView list = (ListView) memory.findViewById(R.id.lv_local_storage);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 50);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The row starts the replay screen, which starts the player; both intents are opened in
        // that order.
        Activity replay = Screens.open(Screens.await(2000));
        Activity player = Screens.open(Screens.await(2000));
        // The first child of replay_video_layout is the SurfaceView that surface() gives a surface
        // to.
        surface((SurfaceView) ((ViewGroup) player.findViewById(R.id.replay_video_layout)).getChildAt(0));
        until(() -> text(player, R.id.replay_time).startsWith("00:01"), 100);
        // The first 13 characters hold position and length, "00:01 / 00:02"; playing on to the end
        // then finishes both screens.
        assertEquals("00:01 / 00:02", text(player, R.id.replay_time).substring(0, 13));
        until(player::isFinishing, 100);
        assertTrue(replay.isFinishing() && player.isFinishing());
    }

    @Test
    public void aPagesCameraViewTakesItsOfferThroughTheCloud() throws Exception {
        // the view inside a page needs no tunnel: it hands its descriptor to the gateway itself
        MobileSDKInitalCache.getInstance().setNetopenServer("127.0.0.1");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        page.setContentView(webView);
        // as the SDK's smart-home engine registers it for the gateway's pages
        AppJSBridge bridge = new AppJSBridge(page, webView, "00:E0:FC:12:34:56", null);
        bridge.createVideoView("{\"sn\":\"CAM-1\",\"layout\":{\"x\":0,\"y\":0,\"width\":320,\"height\":240}}",
            "onPlay", "onFail");
        Screens.run(200);
        // The bridge adds the VideoDisplay as the web view's last child.
        VideoDisplay view = (VideoDisplay) webView.getChildAt(webView.getChildCount() - 1);
        surface(view);
        // Waits until a captured frame has a non-zero pixel, meaning something was drawn.
        until(() -> view.capture() != null && view.capture().getPixel(0, 0) != 0, 100);
        int pixel = view.capture().getPixel(0, 0);
        assertTrue(Integer.toHexString(pixel), pixel == 0xFF37474F || pixel == 0xFF455A64);
        // Destroys the surface so the player stops before the test ends.
        view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void aCameraOfTheDemoPlugInOpenedFromTheDeviceListShowsItsVideoOnItsPageWhichControlsIt() throws Exception {
        // the family's camera is the demo plug-in's product, which the app has downloaded
        home.devices.get(0).getJSONObject("basic").put("brand", "demo").put("productName", "WebCamera");
        // Downloads the demo plug-in so the device list can open the camera's plug-in page.
        PluginManagerTest.download("demo_plugin");
        tunnel();
        Activity index = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartDeviceIndexActivity.class));
        ListView list = (ListView) index.findViewById(R.id.type_device_list);
        until(() -> list.getAdapter().getCount() > 1, 100);
        int row = 0;
        // Finds CAM-1's row by serial number instead of assuming its position; the loop has no
        // bound, so CAM-1 must be in the list.
        while (!"CAM-1".equals(((DeviceListItem) list.getAdapter().getItem(row)).getDeviceSn())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Screens.next returns the next started screen, here the device's info screen with the
        // page and the video fragment.
        FragmentActivity info = (FragmentActivity) Screens.next(2000);
        WebView page = (WebView) info.findViewById(R.id.deviceControlEntryView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("camera.html?sn=CAM-1"));
        CameraVedioFragment_new video = (CameraVedioFragment_new) info.getSupportFragmentManager()
            .findFragmentById(R.id.secuity_fragement);
        surface(video.monitorView);
        // the page asks for the camera's view, as its script does on load
        com.huawei.netopen.common.entity.AppJSBridge bridge =
            (com.huawei.netopen.common.entity.AppJSBridge) shadowOf(page).getJavascriptInterface("AppJSBridge");
        bridge.createVideoView("{\"sn\":\"CAM-1\",\"layout\":{\"x\":0,\"y\":0,\"width\":320,\"height\":240}}", "onVideo", "onFail");
        // On mobile data a prompt shows first; watchOnce answers it.
        watchOnce();
        // the frames that the player draws
        until(() -> frame(video.monitorView) != 0, 100);
        int pixel = frame(video.monitorView);
        assertTrue(Integer.toHexString(pixel), pixel == 0xFF37474F || pixel == 0xFF455A64);

        // the page's controls: stop, play again, its snapshots, a recording, and the view taken away
        String ok = "{\"errCode\":\"0\"}";
        bridge.stop("onStop", "onFail");
        assertEquals(ok, answer(page, "onStop"));
        Screens.run(200);
        // After stop the view no longer displays, and frame() reads 0, meaning nothing drawn.
        assertFalse(video.isDisplay());
        assertEquals(0, frame(video.monitorView));
        bridge.play("onPlay", "onFail");
        watchOnce();
        assertEquals(ok, answer(page, "onPlay"));
        until(() -> frame(video.monitorView) != 0, 100);
        assertTrue(frame(video.monitorView) != 0);
        // Takes a snapshot with empty callbacks; the list call must then name exactly the one file
        // taken.
        bridge.cameraSnapShot("", "");
        bridge.getSnapShotList("", "onShots");
        String listed = answer(page, "onShots");
        File[] shots = new File(Environment.getExternalStorageDirectory(), "linkhome/camera/CAM-1").listFiles()[0].listFiles();
        // The expected JSON is built the same way, so key order and the escaping of the path
        // match.
        assertEquals(new JSONObject().put("errCode", "0").put("data", new org.json.JSONArray().put(shots[0].getPath())).toString(), listed);
        // An empty .flv beside the snapshot is enough for openVideoView to start the replay
        // screen.
        File recording = new File(shots[0].getParentFile(), "1764547200000.flv");
        assertTrue(recording.createNewFile());
        bridge.openVideoView(recording.getPath(), "", "onOpen");
        Intent replay = Screens.await(2000);
        assertEquals(WebcamReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(recording.getPath(), replay.getStringExtra("replayUri"));
        assertEquals(ok, answer(page, "onOpen"));
        bridge.removeVideoView("onRemoved", "onFail");
        assertEquals(ok, answer(page, "onRemoved"));
        // Removing the view hides the info screen's videoView and stops the display.
        assertEquals(View.GONE, ((SmartDeviceInfoActivity) info).videoView.getVisibility());
        assertFalse(video.isDisplay());
    }

    /** On mobile data the view asks first before it plays: watch once. */
    private static void watchOnce() {
        // Gives the prompt 200 ms to appear; if none shows, nothing is clicked.
        Screens.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.once_btn).performClick();
        }
    }

    /** The result that the page's function got, once the page got the call. */
    private static String answer(WebView page, String function) throws Exception {
        // The page receives its callback as a javascript: URL calling the function with one
        // argument.
        String call = "javascript: " + function + "(";
        until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(call), 50);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(call));
        // Strips the prefix and the closing parenthesis, and JSONTokener reads the quoted argument
        // back into the string the page got: javascript: onStop("{\"errCode\":\"0\"}") gives
        // {"errCode":"0"}.
        return (String) new org.json.JSONTokener(url.substring(call.length(), url.length() - 1)).nextValue();
    }

    /**
     * The pixel at 0,0 of the view's saved bitmap, or 0 when there is none; callers take 0 as
     * nothing drawn.
     */
    private static int frame(com.huawei.netopen.smarthome.securitymonitoring.VideoDisplay view) {
        android.graphics.Bitmap frame = view.saveBitmap();
        return frame == null ? 0 : frame.getPixel(0, 0);
    }

    /** The window gives the video view its surface, as Android does once the view is laid out. */
    private static void surface(SurfaceView view) {
        // The view is its own holder's callback; it is told the surface was created, then changed
        // to 320 × 240, in that order.
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
        callback.surfaceCreated(view.getHolder());
        callback.surfaceChanged(view.getHolder(), 0, 320, 240);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The background service (bound by the main screen) opens the family's P2P tunnel. */
    private static void tunnel() {
        // Starting the service opens the tunnel; the wait ends once it has broadcast P2P_SUCCESS.
        Robolectric.setupService(CameraP2pRemoteService.class);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        until(() -> sent.stream().anyMatch(i -> CameraP2pRemoteService.P2P_SUCCESS.equals(i.getAction())), 100);
    }

    private SecurityMonitorActivity open(String sn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityMonitorActivity.class)
            .putExtra("sn", sn).putExtra("name", "Door");
        // setup() takes the activity through create to resume; the controller is kept in screen
        // for tearDown.
        screen = Robolectric.buildActivity(SecurityMonitorActivity.class, intent).setup();
        // After 200 ms the fragment sits in fragmentContainer, and its monitor view then gets a
        // surface to draw on.
        Screens.run(200);
        CameraVedioFragment_new fragment = (CameraVedioFragment_new) screen.get().getSupportFragmentManager()
            .findFragmentById(R.id.fragmentContainer);
        surface(fragment.monitorView);
        return screen.get();
    }

    /** Taps the play overlay and, on mobile data, where the screen asks first, watches once. */
    private static void play(Activity camera) {
        // display_status is the play overlay.
        camera.findViewById(R.id.display_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.once_btn).performClick();
        }
        Screens.run(200);
    }

    private static boolean loading(Activity camera) {
        // The loading icon stays visible until playback starts.
        return camera.findViewById(R.id.loading_icon).getVisibility() == View.VISIBLE;
    }
}
