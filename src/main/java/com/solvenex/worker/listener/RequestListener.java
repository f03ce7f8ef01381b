/*
 * onException carries no tag, so a failure cannot be tied to its request.
 */
package com.solvenex.worker.listener;

/**
 * 网络请求回调
 */
public interface RequestListener {
    void onComplete(int tag, String json);

    void onException(String json);
}
