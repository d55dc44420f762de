/*
 * Drives the gateway management screens against the GatewayHome rule's gateway and checks what
 * each action changes in its settings, in the cloud state or in shared preferences. Tests that
 * need the local route call home.near() or home.wifi() first. Otherwise the default far login
 * through the cloud applies. Each test opens a screen, waits for its first load with
 * GatewayHome.until before interacting, then waits again for the effect. The yesterday helper
 * reads a history screen's bar graph data for the two traffic-history tests.
 */
package com.huawei.netopen.ont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.service.UpgradeVersionService;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.BarGraphView;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.login.SmartBindingActivity;
import com.huawei.netopen.ont.onlinedevice.DeviceHistoryTrafficActivity;
import com.huawei.netopen.ont.ontmanager.HistoryTrafficActivity;
import com.huawei.netopen.ont.ontmanager.ModifyOntNameActivity;
import com.huawei.netopen.ont.ontmanager.OntCorePluginActivity;
import com.huawei.netopen.ont.ontmanager.OntDetailActivity;
import com.huawei.netopen.ont.ontmanager.OntManageActivity;
import com.huawei.netopen.ont.ontmanager.PonStatusActivity;
import com.huawei.netopen.ont.ontmanager.ReplaceOntActivity;
import com.huawei.netopen.ont.ontmanager.WlanAllowNearAccessActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gateway management (OntManageActivity and the screens it opens), near and far. */
@RunWith(RobolectricTestRunner.class)
public class GatewayManagementTest {
    /**
     * A fresh gateway, cloud state and login are built before each test and stopped after it.
     */
    @Rule
    public final GatewayHome home = new GatewayHome();

