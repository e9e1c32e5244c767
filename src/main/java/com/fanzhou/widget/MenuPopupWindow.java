package com.fanzhou.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * A small menu of text items that drops from a button; the tapped item's text goes to the
 * listener.
 */
public class MenuPopupWindow {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(String menu);
    }

    private PopupWindow popup;
    private OnMenuItemClickListener listener;

    public void init(Activity activity, final List<String> items) {
        ListView list = new ListView(activity);
        list.setBackgroundColor(activity.getResources().getColor(R.color.popup_background));
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onMenuItemClick(items.get(position));
                }
            }
        });
        popup = new PopupWindow(list, activity.getResources().getDimensionPixelSize(R.dimen.menu_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        PopupRegistry.getInstance().register(popup);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the menu under the anchor, at the side the gravity names. */
    public void show(View anchor, int gravity) {
        popup.showAsDropDown(anchor, 0, 0, gravity);
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
