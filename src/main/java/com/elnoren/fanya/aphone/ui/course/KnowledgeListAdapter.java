/*
 * Draws rows for a list of knowledge nodes that the caller owns and changes, and the caller calls
 * notifyDataSetChanged afterwards. The numbering, indentation and drag handle come from three
 * settings that getView reads on every bind.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils;

import java.util.List;

/**
 * Rows of a course's knowledge tree: the node's number ("Dot" format: a dot) and name, units
 * indented under their chapters; editable rows show a drag handle.
 */
public class KnowledgeListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This is the caller's list itself, so getCount and getView see its changes on the next
     * redraw.
     */
    private final List<Knowledge> knowledges;
    /**
     * Starts as the course's format, or null without a course, and setBulletFormat replaces it
     * after a load.
     */
    private String bulletFormat;
    private boolean editable;
    /**
     * Defaults to 0, so units are indented until another mode is set.
     */
    private int sortMode;

    public KnowledgeListAdapter(Context context, List<Knowledge> knowledges, Course course) {
        this.context = context;
        this.knowledges = knowledges;
        this.bulletFormat = course == null ? null : course.bulletformat;
    }

    public void setBulletFormat(String bulletFormat) {
        this.bulletFormat = bulletFormat;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** 0: chapters and units are sorted together, 1: only chapters. */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int getCount() {
        return knowledges.size();
    }

    @Override
    public Object getItem(int position) {
        return knowledges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledge, parent, false);
        }
        Knowledge knowledge = knowledges.get(position);
        TextView label = (TextView) convertView.findViewById(R.id.tv_label);
        // With "Dot" every row shows a bullet; any other format shows the node's own label.
        label.setText(StringUtils.isEqual("Dot", bulletFormat) ? "\u2022" : knowledge.label);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(knowledge.name);
        // Only nodes below the first layer are indented, and only in mode 0. The 32 is in dp, so
        // at a density of 2.0 the left padding is 64 px.
        int indent = knowledge.layer > 1 && sortMode == 0 ? 32 : 0;
        // Padding and the drag handle are set on every bind because a recycled row would otherwise
        // keep the previous row's values.
        convertView.setPadding((int) (indent * context.getResources().getDisplayMetrics().density),
                convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
        convertView.findViewById(R.id.iv_drag).setVisibility(editable ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
