// Stand-in for Umeng share ShareAction: share() reports UMShareAPI.outcome to the listener on the
// main thread; nothing is sent anywhere.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        // Without a callback this stub does nothing at all, whereas Umeng's share() still starts
        // the share and uses the listener only to report the outcome.
        if (listener == null) {
            return;
        }
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        final UMShareAPI.Outcome result = UMShareAPI.outcome;
        l.onStart(p);
        UMShareAPI.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (result == UMShareAPI.Outcome.SUCCESS) {
                    l.onResult(p);
                } else if (result == UMShareAPI.Outcome.ERROR) {
                    l.onError(p, new IllegalStateException("分享失败"));
                } else {
                    l.onCancel(p);
                }
            }
        });
    }
}
