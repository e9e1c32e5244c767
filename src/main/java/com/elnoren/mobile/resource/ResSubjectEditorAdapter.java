/*
 * Binds each Resource of the given list to an item_subject_editor row and names it from its
 * folder, course or class contents. The mode ordinal picks the row's controls. In EDIT the check
 * box shows and reports selection through SelectionListener, and a press on the handle asks
 * DragStarter to start a drag. In MOVE the row is dimmed when SelectionListener says it is not
 * movable, and it shows the next arrow when FolderListener says it holds folders. Each bind resets
 * visibility, alpha and listeners first, because rows are recycled.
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
 * Rows of the subject list editor. EDIT: a check box and a drag handle on each item; MOVE: the
 * folders to move into, greyed where the items may not go, with an arrow into a folder that holds
 * folders.
 */
public class ResSubjectEditorAdapter extends RecyclerView.Adapter<ResSubjectEditorAdapter.Holder> {

    public enum ShowMode {
        EDIT, MOVE
    }

    public interface DragStarter {
        void startDrag(RecyclerView.ViewHolder holder);
    }

    public interface SelectionListener {
        void onCheckedChanged(boolean checked, Resource folderInfo);

        boolean isChecked(Resource folder);

        boolean isMovable(Resource folder);
    }

    public interface FolderListener {
        void onFolderClick(Resource folder);

        boolean hasSubFolder(Resource folder);

        boolean isCurrentFolder(FolderInfo folder);
    }

    /**
     * Looks up its row's views once per inflated row, so a bind only sets them.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox selector;
        final ImageView icon;
        final TextView name;
        final View drag;
        final View next;

        Holder(View view) {
            super(view);
            selector = (CheckBox) view.findViewById(R.id.cb_selector);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            drag = view.findViewById(R.id.iv_drag);
            next = view.findViewById(R.id.iv_next);
        }
    }

    private final Context context;
    private final List<Resource> resources;
    /**
     * Stored as an ordinal and defaults to EDIT.
     */
    private int showMode = ShowMode.EDIT.ordinal();
    private DragStarter dragStarter;
    private SelectionListener selectionListener;
    private FolderListener folderListener;

    public ResSubjectEditorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    /** A ShowMode's ordinal. */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public void setDragStarter(DragStarter dragStarter) {
        this.dragStarter = dragStarter;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_subject_editor, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Resource resource = resources.get(position);
        Object contents = resource.getContents();
        String name = resource.getCataName();
        if (contents instanceof FolderInfo) {
            name = ((FolderInfo) contents).getFolderName();
            // An unnamed folder still gets a title: the my-course label.
            if (name == null || name.isEmpty()) {
                name = context.getString(R.string.bookCollections_myCourse);
            }
        } else if (contents instanceof Course) {
            name = ((Course) contents).name;
        } else if (contents instanceof Clazz && ((Clazz) contents).course != null) {
            name = ((Clazz) contents).course.name;
        }
        holder.name.setText(name);
        holder.icon.setImageResource(contents instanceof FolderInfo ? R.drawable.ic_course_folder : R.drawable.ic_course_default);
        boolean edit = showMode == ShowMode.EDIT.ordinal();
        // The old listener is removed before setChecked below, so that restoring a recycled row's
        // state does not report a change for the new item.
        holder.selector.setOnCheckedChangeListener(null);
        holder.selector.setVisibility(edit ? View.VISIBLE : View.GONE);
        holder.drag.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Defaults for a recycled row are no arrow and full opacity; MOVE mode changes them below
        // where needed.
        holder.next.setVisibility(View.GONE);
        holder.itemView.setAlpha(1f);
        if (edit) {
            // The checked state comes from the listener, not from the view, so it survives
            // recycling; with no listener the box is unchecked.
            holder.selector.setChecked(selectionListener != null && selectionListener.isChecked(resource));
            holder.selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (selectionListener != null) {
                        selectionListener.onCheckedChanged(checked, resource);
                    }
                }
            });
            holder.drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the press starts the drag. Returning false leaves the touch to the
                    // view's other handling.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragStarter != null) {
                        dragStarter.startDrag(holder);
                    }
                    return false;
                }
            });
        } else {
            // Dimming is visual only: a dimmed folder that holds folders still gets the arrow
            // below, and the arrow can be tapped.
            if (selectionListener != null && !selectionListener.isMovable(resource)) {
                holder.itemView.setAlpha(0.4f);
            }
            if (folderListener != null && folderListener.hasSubFolder(resource)) {
                // The arrow is shown only for a folder with sub-folders; a tap on it hands that
                // folder to the listener, for example to list its sub-folders.
                holder.next.setVisibility(View.VISIBLE);
                holder.next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        folderListener.onFolderClick(resource);
                    }
                });
            }
        }
    }
}
