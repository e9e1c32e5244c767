/*
 * Lists departments for selection and marks each row as selected by matching its id against
 * selectedItems. Taps on a row's name or select view both go to the ItemClickListener with the
 * position and row view; the adapter does not toggle selection itself. selectAll and deselectAll
 * change selectedItems and then redraw.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.widget.LieaveItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建圈子选择组织适配器
 */
public class DepartmentSelectAdapter extends BaseAdapter {
    private List<ContactsDepartmentInfo> departments = new ArrayList<ContactsDepartmentInfo>();
    private Context context;
    /**
     * setSelectedItems stores the caller's list itself, so selectAll and deselectAll change that
     * same list.
     */
    private ArrayList<ContactsDepartmentInfo> selectedItems = new ArrayList<ContactsDepartmentInfo>();
    public ItemClickListener listener;

    public DepartmentSelectAdapter(Context context, List<ContactsDepartmentInfo> departments) {
        this.context = context;
        this.departments = departments;
    }

    public void setSelectedItems(ArrayList<ContactsDepartmentInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // 判断缓存中是否有view
        if (convertView == null || !(convertView instanceof LieaveItemView)) {// 没有就新建一个
            view = LayoutInflater.from(context).inflate(R.layout.item_leave_addgroup, null);
        } else {
            view = convertView;// 有就直接调用
        }
        final LieaveItemView leaveView = (LieaveItemView) view;

        ContactsDepartmentInfo contactPersonInfo = (ContactsDepartmentInfo) getItem(position);
        leaveView.setPersonInfo(contactPersonInfo);
        leaveView.nameView.setText(contactPersonInfo.getName());

        leaveView.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, leaveView);
                }
            }
        });

        leaveView.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, leaveView);
                }
            }
        });
        // Reset first, because a recycled row still carries the previous row's state.
        leaveView.setSelectState(false);
        if (selectedItems != null) {
            for (ContactsDepartmentInfo item : selectedItems) {
                // The selected id is turned into a string before it is compared with the
                // department's id.
                if ((item.getId() + "").equals(contactPersonInfo.getId())) {
                    leaveView.setSelectState(true);
                    break;
                }
            }
        }
        return view;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds each department whose id is not yet selected, so repeated calls add no duplicates.
     */
    public void selectAll() {
        boolean result;
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo item : departments) {
                result = false;
                for (ContactsDepartmentInfo select : selectedItems) {
                    if (("" + select.getId()).equals(item.getId())) {
                        result = true;
                        break;
                    }
                }
                if (!result) {
                    selectedItems.add(item);
                }

            }
        }
        notifyDataSetChanged();

    }

    /**
     * Removes at most one matching entry per department. The break right after remove stops
     * iterating over the list it just changed.
     */
    public void deselectAll() {
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo item : departments) {
                for (ContactsDepartmentInfo select : selectedItems) {
                    if (("" + select.getId()).equals(item.getId())) {
                        selectedItems.remove(select);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(int position, LieaveItemView clickView);
    }
}
