/*
 * Checks the older search's more-results screen. Five messages are placed on the cloud around the
 * current time and synced into the local database. The screen is then opened with a category, the
 * word "Door" and a one-day window given as extras. The family chat page must list only the two
 * in-window chats containing the word, newest first, and the system page must list only the
 * platform notice.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The older search's page of more results: the word's messages of the page's category within the times given, and their count (LookMessageMoreActivity). */
public class LookMessageMoreTest extends MessageCase {
    @Test
    public void moreResultsListTheWordsMessagesOfTheCategoryWithinTheTimes() throws Exception {
        // Times are relative to now so they fall inside or outside open's window: two hours, one
        // hour and half an hour ago are inside, and a week ago is outside.
        long now = System.currentTimeMillis();
        chat(bob, "Door opened", now - 7200000);
        // "Window opened" lies in the window but lacks the word, so it must not be listed.
        chat(bob, "Window opened", now - 3600000);
        chat(bob, "Door closed", now - 1800000);
        chat(bob, "Door opened last week", now - 7 * 86400000L);
        state.addMessage(home, new JSONObject().put("categoryType", MessageDao.CATEGORY_SYSTEM).put("msgSrcType", "SYSTEM")
            .put("msgSrcName", "Platform").put("msgContent", new JSONObject().put("title", "Notice")
            .put("content", "Door lock firmware updated").toString()), now - 600000);
        sync();
        // "CHAT" opens the family message page, as the title check shows.
        Activity more = open("CHAT", now);
        TextView title = (TextView) more.findViewById(R.id.look_search_more_top).findViewById(R.id.topdefault_centertitle);
        assertEquals(more.getString(R.string.family_msg), title.getText().toString());
        ListView list = (ListView) more.findViewById(R.id.lv_message_more);
        waitFor(list, 2);
        // Newest first: "Door closed" from 30 minutes ago comes before "Door opened" from two
        // hours ago.
        assertEquals("Door closed", ((MessageModel) rows(list).getItem(0)).getContent());
        assertEquals("Door opened", ((MessageModel) rows(list).getItem(1)).getContent());
        String tip = ((TextView) more.findViewById(R.id.tv_more_des)).getText().toString();
        // The count tip is only checked to contain the word and the count 2.
        assertTrue(tip, tip.contains("Door") && tip.contains("2"));

        // the system messages' page lists only the platform's notice
        list = (ListView) open("EVENT", now).findViewById(R.id.lv_message_more);
        // The notice from ten minutes ago contains the word and lies in the window, so it is the
        // single row.
        waitFor(list, 1);
        assertEquals("Door lock firmware updated", ((MessageModel) rows(list).getItem(0)).getContent());
    }

    /**
     * Start and end go as decimal strings of milliseconds, covering the 86400000 ms before now.
     */
    private static Activity open(String eventType, long now) {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), LookMessageMoreActivity.class)
            .putExtra("eventType", eventType).putExtra("like", "Door")
            .putExtra("startTime", String.valueOf(now - 86400000)).putExtra("endTime", String.valueOf(now)));
    }
}
