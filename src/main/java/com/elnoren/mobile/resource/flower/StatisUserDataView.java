package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.user.UserInfo;

/**
 * Shows a user's flowers in a row, one "name count" per kind that has any, at most starNum.
 */
public class StatisUserDataView extends LinearLayout {

    private int starNum;

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** Shows the flowers; gives how many kinds it shows. */
    public int setData(UserFlowerData data, UserInfo user) {
        removeAllViews();
        int shown = 0;
        for (UserFlower flower : data.getFlowers()) {
            if (flower.getCount() > 0 && shown < starNum) {
                TextView item = new TextView(getContext());
                item.setText(flower.getName() + " " + flower.getCount());
                item.setTextColor(0xFFFFFFFF);
                item.setPadding(0, 0, 12, 0);
                addView(item);
                shown++;
            }
        }
        return shown;
    }
}
