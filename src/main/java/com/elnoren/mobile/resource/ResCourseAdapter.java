/*
 * Binds each Resource of the given list to an item_res_course row. The name and detail come from
 * the resource's contents (a folder, course or class), while the icon comes from whether its
 * cataid marks a folder. Behind each row sit edit, subscribe, move and delete buttons whose taps
 * go to the CourseActionListener. The back layer shows only when the adapter is editable and the
 * mode is NORMAL. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Rows of the course list: folders, courses and classes. In NORMAL mode an editable list bares,
 * behind each row, its actions: rename (folders), subscribe and move (courses) and delete (leave,
 * for a class); subscribe waits while the item's action runs.
 */
public class ResCourseAdapter extends BaseAdapter {

    public enum ShowMode {
        NORMAL, OTHER
    }

    public interface CourseActionListener {
        void onFolderEdit(Resource folder);

        void onCourseSubscribe(Resource resource);

        void onCourseMove(Resource courseRes);

        void onCourseDelete(Resource courseRes);

        int getCourseStatus(Resource resource);

        void onCourseAction(Resource resource);
    }

    private final Context context;
    private final List<Resource> resources;
    private CourseActionListener listener;
    private boolean editable;
    /**
     * Stored as an ordinal so that callers pass an int; only NORMAL lets the back actions show.
     */
    private int showMode = ShowMode.NORMAL.ordinal();

    public ResCourseAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setListener(CourseActionListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Search hits bare the same actions as the list's rows. */
    public void setSearchMode(boolean searchMode) {
        // Turning search off also makes the rows not editable; the mode is reset to NORMAL either
        // way.
        setEditable(searchMode);
        setShowMode(ShowMode.NORMAL.ordinal());
    }

    /** A ShowMode's ordinal. */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is set on each bind, not only when a row is
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_res_course, parent, false);
        }
        final Resource resource = getItem(position);
        Object contents = resource.getContents();
        // The icon follows the cataid, while name and detail follow the contents' type. A resource
        // with neither kind of contents keeps its cataName and an empty detail.
        boolean folder = Resource.CATA_FOLDER.equals(resource.getCataid());
        String name = resource.getCataName();
        String detail = "";
        if (contents instanceof FolderInfo) {
            name = ((FolderInfo) contents).getFolderName();
            // A folder's detail counts its direct sub-resources, giving 0 when it has none.
            int count = resource.getSubResource() == null ? 0 : resource.getSubResource().size();
            detail = context.getString(R.string.res_course_folder_count, count);
        } else if (contents instanceof Course) {
            name = ((Course) contents).name;
            detail = ((Course) contents).teacherfactor;
        } else if (contents instanceof Clazz && ((Clazz) contents).course != null) {
            name = ((Clazz) contents).course.name;
            detail = ((Clazz) contents).course.teacherfactor;
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon))
                .setImageResource(folder ? R.drawable.ic_course_folder : R.drawable.ic_course_default);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText(detail);

        // A recycled row may have been left swiped open; resetting the front layer's offset closes
        // it.
        convertView.findViewById(R.id.swipe_front).setTranslationX(0);
        convertView.findViewById(R.id.swipe_back)
                .setVisibility(editable && showMode == ShowMode.NORMAL.ordinal() ? View.VISIBLE : View.GONE);
        Button edit = (Button) convertView.findViewById(R.id.btn_edit);
        edit.setVisibility(folder ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderEdit(resource);
            }
        });
        Button subscribe = (Button) convertView.findViewById(R.id.btn_subscribe);
        subscribe.setVisibility(folder ? View.GONE : View.VISIBLE);
        // Subscribe is enabled only while the listener reports no action running on this item
        // (STATE_NONE); with no listener set it stays enabled.
        subscribe.setEnabled(listener == null || listener.getCourseStatus(resource) == ResourceActionManager.STATE_NONE);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCourseSubscribe(resource);
            }
        });
        Button move = (Button) convertView.findViewById(R.id.btn_move);
        move.setVisibility(folder ? View.GONE : View.VISIBLE);
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCourseMove(resource);
            }
        });
        Button delete = (Button) convertView.findViewById(R.id.btn_delete);
        // A class is left rather than deleted, so the same button carries the leave label for it.
        delete.setText(contents instanceof Clazz ? R.string.res_course_leave : R.string.res_course_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCourseDelete(resource);
            }
        });
        return convertView;
    }
}
