/*
 * A focusable, white, wrap-sized popup that holds a single-choice list. setItems fills the list
 * and keeps the strings that a click hands to the listener, so it must run before setSelectedItem
 * or show. setSelectedItem marks one choice as checked.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down of sort choices under the title; the chosen text is handed to the listener.
 */
public class SortMenuPopup extends PopupWindow {

    public interface SortSelectListener {
        void onSelect(String text);
    }

    private final ListView listView;
    /**
     * Set only by setItems; the click handler and setSelectedItem both read it.
     */
    private List<String> items;
    private SortSelectListener listener;

    public SortMenuPopup(Context context) {
        super(context);
        listView = new ListView(context);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Because the popup is focusable, it takes the back key, which closes it.
        setFocusable(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The popup stays open after a choice, so closing it is left to the listener.
                    listener.onSelect(items.get(position));
                }
            }
        });
    }

    public void setItems(Context context, List<String> items) {
        this.items = items;
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
    }

    public void setSelectedItem(String text) {
        // The text is found by equals among the items, and checking it marks that row's radio
        // button.
        listView.setItemChecked(items.indexOf(text), true);
    }

    public void show(View anchor, int gravity) {
        showAsDropDown(anchor, 0, 0, gravity);
    }

    public void setSortSelectListener(SortSelectListener listener) {
        this.listener = listener;
    }
}
