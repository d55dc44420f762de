/*
 * Drives the parental-control time screen through its two time rows and their picker dialogs. An
 * overnight range must be refused with the set_date_tip1 toast while the screen stays open. A
 * same-day range must finish the screen and return its start, end and chosen day names in the
 * result intent. Each pick call sets one end of the range, so the later pick of the end time keeps
 * the earlier start.
 */
package com.huawei.netopen.ont.mastercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.huawei.netopen.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Parental control's time range: the range must lie within one day, start before end, and the
 * chosen days come back with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterControlTimeConfigActivityTest {

    /**
     * Assumes a click on the row shows a dialog holding R.id.timePicker; getLatestDialog takes the
     * newest dialog, so the picker is set and confirmed before any other dialog can open.
     */
    private static void pick(MasterControlTimeConfigActivity activity, int rowId, int hour, int minute) {
        activity.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NewTimePicker picker = (NewTimePicker) dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.findViewById(R.id.positiveBTN).performClick();
    }

    @Test
    public void savesADayRangeAndRefusesAnOvernightOne() {
        MasterControlTimeConfigActivity activity =
                Robolectric.buildActivity(MasterControlTimeConfigActivity.class).setup().get();
        ListView days = (ListView) activity.findViewById(R.id.lv_weekday_list);
        // Selects the list's first day; the result's cycleTime is compared with "Monday" below.
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);

        pick(activity, R.id.rl_start_time, 22, 0);
        pick(activity, R.id.rl_end_time, 6, 0);
        activity.findViewById(R.id.save_button).performClick();
        // Runs the work posted to the main looper so the toast exists before its text is read.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.set_date_tip1), ShadowToast.getTextOfLatestToast());

        // Only the end changes; the start is still 22:00 from the first pick, so 22:00 to 23:30
        // now lies within one day and the save succeeds.
        pick(activity, R.id.rl_end_time, 23, 30);
        activity.findViewById(R.id.save_button).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("22:00", result.getStringExtra("start"));
        assertEquals("23:30", result.getStringExtra("end"));
        assertEquals("Monday", result.getStringExtra("cycleTime"));
    }
}
