/*
 * Stand-in for the AOSP datetimepicker library's time picker view (com.android.datetimepicker):
 * only the type, which the app's OnTimeSetListener receives.
 */
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
