/*
 * Robolectric tests that drive the smart-home screens (rooms, device list and control pages,
 * device search and adding, and scenes with their pickers) against a test cloud built on a shared
 * `CloudState`. Tests seed that state and later inspect it. `setUp` gives every test one account
 * and a family with two rooms and a lamp, starts the cloud and signs in; `tearDown` stops that
 * cloud. A typical test seeds the state, opens a screen through `Screens`, and polls with `until`
 * or `Screens.run` while replies arrive. It then asserts on views, on toasts, or on the devices
 * and scenes the server now holds. Picker screens are not clicked through: their answers are built
 * here and delivered with `receiveResult`. `pickType` is also used by the guide test.
 */
package com.huawei.netopen.smarthome.smartdevice;

import static com.huawei.netopen.start.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppConfig;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.entity.DeviceListItem;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.PluginManagement;
import com.huawei.netopen.common.plugin.PluginManagerTest;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.morefind.familyinfo.IntelligentMySceneActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;
import com.huawei.netopen.storage.GalleryPickersTest;
import com.huawei.netopen.storage.UploadVideoActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudPlatform;
import standin.CloudState;
import standin.HomeGateway;
import standin.SmartHomeCommands;
import standin.SmartHomeMethods;

/** The smart-home jobs through their screens, against the cloud stand-in's device channel (far route). */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeJobsTest {
    /**
     * Server-side data the cloud answers from; tests change it directly to play other phones or
     * devices, and read it back to see what the app sent.
     */
    private CloudState state;
    private CloudPlatform cloud;
    /**
     * The signed-in account, which owns `home`.
     */
    private CloudState.Account alice;
    /**
     * The family the app works on. Its `rooms`, `devices` and `scenes` are live server lists.
     */
    private CloudState.Family home;

    @Before
    public void setUp() throws Exception {
        // A fresh state for every test, so nothing carries over between tests.
        state = new CloudState();
        alice = state.addAccount("alice", "Alice@123");
        home = state.addFamily("Home", alice);
        // Room order fixes the list rows: row 0 is Living and row 1 is Kitchen.
        home.rooms.addAll(Arrays.asList("Living", "Kitchen"));
        // The lamp is the family's only device until `pluginDevice` adds the plug. Its brand has
        // no plug-in, and `event` names it as the device of every scene event.
        SmartHomeMethods.addDevice(home, "SN-LAMP", "Lamp", "Living", "huawei", "lamp");
        // The cloud is built from the seeded state before the sign-in.
        cloud = SignIn.cloud(state);
        SignIn.as(state, alice, home);
    }

    @After
    public void tearDown() {
        // Stops the cloud that `setUp` started for this test.
        cloud.stop();
    }

    @Test
    public void roomsAreRenamedAndAGoneRoomIsReported() {
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartHomeRoomManageActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.room_list_view);
        // Rooms load in the background, so the test waits for both rows before using row indexes.
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Kitchen", row(list, 1));

        // another phone of the family removed the kitchen meanwhile: renaming and deleting it fail
        home.rooms.remove("Kitchen");
        rename(screen, list, 1, "Study");
        assertEquals(ErrorCode.getErrorMsg("2002"), ShadowToast.getTextOfLatestToast());
        // A failed rename keeps the old name in the row.
        assertEquals("Kitchen", row(list, 1));
        select(screen, list, 1);
        screen.findViewById(R.id.btn_delete_room).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // Clears the earlier toast so that the wait below can only end on the delete's own answer.
        ShadowToast.reset();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ErrorCode.getErrorMsg("2002"), ShadowToast.getTextOfLatestToast());
        // The failed delete leaves both rows in place.
        assertEquals(2, list.getAdapter().getCount());

        // renaming a room that is there renames it on the screen and at the gateway, devices included
        rename(screen, list, 0, "Hall");
        assertEquals(screen.getString(R.string.error_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Hall", row(list, 0));
        // Only "Hall" remains, because Kitchen was removed from the server above and Living was
        // renamed.
        assertEquals(Arrays.asList("Hall"), home.rooms);
        // The lamp was in Living, so its `basic.roomName` follows the rename.
        assertEquals("Hall", home.devices.get(0).optJSONObject("basic").optString("roomName"));
    }

    @Test
    public void plusAddsARoom() {
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartHomeRoomManageActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.room_list_view);
        until(() -> list.getAdapter().getCount() == 2);
        // The top bar's right button opens the name dialog for a new room.
        screen.findViewById(R.id.topdefault_rightbutton).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("Study");
        dialog.findViewById(R.id.positive_btn).performClick();
        until(() -> list.getAdapter().getCount() == 3);
        assertEquals("Study", row(list, 2));
        // The new room is appended after the existing ones on the server too.
        assertEquals(Arrays.asList("Living", "Kitchen", "Study"), home.rooms);
    }

    @Test
    public void afterADeleteATapSelectsTheRoomThatTookItsRow() {
        // A third room, so that after Kitchen (row 1) is deleted, Study moves up into row 1.
        home.rooms.add("Study");
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartHomeRoomManageActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.room_list_view);
        until(() -> list.getAdapter().getCount() == 3);
        select(screen, list, 1);
        screen.findViewById(R.id.btn_delete_room).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        until(() -> list.getAdapter().getCount() == 2);
        // Row 1 now holds a different room. The tap must select it, not be taken as a second tap
        // on the deleted room's row, which would clear the selection.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(screen.findViewById(R.id.room_bottom_layout).isShown());
    }

    @Test
    public void theDeviceListShowsAPluginDeviceInItsRoom() throws Exception {
        pluginDevice();
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartDeviceIndexActivity.class));
        // listed by its room, with the plug-in's status for an online device
        assertEquals("Online", status(screen));
    }

    @Test
    public void aDevicesControlPageSwitchesItThroughTheCloud() throws Exception {
        // `pluginDevice` returns the server's live JSON for the plug, so setting `switch.state` to
        // `on` here is what the device list shows as "On".
        JSONObject plug = pluginDevice();
        plug.put("switch", new JSONObject().put("state", "on"));
        switchOffFromItsPage(plug);
    }

    @Test
    public void onTheGatewaysWifiTheControlPageSwitchesItThroughTheGateway() throws Exception {
        // Same flow as the cloud test, but the device records live only behind the gateway.
        JSONObject plug = pluginDevice();
        plug.put("switch", new JSONObject().put("state", "on"));
        // the gateway's kernel holds the family's devices; the cloud no longer answers for them
        HomeGateway gateway = new HomeGateway();
        CloudState.Family kernel = new CloudState.Family();
        kernel.devices.addAll(home.devices);
        // With the family's devices moved to the gateway's kernel, the cloud can no longer answer
        // for the plug. A state change therefore proves that the command went through the gateway.
        home.devices.clear();
        SmartHomeCommands.serve(gateway, kernel);
        // The gateway's token and the app's stored `local_token` are the same value.
        gateway.token = "local-sh";
        BaseSharedPreferences.setString("local_token", "local-sh");
        Screens.onGatewayWifi();
        gateway.start();
        try {
            // Marks the app as connected at home. The `finally` clears the flag again even if the
            // test fails.
            Util.setConnectType(RuntimeEnvironment.getApplication(), true);
            switchOffFromItsPage(plug);
        } finally {
            Util.setConnectType(RuntimeEnvironment.getApplication(), false);
            gateway.stop();
        }
    }

    @Test
    public void theDevicesDetailShowsItsAddressOnTheHomeNetwork() throws Exception {
        // The plug's MAC is stored in lower case without separators, while the gateway's host list
        // uses upper case. The test expects the detail to pair them and to show `00E0FC0000AA`.
        pluginDevice().getJSONObject("basic").put("mac", "00e0fc0000aa");
        HomeGateway gateway = new HomeGateway();
        gateway.devices.add(new JSONObject().put("name", "plug").put("MAC", "00E0FC0000AA").put("IP", "192.168.1.23")
            .put("interface", "SSID1"));
        // The gateway answers through the cloud's far route, not on the home network.
        gateway.serveFarRoute(cloud);
        gateway.start();
        try {
            Activity info = openFromTheList(Robolectric.buildActivity(SmartDeviceIndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmartDeviceIndexActivity.class)).setup().get());
            info.findViewById(R.id.ll_device_detail).performClick();
            Activity detail = Screens.next(1000);
            TextView ip = (TextView) detail.findViewById(R.id.tv_device_ip);
            // The IP is filled in after the gateway's answer arrives, so the test waits for
            // non-empty text.
            until(() -> ip.getText().length() > 0);
            assertEquals("00E0FC0000AA", ((TextView) detail.findViewById(R.id.tv_device_mac)).getText().toString());
            assertEquals("192.168.1.23", ip.getText().toString());
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void aDevicesPageGetsThePicturesChosenFromAnAlbumWithNoLimit() throws Exception {
        // the album first: with the SD card mounted the app keeps its plug-ins there
        File camera = GalleryPickersTest.album();
        pluginDevice();
        Activity info = openFromTheList(Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartDeviceIndexActivity.class)));
        WebView page = (WebView) info.findViewById(R.id.deviceControlEntryView);
        ((AppJSBridge) shadowOf(page).getJavascriptInterface("AppJSBridge")).chooseFiles("", "PICTURE", "", "onFiles");
        Intent albums = Screens.await(2000);
        Activity albumList = Screens.open(albums);
        GalleryPickersTest.choose(albumList, 0, 1);
        // Hands the album screen's result to the device screen, since Robolectric does not route
        // it.
        shadowOf(info).receiveResult(albums, shadowOf(albumList).getResultCode(), shadowOf(albumList).getResultIntent());
        String answer = shadowOf(page).getLastLoadedUrl();
        // The answer looks like `javascript: onFiles("{\"data\":[...]}")`. The text between the
        // first `(` and the final character is a JSON string literal. `nextValue` unquotes it, and
        // its content is then parsed as the object that holds `data`.
        JSONArray files = new JSONObject((String) new JSONTokener(answer.substring(answer.indexOf('(') + 1, answer.length() - 1))
            .nextValue()).getJSONArray("data");
        // `choose(albumList, 0, 1)` picks two pictures of the album, and both come back, in order
        // a.png then b.png.
        assertEquals(2, files.length());
        assertEquals(new File(camera, "a.png").getAbsolutePath(), files.getJSONObject(0).getString("path"));
        assertEquals(new File(camera, "b.png").getAbsolutePath(), files.getJSONObject(1).getString("path"));
    }

    @Test
    public void aDevicesPageAsksForVideosWithTheVideoPicker() throws Exception {
        pluginDevice();
        Activity info = openFromTheList(Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartDeviceIndexActivity.class)));
        WebView page = (WebView) info.findViewById(R.id.deviceControlEntryView);
        ((AppJSBridge) shadowOf(page).getJavascriptInterface("AppJSBridge")).chooseFiles("", "VIDEO", "", "onFiles");
        // A `VIDEO` request starts the video upload screen instead of the album list.
        assertEquals(UploadVideoActivity.class.getName(), Screens.await(2000).getComponent().getClassName());
    }

    /** Taps the plug in the device list, which opens its screen. */
    private static Activity openFromTheList(Activity index) {
        ListView list = (ListView) index.findViewById(R.id.type_device_list);
        // Devices load in the background, so the list is read only once it has rows.
        until(() -> list.getAdapter().getCount() > 0);
        int row = 0;
        // Walks rows until the plug's serial; with no such row, `getItem` runs past the end and
        // the test fails there.
        while (!"SN-PLUG".equals(((DeviceListItem) list.getAdapter().getItem(row)).getDeviceSn())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Returns the screen that the tap started, waiting up to 2 s for it.
        return Screens.next(2000);
    }

    /**
     * Opens the device from the list; its plug-in page sends turnOff as its "Off" button does. The page
     * hears the result, and the list shows the new state when it is back.
     */
    private void switchOffFromItsPage(JSONObject plug) throws Exception {
        // The controller is kept so the list screen can be paused and resumed later to make it
        // refresh.
        ActivityController<SmartDeviceIndexActivity> index = Robolectric.buildActivity(SmartDeviceIndexActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SmartDeviceIndexActivity.class)).setup();
        // Precondition: the caller set the plug's switch to on.
        assertEquals("On", status(index.get()));
        Activity info = openFromTheList(index.get());
        WebView page = (WebView) info.findViewById(R.id.deviceControlEntryView);
        // The control page opens with the plug's serial in its query.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("control.html?sn=SN-PLUG"));
        AppJSBridge bridge = (AppJSBridge) shadowOf(page).getJavascriptInterface("AppJSBridge");
        // The action JSON names the plug, its device class and `turnOff`. `onResult` is the page
        // callback that gets the answer.
        bridge.smartDeviceDoAction("{\"sn\":\"SN-PLUG\",\"deviceClass\":\"switch\",\"action\":\"turnOff\"}", "{}", "",
            "onResult");
        // The answer reaches the page as a loaded `javascript: onResult(...)` URL.
        until(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript: onResult("));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("off"));
        // The server's record for the plug is now off, so the command reached the device,
        // whichever route it took.
        assertEquals("off", plug.getJSONObject("switch").getString("state"));

        // Pause and resume make the list reload. The wait lets the old "On" be replaced before the
        // new text is checked.
        index.pause().resume();
        until(() -> !"On".equals(status(index.get())));
        assertEquals("Off", status(index.get()));
    }

    @Test
    public void aFoundDeviceIsNamedAndPlacedInARoom() throws Exception {
        JSONObject plug = pluginDevice();
        // With no room, the plug is the device the found list shows; the lamp, placed in Living,
        // is not listed.
        plug.getJSONObject("basic").put("roomName", "");
        Activity found = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartHomePreFindDeviceActivity.class));
        ListView list = (ListView) found.findViewById(R.id.newFindDeviceList);
        until(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.addDeviceView).performClick();
        // The intent of the add screen is kept so its result can be handed back to the found list.
        Intent adding = Screens.await(1000);
        Activity add = Screens.open(adding);
        // the plug-in names the product; a room must be chosen first
        assertEquals("Demo plug", ((EditTextWithClear) add.findViewById(R.id.smarthome_devicename)).getText());
        add.findViewById(R.id.smarthome_adddevice).performClick();
        // Adding without a room is refused with a toast, and the screen stays open.
        assertEquals(add.getString(R.string.please_select_room), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.ll_smarthome_deviceroom).performClick();
        Intent rooms = Screens.await(1000);
        // Plays the room picker's answer: `familyRoomName` carries the chosen room.
        shadowOf(add).receiveResult(rooms, Activity.RESULT_OK, new Intent().putExtra("familyRoomName", "Kitchen"));
        ((EditText) add.findViewById(R.id.smarthome_devicename).findViewById(R.id.edt_input)).setText("Desk plug");
        add.findViewById(R.id.smarthome_adddevice).performClick();
        // The add screen finishes once the server has taken the name and room.
        until(add::isFinishing);

        assertEquals("Kitchen", plug.getJSONObject("basic").getString("roomName"));
        assertEquals("Desk plug", plug.getJSONObject("basic").getString("name"));
        // back on the found-device list, the placed device is gone from it
        shadowOf(found).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The found list drops the device once it receives the add screen's result.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aSearchForTheChosenBrandAndTypeFindsTheDeviceThatJoins() throws Exception {
        pluginDevice();
        // The plug is removed from the family so it cannot be what the search finds. `waitToJoin`
        // readies `SN-NEW` to appear when the join window opens.
        home.devices.clear();
        SmartHomeMethods.waitToJoin(home, "SN-NEW", "demo", "demoPlug");
        Activity brands = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddDeviceManufacturerListActivity.class));
        ListView options = (ListView) brands.findViewById(R.id.option_list_view);
        // Only the demo plug-in's brand is offered. A row is a `Pair` whose `second` is its title.
        assertEquals(1, options.getAdapter().getCount());
        assertEquals("Demo", ((Pair<?, ?>) options.getAdapter().getItem(0)).second);
        brands.findViewById(R.id.nextBtn).performClick();
        Activity types = Screens.next(1000);
        pickType(types, "Demo plug");
        types.findViewById(R.id.nextBtn).performClick();
        // past the plug-in's install guide, the search starts at once and opens the kernel's join window
        Screens.next(1000).findViewById(R.id.btn_finish_installed).performClick();
        Activity search = Screens.next(1000);
        assertTrue(search instanceof SmartHomeDeviceFindFromGuideActivity);
        ListView foundList = (ListView) search.findViewById(R.id.newFindDeviceList);
        // Polls for up to 300 steps of 100 ms (30 s) until the search lists a device.
        for (int i = 0; i < 300 && foundList.getAdapter().getCount() == 0; i++) {
            Screens.run(100);
        }
        assertEquals("SN-NEW", ((FindDeviceInfo) foundList.getAdapter().getItem(0)).getSn());
        // The display name comes from the plug-in's product, not from the device.
        assertEquals("Demo plug", ((FindDeviceInfo) foundList.getAdapter().getItem(0)).getDisplayName());
    }

    @Test
    public void aPlugInsDeviceFindPageIsLoadedFromItsFolder() {
        // The plug-in is not downloaded here; `showFindPage` points it at its folder directly.
        ActivityController<FindPageHost> host = showFindPage();
        WebView page = (WebView) host.get().findViewById(R.id.deviceControlEntryView);
        assertEquals("file://" + PluginManagement.getInstance().getDiskDir() + "/smarthome/demo_plugin/www/find.html",
            shadowOf(page).getLastLoadedUrl());
        // Runs the host's lifecycle to its end after the check.
        host.pause().stop().destroy();
    }

    @Test
    public void aPlugInsDeviceFindPageIsShownAgainAfterARotation() {
        ActivityController<FindPageHost> host = showFindPage();
        // `recreate` plays a configuration change such as a rotation: the screen and its fragment
        // are rebuilt, and the page must load the same URL again.
        host.recreate();
        WebView page = (WebView) host.get().findViewById(R.id.deviceControlEntryView);
        assertEquals("file://" + PluginManagement.getInstance().getDiskDir() + "/smarthome/demo_plugin/www/find.html",
            shadowOf(page).getLastLoadedUrl());
        host.pause().stop().destroy();
    }

    /** A screen showing the device-find page of a plug-in as the app finds it on the disc. */
    private static ActivityController<FindPageHost> showFindPage() {
        // The find entry is the file name inside the plug-in folder that the fragment loads.
        AppConfig config = new AppConfig();
        config.setFindEntry("find.html");
        PluginItem plugin = new PluginItem();
        plugin.setConfig(config);
        // The path ends in `/`, so joining it with the entry gives `.../www/find.html`.
        plugin.setPath(PluginManagement.getInstance().getDiskDir() + "/smarthome/demo_plugin/www/");
        ActivityController<FindPageHost> host = Robolectric.buildActivity(FindPageHost.class).setup();
        // `commitNow` attaches the fragment at once, so its page is loaded before the controller
        // is returned.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
            new SmartHomeDeviceFindEntryFragment(plugin, new BaseHandler<BaseHandler.BaseHandlerCallBack>(host.get())))
            .commitNow();
        return host;
    }

    /** A screen that shows a plug-in's device-find page and takes the page's messages. */
    public static class FindPageHost extends FragmentActivity implements BaseHandler.BaseHandlerCallBack {
        /**
         * The page's messages are ignored here; the tests only check which URL loads.
         */
        @Override
        public void callBack(Message msg) {
        }
    }

    @Test
    public void theSearchCountsDownItsTwoMinutesInAHalfHourTimeZone() {
        // The JVM's default zone is global, so it is saved here and restored in `finally` for the
        // tests that follow.
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is five and a half hours from UTC, a zone whose offset is not a whole
        // number of hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity search = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartHomeDeviceFindFromGuideActivity.class)
                .putExtra("brand", "demo").putExtra("deviceType", "demoPlug").putExtra("autoSearchFlag", true));
            Screens.run(1500);
            String left = ((TextView) search.findViewById(R.id.radarEffectViewTitle)).getText().toString();
            // About 1.5 s into a two-minute search, roughly 118 s are left, shown as `01:58`. The
            // pattern accepts any `01:5x`, so that minute and seconds are read as a plain
            // duration.
            assertTrue(left, left.matches("01:5\\d"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theDefaultSearchListsTheDeviceThatJoinsAndNotTheFamilysOwn() throws Exception {
        pluginDevice();
        // The family already owns the plug, and `SN-NEW` waits to join, so a correct search lists
        // only the newcomer.
        SmartHomeMethods.waitToJoin(home, "SN-NEW", "demo", "demoPlug");
        // this search reads the plug-in's older layout (app.xml, www/Manifest.xml)
        Activity search = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartHomeDeviceFindActivity.class));
        // Lets the screen finish loading before the radar tap starts the search.
        Screens.run(500);
        search.findViewById(R.id.radarEffectView).performClick();
        ListView foundList = (ListView) search.findViewById(R.id.newFindDeviceList);
        for (int i = 0; i < 300 && foundList.getAdapter().getCount() == 0; i++) {
            Screens.run(100);
        }
        // Exactly one row: the family's own plug is left out.
        assertEquals(1, foundList.getAdapter().getCount());
        assertEquals("SN-NEW", ((FindDeviceInfo) foundList.getAdapter().getItem(0)).getSn());
        assertEquals("Demo plug", ((FindDeviceInfo) foundList.getAdapter().getItem(0)).getDisplayName());
    }

    /** Taps the type of the given title in the type list. */
    static void pickType(Activity types, String title) {
        ListView options = (ListView) types.findViewById(R.id.option_list_view);
        int row = 0;
        // Row titles are the `second` of each `Pair`. A title that no row has runs past the end
        // and fails the test.
        while (!title.equals(((Pair<?, ?>) options.getAdapter().getItem(row)).second)) {
            row++;
        }
        options.performItemClick(options.getAdapter().getView(row, null, options), row, row);
    }

    /** A plug of the demo plug-in, which the app has downloaded, online in the living room of a family whose gateway is bound. */
    private JSONObject pluginDevice() throws Exception {
        // Puts the demo plug-in's files where the app looks for downloaded plug-ins.
        PluginManagerTest.download("demo_plugin");
        // Binds this MAC to the family on the server and stores the same MAC as the app's gateway.
        // The other scene tests repeat this pair so the app and server agree on the gateway.
        state.bindGateway("00:E0:FC:12:34:56", home);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        // Returns the server's live JSON for the plug, so a test's changes are what the app reads
        // next.
        return SmartHomeMethods.addDevice(home, "SN-PLUG", "Plug", "Living", "demo", "demoPlug");
    }

    /** The status that the device list shows under the plug, once it is listed. */
    private static String status(Activity screen) {
        // Waits for the label, which is the device name with its room in brackets, for example
        // `Plug(Living)`.
        until(() -> Screens.texts(screen).contains("Plug(Living)"));
        List<String> texts = Screens.texts(screen);
        // The status is the text right after that label in the screen's view order. For example,
        // texts `[..., "Plug(Living)", "On", ...]` give "On".
        return texts.get(texts.indexOf("Plug(Living)") + 1);
    }

    @Test
    public void aNewSceneSendsItsConditionsAndActionsAsTheKernelReadsThem() throws Exception {
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartSceneActivity.class));
        // Gives the new scene's screen time to load the family's devices before the pickers are
        // used.
        Screens.run(1000);
        ((EditText) screen.findViewById(R.id.edit_scene_name)).setText("Evening");
        SmartScenceEvent warm = event("temperature", "Warm");
        warm.setPropertyType("int");
        warm.setOperator("gt");
        warm.setThreshold("25");
        // Event flag 2 on the temperature condition is passed through as set.
        warm.setEventFlag(2);
        SmartScenceEvent on = event("power", "On");
        on.setPropertyType("enum");
        on.setOperator("eq");
        on.setThreshold("on");
        // This event's JSON has its own `operator` (`old`) and a `zone`. The property fields set
        // above should replace `operator`, while `zone` is kept.
        on.setEventJson("{\"zone\":\"1\",\"operator\":\"old\"}");
        // Conditions come back under `obj` and actions under `list`, the keys the scene screen
        // reads.
        pick(screen, R.id.condition_add_img, "obj", warm, on);
        SmartScenceEvent turnOn = event("turnOn", "Turn on");
        turnOn.setDeviceClass("switch");
        turnOn.setEventJson("[{\"name\":\"on\"}]");
        pick(screen, R.id.action_add_img, "list", turnOn);
        // The top bar's right text saves the scene.
        screen.findViewById(R.id.topdefault_righttext).performClick();
        // Saving is asynchronous; the scene is read only once the server holds it.
        until(() -> !home.scenes.isEmpty());

        JSONObject scene = home.scenes.get(0);
        JSONObject first = scene.getJSONArray("eventList").getJSONObject(0);
        // The condition names the lamp, since `event` gives every event the lamp's serial.
        assertEquals("SN-LAMP", first.getJSONArray("deviceList").getString(0));
        // a numeric threshold goes as a number, a word as it is; the property fields override the event's own JSON
        assertEquals(25.0, ((Number) first.getJSONObject("parameter").get("threshold")).doubleValue(), 0);
        assertEquals("temperature", first.getJSONObject("parameter").getString("propertyName"));
        JSONObject second = scene.getJSONArray("eventList").getJSONObject(1).getJSONObject("parameter");
        assertEquals("on", second.get("threshold"));
        assertEquals("eq", second.getString("operator"));
        assertEquals("1", second.getString("zone"));
        JSONObject action = scene.getJSONArray("actionList").getJSONObject(0);
        assertEquals("SN-LAMP", action.getString("device"));
        // The action's `parameter` is the array from `turnOn`'s event JSON.
        assertEquals("on", action.getJSONArray("parameter").getJSONObject(0).getString("name"));
    }

    @Test
    public void myScenesListTheKernelsScenesByName() throws Exception {
        state.bindGateway("00:E0:FC:12:34:56", home);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        // a scene as the app creates it at the kernel, its texts hex-encoded
        home.scenes.add(new JSONObject().put("id", "1").put("name", Util.hexEncode("Evening")).put("enable", "true")
            .put("eventList", new JSONArray().put(new JSONObject().put("description", "").put("deviceList", new JSONArray())))
            .put("actionList", new JSONArray().put(new JSONObject().put("device", "SN-LAMP")
                .put("description", Util.hexEncode("Turn on")))));
        // The list shows the decoded name, not the stored hex.
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IntelligentMySceneActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.myscene);
        until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Evening", ((TextView) row.findViewById(R.id.mySceneTittle)).getText().toString());
    }

    @Test
    public void theScenesScreenListsTheGatewaysGoHomeSceneBeforeItHasAStartCondition() throws Exception {
        state.bindGateway("00:E0:FC:12:34:56", home);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        // the gateway's own go-home scene, not yet set up: no start condition and no actions
        home.scenes.add(new JSONObject().put("id", "1").put("type", "DEFAULT_GO_HOME").put("name", "").put("enable", "true")
            .put("eventList", new JSONArray()).put("actionList", new JSONArray()));
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartSceneIndexActivity.class));
        // An empty name is shown under the default go-home label.
        until(() -> Screens.texts(screen).contains(screen.getString(R.string.default_home_scene)));
        List<String> texts = Screens.texts(screen);
        // With no actions, the scene's row shows the no-actions text.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.default_home_scene))
            && texts.contains(screen.getString(R.string.scene_no_actions)));
    }

    @Test
    public void theScenePickersOfferThePlugsTriggerAndActionsFromItsPlugIn() throws Exception {
        pluginDevice();
        Activity scene = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartSceneActivity.class));
        Screens.run(1000);
        scene.findViewById(R.id.condition_add_img).performClick();
        Activity conditions = Screens.open(Screens.await(2000));
        // `tabThird` switches the picker to its device list.
        conditions.findViewById(R.id.tabThird).performClick();
        // the plug's room, then the plug with the first of its triggers
        assertEquals(Arrays.asList("State"), offered(conditions));
        scene.findViewById(R.id.action_add_img).performClick();
        // Actions offered for the plug are both of its plug-in's actions, in order.
        assertEquals(Arrays.asList("Turn on", "Turn off"), offered(Screens.open(Screens.await(2000))));
    }

    @Test
    public void theConditionPickerKeepsAPreselectedEventAndRefusesOneTheSceneStartsOn() {
        SmartScenceEvent motion = event("motion", "Motion");
        // Motion arrives already selected in the picker's list.
        motion.setSelected(true);
        Bundle events = new Bundle();
        events.putSerializable("obj", new ArrayList<SmartScenceEvent>(Arrays.asList(motion, event("door", "Door"))));
        SmartScenceEvent warm = event("temperature", "Warm");
        warm.setPropertyType("int");
        Bundle scene = new Bundle();
        // The scene's start conditions already include motion in second place, after a temperature
        // condition.
        scene.putSerializable("startCondition", new ArrayList<SmartScenceEvent>(Arrays.asList(warm, event("motion", "Motion"))));
        Activity picker = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SelectSceneConditionActivity.class)
            .putExtra("result", events).putExtra("fBundle", scene));
        // motion stays chosen, and the scene's second start condition is already motion
        picker.findViewById(R.id.topdefault_righttext).performClick();
        assertEquals(picker.getString(R.string.repeat_condition), ShadowToast.getTextOfLatestToast());
        // Saving is refused with the repeat-condition toast, and the picker stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void myScenesSendsARenameAsAnEditOfTheScene() throws Exception {
        state.bindGateway("00:E0:FC:12:34:56", home);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        home.scenes.add(new JSONObject().put("id", "1").put("name", Util.hexEncode("Evening")).put("enable", "true")
            .put("eventList", new JSONArray()).put("actionList", new JSONArray()));
        // Recording starts before the screen opens, so no command is missed.
        List<JSONObject> sent = channelCommands();
        IntelligentMySceneActivity screen = (IntelligentMySceneActivity) Screens.open(
            new Intent(RuntimeEnvironment.getApplication(), IntelligentMySceneActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.myscene);
        until(() -> list.getAdapter().getCount() == 1);
        // Calls the rename directly with the new name "Night".
        screen.editScence((NewScenceList) list.getAdapter().getItem(0), "Night");
        JSONObject edit = renameOf(sent);
        assertEquals("ProxyService.modifyScene", edit.getString("CmdType"));
        // The rename goes as a modify command whose scene carries the new name. `renameOf` has
        // already checked that the old name came with it.
        assertEquals("Night", edit.getJSONObject("scene").getString("name"));
    }

    @Test
    public void theSceneListFragmentShowsItsDefaultScenesByName() throws Exception {
        state.bindGateway("00:E0:FC:12:34:56", home);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        // The family has no stored scenes here, so the three names are the fragment's defaults.
        Activity host = host(new SmartSceneListFragment());
        until(() -> Screens.texts(host).contains("Wake up"));
        // Waits for the last name, then checks that all three are shown.
        assertTrue(Screens.texts(host).toString(), Screens.texts(host).containsAll(Arrays.asList("Leave home", "Come home", "Wake up")));
    }

    /** Shows the fragment on a screen of its own. */
    private static Activity host(SmartSceneListFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `commitNow` attaches the fragment at once, so it starts loading before `host` returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void theSceneListFragmentSendsARenameAsAnEditOfTheScene() throws Exception {
        state.bindGateway("00:E0:FC:12:34:56", home);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        // Recording starts before the fragment is shown.
        List<JSONObject> sent = channelCommands();
        SmartSceneListFragment scenes = new SmartSceneListFragment();
        host(scenes);
        SmartScenceEvent click = new SmartScenceEvent();
        click.setDescription("Click to start");
        SmartScenceEvent turnOn = event("turnOn", "Turn on");
        turnOn.setEventJson("{}");
        // The scene exists only in the app, not in `home.scenes`. The rename is still sent as a
        // modify that names the old scene "Evening".
        NewScenceList evening = new NewScenceList();
        evening.setScenceName("Evening");
        evening.setStartCondition(click);
        evening.setExcuteAction(new ArrayList<SmartScenceEvent>(Arrays.asList(turnOn)));
        scenes.editScence(evening, "Night");
        JSONObject edit = renameOf(sent);
        assertEquals("ProxyService.modifyScene", edit.getString("CmdType"));
        assertEquals("Night", edit.getJSONObject("scene").getString("name"));
    }

    @Test
    public void aTimerSceneSwitchedToADeviceConditionReturnsOnlyThePickedDevice() throws Exception {
        pluginDevice();
        // a new scene's screen loads the family's devices, which the condition picker lists
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartSceneActivity.class));
        Screens.run(1000);
        SmartScenceEvent timer = new SmartScenceEvent();
        timer.setDeviceSN("TIMER");
        // Flag 1 with `TIMER` as the device serial marks the start condition as a timer.
        timer.setEventFlag(1);
        timer.setDescription("07:30");
        timer.setEventJson("{\"time\":\"07:30\",\"weekDays\":\"1\",\"isLoop\":\"true\"}");
        Bundle scene = new Bundle();
        scene.putSerializable("startCondition", new ArrayList<SmartScenceEvent>(Arrays.asList(timer)));
        // Opens the picker in timer mode, with the timer as the current start condition.
        scene.putInt(RestUtil.Params.SCREN_TYPE_INDEX, RestUtil.Params.TIMER_SCREN_TYPE);
        Activity conditions = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
            SelectExecuteConditionActivity.class).putExtra("result", scene));
        conditions.findViewById(R.id.tabThird).performClick();
        pickThePlug(conditions);
        conditions.findViewById(R.id.topdefault_righttext).performClick();
        List<?> chosen = (List<?>) shadowOf(conditions).getResultIntent().getBundleExtra("result").getSerializable("obj");
        // Exactly one condition comes back: the timer is dropped in favour of the picked plug.
        assertEquals(1, chosen.size());
        assertEquals("SN-PLUG", ((SmartScenceEvent) chosen.get(0)).getDeviceSN());
    }

    @Test
    public void theConditionPickerSaysSoWhenNoDeviceHasAPlugIn() {
        // the lamp's brand has no plug-in, so no device can start a scene
        state.bindGateway("00:E0:FC:12:34:56", home);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartSceneActivity.class));
        Screens.run(1000);
        Activity conditions = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SelectExecuteConditionActivity.class));
        // The retry area shows once the picker finds no device with a plug-in.
        until(() -> conditions.findViewById(R.id.rlyt_retry).isShown());
        assertEquals(conditions.getString(R.string.no_condition_devide_tip),
            ((TextView) conditions.findViewById(R.id.tv_fail_and_retry)).getText().toString());
    }

    @Test
    public void aDeviceRowTappedOffLeavesTheConditionsThatSaveReturns() throws Exception {
        pluginDevice();
        Activity scene = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartSceneActivity.class));
        Screens.run(1000);
        scene.findViewById(R.id.condition_add_img).performClick();
        Activity conditions = Screens.open(Screens.await(2000));
        conditions.findViewById(R.id.tabThird).performClick();
        pickThePlug(conditions);
        ListView list = (ListView) conditions.findViewById(R.id.select_item_listview);
        // A second tap on the plug's row unpicks it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // nothing is picked any more, so save asks for a condition
        conditions.findViewById(R.id.topdefault_righttext).performClick();
        // With nothing picked, save keeps the picker open.
        assertFalse(conditions.isFinishing());
        // picked again, the plug is one condition
        pickThePlug(conditions);
        conditions.findViewById(R.id.topdefault_righttext).performClick();
        List<?> chosen = (List<?>) shadowOf(conditions).getResultIntent().getBundleExtra("result").getSerializable("obj");
        // The plug picked again counts once, not twice.
        assertEquals(1, chosen.size());
    }

    /** Taps the plug's row in the condition picker and hands back its first event (state is on), as the event picker's save does. */
    private static void pickThePlug(Activity conditions) {
        ListView list = (ListView) conditions.findViewById(R.id.select_item_listview);
        // Polls in 100 ms steps, up to 30 s, until row 1 exists. The tests tap row 1 as the plug's
        // row, with row 0 above it.
        for (int i = 0; i < 300 && list.getAdapter().getCount() < 2; i++) {
            Screens.run(100);
        }
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The row tap starts the event picker. Its intent carries the plug's events under `obj`
        // and the row's `position`.
        Intent opened = Screens.await(1000);
        List<SmartScenceEvent> events = new ArrayList<SmartScenceEvent>();
        for (Object e : (List<?>) opened.getBundleExtra("result").getSerializable("obj")) {
            events.add((SmartScenceEvent) e);
        }
        // Picks the first event as "state equals on", the way the event picker's save returns it.
        events.get(0).setSelected(true);
        events.get(0).setOperator("eq");
        events.get(0).setThreshold("on");
        Bundle result = new Bundle();
        result.putSerializable("list", (ArrayList<SmartScenceEvent>) events);
        // The position is sent back so the condition picker knows which row the events belong to.
        // It is -1 if the intent had none.
        shadowOf(conditions).receiveResult(opened, Activity.RESULT_OK,
            new Intent().putExtra("result", result).putExtra("position", opened.getIntExtra("position", -1)));
    }

    /** Records each command that reaches the cloud's device channel, as the gateway reads it, and answers it as before. */
    private List<JSONObject> channelCommands() {
        // The cloud's current channel handler is saved before being replaced, so the new handler
        // can still answer with it.
        CloudPlatform.Method channel = cloud.method("deviceChannel");
        // A copy-on-write list, so the test can stream over it while the cloud's handler adds to
        // it.
        List<JSONObject> sent = new CopyOnWriteArrayList<JSONObject>();
        cloud.add("deviceChannel", r -> {
            // `Parameter` is Base64 text of a UTF-8 JSON command. The MIME decoder also accepts
            // line breaks in the Base64.
            sent.add(new JSONObject(new String(Base64.getMimeDecoder().decode(r.param("Parameter")), StandardCharsets.UTF_8)));
            return channel.answer(r);
        });
        return sent;
    }

    /** The command sent that names a scene by its old name, once it has come. */
    private static JSONObject renameOf(List<JSONObject> sent) {
        // Waits for a command that carries `originalName`; other commands on the channel are
        // skipped.
        until(() -> sent.stream().anyMatch(c -> c.has("originalName")));
        // `get` cannot fail here, since the wait above has already seen such a command.
        JSONObject rename = sent.stream().filter(c -> c.has("originalName")).findFirst().get();
        // The old name must be "Evening".
        assertEquals("Evening", rename.optString("originalName"));
        return rename;
    }

    /** What a picker offers for the plug: the events that its row opens. */
    private static List<String> offered(Activity picker) {
        ListView list = (ListView) picker.findViewById(R.id.select_item_listview);
        // Waits up to 30 s for row 1 to appear, as `pickThePlug` does.
        for (int i = 0; i < 300 && list.getAdapter().getCount() < 2; i++) {
            Screens.run(100);
        }
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Reads the events from the intent that the row tap started; that picker is not opened.
        Bundle events = Screens.await(1000).getBundleExtra("result");
        List<String> names = new ArrayList<String>();
        for (Object e : (List<?>) events.getSerializable("obj")) {
            names.add(((SmartScenceEvent) e).getDescription());
        }
        return names;
    }

    private static SmartScenceEvent event(String name, String description) {
        SmartScenceEvent e = new SmartScenceEvent();
        // Every event built here names the lamp, so scenes built from them point at `SN-LAMP`.
        e.setDeviceSN("SN-LAMP");
        e.setName(name);
        e.setDescription(description);
        return e;
    }

    /** Opens the picker behind the button and hands back the events, as the picker's OK does. */
    private static void pick(Activity screen, int button, String key, SmartScenceEvent... events) {
        screen.findViewById(button).performClick();
        // The intent is taken as soon as the button starts the picker, which is never opened.
        Intent picker = Screens.await(2000);
        Bundle result = new Bundle();
        result.putSerializable(key, new ArrayList<SmartScenceEvent>(Arrays.asList(events)));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // Gives the screen 200 ms to show the returned events.
        Screens.run(200);
    }

    private static void rename(Activity screen, ListView list, int position, String name) {
        select(screen, list, position);
        screen.findViewById(R.id.btn_modify_room_name).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
        // Clears the last toast, so the wait below ends only on this rename's answer.
        ShadowToast.reset();
        dialog.findViewById(R.id.positive_btn).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Taps the row until its rename/delete bar shows (a tap on the row still selected clears it first). */
    private static void select(Activity screen, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        if (!screen.findViewById(R.id.room_bottom_layout).isShown()) {
            // If the first tap cleared a selection left on that row, a second tap selects it
            // again.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        // Fails the test if two taps still leave the bar hidden.
        assertTrue(screen.findViewById(R.id.room_bottom_layout).isShown());
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view and reads its room-name text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.roomNameClass)).getText().toString();
    }
}
