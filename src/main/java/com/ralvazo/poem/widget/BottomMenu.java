package com.ralvazo.poem.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.camera.VideoRecorder;

/**
 * The menu shown at the bottom after a take: one-key upload, try it (watch or listen) and record
 * again. Each press goes to the caller's listener, which tells them apart by id.
 */
public class BottomMenu extends PopupWindow {
    private final TextView btnTry;

    public BottomMenu(Activity context, View.OnClickListener itemsOnClick) {
        super(View.inflate(context, R.layout.layout_bottom_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View v = getContentView();
        btnTry = (TextView) v.findViewById(R.id.btnTry);
        btnTry.setOnClickListener(itemsOnClick);
        v.findViewById(R.id.oneKeyUpload).setOnClickListener(itemsOnClick);
        v.findViewById(R.id.btnRepeat).setOnClickListener(itemsOnClick);
        // a background lets a touch outside close the menu
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /** A video take is tried by watching it, a voice take by listening. */
    public void setMode(VideoRecorder.RECORD_TYPE mode) {
        btnTry.setText(mode == VideoRecorder.RECORD_TYPE.VIDEO ? "试播" : "试听");
    }
}
