package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down from its top: once a refresh listener is set, a
 * header shows "下拉刷新" while pulling, and "正在刷新..." from the release until
 * onRefreshComplete. It also keeps whether more rows may be loaded (never once loading more is off).
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private TextView refreshHeader;
    private boolean refreshing;
    private float pullStartY = -1;
    private boolean loadMoreEnabled = true;
    private boolean hasMoreData = true;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        if (refreshHeader == null) {
            LinearLayout header = new LinearLayout(getContext());
            refreshHeader = new TextView(getContext());
            refreshHeader.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            refreshHeader.setPadding(0, padding, 0, padding);
            refreshHeader.setVisibility(View.GONE);
            header.addView(refreshHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            addHeaderView(header, null, false);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as a pull does: the header shows it and the listener is told. */
    public void setRefreshing() {
        refreshing = true;
        if (refreshHeader != null) {
            refreshHeader.setText("正在刷新...");
            refreshHeader.setVisibility(View.VISIBLE);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        if (refreshHeader != null) {
            refreshHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onRefreshListener != null && !refreshing) {
            boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = atTop ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullStartY < 0 && atTop) {
                        pullStartY = ev.getY();
                    }
                    if (pullStartY >= 0 && ev.getY() - pullStartY > 0) {
                        refreshHeader.setText("下拉刷新");
                        refreshHeader.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pullStartY >= 0 && ev.getY() - pullStartY > 60 * getResources().getDisplayMetrics().density) {
                        pullStartY = -1;
                        setRefreshing();
                        return true;
                    }
                    pullStartY = -1;
                    refreshHeader.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pullStartY = -1;
                    refreshHeader.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    /** Before a fresh load: more rows may come again, unless loading more is off. */
    public void resetFooter() {
        hasMoreData = loadMoreEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /** A load of more rows ended; hasMore tells whether yet more may come. */
    public void onLoadMoreComplete(boolean hasMore, String message) {
        hasMoreData = hasMore && loadMoreEnabled;
    }
}
