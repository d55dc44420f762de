package com.huawei.netopen.ont;

import static com.huawei.netopen.ont.HomeNetwork.answer;
import static com.huawei.netopen.ont.HomeNetwork.open;
import static com.huawei.netopen.ont.HomeNetwork.tap;
import static com.huawei.netopen.ont.HomeNetwork.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.ont.wifisetting.WifiManagerActivity;
import com.huawei.netopen.ont.wifisetting.WifiSettingActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Wi-Fi jobs of the home-network screens, each near (the phone on the gateway's Wi-Fi) or far
 * (through the cloud's relay), against the gateway stand-in's state.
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
        home.stop();
    }

    @Test
    public void nearTheFiveGigahertzBandTurnsOffAfterTheConfirmation() {
        home.near();
        WifiManagerActivity screen = open(WifiManagerActivity.class, new Intent());
        SlipSwitchView five = (SlipSwitchView) screen.findViewById(R.id.wifi_switch_5);
        assertTrue("both bands read as on", until(() -> five.isNowStatus()
            && ((SlipSwitchView) screen.findViewById(R.id.wifi_switch_2_4)).isNowStatus()));

        tap(five);
        answer(R.id.positive_btn);
        assertTrue(until(() -> "0".equals(home.gateway.settings.get("Enable5"))));
        assertEquals("1", home.gateway.settings.get("Enable1"));
    }

    @Test
    public void farTheWifiNameAndPasswordChangeUnderTheGatewaysSerialNumber() {
        WifiSettingActivity screen = open(WifiSettingActivity.class, new Intent().putExtra("SSIDIndex", "1"));
        EditTextWithClear name = (EditTextWithClear) screen.findViewById(R.id.etw_wifiname);
        EditTextWithClear password = (EditTextWithClear) screen.findViewById(R.id.etw_ont_psd);
        assertTrue("the password is read back in clear", until(() -> "wifi1234".equals(password.getText())));
        assertEquals("HomeWiFi", name.getText());

        name.getEdtInput().append("2");
        password.getEdtInput().append("5");
        ((EditTextWithClear) screen.findViewById(R.id.etw_ont_psd_confirm)).setText("wifi12345");
        screen.findViewById(R.id.btn_save).performClick();
        answer(R.id.positive_btn);
        assertTrue(until(screen::isFinishing));
        assertEquals("HomeWiFi2", home.gateway.settings.get("SSID1"));
        assertEquals("wifi12345", home.gateway.settings.get("PWD1"));
    }
}
