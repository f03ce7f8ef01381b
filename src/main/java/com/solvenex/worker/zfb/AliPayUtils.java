/*
 * Runs Alipay's PayTask.payV2 on a new thread for each payGood call, copies its answer into a map,
 * and posts the outcome to the main looper, so the callback always runs on the UI thread. The
 * resultStatus field picks the callback: 9000 calls success with the result field and the whole
 * map, 8000 calls ensureing, and any other value, a missing one included, calls fail.
 */
package com.solvenex.worker.zfb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string with Alipay on a worker thread and reports the outcome on the main thread.
 */
public class AliPayUtils {
    private Activity activity;
    /**
     * Bound to the main looper, so the posted runnable reaches the UI thread whichever thread
     * posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AliPayUtils(Activity activity) {
        this.activity = activity;
    }

    public void payGood(final String orderString, final AliPlayInterface callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow returns, which is why it runs on its own
                // thread and not on the caller's.
                Map<String, String> result = new PayTask(activity).payV2(orderString, true);
                // A fresh map lets the posted runnable read from a non-null map even when payV2
                // returns null; every lookup is then null, so fail is called.
                final HashMap<String, String> map = new HashMap<String, String>();
                if (result != null) {
                    map.putAll(result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String resultStatus = map.get("resultStatus");
                        if ("9000".equals(resultStatus)) {
                            // 支付成功
                            callback.success(map.get("result"), map);
                        } else if ("8000".equals(resultStatus)) {
                            // 支付结果确认中
                            callback.ensureing();
                        } else {
                            callback.fail();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 支付结果回调
     */
    public interface AliPlayInterface {
        void ensureing();

        void success(String result, HashMap<String, String> map);

        void fail();
    }
}
