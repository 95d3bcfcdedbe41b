package com.ralvazo.poem.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    /** "yyyy-MM-dd HH:mm:ss" (as DateTimePickerUtil writes it) in milliseconds; 0 if unreadable. */
    public static long strTomillis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            LogUtil.d(e, e.getMessage());
            return 0;
        }
    }

    /** Seconds as "mm:ss", or "hh:mm:ss" from an hour on: 65 gives "01:05". */
    public static String secToTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
