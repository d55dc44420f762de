/*
 * Each test gets a fresh HomeNetwork in setUp, stopped again in tearDown. A test that calls near()
 * first works near; otherwise it works far. The test opens its screen through fromTheHub, drives
 * views with taps, clicks, dialog answers or seek-bar callbacks, and then polls with until. The
 * checks read home.gateway.settings, so they test what reached the gateway and not just what the
 * screen shows. The parental-control walk lives in theLaptopGetsMondaysRange and runs once near
 * and once far.
 */
package com.huawei.netopen.ont;

import static com.huawei.netopen.ont.HomeNetwork.LAPTOP;
import static com.huawei.netopen.ont.HomeNetwork.answer;
import static com.huawei.netopen.ont.HomeNetwork.fromTheHub;
import static com.huawei.netopen.ont.HomeNetwork.tap;
import static com.huawei.netopen.ont.HomeNetwork.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.ont.mastercontrol.ControlNextStepActivity;
import com.huawei.netopen.ont.mastercontrol.EditorControlModeActivity;
import com.huawei.netopen.ont.mastercontrol.MasterControlActivity;
import com.huawei.netopen.ont.mastercontrol.MasterControlTimeConfigActivity;
import com.huawei.netopen.ont.networkvisitor.NetworkVistorActivity;
import com.huawei.netopen.ont.wifichannel.ChannelInfoActivity;
import com.huawei.netopen.ont.wifichannel.WifiChannelActivity;
import com.huawei.netopen.ont.wifisetting.WifiManagerActivity;
import com.huawei.netopen.ont.wifisetting.WifiSettingActivity;
import com.huawei.netopen.ont.wifistrength.WifiIntensityActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Wi-Fi jobs of the home-network screens and parental control, each opened from the hub's menu,
 * near (the phone on the gateway's Wi-Fi) or far (through the cloud's relay), against the gateway
 * stand-in's state. Parental control: the user adds an online device, gives it a time range and
 * saves; the gateway then holds a template with the range and the device under it. Near the app
 * sends the template and the device's link itself, far the cloud's setDeviceCtrl does.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
    private HomeNetwork home;

    @Before
    public void setUp() throws Exception {
        home = new HomeNetwork();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the gateway and the cloud that the HomeNetwork constructor started, so the next
        // test starts from its own.
        home.stop();
    }

    @Test
    public void nearTheFiveGigahertzBandTurnsOffAfterTheConfirmation() {
        home.near();
        WifiManagerActivity screen = fromTheHub(WifiManagerActivity.class);
        SlipSwitchView five = (SlipSwitchView) screen.findViewById(R.id.wifi_switch_5);
        // Both switches must first read on, as loaded from the gateway; a tap on a switch still
        // being filled in would act on the wrong state.
        assertTrue("both bands read as on", until(() -> five.isNowStatus()
            && ((SlipSwitchView) screen.findViewById(R.id.wifi_switch_2_4)).isNowStatus()));

        tap(five);
        // The change is made only once the confirmation dialog's positive button is pressed.
        answer(R.id.positive_btn);
        assertTrue(until(() -> "0".equals(home.gateway.settings.get("Enable5"))));
        // Turning off the 5 GHz band leaves the first band's Enable1 untouched.
        assertEquals("1", home.gateway.settings.get("Enable1"));
    }

    @Test
    public void nearTheFiveGigahertzBandTakesTheOthersNameWhenBothBecomeOne() {
        home.near();
        WifiManagerActivity screen = fromTheHub(WifiManagerActivity.class);
        SlipSwitchView same = (SlipSwitchView) screen.findViewById(R.id.wifi_setting_switch_all);
        // The "all" row being GONE marks the bands as shown apart, so the tap below joins them
        // rather than splitting them.
        assertTrue("the bands show apart", until(() -> screen.findViewById(R.id.ll_wifi_manager_all).getVisibility() == View.GONE));

        tap(same);
        // sent to the gateway by the near-end engine, whose answer comes back with the command
        assertTrue(until(() -> "HomeWiFi".equals(home.gateway.settings.get("SSID5"))));
        // Joining copies the first band's password and turns the 5 GHz band on, as well as copying
        // its name.
        assertEquals("wifi1234", home.gateway.settings.get("PWD5"));
        assertEquals("1", home.gateway.settings.get("Enable5"));
    }

    @Test
    public void farTheWifiNameAndPasswordChangeUnderTheGatewaysSerialNumber() {
        WifiSettingActivity screen = settingsOfTheFirstBand();
        EditTextWithClear name = (EditTextWithClear) screen.findViewById(R.id.etw_wifiname);
        EditTextWithClear password = (EditTextWithClear) screen.findViewById(R.id.etw_ont_psd);
        // Waits until the stored password is read back, so the appends below extend the loaded
        // values rather than empty fields.
        assertTrue("the password is read back in clear", until(() -> "wifi1234".equals(password.getText())));
        assertEquals("HomeWiFi", name.getText());

        // append keeps the loaded text: "HomeWiFi" + "2" gives "HomeWiFi2" and "wifi1234" + "5"
        // gives "wifi12345", which the confirmation field repeats whole.
        name.getEdtInput().append("2");
        password.getEdtInput().append("5");
        ((EditTextWithClear) screen.findViewById(R.id.etw_ont_psd_confirm)).setText("wifi12345");
        screen.findViewById(R.id.btn_save).performClick();
        answer(R.id.positive_btn);
        // The settings screen finishing marks the save as done; only then are the gateway's values
        // read.
        assertTrue(until(screen::isFinishing));
        assertEquals("HomeWiFi2", home.gateway.settings.get("SSID1"));
        assertEquals("wifi12345", home.gateway.settings.get("PWD1"));
        assertEquals("the band stays on", "1", home.gateway.settings.get("Enable1"));
    }

    @Test
    public void farOnlyThePasswordChanges() {
        WifiSettingActivity screen = settingsOfTheFirstBand();
        EditTextWithClear password = (EditTextWithClear) screen.findViewById(R.id.etw_ont_psd);
        assertTrue(until(() -> "wifi1234".equals(password.getText())));
        // cleared, then typed anew
        password.getEdtInput().setText("");
        password.getEdtInput().append("Garden#77");
        ((EditTextWithClear) screen.findViewById(R.id.etw_ont_psd_confirm)).setText("Garden#77");
        screen.findViewById(R.id.btn_save).performClick();
        answer(R.id.positive_btn);
        assertTrue(until(screen::isFinishing));
        assertEquals("Garden#77", home.gateway.settings.get("PWD1"));
        // The unchanged name shows that a password-only edit leaves SSID1 as it was.
        assertEquals("HomeWiFi", home.gateway.settings.get("SSID1"));
    }

    /** Opens the first band's settings from the hub's Wi-Fi screen. */
    private WifiSettingActivity settingsOfTheFirstBand() {
        WifiManagerActivity bands = fromTheHub(WifiManagerActivity.class);
        // Waits for the bands to show apart, so the 2.4 GHz row opens the first band's settings
        // rather than the joined ones.
        assertTrue(until(() -> bands.findViewById(R.id.ll_wifi_manager_all).getVisibility() == View.GONE));
        bands.findViewById(R.id.layout_wifi_set_2_4).performClick();
        return (WifiSettingActivity) Screens.next(3000);
    }

    @Test
    public void nearTheTransmitPowerSnapsToTheNearestLevel() {
        home.near();
        WifiIntensityActivity screen = fromTheHub(WifiIntensityActivity.class);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.wifi_seekbar);
        // The bar must show the gateway's current level (100) before it is moved; otherwise the
        // later read of 33 could come from the load instead of the snap.
        assertTrue("the gateway's level shows", until(() -> bar.getVisibility() == View.VISIBLE && bar.getProgress() == 100));

        bar.setProgress(40);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand,
        // as it would be at the end of a drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(until(() -> "Weak".equals(home.gateway.settings.get("TransmitPowerLevel"))));
        // A progress of 40 lands on 33, and the gateway receives the level "Weak".
        assertEquals(33, bar.getProgress());
    }

    @Test
    public void farTheGatewayMovesToItsBestChannelAndShowsTheGrades() {
        WifiChannelActivity screen = fromTheHub(WifiChannelActivity.class);
        TextView current = (TextView) screen.findViewById(R.id.tv_current_channel_24g);
        assertTrue("the current channel shows", until(() -> "6".equals(current.getText().toString())));
        // channels 12 and 13 hear only the neighbour on 11
        assertTrue(((TextView) screen.findViewById(R.id.tv_introduce_channel_24g)).getText().toString().startsWith("12,13,"));

        screen.findViewById(R.id.btn_change_now).performClick();
        answer(R.id.positive_btn);
        // After the confirmed change the 2.4 GHz channel reads 12 (the first channel named above)
        // and the 5 GHz channel is set to 40.
        assertTrue(until(() -> "12".equals(current.getText().toString())));
        assertEquals("40", home.gateway.settings.get("Channel5"));

        screen.findViewById(R.id.rl_info_24g).performClick();
        ChannelInfoActivity info = (ChannelInfoActivity) Screens.next(2000);
        // The channel details opened from the 2.4 GHz row show the new setting 12.
        assertEquals("12", ((TextView) info.findViewById(R.id.tv_current_channel_setting)).getText().toString());
        assertEquals(13, ((ListView) info.findViewById(R.id.lv_channel_info)).getAdapter().getCount());
    }

    @Test
    public void farABandThatListsTwoChannelsShowsBoth() throws Exception {
        // CHANNELS is a private static map, reached by reflection and changed in place for this
        // test only.
        Field field = standin.WifiCommands.class.getDeclaredField("CHANNELS");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, int[]> channels = (Map<String, int[]>) field.get(null);
        // put returns the earlier array, which the finally block puts back, so later tests in the
        // same JVM see the original 5 GHz list.
        int[] fiveGigahertz = channels.put("5", new int[] {36, 40});
        try {
            WifiChannelActivity screen = fromTheHub(WifiChannelActivity.class);
            TextView introduced = (TextView) screen.findViewById(R.id.tv_introduce_channel_50g);
            // The screen lists the two channels as "40,36", not in the order {36, 40} in which
            // they were given.
            assertTrue(until(() -> "40,36".equals(introduced.getText().toString())));
        } finally {
            channels.put("5", fiveGigahertz);
        }
    }

    @Test
    public void nearTheGuestWifiOpensForFourHoursWithItsPassword() {
        home.near();
        NetworkVistorActivity screen = fromTheHub(NetworkVistorActivity.class);
        EditTextWithClear name = (EditTextWithClear) screen.findViewById(R.id.etw_NetWorkName);
        // The guest network's name is the home SSID with "_guest" added.
        assertTrue("the guest name follows the home Wi-Fi", until(() -> "HomeWiFi_guest".equals(name.getText())));

        tap(screen.findViewById(R.id.topMsgSwitch));
        tap(screen.findViewById(R.id.topMsgSwitch2));
        ((EditTextWithClear) screen.findViewById(R.id.etw_NetWorkPsd)).setText("guest1234");
        // The four-hour choice reaches the gateway as a GuestDuration of "240", four times sixty
        // minutes.
        screen.findViewById(R.id.btn_openFourHour).performClick();
        screen.findViewById(R.id.btn_NetWorkSave).performClick();
        answer(R.id.positive_btn);
        assertTrue(until(screen::isFinishing));
        assertEquals("1", home.gateway.settings.get("GuestEnable"));
        assertEquals("HomeWiFi_guest", home.gateway.settings.get("GuestSSID"));
        assertEquals("guest1234", home.gateway.settings.get("GuestPWD"));
        assertEquals("240", home.gateway.settings.get("GuestDuration"));
    }

    @Test
    public void nearTheGatewayFetchesThePhonesTestFileAndReportsItsSpeed() throws Exception {
        home.near();
        // A bare activity hosting a WebView gives the bridge a page to report to. Its callbacks
        // arrive as loaded "javascript:" URLs, which the WebView's shadow records.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        page.setContentView(webView);
        // The handler ignores every message; the results are read only from the WebView.
        AppJSBridge bridge = new AppJSBridge(page, new BaseHandler<BaseHandler.BaseHandlerCallBack>(msg -> { }), null, webView);
        bridge.startWifiSpeedTest("{\"maxLiveTime\":\"5\"}", "", "onStart", "onFail", "onSpeed");
        try {
            assertTrue(until(() -> {
                String call = shadowOf(webView).getLastLoadedUrl();
                // An onSpeed call that still reports "bytes":"0" does not count, so the wait holds
                // until the phone's test file has really been fetched.
                return call != null && call.startsWith("javascript: onSpeed(") && !call.contains("\"bytes\":\"0\"");
            }));
        } finally {
            // Stopped in finally, so the speed test does not keep running after a failed wait.
            bridge.stopWifiSpeedTest("", "onStop", "onFail");
        }
    }

    private static ListView loaded(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        // Fails the test if the list is still empty once the wait ends.
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    private void theLaptopGetsMondaysRange() throws Exception {
        MasterControlActivity controlled = fromTheHub(MasterControlActivity.class);
        View add = controlled.findViewById(R.id.topdefault_rightbutton);
        assertTrue("online devices can be added", until(() -> add.getVisibility() == View.VISIBLE));
        add.performClick();
        ControlNextStepActivity choose = (ControlNextStepActivity) Screens.next(3000);
        ListView devices = loaded(choose, R.id.choose_control_lv);
        // Chooses the first online device; the later check on "Ctrl." + LAPTOP requires that this
        // row be the laptop added in HomeNetwork.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        choose.findViewById(R.id.mastercontrol_nextstep).performClick();

        EditorControlModeActivity editor = (EditorControlModeActivity) Screens.next(3000);
        editor.findViewById(R.id.editor_mode_mcaddb).performClick();
        // The editor starts the time screen for a result. The test opens that intent itself and
        // hands the range's result back with receiveResult, because Robolectric does not pass
        // results between activities on its own.
        Intent asked = Screens.await(3000);
        MasterControlTimeConfigActivity range = (MasterControlTimeConfigActivity) Screens.open(asked);
        ListView days = (ListView) range.findViewById(R.id.lv_weekday_list);
        // The first weekday row is the day that comes back as RepeatDay "1".
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        range.findViewById(R.id.save_button).performClick();
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        editor.findViewById(R.id.editor_mode_mastersave).performClick();

        // "Ctrl.<MAC>" holds the name of the device's template, and "Template.<name>" holds the
        // template's JSON, whose Duration array carries the range.
        assertTrue(until(() -> home.gateway.settings.containsKey("Ctrl." + LAPTOP)));
        JSONObject template = new JSONObject(home.gateway.settings.get("Template." + home.gateway.settings.get("Ctrl." + LAPTOP)));
        assertEquals("1", template.getJSONArray("Duration").getJSONObject(0).getString("RepeatDay"));
        // the editor returns to the list, which now shows the laptop under control
        MasterControlActivity back = (MasterControlActivity) Screens.next(5000);
        ListView list = loaded(back, R.id.controled_device_lv);
        // Exactly one device is listed under control, the laptop just added.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void nearTheAppSendsTheTemplateAndTheDevicesLink() throws Exception {
        home.near();
        theLaptopGetsMondaysRange();
    }

    @Test
    public void farTheCloudSetsTheDevicesControl() throws Exception {
        theLaptopGetsMondaysRange();
    }
}
