/*
 * Syncs one family chat and one system notice so that the settings screen lists two categories. It
 * switches the system category off, taps the do-not-disturb switch with a raw down/up touch pair,
 * and saves. It then checks that the switch is kept in shared preferences under a key built from
 * the family and account ids, and that each stored category's action is 0 for system and 1
 * otherwise.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Notification settings: do-not-disturb and a category switched off, kept for the account (MessageNotifySettingActivity). */
public class MessageNotifyTest extends MessageCase {
    @Test
    public void doNotDisturbAndACategorySwitchedOffAreSaved() throws Exception {
        chat(bob, "Hello", System.currentTimeMillis() - 60000);
        state.addMessage(home, new JSONObject().put("categoryType", MessageDao.CATEGORY_SYSTEM).put("msgSrcType", "SYSTEM")
            .put("msgContent", new JSONObject().put("title", "Notice").put("content", "Notice").toString()),
            System.currentTimeMillis() - 30000);
        sync();
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MessageNotifySettingActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.lv_msg_notify_setting);
        waitFor(list, 2);
        // The order of the rows is not fixed, so the system row's position is read from the first
        // row's category type.
        int system = MessageDao.CATEGORY_SYSTEM.equals(((MessageCategoryModel) rows(list).getItem(0)).getCategoryType()) ? 0 : 1;
        // The row's view is built from the adapter and its check block clicked.
        rows(list).getView(system, null, list).findViewById(R.id.fl_check_block_msg_notify_setting_item).performClick();
        // Down and up at the same point, 50 apart in event time, make a tap on the switch view.
        long t = SystemClock.uptimeMillis();
        screen.findViewById(R.id.ssv_msg_notify_setting).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        screen.findViewById(R.id.ssv_msg_notify_setting).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The title bar's right text saves the settings.
        screen.findViewById(R.id.topdefault_righttext).performClick();
        // Polls up to 50 rounds of Screens.run(100) until the screen finishes.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Screens.run(100);
        }
        // The key is the family id, then alice's id, then "isClose", in the "common" preferences.
        assertTrue(BaseSharedPreferences.getBoolean("common", home.id + alice.id + "isClose"));
        for (MessageCategoryModel model : MessageDao.getInstance().findCategorys()) {
            // Only the switched-off system category must have action 0; the category type is the
            // assert message, so a failure names the category.
            assertEquals(model.getCategoryType(), MessageDao.CATEGORY_SYSTEM.equals(model.getCategoryType()) ? 0 : 1, model.getAction());
        }
    }
}
