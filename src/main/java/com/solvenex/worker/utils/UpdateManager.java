package com.solvenex.worker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.solvenex.worker.activity.WelcomeActivity;

import java.util.HashMap;

/**
 * 版本更新: compares the installed versionName with the server's verApp (WelcomeActivity.getHashMap)
 * and offers the download page when the server's is newer.
 */
public class UpdateManager {
    private Context context;

    /**
     * Built at field-initialisation time of an activity, so it only keeps the context.
     */
    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * The dialog is shown over this activity. phone is not needed for the check.
     */
    public void setInfo(String phone, Activity activity) {
        this.context = activity;
    }

    /**
     * True if the server's version is newer than the installed one.
     */
    public boolean isUpdate() {
        String serverVersion = WelcomeActivity.getHashMap().get("version");
        String localVersion;
        try {
            localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(localVersion)) {
            return false;
        }
        return compareVersion(serverVersion.trim(), localVersion.trim()) > 0;
    }

    /**
     * Offers the update when there is one; afterAnswer runs once the user has tapped either button.
     */
    public void checkUpdate(final Runnable afterAnswer) {
        if (isUpdate()) {
            showNoticeDialog(afterAnswer);
        }
    }

    private void showNoticeDialog(final Runnable afterAnswer) {
        HashMap<String, String> map = WelcomeActivity.getHashMap();
        final String url = map.get("url");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本");
        builder.setMessage(map.get("name"));
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(url)) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                afterAnswer.run();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afterAnswer.run();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parsePart(pa[i]) : 0;
            int vb = i < pb.length ? parsePart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
