package com.elnoren.mobile.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * The footer of a paged list: hidden, "loading", "tap to load more" (which asks the listener for
 * the next page) or "no more".
 */
public class LoadMoreFooter extends TextView implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {

    private SwipeMenuRecyclerView.LoadMoreListener listener;
    private boolean hasMore;
    private boolean loading;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(44 * context.getResources().getDisplayMetrics().density)));
        setTextColor(0xFF999999);
        setOnClickListener(this);
    }

    public void setLoadMoreListener(SwipeMenuRecyclerView.LoadMoreListener listener) {
        this.listener = listener;
    }

    public void hideFooter() {
        setVisibility(GONE);
    }

    public void showFooter() {
        setVisibility(VISIBLE);
    }

    public boolean isFooterVisible() {
        return getVisibility() == VISIBLE;
    }

    public void showLoading() {
        onLoading();
    }

    /** A load ended: more may follow, or the list is complete. */
    public void finishLoad(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    @Override
    public void onLoading() {
        loading = true;
        setText(R.string.load_more_loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        setText(hasMore ? R.string.load_more : R.string.load_more_none);
    }

    /** The list waits for a tap to load the next page (the list's own listener, when it has one). */
    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        if (loadMoreListener != null) {
            listener = loadMoreListener;
        }
        onLoadFinish(false, true);
    }

    /** A load failed: the message shows, and a tap tries again. */
    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        onLoadFinish(false, true);
        setText(errorMessage);
    }

    @Override
    public void onClick(View v) {
        if (hasMore && !loading && listener != null) {
            listener.onLoadMore();
        }
    }
}
