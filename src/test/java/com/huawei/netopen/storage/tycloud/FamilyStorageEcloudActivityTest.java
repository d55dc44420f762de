package com.huawei.netopen.storage.tycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cn21.sdk.ecloud.netapi.ECloudServiceFactory;
import com.cn21.sdk.ecloud.netapi.PlatformService;
import com.cn21.sdk.ecloud.netapi.Session;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The TY eCloud browser through the eCloud SDK stand-in: it lists the account's folders and creates one. */
@RunWith(RobolectricTestRunner.class)
public class FamilyStorageEcloudActivityTest {

    @Test
    public void listsAndCreatesFolders() throws Exception {
        // the session that rest/getTyAccessToken handed out, as the app keeps it
        BaseSharedPreferences.setString("accessToken", "ty-token");
        BaseSharedPreferences.setString("tyAccount", "demo");
        PlatformService cloud = ECloudServiceFactory.get().createPlatformService(new Session("ty-token", "demo"));
        cloud.createFolder(null, "Albums");

        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FamilyStorageEcloudActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.save_list);
        assertEquals(List.of("Albums"), await(list, List.of("Albums")));

        // the screen drops a listing within a second of the last one, so the user waits that long
        Thread.sleep(1000);
        screen.findViewById(R.id.creat_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("Holiday");
        dialog.findViewById(R.id.positive_btn).performClick();
        assertEquals(List.of("Holiday", "Albums"), await(list, List.of("Holiday", "Albums")));
        assertEquals(2, cloud.listFiles(null, 0, 0, 0, 0, "name", false, 1, 10).fileList.folderList.size());
    }

    @Test
    public void deletesTheRowsCheckedLast() throws Exception {
        BaseSharedPreferences.setString("accessToken", "ty-token");
        BaseSharedPreferences.setString("tyAccount", "family");
        PlatformService cloud = ECloudServiceFactory.get().createPlatformService(new Session("ty-token", "family"));
        cloud.createFolder(null, "A");
        cloud.createFolder(null, "B");
        cloud.createFolder(null, "C");
        FamilyStorageEcloudActivity screen = (FamilyStorageEcloudActivity) Screens.open(
                new Intent(RuntimeEnvironment.getApplication(), FamilyStorageEcloudActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.save_list);
        await(list, List.of("C", "B", "A"));

        // C is checked and left with back, then B is checked and deleted
        check(list, 0);
        screen.onBackPressed();
        check(list, 1);
        screen.delete();
        assertEquals(List.of("C", "A"), await(list, List.of("C", "A")));
        // C is checked and left with the cancel button, then A is checked and deleted
        check(list, 0);
        screen.cancelAll();
        check(list, 1);
        screen.delete();
        assertEquals(List.of("C"), await(list, List.of("C")));

        screen.selectAll();
        screen.delete();
        assertEquals(List.of(), await(list, List.of()));
        assertEquals(0, cloud.listFiles(null, 0, 0, 0, 0, "name", false, 1, 10).fileList.folderList.size());
    }

    @Test
    public void keepsTheScreenWhenAFolderIsMadeBeforeAnyListing() throws Exception {
        // no eCloud session yet, so nothing has been listed
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FamilyStorageEcloudActivity.class));
        screen.findViewById(R.id.creat_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("Holiday");
        dialog.findViewById(R.id.positive_btn).performClick();
        Screens.run(500);
        assertFalse(screen.isFinishing());
    }

    /** Taps the small check button of the row at the position, as the user does to start or add to a selection. */
    private static void check(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.small_radio_btn).performClick();
    }

    /** Runs the app until the list shows the names, or for ten seconds; returns what it shows. */
    private static List<String> await(ListView list, List<String> expected) {
        for (int i = 0; i < 100 && !expected.equals(names(list)); i++) {
            Screens.run(100);
        }
        return names(list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof OntFileItem) {
                names.add(((OntFileItem) o).getInfo());
            }
        }
        return names;
    }
}
