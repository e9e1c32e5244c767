package com.elnoren.mobile.redpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The reward button over a live: bound to whom a reward goes and what for; a tap asks the
 * listener to open the reward page.
 */
public class ViewReward extends TextView implements View.OnClickListener {

    /** The viewer's button, which gives a reward. */
    public static final int FROM_VIEWER = 2;

    public interface OnRewardListener {
        void onReward();
    }

    private OnRewardListener listener;
    private RedPaperParam param;

    public ViewReward(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public ViewReward(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Binds the button to a reward: the button keeps the reward's fields and shows the title (or
     * its own); the anchor puid and category are sent by the listener, which builds the reward
     * page's request.
     */
    public void bind(int from, String title, String puid, int category, RedPaperParam param) {
        this.param = param;
        setText(title != null ? title : getContext().getString(from == FROM_VIEWER ? R.string.common_reward : R.string.live_reward));
    }

    public void setOnRewardListener(OnRewardListener listener) {
        this.listener = listener;
    }

    /** The button opens no panel of its own; it only drops its pressed look. */
    public void dismiss() {
        setPressed(false);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && param != null) {
            listener.onReward();
        }
    }
}
