/*
 * Adds two smart-home products of different types to a platform state, one of them expected to end
 * with a null icon. It then signs a member in and opens the market's device tab on the main
 * screen. setUp waits until at least one product row has its picture, so the tests start from a
 * loaded list. One test checks the type headings and products, the plug's row with its
 * 16-pixel-wide picture, and the product page that its address opens. The other adds a product
 * while the tab is open, switches away and back, and expects the list to grow.
 */
package com.huawei.netopen.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.CommodityInfo;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.CommodityActivity;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;
import standin.SmartHomeMethods;

/** The market's device tab lists the platform's smart-home products with their pictures. */
@RunWith(RobolectricTestRunner.class)
public class TelecomMarketFragmentTest {
    /**
     * Kept so a test can add products to the platform after setUp.
     */
    private CloudState state;

    private CloudPlatform cloud;

    /**
     * The main screen, kept so a test can switch tabs.
     */
    private Activity main;

    /**
     * The device tab's list, whose adapter mixes type headings and product rows.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        state = new CloudState();
        CloudState.Account alice = state.addAccount("alice", "Alice@123");
        CloudState.Family home = state.addFamily("Home", alice);
        // The fourth argument is the type the product is listed under; the plug's type is the
        // Sockets heading checked later.
        SmartHomeMethods.addProduct(state, "demo.plug", "Demo plug", "demo", "Sockets", "http://127.0.0.1/plug",
            new File("stubs/plugin/demo_plugin/www/icon.png"));
        SmartHomeMethods.addProduct(state, "demo.lamp", "Demo lamp", "demo", "Lights", "http://127.0.0.1/lamp",
            new File("stubs/plugin/demo_plugin/www/none.png"));
        cloud = SignIn.cloud(state);
        SignIn.as(state, alice, home);
        main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.lay_market).performClick();
        Screens.run(500);
        main.findViewById(R.id.pluginBuying_tab).performClick();
        list = (ListView) main.findViewById(R.id.smartdevice_lv);
        // Polls up to 100 times at 100 ms, about 10 s, until some row has its picture.
        for (int i = 0; i < 100 && !picturesShown(list); i++) {
            Screens.run(100);
        }
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theDeviceTabListsTheShopsProductsByTypeWithTheirPictures() throws Exception {
        // each type heads its products; a product shows its picture when the shop has one
        assertEquals(4, list.getAdapter().getCount());
        // Stays null unless the loop finds the plug's row, which the later assertNotNull checks.
        CommodityInfo plug = null;
        // Two types and two products make the four rows.
        for (int i = 0; i < 4; i++) {
            CommodityInfo row = (CommodityInfo) list.getAdapter().getItem(i);
            if ("demo.plug".equals(row.getIdentityName())) {
                plug = row;
                // The row before a product is its type's heading, so the plug comes just after the
                // Sockets row.
                assertEquals("Sockets", ((CommodityInfo) list.getAdapter().getItem(i - 1)).getCommodityType());
                View view = list.getAdapter().getView(i, null, list);
                assertEquals("Demo plug", ((TextView) view.findViewById(R.id.commodity_name)).getText().toString());
                assertTrue(((ImageView) view.findViewById(R.id.commodity_icon)).getDrawable() instanceof BitmapDrawable);
                // its address opens the product's page
                view.findViewById(R.id.commodity_address).performClick();
            } else if ("demo.lamp".equals(row.getIdentityName())) {
                // The lamp's row ends with no icon.
                assertNull(row.getIcon());
            }
        }
        assertNotNull(plug);
        // The decoded icon is 16 pixels wide, taken from the plug's picture file.
        assertEquals(16, plug.getIcon().getWidth());
        // The address click started the product page; await gives its intent within 1 s.
        Intent page = Screens.await(1000);
        assertEquals(CommodityActivity.class.getName(), page.getComponent().getClassName());
        // The page receives the product's address as its url extra.
        assertEquals("http://127.0.0.1/plug", page.getStringExtra("url"));
    }

    @Test
    public void backOnTheTabAProductAddedMeanwhileShows() throws Exception {
        // Starts from the four rows setUp loaded.
        assertEquals(4, list.getAdapter().getCount());
        // A new type and product add a heading and a row, so six are expected.
        SmartHomeMethods.addProduct(state, "demo.hub", "Demo hub", "demo", "Hubs", "http://127.0.0.1/hub",
            new File("stubs/plugin/demo_plugin/www/icon.png"));
        // Switching to messages and back to the market makes the tab load its list again.
        main.findViewById(R.id.lay_message).performClick();
        Screens.run(500);
        main.findViewById(R.id.lay_market).performClick();
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 6; i++) {
            Screens.run(100);
        }
        assertEquals(6, list.getAdapter().getCount());
    }

    private static boolean picturesShown(ListView list) {
        // The adapter is null before the tab has set it; the check then ends the loop and the
        // method returns false.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((CommodityInfo) list.getAdapter().getItem(i)).getIcon() != null) {
                return true;
            }
        }
        return false;
    }
}
