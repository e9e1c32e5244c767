/*
 * Adds a pull-to-refresh header above a view that subclasses supply. onInterceptTouchEvent records
 * where a press starts, but only when the mode allows it, no refresh is running and
 * isReadyForPullStart says the view shows its start. A downward move after that is taken over, so
 * onTouchEvent gets the rest of the gesture. onTouchEvent shows the header with the pull or
 * release label by comparing the pull distance to the header's height, and a release past that
 * height calls setRefreshing. setRefreshing calls the listener once, and the refresh lasts until
 * onRefreshComplete.
 */
package com.fanzhou.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that refreshes when pulled from its start: a label above the refreshable view shows the
 * pull, release and refreshing texts; a pull past the label's height, or setRefreshing, calls the
 * listener's onPullDownToRefresh until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED stops both paths: setRefreshing returns at once, and ACTION_DOWN records no pull
     * start.
     */
    public enum Mode { DISABLED, PULL_FROM_START }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels the pull shows. */
    public class LoadingLayoutProxy {
        private CharSequence pullLabel = "下拉刷新";
        private CharSequence releaseLabel = "松开刷新";
        private CharSequence refreshingLabel = "正在刷新...";

        public void setPullLabel(CharSequence label) { pullLabel = label; }
        public void setReleaseLabel(CharSequence label) { releaseLabel = label; }

        /**
         * The header changes at once only during a refresh; otherwise the new text shows at the
         * next setRefreshing.
         */
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            if (refreshing) {
                header.setText(label);
            }
        }
    }

    private final T refreshableView;
    private final TextView header;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    /**
     * -1 means no pull is being tracked; the touch methods test for < 0 and >= 0.
     */
    private float pullStartY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        // GONE, not INVISIBLE, so the header takes no space until a pull shows it.
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This runs inside the superclass constructor, so a subclass's own field initializers have
        // not run yet when createRefreshableView is called.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its start, so a pull there refreshes. */
    protected abstract boolean isReadyForPullStart();

    public T getRefreshableView() { return refreshableView; }
    public void setMode(Mode mode) { this.mode = mode; }
    public void setOnRefreshListener(OnRefreshListener2<T> listener) { this.listener = listener; }
    public LoadingLayoutProxy getLoadingLayoutProxy() { return proxy; }
    public boolean isRefreshing() { return refreshing; }

    public void setRefreshing() {
        // A second call during a refresh does nothing, so the listener hears once per refresh
        // until onRefreshComplete clears the flag.
        if (refreshing || mode == Mode.DISABLED) {
            return;
        }
        refreshing = true;
        header.setText(proxy.refreshingLabel);
        header.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onPullDownToRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Any press that cannot start a pull resets the start to -1, so its later moves are
            // ignored.
            pullStartY = mode != Mode.DISABLED && !refreshing && isReadyForPullStart() ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && pullStartY >= 0) {
            // Only a downward move is taken from the child; starting at y 100, a move to 130 is
            // intercepted, while a move to 70 stays with the list.
            return ev.getY() > pullStartY;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullStartY < 0) {
            return false;
        }
        float pulled = ev.getY() - pullStartY;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            header.setVisibility(pulled > 0 ? VISIBLE : GONE);
            // With a header 60 px tall, a pull of 80 px shows the release label and a pull of 40
            // px shows the pull label.
            header.setText(pulled > header.getHeight() ? proxy.releaseLabel : proxy.pullLabel);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Reset before setRefreshing so the next gesture starts with no pull tracked.
            pullStartY = -1;
            // A cancelled gesture never refreshes, however far it was pulled.
            if (ev.getAction() == MotionEvent.ACTION_UP && pulled > header.getHeight()) {
                setRefreshing();
            } else {
                header.setVisibility(GONE);
            }
        }
        return true;
    }
}
