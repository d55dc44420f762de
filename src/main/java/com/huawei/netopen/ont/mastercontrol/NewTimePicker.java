/*
 * Builds two NumberPicker wheels side by side in a horizontal LinearLayout inside the frame: hours
 * 0-23 and minutes 0-59, with minutes shown zero-padded. setIs24HourView only swaps the hour
 * wheel's labels between plain numbers and AM/PM text. The wheel values stay 0-23, so the getters
 * and setters always work in 24-hour values. Both wheels report to this view's onValueChange,
 * which passes the full current time to the single registered listener.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Time picker of the time dialogs (R.layout.time_picker_dialog, R.id.timePicker): an hour and a
 * minute wheel. The hour wheel shows 0-23, or "12 AM" to "11 PM" when not in 24-hour view; the
 * values read back are always 0-23 and 0-59.
 */
public class NewTimePicker extends FrameLayout implements NumberPicker.OnValueChangeListener
{
    /**
     * Told of each change of the hour or minute.
     */
    public interface OnTimeChangedListener
    {
        void onTimeChanged(NewTimePicker view, int hourOfDay, int minute);
    }

    private final NumberPicker hourPicker;

    private final NumberPicker minutePicker;

    /**
     * Starts true to match the hour wheel, which has no label array when it is built.
     */
    private boolean is24HourView = true;

    private OnTimeChangedListener onTimeChangedListener;

    public NewTimePicker(Context context)
    {
        this(context, null);
    }

    public NewTimePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // createPicker registers this view as each wheel's change listener, so a move on either
        // wheel reaches onValueChange.
        hourPicker = createPicker(context, 23);
        minutePicker = createPicker(context, 59);
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++)
        {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, and %02d pads
            // the value, so 5 becomes "05".
            minutes[i] = String.format(Locale.ENGLISH, "%02d", i);
        }
        minutePicker.setDisplayedValues(minutes);
        wheels.addView(hourPicker);
        wheels.addView(minutePicker);
        addView(wheels);
    }

    private NumberPicker createPicker(Context context, int max)
    {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(this);
        return picker;
    }

    /**
     * The argument is unboxed when it is assigned, so it must not be null.
     */
    public void setIs24HourView(Boolean is24HourView)
    {
        this.is24HourView = is24HourView;
        String[] hours = null;
        if (!is24HourView)
        {
            hours = new String[24];
            for (int i = 0; i < hours.length; i++)
            {
                // Maps each 24-hour value to a 12-hour label: 0 gives "12 AM", 11 gives "11 AM",
                // 12 gives "12 PM" and 13 gives "1 PM".
                hours[i] = (i % 12 == 0 ? 12 : i % 12) + (i < 12 ? " AM" : " PM");
            }
        }
        // In 24-hour view hours is still null, which removes any AM/PM labels so the wheel shows
        // its raw values 0-23 again.
        hourPicker.setDisplayedValues(hours);
    }

    public boolean is24HourView()
    {
        return is24HourView;
    }

    public Integer getCurrentHour()
    {
        return hourPicker.getValue();
    }

    public void setCurrentHour(Integer currentHour)
    {
        hourPicker.setValue(currentHour);
    }

    public Integer getCurrentMinute()
    {
        return minutePicker.getValue();
    }

    public void setCurrentMinute(Integer currentMinute)
    {
        minutePicker.setValue(currentMinute);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener)
    {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    /**
     * Reads both wheels instead of using newVal, so the listener gets the whole time whichever
     * wheel moved.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        if (onTimeChangedListener != null)
        {
            onTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
        }
    }
}
