/*
 * Adapts a list of share-target titles to grid cells, each showing an icon looked up by title in a
 * map, with the title as text. The titles list gives both the item count and the item at each
 * position, and item ids are simply positions.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.Map;

/**
 * One page of share targets: each item is a target's title, shown with its icon.
 */
public class ShareOptionAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> titles;
    /**
     * Keyed by title; every title in the list needs an entry here, since a missing one yields
     * null, which cannot be unboxed for setImageResource.
     */
    private final Map<String, Integer> icons;

    public ShareOptionAdapter(Context context, List<String> titles, Map<String, Integer> icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused and only refilled; inflating with attachToRoot false leaves
        // adding the view to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_option, parent, false);
        }
        String title = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_share_icon)).setImageResource(icons.get(title));
        ((TextView) convertView.findViewById(R.id.tv_share_title)).setText(title);
        return convertView;
    }
}
