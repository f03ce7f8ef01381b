/*
 * Base for fragments that send requests through AsyncTCRunner and handle replies on the handler's
 * thread. onCreateView runs a fixed sequence: setView builds the view, then setDate, init(view)
 * and setOperation. Replies come back through the RequestListener callbacks, which pack the JSON
 * into a Message whose what is the request tag and post it to mHandler. The handler passes success
 * messages straight to handleMsg; errors arrive as what 10000, dismiss the progress dialog, show a
 * message, and reach handleMsg with what 0.
 */
package com.solvenex.worker.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvenex.worker.listener.RequestListener;
import com.solvenex.worker.utils.AsyncTCRunner;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.TCParameters;

public abstract class BaseFragment extends Fragment implements RequestListener {

    public Context mContext;
    /**
     * tag
     */
    public static final String TAG = "BaseActivity";


    public BaseFragment() {


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is only set here, so it stays null until the view is created; the error path in
        // mHandler relies on it.
        mContext=inflater.getContext();
        // setView must return the root view, since init receives it and it becomes the fragment's
        // view.
        View view = setView(inflater,container, savedInstanceState);
        setDate();
        init(view);
        setOperation();
        return view;
    }

    /**
     * 设置Date
     */
    protected abstract void setDate();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置View
     */
    protected abstract View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化
     */
    protected abstract void init(View view);

    /**
     * 设置操作
     */
    protected abstract void setOperation();


    /**
     * 请求成功
     */
    @Override
    public void onComplete(final int tag, final String json) {
        Log.d("gpc", "BaseActivity_onComplete==" + json + "\t" + tag);
        // The request tag becomes msg.what, so subclasses tell replies apart by switching on it.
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
        // 10000 marks an error, so a request sent with tag 10000 is treated as one by the handler.
        msg.what = 10000;
        Bundle data = new Bundle();
        data.putString("json", json);
        msg.setData(data);
        mHandler.sendMessage(msg);

    }

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread constructing the
     * fragment, and handleMessage runs there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                ProgressDialogUtil.dismiss();
                String json = msg.getData().getString("json");
                Log.d("gpc", "BaseActivity+onComplete==有错误" + json);
                NetWorkUtils.showMessage(mContext.getApplicationContext(), "请求出错==" + json);
                // A fresh message is built with what 0, so handleMsg sees every failure as tag 0
                // with the error JSON attached; a request using tag 0 cannot be told apart from a
                // failure.
                msg = mHandler.obtainMessage();
                msg.what = 0;
                Bundle data = new Bundle();
                data.putString("json", json);
                msg.setData(data);
                handleMsg(msg);
            } else {
                handleMsg(msg);
            }

        }
    };

    /**
     * 处理handler
     *
     * @param msg
     */
    public abstract void handleMsg(Message msg);

    /**
     * 发送请求
     *
     * @param tag
     * @param url
     * @param params
     * @param method
     */
    public void getData(final int tag, String url, TCParameters params, final String method) {

        // This fragment is passed as the listener, so the reply comes back through onComplete or
        // onException.
        AsyncTCRunner.request(tag, url, params, method, this);

    }
}
