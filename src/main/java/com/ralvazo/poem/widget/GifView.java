package com.ralvazo.poem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The place of the microphone picture on the voice recording screen; the layout gives what it
 * shows.
 */
public class GifView extends View {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
