/*
 * Opens the four main tabs and twelve further screens, walks each window's view tree, and collects
 * every text or hint that reads as its own view's id or its parent's id. Both sides are reduced by
 * plain(), so an id "btn_cancel" and a text "Btn cancel" both become "btncancel" and match. Any
 * collected text that equals one of the app's string resources is then dropped, so a word that
 * merely happens to match an id is allowed. The test passes only when nothing is left.
 */
package com.huawei.netopen.ont;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.morefind.systemsetting.FamiliAccountSafetyActivity;
import com.huawei.netopen.morefind.systemsetting.FamilyMembersActivity;
import com.huawei.netopen.morefind.systemsetting.FeedBackActivity;
import com.huawei.netopen.morefind.systemsetting.MoreFindMsgNotifyActivity;
import com.huawei.netopen.morefind.systemsetting.MoreFindSystemConfigActivity;
import com.huawei.netopen.ont.networkvisitor.NetworkVistorActivity;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.ont.ontmanager.OntManageActivity;
import com.huawei.netopen.ont.wifisetting.WifiManagerActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.storage.FamilyStorageIndexActivity;
import com.huawei.netopen.storage.TaskListActivity;
import com.huawei.netopen.storage.wocloud.FamilyStorageWoCloudActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main tabs, storage, gateway and settings screens show words, not the names of the views that show them: a
 * text that reads as its view's id ("btn cancel") is a layout's placeholder unless a string resource holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTextsTest {
    @Rule
    public final GatewayHome home = new GatewayHome();

    @Test
    public void noScreenShowsAViewsOwnIdAsItsText() {
        home.near();
        List<String> named = new ArrayList<String>();
        Activity main = GatewayHome.open(MainActivity.class);
        // Each tab is collected right after its click, and collect does not check visibility, so
        // views of earlier tabs that are still in the tree are walked again and may add the same
        // text twice.
        for (int tab : new int[] {R.id.lay_familysave, R.id.lay_message, R.id.lay_market, R.id.lay_morefind}) {
            GatewayHome.click(main, tab);
            collect(main.getWindow().getDecorView(), "", named);
        }
        for (Class<? extends Activity> screen : Arrays.asList(FamilyStorageIndexActivity.class, TaskListActivity.class,
            FamilyStorageWoCloudActivity.class, MyFamilyNetWorkActivity.class, OntManageActivity.class,
            WifiManagerActivity.class, NetworkVistorActivity.class, MoreFindSystemConfigActivity.class,
            FamiliAccountSafetyActivity.class, FamilyMembersActivity.class, FeedBackActivity.class,
            MoreFindMsgNotifyActivity.class)) {
            Activity shown = GatewayHome.open(screen);
            // Lets the app run for a second before the walk, so texts that the screen fills in
            // asynchronously are in place when they are compared.
            Screens.run(1000);
            collect(shown.getWindow().getDecorView(), "", named);
        }
        List<String> strings = new ArrayList<String>();
        // Every public field of R.string is a resource id. getString resolves it in the current
        // locale, so this list holds the very words the screens would show.
        for (Field field : R.string.class.getFields()) {
            try {
                strings.add(main.getString(field.getInt(null)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // removeAll drops every occurrence of a resource string, duplicates included, while
        // repeated non-resource texts all stay and each shows up in the failure.
        named.removeAll(strings);
        // Comparing against an empty list, rather than asserting isEmpty, makes the failure
        // message print the offending texts.
        assertEquals(new ArrayList<String>(), named);
    }

    /** Adds each text or hint that reads as the id of its view or of the view around it ("btn cancel", "Sys pwd"). */
    private static void collect(View view, String parentId, List<String> named) {
        // An id of 0 or less (no id) gives "", and its children then see "" as their parent's id.
        String id = view.getId() > 0 ? plain(view.getResources().getResourceEntryName(view.getId())) : "";
        if (view instanceof TextView) {
            for (CharSequence text : new CharSequence[] {((TextView) view).getText(), ((TextView) view).getHint()}) {
                // Example: a view with id "sys_pwd" whose hint is "Sys pwd" gives "syspwd" on both
                // sides, so "Sys pwd" is added as it stands.
                if (text != null && text.length() > 0 && (plain(text).equals(id) || plain(text).equals(parentId))) {
                    named.add(text.toString());
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only this view's own id is passed down, so a text is compared with its own id
                // and its direct parent's id, never with the ids of further ancestors.
                collect(((ViewGroup) view).getChildAt(i), id, named);
            }
        }
    }

    private static String plain(CharSequence name) {
        // Locale.ROOT keeps the lowercasing independent of the device's language; a
        // locale-specific rule could turn an "I" into a character that never matches the id.
        return name.toString().replaceAll("[\\s_]", "").toLowerCase(Locale.ROOT);
    }
}
