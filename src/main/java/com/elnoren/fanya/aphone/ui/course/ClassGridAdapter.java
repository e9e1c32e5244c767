/*
 * Shows each class as a grid cell holding its course's name and its own name. setData swaps the
 * list without notifying, and item ids are positions.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;

/**
 * The student's classes as grid cells: the course's name over the class's name.
 */
public class ClassGridAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<Clazz> clazzes = new ArrayList<Clazz>();

    public ClassGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Clazz> clazzes) {
        // Keeps the caller's list itself; null becomes an empty list.
        this.clazzes = clazzes == null ? new ArrayList<Clazz>() : clazzes;
    }

    @Override
    public int getCount() {
        return clazzes.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it is not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_grid, parent, false);
        }
        // A class without a course gets an empty course line, so a reused cell does not keep the
        // previous class's course name.
        Clazz clazz = clazzes.get(position);
        ((TextView) convertView.findViewById(R.id.tv_course)).setText(clazz.course == null ? "" : clazz.course.name);
        ((TextView) convertView.findViewById(R.id.tv_class)).setText(clazz.name);
        return convertView;
    }
}