    @Test
    public void nearEndTheLedSwitchAndTheRebootReachTheGateway() {
        home.near();
        Activity screen = GatewayHome.open(OntManageActivity.class);
        SlipSwitchView led = (SlipSwitchView) screen.findViewById(R.id.switch_ont_led);
        // Waits for the switch to show the LED as on, so that the tap flips a loaded state and is
        // not overwritten by the first read.
        GatewayHome.until(led::isNowStatus);
        assertEquals(home.gateway.settings.get("SWVersion"),
            ((TextView) screen.findViewById(R.id.morefind_cat_versionshow)).getText().toString());

        GatewayHome.tap(led);
        GatewayHome.until(() -> "OFF".equals(home.gateway.settings.get("LEDStatus")));
        assertEquals("OFF", home.gateway.settings.get("LEDStatus"));

        // The restart button asks for confirmation; the gateway counts reboots in "Reboots", so
        // one reboot gives "1".
        GatewayHome.click(screen, R.id.restartBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        GatewayHome.until(() -> "1".equals(home.gateway.settings.get("Reboots")));
        // Runs the app a little longer so the success toast is posted before it is read.
        Screens.run(500);
        assertEquals(screen.getString(R.string.catmanager_ont_restart_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void farTheVersionCheckOffersTheUpgradeWhichTheServiceCarriesOut() {
        // A target version different from the bound gateway's current one makes the version row
        // show its update tip.
        home.bound.targetVersion = "V2.0";
        Activity screen = GatewayHome.open(OntManageActivity.class);
        GatewayHome.until(() -> screen.findViewById(R.id.bv_ontversion_tip).getVisibility() == View.VISIBLE);
        GatewayHome.click(screen, R.id.catmanager_layout_version);
        GatewayHome.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        // Robolectric records started services without running them, so the test builds the
        // upgrade service from that intent and calls startCommand itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UpgradeVersionService.class, started).create().startCommand(0, 1);
        GatewayHome.until(() -> "V2.0".equals(home.bound.currentVersion));
        Screens.run(500);
        // Advances the main looper 31 seconds, so work posted with a delay up to that long runs
        // before the tip is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        GatewayHome.until(() -> screen.findViewById(R.id.bv_ontversion_tip).getVisibility() == View.GONE);
        assertEquals("V2.0", ((TextView) screen.findViewById(R.id.morefind_cat_versionshow)).getText().toString());
        assertEquals(screen.getString(R.string.ont_upgrad_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void farTheLedSwitchGoesThroughTheCloud() {
        Activity screen = GatewayHome.open(OntManageActivity.class);
        SlipSwitchView led = (SlipSwitchView) screen.findViewById(R.id.switch_ont_led);
        GatewayHome.until(led::isNowStatus);
        GatewayHome.tap(led);
        GatewayHome.until(() -> "OFF".equals(home.gateway.settings.get("LEDStatus")));
        assertEquals("OFF", home.gateway.settings.get("LEDStatus"));
        assertTrue(!led.isNowStatus());
    }

    @Test
    public void farARebootOfAnOfflineGatewaySaysItIsOffline() throws Exception {
        Activity screen = GatewayHome.open(OntManageActivity.class);
        Screens.run(1000);
        // Stopped after a second of loading, so the screen is open but the gateway no longer
        // answers the reboot.
        home.gateway.stop();
        GatewayHome.click(screen, R.id.restartBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // The offline result is shown as the message ErrorCode maps to "020", and "Reboots" is
        // never set.
        GatewayHome.until(() -> ErrorCode.getErrorMsg("020").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ErrorCode.getErrorMsg("020"), ShadowToast.getTextOfLatestToast());
        assertEquals(null, home.gateway.settings.get("Reboots"));
    }

    @Test
    public void nearEndTheDetailsShowTheGatewaysLoad() {
        home.near();
        Activity screen = GatewayHome.open(OntDetailActivity.class);
        TextView cpu = (TextView) screen.findViewById(R.id.catmanager_cpupercent);
        // The CPU load is shown as the gateway's value followed by a percent sign.
        GatewayHome.until(() -> cpu.getText().toString().equals("12%"));
        assertEquals("12%", cpu.getText().toString());
        assertEquals(home.gateway.model, ((TextView) screen.findViewById(R.id.catmanager_devicemode)).getText().toString());
    }

    @Test
    public void farTheDetailsPonRowOpensThePonStateAndTheCorePlugins() {
        // an EPON gateway's details offer its PON row
        home.gateway.settings.put("UPLink", "4");
        Activity details = GatewayHome.open(OntDetailActivity.class);
        View ponRow = details.findViewById(R.id.layout_ponupstream);
        // The PON row starts hidden and is shown only once the gateway's "UPLink" value has been
        // read.
        GatewayHome.until(() -> ponRow.getVisibility() == View.VISIBLE);
        ponRow.performClick();
        Activity pon = Screens.next(1000);
        assertEquals(PonStatusActivity.class, pon.getClass());
        TextView tx = (TextView) pon.findViewById(R.id.ponstatus_tXPower);
        // The transmit power is checked by prefix first, since the full text also carries the unit
        // string.
        GatewayHome.until(() -> tx.getText().toString().startsWith("2.1"));
        assertEquals("2.1" + pon.getString(R.string.ponstatus_dbm), tx.getText().toString());

        // With this bundle removed, the plugin list is expected to hold one entry.
        home.gateway.settings.remove("Bundle.com.huawei.smartgateway.nas");
        Activity plugins = GatewayHome.open(OntCorePluginActivity.class);
        ListView list = (ListView) plugins.findViewById(R.id.lv_coreplugin);
        GatewayHome.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void farThePonStateWithoutAVoltageShowsTheOtherValues() {
        // Without the "Vottage" setting the voltage field shows "-", while the other values still
        // load.
        home.gateway.settings.remove("Vottage");
        Activity pon = GatewayHome.open(PonStatusActivity.class);
        TextView temperature = (TextView) pon.findViewById(R.id.ponstatus_temperature);
        // Waiting for the temperature text makes sure the load has finished before the voltage
        // field is checked.
        GatewayHome.until(() -> temperature.getText().length() > 0);
        assertEquals("-", ((TextView) pon.findViewById(R.id.ponstatus_vottage)).getText().toString());
    }

    /** The download samples that a history screen draws once its "yesterday" tab is chosen. */
    private static List<?> yesterday(Activity screen) throws Exception {
        // Lets the screen finish its first load before the yesterday tab is chosen.
        Screens.run(1200);
        GatewayHome.click(screen, R.id.tv_history_yesterday);
        BarGraphView graph = (BarGraphView) screen.findViewById(R.id.bv_history_traffic);
        // The graph keeps its samples in a private "data" field, read here by reflection.
        Field data = BarGraphView.class.getDeclaredField("data");
        data.setAccessible(true);
        List<?> values = (List<?>) data.get(graph);
        GatewayHome.until(() -> !values.isEmpty());
        // One value is expected for each vertical line the graph draws.
        assertEquals(graph.getVLineNum(), values.size());
        return values;
    }

    @Test
    public void farTheHistoryOfYesterdayIsDrawn() throws Exception {
        // 600 samples of "1/5": the first drawn value is expected to be 5, so the graph takes the
        // number after the slash.
        home.gateway.settings.put("PonHistory", String.join(",", Collections.nCopies(600, "1/5")));
        assertEquals(5f, (Float) yesterday(GatewayHome.open(HistoryTrafficActivity.class)).get(0), 0f);
    }

    @Test
    public void farADevicesHistoryOfYesterdayIsDrawn() throws Exception {
        // The same check for one device: samples of "2/7" are drawn as 7.
        home.device(GatewayHome.LAPTOP).put("history", String.join(",", Collections.nCopies(600, "2/7")));
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DeviceHistoryTrafficActivity.class)
            .putExtra("mac", GatewayHome.LAPTOP));
        assertEquals(7f, (Float) yesterday(screen).get(0), 0f);
    }

    @Test
    public void farTheGatewayIsRenamed() {
        Activity screen = GatewayHome.open(ModifyOntNameActivity.class);
        ((EditTextWithClear) screen.findViewById(R.id.etw_ontname)).setText("Study");
        GatewayHome.click(screen, R.id.btn_save_ontname);
        // Saving writes "OntName" on the gateway; the test also expects a success toast and the
        // new name in the "ontName" preference.
        GatewayHome.until(() -> "Study".equals(home.gateway.settings.get("OntName")));
        assertEquals("Study", home.gateway.settings.get("OntName"));
        assertEquals(screen.getString(R.string.modifi_setOntNamesuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("Study", BaseSharedPreferences.getString("ontName"));
    }

    @Test
    public void lanAccessIsEnabledWithTheGatewayPassword() {
        home.wifi();
        // Only the local gateway MAC is set, with no near token, so enabling access has to log in
        // with the admin password.
        BaseSharedPreferences.setString("LOCAL_ONT_MAC", home.gateway.mac);
        Activity screen = GatewayHome.open(WlanAllowNearAccessActivity.class);
        GatewayHome.tap(screen.findViewById(R.id.sv_allow_nearaccess));
        ((EditTextWithClear) screen.findViewById(R.id.etw_managerpwd)).setText(home.gateway.adminPassword);
        GatewayHome.click(screen, R.id.bt_wlan_allownear);
        // On success the screen finishes, stores the near token as "local_token" and marks near
        // access as open with "1".
        GatewayHome.until(screen::isFinishing);
        assertEquals("1", BaseSharedPreferences.getString("ISOPENNEARACCESS"));
        assertEquals(home.gateway.token, BaseSharedPreferences.getString("local_token"));
        assertTrue(Util.isNear(screen));
    }

    @Test
    public void theAdminReplacesTheGatewayWithTheOneOnTheLan() {
        String old = home.gateway.mac;
        // Changing the MAC before wifi() makes the gateway on the LAN a different one from the
        // gateway bound in the cloud.
        home.gateway.mac = "00:E0:FC:77:88:99";
        home.wifi();
        Activity screen = GatewayHome.open(ReplaceOntActivity.class);
        GatewayHome.click(screen, R.id.button_binding);
        // The bind button leads to SmartBindingActivity, which this test then opens itself from
        // the awaited intent.
        Intent next = Screens.await(5000);
        assertEquals(SmartBindingActivity.class.getName(), next.getComponent().getClassName());
        Activity binding = Screens.open(next);
        ((EditTextWithClear) binding.findViewById(R.id.etwc_bind_psd)).setText(home.gateway.adminPassword);
        GatewayHome.click(binding, R.id.btn_ont_banding);
        GatewayHome.until(() -> home.gateway.mac.equals(BaseSharedPreferences.getString("mac")));
        // After binding, the new MAC is bound to the same family and the old MAC is gone from the
        // cloud state.
        assertEquals(home.bound.familyId, home.state.gateways.get(home.gateway.mac).familyId);
        assertTrue(!home.state.gateways.containsKey(old));
        assertEquals(home.gateway.mac, BaseSharedPreferences.getString("mac"));
    }
}
