package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings rows (e.g. a folder's no-disturb).
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
