/*
 * Stand-in for the AOSP datetimepicker library's time dialog (com.android.datetimepicker), which no
 * registry serves under this package: a platform DialogFragment that hands the work to the
 * platform's own android.app.TimePickerDialog. Only the members the app calls.
 */
package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hour, minute;
    private boolean is24Hour;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog d = new TimePickerDialog();
        d.listener = listener;
        d.hour = hourOfDay;
        d.minute = minute;
        d.is24Hour = is24HourMode;
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), (view, h, m) -> {
            hour = h;
            minute = m;
            listener.onTimeSet(new RadialPickerLayout(getActivity()), h, m);
        }, hour, minute, is24Hour);
    }
}
