package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The older search's page of more results: the word's messages within the times given, and their count (LookMessageMoreActivity). */
public class LookMessageMoreTest extends MessageCase {
    @Test
    public void moreResultsListTheWordsMessagesWithinTheTimes() throws Exception {
        long now = System.currentTimeMillis();
        chat(bob, "Door opened", now - 7200000);
        chat(bob, "Window opened", now - 3600000);
        chat(bob, "Door closed", now - 1800000);
        chat(bob, "Door opened last week", now - 7 * 86400000L);
        sync();
        Activity more = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LookMessageMoreActivity.class)
            .putExtra("eventType", "FAMILY").putExtra("like", "Door")
            .putExtra("startTime", String.valueOf(now - 86400000)).putExtra("endTime", String.valueOf(now)));
        ListView list = (ListView) more.findViewById(R.id.lv_message_more);
        waitFor(list, 2);
        assertEquals("Door closed", ((MessageModel) rows(list).getItem(0)).getContent());
        assertEquals("Door opened", ((MessageModel) rows(list).getItem(1)).getContent());
        String tip = ((TextView) more.findViewById(R.id.tv_more_des)).getText().toString();
        assertTrue(tip, tip.contains("Door") && tip.contains("2"));
    }
}
