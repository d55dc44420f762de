/*
 * Drives the app store's screens under Robolectric against a local CloudPlatform built from a
 * CloudState. Each test checks both what the screens show and what the cloud records. setUp gives
 * every test one signed-in account with a family and two store apps, and tearDown stops the cloud.
 * Purchases go through buyFirstPlan, which opens the pay screen, checks the first plan and buys
 * it. reopenFromHistory then finds that order in the purchase history. Lists, icons and toasts
 * that arrive later are awaited by polling loops with fixed caps.
 */
package com.huawei.netopen.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.entity.AppItem;
import com.huawei.netopen.common.entity.PluginListItem;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudPlatform;
import standin.CloudState;
import standin.PluginMethods;
import standin.SettingsMethods;

/** Buying, paying, installing and the purchase history, through the store's screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
    /**
     * The cloud and the tests share this state. Tests read orders from it and pay them directly,
     * and the screens see those changes on their next check.
     */
    private CloudState state;
    private CloudPlatform cloud;
    private CloudState.Family home;

    @Before
    public void setUp() throws Exception {
        state = new CloudState();
        CloudState.Account alice = state.addAccount("alice", "Alice@123");
        home = state.addFamily("Home", alice);
        // A1 has one plan, which the order body later shows as "Weather:M#30#1". A2 has none and
        // is the app the free-install test orders.
        SettingsMethods.addApp(state, "A1", "Weather", "1", "M#30#1");
        SettingsMethods.addApp(state, "A2", "Clock", "0");
        cloud = SignIn.cloud(state);
        SignIn.as(state, alice, home);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void anOrderStaysUnpaidAndIsPaidFromThePurchaseHistory() throws Exception {
        buyFirstPlan("A1", "Weather");
        // By the time its screen opens, the order is recorded at the cloud as unpaid. Its number
        // is read from the screen to look it up.
        Activity order = Screens.next(5000);
        assertTrue(order instanceof OrderInfoActivity);
        String trade = ((TextView) order.findViewById(R.id.orderID)).getText().toString();
        assertEquals("WAIT_BUYER_PAY", SettingsMethods.order(state, trade).getString("status"));

        // Checking and confirming while still unpaid shows trade_fail, keeps the screen open and
        // leaves the cloud status unchanged.
        order.findViewById(R.id.order_checkbtn).performClick();
        order.findViewById(R.id.makesrue_payingbtn).performClick();
        Screens.run(2000);
        assertEquals(order.getString(R.string.trade_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
        assertEquals("WAIT_BUYER_PAY", SettingsMethods.order(state, trade).getString("status"));

        // the purchase history reopens the unpaid order with its plan and the app's icon
        order = reopenFromHistory(trade, "Weather:M#30#1");
        // The payment is made at the cloud, outside the screens, so the same check-and-confirm now
        // finishes the screen.
        SettingsMethods.payOrder(state, trade);
        order.findViewById(R.id.order_checkbtn).performClick();
        order.findViewById(R.id.makesrue_payingbtn).performClick();
        Screens.run(2000);
        assertTrue(order.isFinishing());
    }

    @Test
    public void aPlugInProductOrderIsReopenedWithThePlugInsPlanAndIcon() throws Exception {
        // The hard-coded T00000001 below assumes this is the first order issued since setUp built
        // fresh state.
        SettingsMethods.addApp(state, "A3", "Camera", "2", "M#20#1");
        buyFirstPlan("A3", "Camera");
        Screens.run(2000);
        assertNotNull(SettingsMethods.order(state, "T00000001").getString("pluginList"));
        reopenFromHistory("T00000001", "Camera:M#20#1");
    }

    @Test
    public void theMarketListsTheStoresAppsWithTheirIconsAndAnUnboughtOneOpensItsPurchase() {
        Activity main = Screens.open(intent(MainActivity.class, null));
        main.findViewById(R.id.lay_market).performClick();
        Screens.run(500);
        ListView apps = (ListView) main.findViewById(R.id.pluginlist_lv);
        // The list fills before the second app's icon is decoded, so the loop waits up to 100
        // rounds for both.
        for (int i = 0; i < 100 && (apps.getAdapter().getCount() < 2 || ((AppItem) apps.getAdapter().getItem(1)).getAppIcon() == null); i++) {
            Screens.run(100);
        }
        assertEquals(2, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(1, null, apps);
        assertEquals("Clock", ((TextView) row.findViewById(R.id.item_payfragment_name)).getText().toString());
        assertEquals(main.getString(R.string.app_status_buy), ((TextView) row.findViewById(R.id.item_rightbtn)).getText().toString());
        // the stand-in's 48-pixel icon, which the market decodes at half size
        assertEquals(24, ((AppItem) apps.getAdapter().getItem(1)).getAppIcon().getWidth());
        // Clicking the unbought row opens AppPayActivity for that app's id.
        apps.performItemClick(row, 1, 1);
        Intent buy = Screens.await(1000);
        assertEquals(AppPayActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("A2", buy.getStringExtra("appId"));
    }

    @Test
    public void thePlanRowsReadAsPlansAndTheOrderCarriesTheCheckedOne() throws Exception {
        // Traced through the rule below: sorting by the last field keeps M#12#1 and Y#99#1 first
        // in the given order, then M#30#3. The rows therefore read 12, 99 and 30 yuan.
        SettingsMethods.addApp(state, "A4", "Radio", "1", "M#30#3", "M#12#1", "Y#99#1");
        // the popup lists every plan by its count, plans of the same count in the server's order
        View row = buyFirstPlan("A4", "Radio");
        assertEquals("For 1 month(s)", ((TextView) row.findViewById(R.id.chargePolicy)).getText().toString());
        assertEquals("12 yuan", ((TextView) row.findViewById(R.id.chargeprice)).getText().toString());
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.epay_dialoglv);
        assertEquals("99 yuan", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chargeprice)).getText().toString());
        assertEquals("30 yuan", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.chargeprice)).getText().toString());
        Activity order = Screens.next(5000);
        String trade = ((TextView) order.findViewById(R.id.orderID)).getText().toString();
        // The fee is the checked first row's 12, not the 30 of the plan listed first.
        assertEquals("12", SettingsMethods.order(state, trade).getString("total_fee"));
        assertEquals("For 1 month(s)/12 yuan", ((TextView) order.findViewById(R.id.order_buying_style)).getText().toString());
    }

    /** Checks the popup's first plan and buys it; the checked row as the popup shows it. */
    private static View buyFirstPlan(String id, String name) {
        // The app needs at least one plan, because the first buy click must open the plan popup.
        Activity pay = Screens.open(intent(AppPayActivity.class, app(id, name)));
        Screens.run(2000);
        pay.findViewById(R.id.epay_buyingPay).performClick();
        PopupWindow plans = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) plans.getContentView().findViewById(R.id.epay_dialoglv);
        list.getAdapter().getView(0, null, list).performClick();
        // A fresh view taken after the click shows the checked state, and that view is returned.
        View row = list.getAdapter().getView(0, null, list);
        // The second click on the same button buys the checked plan.
        pay.findViewById(R.id.epay_buyingPay).performClick();
        return row;
    }

    /** Opens the order's row in the purchase history; the order screen shows its plan and icon. */
    private static Activity reopenFromHistory(String trade, String body) {
        Activity record = Screens.open(intent(BuyRecordActivity.class, null));
        ListView orders = (ListView) record.findViewById(R.id.lv_buyrecord);
        // The adapter appears only once the history has loaded, so the loop waits up to 50 rounds
        // for it.
        for (int i = 0; i < 50 && orders.getAdapter() == null; i++) {
            Screens.run(100);
        }
        // Exactly one order is expected, so each caller places only one.
        assertEquals(1, orders.getAdapter().getCount());
        assertEquals(trade, ((Map<?, ?>) orders.getAdapter().getItem(0)).get("orderNo"));
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        Activity order = Screens.next(5000);
        assertTrue(order instanceof OrderInfoActivity);
        assertEquals(body, order.getIntent().getStringExtra("body"));
        byte[] icon = order.getIntent().getByteArrayExtra("bitmap");
        // The icon travels at its full 48 pixels, unlike the market's half-size copy.
        assertEquals(48, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
        return order;
    }

    @Test
    public void aFreeAppIsOrderedAndInstalledOnTheGateway() {
        Activity pay = Screens.open(intent(AppPayActivity.class, app("A2", "Clock")));
        Screens.run(2000);
        // A free app is ordered on the first click, with no plan popup, and leads straight to its
        // screen.
        pay.findViewById(R.id.epay_buyingPay).performClick();
        Intent info = Screens.await(5000);
        assertNotNull(info);
        Activity screen = Screens.open(info);
        // Installation reports through a toast, so the loop polls up to 50 rounds for the success
        // text.
        for (int i = 0; i < 50 && !screen.getString(R.string.app_installsuccess).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Screens.run(200);
        }
        assertEquals(screen.getString(R.string.app_installsuccess), ShadowToast.getTextOfLatestToast());
        // the app's page leaves the volume keys to the system
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void aStoreAppThatCarriesAPhonePlugInDownloadsAndUnzipsItOnInstall() {
        // A third store app carrying the demo plug-in becomes the market's entry at index 2.
        PluginMethods.sell(state, "A4", "Demo plug", "0", "demo_plugin");
        Activity main = Screens.open(intent(MainActivity.class, null));
        main.findViewById(R.id.lay_market).performClick();
        Screens.run(500);
        ListView apps = (ListView) main.findViewById(R.id.pluginlist_lv);
        for (int i = 0; i < 100 && apps.getAdapter().getCount() < 3; i++) {
            Screens.run(100);
        }
        apps.performItemClick(apps.getAdapter().getView(2, null, apps), 2, 2);
        Activity pay = Screens.open(Screens.await(1000));
        Screens.run(2000);
        pay.findViewById(R.id.epay_buyingPay).performClick();
        Activity info = Screens.open(Screens.await(5000));
        for (int i = 0; i < 50 && !info.getString(R.string.app_installsuccess).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Screens.run(200);
        }
        assertEquals(info.getString(R.string.app_installsuccess), ShadowToast.getTextOfLatestToast());
        // The install unpacked the plug-in, so it is now the first smart app, under the title it
        // was sold with.
        assertEquals("Demo plug", PluginManager.getInstance().getSmartApps().get(0).getTitle());
    }

    /**
     * Builds the item the pay screen takes as its "app" extra, with one plug-in named com.example.
     * followed by the id.
     */
    private static AppItem app(String id, String name) {
        PluginListItem plugin = new PluginListItem();
        plugin.setSymbolicName("com.example." + id);
        plugin.setNativeType("0");
        List<PluginListItem> plugins = new ArrayList<PluginListItem>();
        plugins.add(plugin);
        AppItem item = new AppItem();
        item.setAppID(id);
        item.setAppName(name);
        item.setAppStatus(1);
        item.setPluginList(plugins);
        return item;
    }

    private static Intent intent(Class<?> screen, AppItem app) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The market and history screens are opened with no app extra.
        if (app != null) {
            intent.putExtra("app", app);
        }
        return intent;
    }
}
