/*
 * Callers pass the clicked view and row id; showContent adds text.
 */
package com.solvenex.worker.listener;

import android.view.View;

/**
 * 列表行的点击回调
 */
public interface DetailsListener {
    void details(View view, String id);

    void showContent(View view, String id, String content);
}
