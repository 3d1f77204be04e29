/*
 * Small working replacement for the load-more list widget (not served by the registries reached
 * here): a ListView that calls its listener when the last row comes into view while the rows
 * overflow the list (not all of them are visible), and not while a load runs, that is until
 * onLoadMoreComplete. The last row must leave the view and come back before it asks again. A list
 * whose rows all fit has nothing to scroll and asks for nothing.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    private boolean lastRowShown;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean lastRowInView = visibleItemCount < totalItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        boolean comesIntoView = lastRowInView && !lastRowShown;
        lastRowShown = lastRowInView;
        if (onLoadMoreListener != null && !loading && comesIntoView) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
