/*
 * Stand-in for AlertView (com.bigkoo.alertview), which no registry here serves. Written from this
 * app's callers, with only the members they use. An android.app.AlertDialog shows it.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog with a title, a message, any extra views, a cancel button and other buttons: the
 * destructive ones first, then the others, numbered from 0 in that order; cancel is -1. A single
 * button is the dialog's positive button; several become a list to pick from (under the title, or
 * the message when there is no title). A press calls the listener and closes the dialog, except a
 * press on a button of a dialog that holds extra views (a form): the caller checks the form and
 * closes the dialog itself.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    private final Context mContext;
    private final String mTitle;
    private final String mMsg;
    private final String mCancel;
    private final String[] mButtons;
    private final OnItemClickListener mListener;
    private final LinearLayout mExtViews;
    private boolean mCancelable;
    private AlertDialog mDialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mContext = context;
        mTitle = title;
        mMsg = msg;
        mCancel = cancel;
        List<String> buttons = new ArrayList<>();
        if (destructive != null) {
            buttons.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            buttons.addAll(Arrays.asList(others));
        }
        mButtons = buttons.toArray(new String[0]);
        mListener = onItemClickListener;
        mExtViews = new LinearLayout(context);
        mExtViews.setOrientation(LinearLayout.VERTICAL);
    }

    public AlertView setCancelable(boolean isCancelable) {
        mCancelable = isCancelable;
        return this;
    }

    public AlertView addExtView(View extView) {
        if (extView.getParent() != null) {
            ((ViewGroup) extView.getParent()).removeView(extView);
        }
        mExtViews.addView(extView);
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void show() {
        if (mDialog == null) {
            mDialog = build();
        }
        mDialog.show();
        if (mButtons.length == 1) {
            // Set after show, so that the press does not close the dialog by itself.
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(0);
                    if (mExtViews.getChildCount() == 0) {
                        dismiss();
                    }
                }
            });
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private AlertDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setCancelable(mCancelable);
        if (mButtons.length > 1) {
            builder.setTitle(mTitle != null ? mTitle : mMsg);
            builder.setItems(mButtons, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    click(which);
                }
            });
        } else {
            builder.setTitle(mTitle).setMessage(mMsg);
            if (mButtons.length == 1) {
                builder.setPositiveButton(mButtons[0], null);
            }
        }
        if (mCancel != null) {
            builder.setNegativeButton(mCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    click(-1);
                }
            });
        }
        if (mExtViews.getChildCount() > 0) {
            builder.setView(mExtViews);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(mCancelable);
        return dialog;
    }

    private void click(int position) {
        if (mListener != null) {
            mListener.onItemClick(this, position);
        }
    }
}
