/*
 * Keeps one progress dialog in a static field so that any screen can show a loading spinner and a
 * later call can close it. show and showProgressDialog reuse a dialog that is already showing,
 * while showProgressDialogWithStatus always replaces it. dismiss and dissmissProgressDialog act on
 * whichever dialog the field holds last.
 */
package com.solvenex.worker.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        // A dialog that is still showing is kept as it is, so repeated show calls don't stack
        // spinners.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中。。");
            dialog.show();
        }
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showProgressDialog(Context context) {
        // A new dialog is built unless one is showing, so a dialog left by a finished screen is not
        // shown again.
        if (dialog == null || !dialog.isShowing())
            dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setMessage("正在处理");
        dialog.show();
    }

    public static void showProgressDialogWithStatus(Context context, String status) {
        // This method always builds a new dialog and overwrites the shared field, so later dismiss
        // calls reach only this newest dialog.
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setMessage(status);
        dialog.show();
    }

    public static void dissmissProgressDialog() {
        // Unlike dismiss(), this calls dismiss without first checking isShowing.
        if (dialog != null)
            dialog.dismiss();
    }
}
