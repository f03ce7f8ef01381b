// Stand-in for Umeng share UMShareAPI: contacts no share/sign-in service. Shares and sign-ins end
// with the static outcome below (default SUCCESS), reported on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    public enum Outcome {
        SUCCESS, ERROR, CANCEL
    }

    /**
     * The outcome of every share and sign-in; a test may change it.
     */
    public static Outcome outcome = Outcome.SUCCESS;

    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null || instance.context == null) {
            instance = new UMShareAPI(context.getApplicationContext());
        }
        return instance;
    }

    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Outcome result = outcome;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (result == Outcome.SUCCESS) {
                    String id = UUID.nameUUIDFromBytes((activity.getPackageName() + ":" + platform).getBytes())
                            .toString().replace("-", "");
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("uid", id);
                    data.put("openid", id);
                    data.put("name", platform.name().toLowerCase());
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                } else if (result == Outcome.ERROR) {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("授权失败"));
                } else {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                }
            }
        });
    }

    /**
     * Nothing is pending here: replies are posted directly by getPlatformInfo and ShareAction.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        context = null;
    }
}
