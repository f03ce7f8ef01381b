/*
 * Declares one callback, onLoadMore, that implementers run to load more items.
 */
package com.solvenex.worker.view;

public interface LoadMoreListener {
    /**
     * 加载更多回调接口
     */
    void onLoadMore();
}
