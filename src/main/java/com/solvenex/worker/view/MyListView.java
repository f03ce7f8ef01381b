/*
 * A ListView that asks its LoadMoreListener for more rows when scrolling stops with the last row
 * visible. The loading flag blocks further requests until refreshComplete or loadMoreComplete
 * clears it, so the caller must call one of them after every load, including a failed one.
 */
package com.solvenex.worker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 加载更多的ListView：滚动到最后一条时回调 LoadMoreListener。
 * 放在 ScrollView 里时量出所有条目的高度。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    private LoadMoreListener loadMoreListener;
    private boolean loading;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    // 数据已返回，可再次加载
    public void refreshComplete() {
        loading = false;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // A size large enough never to limit the list yet small enough to fit a MeasureSpec;
            // with AT_MOST the ListView measures every row, so inside a ScrollView all items show.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling goes idle, so one fling asks at most once; the count check
        // keeps an empty list from firing.
        if (scrollState == SCROLL_STATE_IDLE && !loading && loadMoreListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
