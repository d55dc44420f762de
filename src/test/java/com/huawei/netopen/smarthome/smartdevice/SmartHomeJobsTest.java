package com.huawei.netopen.smarthome.smartdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudPlatform;
import standin.CloudState;
import standin.SmartHomeMethods;

/** The smart-home jobs through their screens, against the cloud stand-in's device channel (far route). */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeJobsTest {
    private CloudState state;
    private CloudPlatform cloud;
    private CloudState.Account alice;
    private CloudState.Family home;

    @Before
    public void setUp() throws Exception {
        // the phone trusts the platform's certificate, as it trusts the real platform's (the device
        // channel checks certificates with the platform's default trust)
        System.setProperty("javax.net.ssl.trustStore", CloudPlatform.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        state = new CloudState();
        alice = state.addAccount("alice", "Alice@123");
        home = state.addFamily("Home", alice);
        home.rooms.addAll(Arrays.asList("Living", "Kitchen"));
        SmartHomeMethods.addDevice(home, "SN-LAMP", "Lamp", "Living", "huawei", "lamp");
        cloud = SignIn.cloud(state);
        SignIn.as(state, alice, home);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void roomsAreRenamedAndAGoneRoomIsReported() {
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartHomeRoomManageActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.room_list_view);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Kitchen", row(list, 1));

        // another phone of the family removed the kitchen meanwhile: renaming and deleting it fail
        home.rooms.remove("Kitchen");
        rename(screen, list, 1, "Study");
        assertEquals(ErrorCode.getErrorMsg("2002"), ShadowToast.getTextOfLatestToast());
        assertEquals("Kitchen", row(list, 1));
        select(screen, list, 1);
        screen.findViewById(R.id.btn_delete_room).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        ShadowToast.reset();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ErrorCode.getErrorMsg("2002"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        // renaming a room that is there renames it on the screen and at the gateway, devices included
        rename(screen, list, 0, "Hall");
        assertEquals(screen.getString(R.string.error_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Hall", row(list, 0));
        assertEquals(Arrays.asList("Hall"), home.rooms);
        assertEquals("Hall", home.devices.get(0).optJSONObject("basic").optString("roomName"));
    }

    private static void rename(Activity screen, ListView list, int position, String name) {
        select(screen, list, position);
        screen.findViewById(R.id.btn_modify_room_name).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
        ShadowToast.reset();
        dialog.findViewById(R.id.positive_btn).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Taps the row until its rename/delete bar shows (a tap on the row still selected clears it first). */
    private static void select(Activity screen, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        if (!screen.findViewById(R.id.room_bottom_layout).isShown()) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        assertTrue(screen.findViewById(R.id.room_bottom_layout).isShown());
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.roomNameClass)).getText().toString();
    }

    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Screens.run(100);
        }
    }
}
