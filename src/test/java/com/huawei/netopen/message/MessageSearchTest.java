/*
 * Searches for the word "Door" from the screen reached through the message tab of the main screen.
 * Four chats are placed around today's local midnight and synced. Both date dialogs are confirmed
 * untouched, so exactly one chat, the one that has the word and falls on today, must be found.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Message search by word within the days chosen in the date dialog (MessageSearchActivity, from the message tab). */
public class MessageSearchTest extends MessageCase {
    @Test
    public void searchFindsTheWordWithinTheChosenDays() throws Exception {
        // Today's local midnight: the chats then fall at one hour before it (yesterday), one and
        // two hours after it (today), and 25 hours after it (tomorrow).
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        chat(bob, "Door opened yesterday", today - 3600000);
        chat(bob, "Door opened today", today + 3600000);
        // This chat falls on today but lacks the word, so only the word filter excludes it.
        chat(bob, "Window opened today", today + 7200000);
        chat(bob, "Door opened tomorrow", today + 25 * 3600000L);
        sync();

        // from the search button in the title bar of the main screen's message tab
        Activity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.lay_message).performClick();
        // Lets the message tab load before its title bar is used.
        Screens.run(500);
        main.findViewById(R.id.message_category_top).findViewById(R.id.topdefault_rightbutton).performClick();
        Activity screen = Screens.next(2000);
        assertTrue(screen instanceof MessageSearchActivity);
        ((EditText) screen.findViewById(R.id.et_search_key)).setText("Door");
        // both days as the date dialog offers them: today
        screen.findViewById(R.id.ll_start_date_selecte_block).performClick();
        // Each dialog is confirmed without turning a wheel.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_date_sure).performClick();
        screen.findViewById(R.id.ll_end_date_selecte_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_date_sure).performClick();
        screen.findViewById(R.id.fl_search_click).performClick();
        ListView result = (ListView) screen.findViewById(R.id.lv_msg_search_result);
        // "Door opened today" at one hour past midnight is found with the start and end both set
        // to today, so the end day covers the whole day.
        waitFor(result, 1);
        assertEquals("Door opened today", ((MessageModel) rows(result).getItem(0)).getContent());
    }
}
