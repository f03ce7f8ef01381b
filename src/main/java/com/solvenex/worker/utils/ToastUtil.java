/*
 * Reuses one shared Toast, so a new message replaces the text on screen instead of queueing
 * another toast. showMessages can be called from any thread because the toast work is posted to
 * the main looper's handler. showToast touches the toast directly and only sets the centred
 * gravity when it creates the toast itself. The synObj lock is taken only inside showMessages.
 */
package com.solvenex.worker.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtil {

    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Toast toast = null;

    private static Object synObj = new Object();

    public static void showMessages(final Context act, final String msg) {
        new Thread(new Runnable() {
            public void run() {
                // Posting to the main-looper handler makes the Toast calls run on the UI thread,
                // whichever thread started this call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {
                                toast.setText(msg);
                            } else {
                                toast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // The toast is centred and then shifted 350 pixels down. A toast first created by
            // showMessages never gets this gravity.
            toast.setGravity(Gravity.CENTER, 0, 350);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * dismiss Toast
     */
    public static void dismissMessages() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
