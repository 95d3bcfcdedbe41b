package com.ralvazo.processbuttonlibrary.iml;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The process button the app's rows use, under the package name the app imports: it hands on to
 * the android-process-button library's SubmitProcessButton (progress 0 normal, 1..99 loading,
 * 100 complete).
 */
public class SubmitProcessButton extends com.dd.processbutton.iml.SubmitProcessButton {

    public SubmitProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
