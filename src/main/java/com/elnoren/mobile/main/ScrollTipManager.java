package com.elnoren.mobile.main;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The one-time tip that a long page can be scrolled back to its top by tapping its title bar.
 */
public final class ScrollTipManager {

    private static final String KEY_SHOWN = "scroll_tip_shown";
    private static final ScrollTipManager INSTANCE = new ScrollTipManager();

    private Context context;
    private int tipType;

    private ScrollTipManager() {
    }

    public static ScrollTipManager getInstance() {
        return INSTANCE;
    }

    /** True until the tip was shown once. */
    public boolean shouldShowTip(Context context) {
        this.context = context.getApplicationContext();
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOWN + tipType, false);
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public void showTip() {
        android.widget.Toast.makeText(context, com.elnoren.mobile.R.string.scroll_tip, android.widget.Toast.LENGTH_LONG).show();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOWN + tipType, true).apply();
    }
}
