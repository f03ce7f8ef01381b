// Stand-in for the JPush push service (JPushInterface): contacts no server. The registration id is
// made locally and tags are kept in memory. Push messages reach the app as a broadcast with
// ACTION_MESSAGE_RECEIVED carrying EXTRA_MESSAGE and EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";

    private static boolean debug;
    private static boolean inited;
    private static final Set<String> tags = new LinkedHashSet<String>();

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        inited = true;
        if (debug) {
            Log.d(TAG, "init, registration id " + getRegistrationID(context));
        }
    }

    /**
     * A stable id made from the package name and the device id.
     */
    public static String getRegistrationID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + ":" + androidId;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").substring(0, 19);
    }

    public static void addTags(Context context, int sequence, Set<String> newTags) {
        synchronized (tags) {
            tags.addAll(newTags);
        }
        if (debug) {
            Log.d(TAG, "addTags " + sequence + " " + newTags + (inited ? "" : " (not inited)"));
        }
    }

    /**
     * The tags added so far.
     */
    public static Set<String> getTags() {
        synchronized (tags) {
            return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
        }
    }
}
