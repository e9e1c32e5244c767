/*
 * Binds each item of a list, held by reference, to a batch-editing row that shows a name taken
 * from its parsed content and a folder or course icon. Selection state and drag start are not kept
 * here. The row asks the AdapterCallback whether an item is selected, reports check changes to it,
 * and hands it the holder when the handle is touched. With no callback set, every box shows
 * unchecked and changes go nowhere.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Rows of the batch editor: a check box, the item's icon and name, and a handle that drags it.
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.Holder> {

    public interface AdapterCallback {
        void onCheckedChanged(Resource resource, boolean checked);

        boolean isSelected(Resource resource);

        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Looks up the row's four views once, when the row is created, so binding only sets them.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox select;
        final ImageView icon;
        final TextView name;
        final View drag;

        Holder(View view) {
            super(view);
            select = (CheckBox) view.findViewById(R.id.cb_select);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            drag = view.findViewById(R.id.iv_drag);
        }
    }

    private final Context context;
    /**
     * Not copied: changes to the caller's list show once the adapter is notified.
     */
    private final List<Resource> resources;
    private AdapterCallback callback;

    public ResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_resource_batch, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Resource resource = resources.get(position);
        Object contents = resource.getContents();
        // The category name stays when the content is unreadable or is a Clazz with no course.
        String name = resource.getCataName();
        if (contents instanceof FolderInfo) {
            name = ((FolderInfo) contents).getFolderName();
        } else if (contents instanceof Course) {
            name = ((Course) contents).name;
        } else if (contents instanceof Clazz && ((Clazz) contents).course != null) {
            name = ((Clazz) contents).course.name;
        }
        holder.name.setText(name);
        holder.icon.setImageResource(contents instanceof FolderInfo ? R.drawable.ic_course_folder : R.drawable.ic_course_default);
        // Removes the recycled row's listener first; otherwise setting the box for this item would
        // report a change for the item the row showed before.
        holder.select.setOnCheckedChangeListener(null);
        holder.select.setChecked(callback != null && callback.isSelected(resource));
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (callback != null) {
                    callback.onCheckedChanged(resource, checked);
                }
            }
        });
        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts on the touch down itself.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && callback != null) {
                    callback.onStartDrag(holder);
                }
                // Returning false leaves the event unconsumed, so the handle view still gets its
                // own touch handling.
                return false;
            }
        });
    }
}
