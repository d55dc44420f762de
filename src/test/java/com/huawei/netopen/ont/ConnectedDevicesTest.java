/*
 * Drives the connected-device screens through the GatewayHome rule's gateway and checks what each
 * user action writes to that gateway's device records and settings. The private helpers read
 * ListView adapters as DeviceInfo rows, build detail intents and click rows, and the tests share
 * them. The far tests use the rule's default login; the near tests first call home.near(). Most
 * tests act, then poll with GatewayHome.until until the gateway or view shows the result, and
 * assert only after that.
 */
package com.huawei.netopen.ont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.device.view.MonitoringFlowActivity;
import com.huawei.netopen.ont.onlinedevice.BandwidthActivity;
import com.huawei.netopen.ont.onlinedevice.BandwidthDetailsActivity;
import com.huawei.netopen.ont.onlinedevice.BlackMenuActivity;
import com.huawei.netopen.ont.onlinedevice.ConnectedDeviceActivity;
import com.huawei.netopen.ont.onlinedevice.DeviceDetailActivity;
import com.huawei.netopen.ont.onlinedevice.DongleAndApDetailActivity;
import com.huawei.netopen.ont.onlinedevice.InternetInfoActivity;
import com.huawei.netopen.ont.onlinedevice.SelectDeviceTypeActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The connected devices: the list, a device's detail, the AP detail and the bandwidth limit. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedDevicesTest {
    /**
     * JUnit runs the rule's before() ahead of each test and after() once it ends, so each test
     * starts from the same three devices and a fresh login.
     */
    @Rule
    public final GatewayHome home = new GatewayHome();

    /**
     * Collects the DeviceInfo behind each adapter item and leaves out items whose getDevice() is
     * null; with no adapter set yet, the loop guard returns an empty list.
     */
    private static List<DeviceInfo> rows(ListView list) {
        List<DeviceInfo> rows = new ArrayList<DeviceInfo>();
        ListAdapter adapter = list.getAdapter();
        // The adapter null check sits in the loop condition so that polling before the screen has
        // loaded returns an empty list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Every item is cast to DeviceItem, so an adapter that holds any other type throws
            // ClassCastException here.
            DeviceInfo d = ((DeviceItem) adapter.getItem(i)).getDevice();
            if (d != null) {
                rows.add(d);
            }
        }
        return rows;
    }

    /**
     * Returns the first row whose name matches, or null if none does; name must be non-null,
     * because it is the receiver of equals.
     */
    private static DeviceInfo row(ListView list, String name) {
        for (DeviceInfo d : rows(list)) {
            if (name.equals(d.getName())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Unlike rows, this counts every adapter item, including those without a device, so the result
     * is an adapter position usable by clickRow; -1 means no match, and a missing adapter throws.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DeviceInfo d = ((DeviceItem) list.getAdapter().getItem(i)).getDevice();
            if (d != null && name.equals(d.getName())) {
                return i;
            }
        }
        return -1;
    }

    private static DeviceInfo device(String mac, String name) {
        DeviceInfo d = new DeviceInfo();
        d.setMac(mac);
        d.setName(name);
        return d;
    }

    /**
     * The detail screen reads the device and its online flag from the "DeviceInfo" and "isOnline"
     * extras.
     */
    private static Activity detail(DeviceInfo device, boolean online) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        intent.putExtra("DeviceInfo", device);
        intent.putExtra("isOnline", online);
        return Screens.open(intent);
    }

    /**
     * The row view is built through getView with no view to recycle and passed to
     * performItemClick, with the position also used as the item id, so the list's item-click
     * listener fires as it would on a real tap.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void farTheListLeavesOutTheBlockedDevicePollsTrafficAndSwitchesTheLanStatistics() throws Exception {
        // "right" set to "OFF" marks the TV as blocked, so it should appear on the black menu and
        // not in the main list.
        home.device(GatewayHome.TV).put("right", "OFF");
        ActivityController<ConnectedDeviceActivity> controller = Robolectric.buildActivity(ConnectedDeviceActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listview_data);
        // Waits for three things: the laptop row, a nonzero last download speed, and LanDevStats
        // switched to "1" by the opened screen.
        GatewayHome.until(() -> row(list, "laptop") != null && row(list, "laptop").getLastDownSpeed() > 0
            && "1".equals(home.gateway.settings.get("LanDevStats")));
        assertEquals("1", home.gateway.settings.get("LanDevStats"));
        // The printer was added with online "0", so it stays in the list but is shown as offline.
        assertTrue(row(list, "printer") != null && !row(list, "printer").isOnline());
        assertEquals(null, row(list, "tv"));

        // The laptop's counter rises from 8192 to 18192, a rise of 10000, while the app then runs
        // 10000 ms; the expected speed of 1000 is that rise over 10 seconds.
        home.device(GatewayHome.LAPTOP).put("down", 18192);
        Screens.run(10000);
        GatewayHome.until(() -> row(list, "laptop").getDownSpeed() > 0);
        assertEquals(1000d, row(list, "laptop").getDownSpeed(), 0d);

        // The right title button opens a popup menu, and its room-manage entry leads to the black
        // menu.
        GatewayHome.click(controller.get(), R.id.topdefault_rightbutton);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_room_manage).performClick();
        Activity blocked = Screens.open(Screens.await(2000));
        assertTrue(blocked instanceof BlackMenuActivity);
        ListView black = (ListView) blocked.findViewById(R.id.lv_blackmenu);
        assertEquals(1, black.getAdapter().getCount());
        // Confirming on the only black-menu row unblocks the TV, which the gateway records as
        // "right" back to "ON".
        black.getAdapter().getView(0, null, black).findViewById(R.id.item_rightbtn_confirm).performClick();
        GatewayHome.until(() -> "ON".equals(home.device(GatewayHome.TV).optString("right")));
        assertEquals("ON", home.device(GatewayHome.TV).optString("right"));

        // Tearing the screen down must switch LAN statistics back off, and the gateway shows this
        // as LanDevStats "0".
        controller.pause().stop().destroy();
        GatewayHome.until(() -> "0".equals(home.gateway.settings.get("LanDevStats")));
        assertEquals("0", home.gateway.settings.get("LanDevStats"));
    }

    @Test
    public void farTheDeviceDetailRenamesBlocksAndTypesTheDevice() throws Exception {
        // A limit of 20480 is expected to show as 20 MB; the later contract of 102400 shows as
        // 102, and both agree with dividing by 1000 and dropping the fraction.
        home.device(GatewayHome.LAPTOP).put("dsBandwidth", "20480");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitoringFlowActivity.class).putExtra("type", "ont");
        Activity flow = Screens.open(intent);
        ListView list = (ListView) flow.findViewById(R.id.monitoring_flow_list);
        GatewayHome.until(() -> row(list, "laptop") != null);
        // The laptop's index among device rows is used as the click position.
        clickRow(list, rows(list).indexOf(row(list, "laptop")));
        Intent next = Screens.await(2000);
        assertEquals(DeviceDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Screens.open(next);
        TextView limit = (TextView) screen.findViewById(R.id.tv_device_bandwidth);
        String twenty = "20" + screen.getString(R.string.flow_speed_MB);
        GatewayHome.until(() -> twenty.equals(limit.getText().toString()));
        assertEquals(twenty, limit.getText().toString());

        // The name row opens an edit dialog; its positive button sends the new name, which the
        // gateway stores as "nickname".
        GatewayHome.click(screen, R.id.ll_device_name);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText("work laptop");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        GatewayHome.until(() -> "work laptop".equals(home.device(GatewayHome.LAPTOP).optString("nickname")));
        assertEquals("work laptop", home.device(GatewayHome.LAPTOP).optString("nickname"));

        // Tapping the close-link switch blocks the laptop, so its "right" becomes "OFF".
        GatewayHome.tap(screen.findViewById(R.id.ssv_closelink));
        GatewayHome.until(() -> "OFF".equals(home.device(GatewayHome.LAPTOP).optString("right")));
        assertEquals("OFF", home.device(GatewayHome.LAPTOP).optString("right"));

        GatewayHome.click(screen, R.id.ll_device_type);
        Activity types = Screens.open(Screens.await(2000));
        assertTrue(types instanceof SelectDeviceTypeActivity);
        // The test expects the fifth entry (position 4) of the type list to save the TV hardware
        // type.
        clickRow((ListView) types.findViewById(R.id.lv_device_type), 4);
        GatewayHome.click(types, R.id.save_device_type);
        String tv = DeviceHardwareTypeUtil.HardwareType.TV.getType();
        GatewayHome.until(() -> tv.equals(home.device(GatewayHome.LAPTOP).optString("type")));
        assertEquals(tv, home.device(GatewayHome.LAPTOP).optString("type"));
    }

    @Test
    public void nearEndTheDetailShowsLiveTrafficAndRenamesOnTheGateway() throws Exception {
        // home.near() stores the near token and connect type, so the detail talks to the gateway
        // over the local route.
        home.near();
        Activity screen = detail(device(GatewayHome.LAPTOP, "laptop"), true);
        // A rise of 5000 over a 5000 ms run is expected to read "1000.00".
        home.device(GatewayHome.LAPTOP).put("down", 8192 + 5000);
        Screens.run(5000);
        TextView speed = (TextView) screen.findViewById(R.id.tv_sta_download_speed);
        // the first sample shows the totals with a speed of 0.00; the second gives the speed
        GatewayHome.until(() -> !"0".equals(speed.getText().toString()) && !"0.00".equals(speed.getText().toString())
                && speed.getText().length() > 0);
        assertEquals("1000.00", speed.getText().toString());

        GatewayHome.click(screen, R.id.ll_device_name);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText("study");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        GatewayHome.until(() -> "study".equals(home.device(GatewayHome.LAPTOP).optString("nickname")));
        assertEquals("study", home.device(GatewayHome.LAPTOP).optString("nickname"));
    }

    @Test
    public void anOfflineDeviceIsDeletedFromTheGateway() {
        // The delete button is offered for an offline device only with a firmware version at or
        // above the one set here; the next tests cover an older version and an online device.
        DeviceCache.setOntVersion("V3R017C10S100");
        Activity screen = detail(device(GatewayHome.PRINTER, "printer"), false);
        GatewayHome.click(screen, R.id.topdefault_rightbutton);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // Deleting removes the printer's record from the gateway's device list, so the lookup
        // returns null.
        GatewayHome.until(() -> home.device(GatewayHome.PRINTER) == null);
        assertEquals(null, home.device(GatewayHome.PRINTER));
    }

    @Test
    public void theHubsDeviceListDeletesAnOfflineDevice() {
        ConnectedDeviceActivity screen = HomeNetwork.fromTheHub(ConnectedDeviceActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listview_data);
        // Also waits for Util.isSupportDelOfflineDevice(), because the row click offers deletion
        // only once that check holds.
        GatewayHome.until(() -> row(list, "printer") != null && Util.isSupportDelOfflineDevice());
        // Clicking an offline row brings up a confirm dialog, and confirming deletes the device
        // and drops its row.
        clickRow(list, position(list, "printer"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        GatewayHome.until(() -> home.device(GatewayHome.PRINTER) == null && row(list, "printer") == null);
        assertEquals(null, home.device(GatewayHome.PRINTER));
        assertEquals(null, row(list, "printer"));

        // an online device's detail offers no delete
        clickRow(list, position(list, "laptop"));
        // An online row opens the detail screen instead, where the delete button is hidden.
        Activity detail = Screens.next(2000);
        assertEquals(View.GONE, detail.findViewById(R.id.topdefault_rightbutton).getVisibility());
    }

    @Test
    public void firmwareOlderThanV3R017C10OffersNoDelete() {
        // This version sorts below the one set in anOfflineDeviceIsDeletedFromTheGateway, so the
        // same offline printer gets no delete button.
        DeviceCache.setOntVersion("V3R016C10S100");
        Activity screen = detail(device(GatewayHome.PRINTER, "printer"), false);
        assertEquals(View.GONE, screen.findViewById(R.id.topdefault_rightbutton).getVisibility());
    }

    @Test
    public void theApsWifiIsSwitchedOff() throws Exception {
        // The TV record is given an ETH AP type and a model, so it answers as an AP.
        home.device(GatewayHome.TV).put("apType", "ETH").put("model", "WA8021V5");
        APInfo ap = new APInfo();
        ap.setApMac(GatewayHome.TV);
        ap.setApType("ETH");
        // Wi-Fi state "1" means on, so one tap of the switch turns it off, which the gateway
        // stores as "wifi" "0".
        ap.setWifiState("1");
        ap.setName("living room AP");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DongleAndApDetailActivity.class).putExtra("info", ap);
        Activity screen = Screens.open(intent);
        GatewayHome.tap(screen.findViewById(R.id.checkwifiopen));
        GatewayHome.until(() -> "0".equals(home.device(GatewayHome.TV).optString("wifi")));
        assertEquals("0", home.device(GatewayHome.TV).optString("wifi"));
    }

    /**
     * Shared by the far and near tests: the path differs only in the connection set up before the
     * call.
     */
    private void setsTheDownloadLimit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BandwidthActivity.class)
            .putExtra("devMac", GatewayHome.LAPTOP).putExtra("totalBand", "100").putExtra("name", "laptop");
        Activity screen = Screens.open(intent);
        ListView list = (ListView) screen.findViewById(R.id.lv_allocate_bandwidth_devices);
        GatewayHome.until(() -> list.getAdapter() != null);
        // Row 0 is the laptop, opened through the "devMac" extra; clicking it opens the bandwidth
        // edit dialog.
        clickRow(list, 0);
        // The edit field's root view is used because the positive button sits in the same dialog
        // view tree.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.edit_bandwidth).getRootView();
        ((EditText) dialog.findViewById(R.id.edit_bandwidth)).setText("20");
        dialog.findViewById(R.id.positive_btn).performClick();
        // Until the limit is written, the record has no "dsBandwidth", so optString returns "" and
        // the loop keeps waiting.
        GatewayHome.until(() -> !"".equals(home.device(GatewayHome.LAPTOP).optString("dsBandwidth")));
        // The entered 20 is stored as "20000", the same factor of 1000 seen in the other bandwidth
        // tests.
        assertEquals("20000", home.device(GatewayHome.LAPTOP).optString("dsBandwidth"));
    }

    @Test
    public void farADevicesDownloadLimitIsSet() {
        setsTheDownloadLimit();
    }

    @Test
    public void nearEndADevicesDownloadLimitIsSet() {
        home.near();
        setsTheDownloadLimit();
    }

    @Test
    public void farADevicesGuaranteedAndMostBandwidthIsSet() {
        // Confirming without edits sends the initial values, so min "5" and max "20" are expected
        // back as "5000" and "20000".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BandwidthDetailsActivity.class).putExtra("mac", GatewayHome.LAPTOP)
            .putExtra("name", "laptop").putExtra("init_min", "5").putExtra("init_max", "20").putExtra("total_bandwidth", "100");
        Activity screen = Screens.open(intent);
        GatewayHome.click(screen, R.id.btn_bandwidth_ok);
        GatewayHome.until(screen::isFinishing);
        assertEquals("5000", home.device(GatewayHome.LAPTOP).optString("dsGuaranteeBandwidth"));
        assertEquals("20000", home.device(GatewayHome.LAPTOP).optString("dsBandwidth"));
    }

    @Test
    public void farAContractBelowTheGuaranteesClearsThemAndReadsBack() throws Exception {
        home.device(GatewayHome.LAPTOP).put("dsGuaranteeBandwidth", "30000").put("dsBandwidth", "50000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternetInfoActivity.class).putExtra("devMac", GatewayHome.LAPTOP);
        Activity screen = Screens.open(intent);
        TextView total = (TextView) screen.findViewById(R.id.internet_info);
        // The contract's text is compared against a number followed by this unit string.
        String mb = screen.getString(R.string.flow_speed_MB);
        // the contract (102400 kbit/s) and the devices' guarantees (30 in all) are read from the gateway
        GatewayHome.until(() -> ("102" + mb).equals(total.getText().toString())
            && (int) ReflectionHelpers.getField(screen, "otherTotal") == 30);
        total.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_bandwidth)).setText("20");
        // Entering 20, below the 30 already guaranteed, raises a second confirm dialog, which the
        // next click accepts.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // below the guarantees: once confirmed, every device's limits are cleared, then the contract is set
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        GatewayHome.until(() -> "20000".equals(home.gateway.settings.get("DsInternetBandwidth")));
        // Clearing sets the laptop's guarantee to "0" before the contract is written, so the wait
        // on DsInternetBandwidth also covers the clear.
        assertEquals("0", home.device(GatewayHome.LAPTOP).optString("dsGuaranteeBandwidth"));
        assertEquals("20000", home.gateway.settings.get("DsInternetBandwidth"));

        // Opening a new screen with the same intent checks that the contract is read back from the
        // gateway and not kept on the old screen.
        TextView again = (TextView) Screens.open(intent).findViewById(R.id.internet_info);
        GatewayHome.until(() -> ("20" + mb).equals(again.getText().toString()));
        assertEquals("20" + mb, again.getText().toString());
    }

    @Test
    public void farTheContractIsSetWhenTheOpenedDeviceIsTheOnlyOne() throws Exception {
        // With the TV and printer gone, the laptop opened in the screen is the only device left.
        home.gateway.devices.remove(home.device(GatewayHome.TV));
        home.gateway.devices.remove(home.device(GatewayHome.PRINTER));
        home.device(GatewayHome.LAPTOP).put("dsGuaranteeBandwidth", "30000");
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), InternetInfoActivity.class)
            .putExtra("devMac", GatewayHome.LAPTOP));
        TextView total = (TextView) screen.findViewById(R.id.internet_info);
        // otherTotal still reaches 30, so the laptop's own guarantee counts even though it is the
        // opened device.
        GatewayHome.until(() -> (int) ReflectionHelpers.getField(screen, "otherTotal") == 30);
        total.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_bandwidth)).setText("20");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // The second positive click accepts the below-guarantee warning, as in the previous test.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        GatewayHome.until(() -> "20000".equals(home.gateway.settings.get("DsInternetBandwidth")));
        assertEquals("20000", home.gateway.settings.get("DsInternetBandwidth"));
    }
}
