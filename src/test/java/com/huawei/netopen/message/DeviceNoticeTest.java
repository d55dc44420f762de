/*
 * Walks a device's notice setup. A device is added to the family's cloud record, the config screen
 * lists its events, and a tap on the first row opens the channel selector. Confirming SMS there
 * must write the event's channels into the device's messageReport. The selector's result is then
 * handed back to the config screen through its shadow, and the row must show the new channels.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.ListView;

import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.SmartHomeMethods;

/** A device's event notices, set per event from the device's page (DeviceMsgNoticeConfigActivity, NoticeTypeSelectActivity). */
public class DeviceNoticeTest extends MessageCase {
    @Test
    public void anEventsNoticeIsSwitchedToSmsAndTheListShowsIt() throws Exception {
        // The returned object is the device's record, read again after saving, so it shows what
        // the screen stored.
        JSONObject door = SmartHomeMethods.addDevice(home, "SN-DOOR-1", "Front door", "Hall", "acme", "doorSensor");
        // as the device's page starts it
        Activity config = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DeviceMsgNoticeConfigActivity.class)
            .putExtra("sn", "SN-DOOR-1").putExtra("deviceType", "doorSensor"));
        ListView events = (ListView) config.findViewById(R.id.lv_notice_type_show);
        // The event rows load after the screen opens, so the test waits for both.
        waitFor(events, 2);
        // sorted by event name: DEVICE_OFFLINE first
        events.performItemClick(null, 0, 0);
        Activity select = Screens.next(2000);
        assertEquals(NoticeTypeSelectActivity.class, select.getClass());
        select.findViewById(R.id.ll_sms_check).performClick();
        select.findViewById(R.id.bt_setok).performClick();
        // Polls up to 50 rounds of Screens.run(100) until the selector finishes after saving.
        for (int i = 0; i < 50 && !select.isFinishing(); i++) {
            Screens.run(100);
        }
        JSONArray report = door.getJSONArray("messageReport");
        // The report's order differs from the list's: DEVICE_OFFLINE is row 0 on screen but index
        // 1 in messageReport.
        assertEquals("DEVICE_OFFLINE", report.getJSONObject(1).getString("name"));
        assertEquals("[\"MESSAGE\",\"SMS\"]", report.getJSONObject(1).getJSONArray("type").toString());
        // The other event keeps only MESSAGE, so only the tapped event changed.
        assertEquals("[\"MESSAGE\"]", report.getJSONObject(0).getJSONArray("type").toString());
        // Hands the selector's result intent to the config screen as RESULT_OK; the row's second
        // Pair value must then equal the string MessageDao builds for the same three flags.
        shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivityForResult().intent,
            Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // the row shows the event's new channels
        assertEquals(MessageDao.getInstance().getNoticeString(true, true, false),
            ((Pair<?, ?>) rows(events).getItem(0)).second);
    }
}
