/*
 * Checks two date widgets, each built on one shared activity: the calendar grid's tap listener and
 * the wheel dialog's confirm callback. The calendar test finds day cells by text through dayCell
 * and clicks them before and after a selection mode is set. The dialog test turns the three
 * wheels, confirms, checks the reported millisecond time, then checks whether the dialog stays
 * shown as the callback's return value decides.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.huawei.netopen.message.datepicker.cons.DPMode;
import com.huawei.netopen.message.datepicker.views.DatePicker;
import com.huawei.netopen.message.wheelview.SelectDateDialog;
import com.huawei.netopen.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickingTest {
    /**
     * One activity set up through Robolectric is the context for both widgets; each test builds
     * its own widget, so no pick carries over between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** DateSelectActivity compares the picked date with String.compareTo, so it must be zero-padded. */
    @Test
    public void calendarTapGivesZeroPaddedDate() {
        DatePicker picker = new DatePicker(activity, null);
        // Month 3 here is March, one-based unlike Calendar, as the asserted strings show.
        picker.setDate(2016, 3);
        // Picks are appended in call order to a final list that the anonymous listener can reach.
        final List<String> picked = new ArrayList<String>();
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                picked.add(date);
            }
        });
        // A tap while no mode is set must report nothing.
        dayCell(picker, "7").performClick();
        assertTrue("no pick before the mode is set", picked.isEmpty());
        // With SINGLE, each tap reports its own date, so two taps give two entries.
        picker.setMode(DPMode.SINGLE);
        dayCell(picker, "7").performClick();
        dayCell(picker, "29").performClick();
        assertEquals("[2016-03-07, 2016-03-29]", picked.toString());
        // Worked example: padded "07" sorts before "29", while unpadded "7" against "29" would
        // compare '7' with '2' and order the days wrongly.
        assertTrue("2016-03-07".compareTo("2016-03-29") < 0);
    }

    /** MessageSearchActivity gets local midnight of the chosen day; true keeps the dialog open. */
    @Test
    public void wheelDialogGivesLocalMidnightAndStaysOpenOnTrue() {
        SelectDateDialog dialog = new SelectDateDialog(activity);
        // One-element arrays let the anonymous listener store the time and let the test change the
        // return value between the two clicks.
        final long[] got = new long[1];
        final boolean[] keep = {true};
        dialog.setOnClickListener(new SelectDateDialog.OnClickListener() {
            @Override
            public boolean onSure(int year, int month, int day, long time) {
                got[0] = time;
                // keep[0] is read at each click, so setting it to false before the second click
                // changes the outcome without a new listener.
                return keep[0];
            }

            @Override
            public boolean onCancel() {
                return false;
            }
        });
        // The wheels are looked up after show, once the dialog has built its layout.
        dialog.show();
        ((NumberPicker) dialog.findViewById(R.id.np_select_year)).setValue(2016);
        ((NumberPicker) dialog.findViewById(R.id.np_select_month)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.np_select_day)).setValue(29);
        // The month wheel takes 2 for February, one-based, against Calendar.FEBRUARY, which is
        // zero-based; 2016 is a leap year, so day 29 exists.
        dialog.findViewById(R.id.btn_select_date_sure).performClick();
        Calendar expected = Calendar.getInstance();
        // clear() zeroes every field, so after set the expected value is 00:00:00.000 of
        // 2016-02-29 in the default time zone.
        expected.clear();
        expected.set(2016, Calendar.FEBRUARY, 29);
        assertEquals(expected.getTimeInMillis(), got[0]);
        // The first confirm returned true, so the dialog must still be showing.
        assertTrue(dialog.isShowing());
        keep[0] = false;
        dialog.findViewById(R.id.btn_select_date_sure).performClick();
        // The second confirm returned false, so the dialog must have been dismissed.
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches depth first, children in index order, and returns the first TextView whose whole
     * text equals the given text, or null when none does.
     */
    private static View dayCell(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
