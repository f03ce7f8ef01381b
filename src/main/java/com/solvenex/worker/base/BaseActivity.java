/*
 * Fixes the creation order for screens and routes network replies to them on the main thread.
 * onCreate calls setView, setDate, init and setOperation in turn. getData starts a request with
 * this activity as listener. onComplete and onException package the json into a Message that
 * mHandler delivers to handleMsg, with failures rewritten as what 0.
 */
package com.solvenex.worker.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.solvenex.worker.listener.RequestListener;
import com.solvenex.worker.utils.AsyncTCRunner;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.TCParameters;

/**
 * Activity base. Request callbacks are turned into messages on mHandler, and subclasses handle
 * them in handleMsg, as in BaseFragment.
 */
public abstract class BaseActivity extends FragmentActivity implements RequestListener {

    public static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing touches the window before setView, so setView may call requestWindowFeature.
        setView();
        // setView may finish the activity (e.g. the welcome screen brought to front).
        if (isFinishing()) {
            return;
        }
        // setDate runs before init, so fields read from the intent are ready when views are set
        // up.
        setDate();
        init(savedInstanceState);
        setOperation();
    }

    /**
     * 设置View
     */
    protected abstract void setView();

    /**
     * 设置Date
     */
    protected abstract void setDate();

    /**
     * 初始化
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * 设置操作
     */
    protected abstract void setOperation();

    /**
     * 处理handler
     */
    public abstract void handleMsg(Message msg);

    @Override
    public void onComplete(final int tag, final String json) {
        Log.d("gpc", "BaseActivity_onComplete==" + json + "\t" + tag);
        // The json rides in the Message's data bundle under "json", and the request tag becomes
        // what, so handleMsg can tell replies apart.
        Message msg = mHandler.obtainMessage();
        msg.what = tag;
        Bundle data = new Bundle();
        data.putString("json", json);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onException(final String json) {
        Message msg = mHandler.obtainMessage();
        // 10000 marks a failure; a request tagged 10000 would be taken for one.
        msg.what = 10000;
        Bundle data = new Bundle();
        data.putString("json", json);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so handleMsg runs on the UI thread whichever thread the callbacks
     * arrive on.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                ProgressDialogUtil.dismiss();
                String json = msg.getData().getString("json");
                Log.d("gpc", "BaseActivity+onComplete==有错误" + json);
                NetWorkUtils.showMessage(getApplicationContext(), "请求出错==" + json);
                // Errors reach handleMsg as what 0 with the same json.
                msg = mHandler.obtainMessage();
                msg.what = 0;
                Bundle data = new Bundle();
                data.putString("json", json);
                msg.setData(data);
                // This message is handed to handleMsg directly, not sent; a request tagged 0
                // cannot be told apart from a failure.
                handleMsg(msg);
            } else {
                handleMsg(msg);
            }
        }
    };

    /**
     * 发送请求
     */
    public void getData(final int tag, String url, TCParameters params, final String method) {
        AsyncTCRunner.request(tag, url, params, method, this);
    }
}
