/*
 * Picks a date, a date with time, or a time alone and writes the formatted result into a TextView
 * and an optional listener. One Calendar carries the value across both dialogs: show() opens the
 * date dialog, whose onDateSet finishes with yyyy-MM-dd or, when showTime is set, opens the time
 * dialog to finish with date and time. showTime() opens only the time dialog. The context must be
 * an Activity, because the dialogs are shown through its fragment manager.
 */
package com.ralvazo.poem.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickerUtil implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {

    private static final  String DATE_PATTERN = "yyyy-MM-dd";
    private static final  String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final  String ONLY_TIME_PATTERN = "HH:mm:ss";

    private Context     context;
    private Calendar    calendar;
    private DatePickerDialog    datePickerDialog;
    private TimePickerDialog    timePickerDialog;
    private DateFormat          dateFormat;
    private SimpleDateFormat    timeFormat;
    private SimpleDateFormat    onlyTimeFormat;
    private TextView            input;
    /**
     * Set by the two- and three-argument show() and cleared after each time pick; the one-argument
     * show() keeps whatever value it last had.
     */
    private boolean             showTime = false;
    private boolean             onlyTime = false;
    /**
     * Set only by the three-argument show() and kept for later picks made through the other
     * overloads.
     */
    private onValueSetListener  listener;


    /**
     * Both dialogs start at the moment of construction: today's date and the current hour and
     * minute, with the time dialog in 24-hour mode.
     */
    public DateTimePickerUtil(Context context){
        this.context = context;
        calendar = Calendar.getInstance();
        //date picker dialog
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        //time picker dialog
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        timeFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
        onlyTimeFormat = new SimpleDateFormat(ONLY_TIME_PATTERN, Locale.getDefault());
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The month arrives zero-based, as Calendar expects, so month 0 formats as 01; the hour
        // and minute already in the calendar are kept.
        calendar.set(year, month, day);
        if(showTime && timePickerDialog != null && !timePickerDialog.isVisible()){
            timePickerDialog.show(((Activity)context).getFragmentManager(), "timePicker");
        }else{
            input.setText(dateFormat.format(calendar.getTime()));
            if(listener != null){
                listener.getValue(dateFormat.format(calendar.getTime()));
            }
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed, so every time result ends in :00; for example hour 9 and minute 5
        // give 09:05:00.
        calendar.set(Calendar.SECOND, 0);
        if (onlyTime) {
            input.setText(onlyTimeFormat.format(calendar.getTime()));
            // Time-only mode lasts for a single pick, or until a date is shown.
            onlyTime = false;
            if(listener != null){
                listener.getValue(onlyTimeFormat.format(calendar.getTime()));
            }
        }else{
            // The date part comes from the last onDateSet, or from construction time if no date
            // was picked.
            input.setText(timeFormat.format(calendar.getTime()));
            if(listener != null){
                listener.getValue(timeFormat.format(calendar.getTime()));
            }
        }
        showTime = false;
    }

    public void show(TextView view, boolean showTime){
        this.showTime = showTime;
        show(view);
    }
    
    public void show(TextView view, boolean showTime, onValueSetListener listener){
        this.showTime = showTime;
        this.listener = listener;
        show(view);
    }

    public void show(TextView view){
        input = view;
        // A time-only pick that was cancelled ends here.
        onlyTime = false;
        // If the date dialog is already open, only the target view changes.
        if(datePickerDialog != null && !datePickerDialog.isVisible()){
            datePickerDialog.show(((Activity)context).getFragmentManager(), "datePicker");
        }
    }


    public void showTime(TextView view){
        input = view;
        onlyTime = true;
        if(timePickerDialog != null && !timePickerDialog.isVisible()){
            timePickerDialog.show(((Activity)context).getFragmentManager(), "timePicker");
        }
    }

    public interface onValueSetListener{
        void getValue(String value);
    }
}
