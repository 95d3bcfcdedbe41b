package com.ralvazo.poem.widget.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover-flow carousel: a Gallery whose unselected items are drawn scaled down by the unselected
 * scale, about their centres.
 */
public class FancyCoverFlow extends Gallery {
    private float unselectedScale = 1f;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
        invalidate();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);
        if (child != getSelectedView()) {
            t.getMatrix().setScale(unselectedScale, unselectedScale, child.getWidth() / 2f, child.getHeight() / 2f);
        }
        return true;
    }
}
