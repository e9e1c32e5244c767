/*
 * Shows one department with a check box. The child views are looked up once inflation finishes.
 * setSelectState ticks or clears the box, and setPersonInfo records which department the row
 * stands for.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;

/**
 * A row of a department list with a check box: the department it shows and whether it is chosen.
 */
public class LieaveItemView extends LinearLayout {

    public TextView nameView;
    public CheckBox selectView;
    private ContactsDepartmentInfo personInfo;

    public LieaveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // nameView and selectView stay null until this runs, so setSelectState only works on a
        // fully inflated row.
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.tvName);
        selectView = (CheckBox) findViewById(R.id.cbSelect);
    }

    public void setPersonInfo(ContactsDepartmentInfo personInfo) {
        this.personInfo = personInfo;
    }

    public void setSelectState(boolean selected) {
        // Changes only the check box; it does not store the chosen state anywhere else.
        selectView.setChecked(selected);
    }
}
