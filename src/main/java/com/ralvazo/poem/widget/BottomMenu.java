package com.ralvazo.poem.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.camera.VideoRecorder;

/**
 * The menu at the bottom once a take is finished: one-key upload, try it, record again. Each
 * goes to the caller's listener, which tells them apart by id.
 */
public class BottomMenu extends PopupWindow {
    private final TextView btnTry;

    public BottomMenu(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_menu, null);
        btnTry = (TextView) view.findViewById(R.id.btnTry);
        view.findViewById(R.id.oneKeyUpload).setOnClickListener(itemsOnClick);
        btnTry.setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btnRepeat).setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Names the try button after the take: watch a video, listen to a voice. */
    public void setMode(VideoRecorder.RECORD_TYPE mode) {
        btnTry.setText(mode == VideoRecorder.RECORD_TYPE.VIDEO ? "试看" : "试听");
    }
}
