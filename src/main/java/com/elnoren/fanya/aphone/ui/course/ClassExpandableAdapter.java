/*
 * Shows courses as groups and each course's clazzList as that group's children. setData swaps the
 * list but does not call notifyDataSetChanged, so the caller must call it. Group and child ids are
 * plain positions, and hasStableIds is false, so the list does not track items across changes.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.ArrayList;

/**
 * The teacher's courses as groups, each course's classes as its children.
 */
public class ClassExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private ArrayList<Course> courses = new ArrayList<Course>();

    public ClassExpandableAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Course> courses) {
        // Keeps the caller's list itself, so later changes to it show on the next redraw; null
        // becomes an empty list.
        this.courses = courses == null ? new ArrayList<Course>() : courses;
    }

    public Course getCourse(int groupPosition) {
        return courses.get(groupPosition);
    }

    public Clazz getClazz(int groupPosition, int childPosition) {
        ArrayList<Clazz> clazzes = courses.get(groupPosition).clazzList;
        // A childPosition at or past the end gives null. For example, with 3 classes, position 3
        // returns null.
        return clazzes == null || childPosition >= clazzes.size() ? null : clazzes.get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return courses.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Clazz> clazzes = courses.get(groupPosition).clazzList;
        // A course whose clazzList is null shows as a group with no children.
        return clazzes == null ? 0 : clazzes.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCourse(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getClazz(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so an item's id changes when the list is reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent for its layout params but not attached, because the list
            // view attaches rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_group, parent, false);
        }
        // A reused view has both texts overwritten, so nothing from its previous course remains.
        Course course = getCourse(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(course.name);
        ((TextView) convertView.findViewById(R.id.tv_teacher)).setText(course.teacherfactor);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Relies on getClazz being non-null for every position below getChildrenCount.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getClazz(groupPosition, childPosition).name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
