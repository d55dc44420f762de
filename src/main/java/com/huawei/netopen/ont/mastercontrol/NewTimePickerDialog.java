package com.huawei.netopen.ont.mastercontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.netopen.common.entity.parameter.TimePickerParameter;
import com.huawei.netopen.sc.R;

/**
 * A dialog that prompts the user for the time of day using a {@link NewTimePicker}.
 */
public class NewTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        NewTimePicker.OnTimeChangedListener {
    
    /**
     * The callback interface used to indicate the user is done filling in the time (they clicked on the positive button).
     */
    public interface OnTimeSetListener {
        
        /**
         * @param view the view associated with this listener
         * @param hourOfDay the hour that was set
         * @param minute the minute that was set
         */
        void onTimeSet(NewTimePicker view, int hourOfDay, int minute);
        
    }
    
    private static final String HOUR = "hour";
    
    private static final String MINUTE = "minute";
    
    private static final String IS_24_HOUR = "is24hour";
    
    private final NewTimePicker mTimePicker;
    
    private final OnTimeSetListener mCallback;
    
    int mInitialHourOfDay;
    
    int mInitialMinute;
    
    boolean mIs24HourView;
    
    TextView title;
    
    TextView positiveBTN;
    
    TextView nagetiveBTN;
    
    /**
     * Creates a new time picker dialog.
     * 
     * @param context the parent context
     * @param callBack how parent is notified.
     * @param tPickerParam the initial time and display mode
     */
    public NewTimePickerDialog(Context context, OnTimeSetListener callBack, TimePickerParameter tPickerParam) {
        // Theme 0 lets AlertDialog use the default dialog theme from the context.
        this(context, 0, callBack, tPickerParam);
    }
    
    /**
     * Creates a new time picker dialog with the specified theme.
     * 
     * @param context the parent context
     * @param theme the theme to apply to this dialog
     * @param callBack how parent is notified.
     */
    public NewTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, TimePickerParameter tPickerParam) {
        super(context, theme);
        mCallback = callBack;
        mInitialHourOfDay = tPickerParam.getHourOfDay();
        mInitialMinute = tPickerParam.getMinute();
        mIs24HourView = tPickerParam.isIs24HourView();
        
        setIcon(0);
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_picker_dialog, null);
        setView(view);
        // The picker gets its 24-hour mode before the hour and minute. onRestoreInstanceState
        // keeps the same order.
        mTimePicker = (NewTimePicker) view.findViewById(R.id.timePicker);
        // initialize state
        mTimePicker.setIs24HourView(mIs24HourView);
        mTimePicker.setCurrentHour(mInitialHourOfDay);
        mTimePicker.setCurrentMinute(mInitialMinute);
        mTimePicker.setOnTimeChangedListener(this);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(getContext().getResources().getString(R.string.edittime));
        title.setTextColor(getContext().getResources().getColor(R.color.black50));
        title.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        positiveBTN = (TextView) view.findViewById(R.id.positiveBTN);
        nagetiveBTN = (TextView) view.findViewById(R.id.nagetiveBTN);
        
        // This button is the only path that delivers a time. Dismissing with the negative button,
        // back or onStop never calls the callback.
        positiveBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared before reading so the picker is no longer being edited when its
                // hour and minute are taken.
                mTimePicker.clearFocus();
                mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                NewTimePickerDialog.this.dismiss();
            }
        });
        nagetiveBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                NewTimePickerDialog.this.dismiss();
            }
        });
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // tryNotifyTimeSet only clears focus and never calls the callback.
        tryNotifyTimeSet();
    }
    
    public void updateTime(int hourOfDay, int minutOfHour) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minutOfHour);
    }
    
    /**
     * Changes are not reported while scrolling; the chosen time reaches the caller only when the
     * positive button is clicked.
     */
    @Override
    public void onTimeChanged(NewTimePicker view, int hourOfDay, int minute) {
        
    }
    
    private void tryNotifyTimeSet() {
        if (mCallback != null) {
            mTimePicker.clearFocus();
        }
    }
    
    @Override
    protected void onStop() {
        tryNotifyTimeSet();
        super.onStop();
    }
    
    /**
     * Saves the picker's current values rather than the initial ones, so a time chosen but not yet
     * confirmed survives recreation.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }
    
}
