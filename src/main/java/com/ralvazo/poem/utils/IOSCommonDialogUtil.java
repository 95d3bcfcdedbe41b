/*
 * Builds a cancelable alert-style AlertView and shows or dismisses it. The confirm constructors
 * add a 取消 button and one 确定 button and call IDialog.Confirm for any click whose position is not
 * -1; the other constructors show an extra view or a menu instead.
 */
package com.ralvazo.poem.utils;

import android.content.Context;
import android.view.View;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

public class IOSCommonDialogUtil {

    private AlertView mAlertView;

    /**
     * The message comes from a string resource id, resolved once here.
     */
    public IOSCommonDialogUtil(Context context, int msg, final IDialog iDialog) {
        mAlertView = new AlertView(null, context.getString(msg), "取消", new String[]{"确定"}, null, context, AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != -1) {
                            if (iDialog != null) {
                                iDialog.Confirm();
                            }
                        }
                    }
                }).setCancelable(true);
    }

    public IOSCommonDialogUtil(Context context, String msg, final IDialog iDialog) {
        mAlertView = new AlertView(null, msg, "取消", new String[]{"确定"}, null, context, AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != -1) {
                            if (iDialog != null) {
                                iDialog.Confirm();
                            }
                        }
                    }
                }).setCancelable(true);
    }
    
    /**
     * Same as the confirm dialog above, with the given layout added to the alert as an extra view.
     */
    public IOSCommonDialogUtil(Context context, String msg, View layout, final IDialog iDialog){
        mAlertView = new AlertView(null, msg, "取消", new String[]{"确定"}, null, context, AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != -1) {
                            if (iDialog != null) {
                                iDialog.Confirm();
                            }
                        }
                    }
                }).setCancelable(true);
        mAlertView.addExtView(layout);
    }

    /**
     * No buttons and no click listener: only the message and the extra view are shown.
     */
    public IOSCommonDialogUtil(Context context, String msg, View layout){
        mAlertView = new AlertView(null, msg, null, null, null, context, AlertView.Style.Alert, null).setCancelable(true);
        mAlertView.addExtView(layout);
    }

    /**
     * Menu entries fill the others slot, and the caller's listener gets every click position
     * unchanged.
     */
    public IOSCommonDialogUtil(Context context, String msg, String[] menus, OnItemClickListener menuClick){
        mAlertView = new AlertView(null, msg, null, null, menus , context, AlertView.Style.Alert, menuClick).setCancelable(true);
    }

    /**
     * Does nothing while the alert is already on screen.
     */
    public void show() {
        if (mAlertView == null || !mAlertView.isShowing()) {
            mAlertView.show();
        }
    }

    /**
     * Does nothing unless the alert exists and is showing.
     */
    public void dismiss() {
        if (mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
        }
    }

    /**
     * Confirm runs on the 确定 button of the confirm constructors.
     */
    public interface IDialog {
        void Confirm();

        void Cancel();
    }
}
