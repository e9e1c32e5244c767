/*
 * Builds a white vertical column of padded text rows inside a focusable PopupWindow and tells the
 * listener which row's text was tapped. init must run before show, because show uses the window
 * that init creates. setItems on its own only replaces the stored list and does not rebuild the
 * rows. The listener is read at tap time, so it may be set before or after init.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu of text items; a tap tells the listener the item's text.
 */
public class MenuPopupWindow {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(String menu);
    }

    private List<String> items = new ArrayList<>();
    private PopupWindow popupWindow;
    private OnMenuItemClickListener listener;

    public void setItems(List<String> items) {
        // Stores a copy, so later changes to the caller's list do not reach the menu; getItems
        // returns this copy itself.
        this.items = new ArrayList<>(items);
    }

    public List<String> getItems() {
        return items;
    }

    /** Builds the popup with these items. */
    public void init(Context context, List<String> items) {
        setItems(items);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // 12dp in pixels, e.g. 24 at density 2; rows get twice that on their sides.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (final String item : this.items) {
            TextView itemView = new TextView(context);
            itemView.setText(item);
            itemView.setPadding(padding * 2, padding, padding * 2, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing.
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
            list.addView(itemView);
        }
        // The focusable flag (true) lets the popup take touches and key presses while shown.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /** Shows the popup under the anchor, lined up on the gravity's side. */
    public void show(View anchor, int gravity) {
        popupWindow.showAsDropDown(anchor, 0, 0, gravity);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        // Does nothing before init, while there is no window yet.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
