package com.solvenex.worker.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class CallUtil {

    /**
     * Opens the dialer with the number filled in (needs no call permission).
     */
    public static void testCall(View v, Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
        activity.startActivity(intent);
    }
}
