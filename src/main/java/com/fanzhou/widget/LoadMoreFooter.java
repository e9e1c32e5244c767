package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading more" row at the foot of a list: shown only while loading more is enabled. It
 * takes its own taps, so a list does not read it as an item.
 */
public class LoadMoreFooter extends LinearLayout {

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView textView;
    private boolean loading;

    public LoadMoreFooter(Context context) {
        super(context);
        setClickable(true);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        content.addView(progressBar);
        content.addView(textView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLoadEnable(boolean enable) {
        content.setVisibility(enable ? VISIBLE : GONE);
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        textView.setText("正在加载…");
    }

    public void showFooter() {
        setLoadEnable(true);
    }

    public void hideFooter() {
        setLoadEnable(false);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Loading shows the spinner; otherwise the footer says whether more can be loaded. */
    public void setLoadState(boolean loading, boolean hasMore) {
        this.loading = loading;
        if (loading) {
            showLoading();
        } else {
            progressBar.setVisibility(GONE);
            textView.setText(hasMore ? "上拉加载更多" : "没有更多了");
        }
    }
}
