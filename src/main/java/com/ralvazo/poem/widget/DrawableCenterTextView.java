/*
 * Centres the left drawable and the text as one group by shifting the canvas before the normal
 * TextView drawing.
 */
package com.ralvazo.poem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose left drawable and text are centred together as one group (the share, comment,
 * flower and praise buttons of a list row).
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            // Width of the group: the text width, the drawable width and the gap between them.
            float content = getPaint().measureText(getText().toString()) + left.getIntrinsicWidth()
                    + getCompoundDrawablePadding();
            float room = getWidth() - getPaddingLeft() - getPaddingRight();
            canvas.save();
            // Shifts by half the free room: room 200 and content 120 move it 40 px, and content
            // wider than the room is not shifted.
            canvas.translate(Math.max(0, (room - content) / 2), 0);
            super.onDraw(canvas);
            // Restores the canvas so the shift does not carry past this draw.
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
