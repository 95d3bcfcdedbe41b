package com.ralvazo.poem.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bigkoo.convenientbanner.ConvenientBanner;

/** A pull-to-refresh frame whose sideways swipes on the banner go to the banner alone. */
public class PtrHT2FrameLayout extends PtrHTFrameLayout {

    public PtrHT2FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBanner(ConvenientBanner banner) {
        setHorizontalView(banner);
    }
}
