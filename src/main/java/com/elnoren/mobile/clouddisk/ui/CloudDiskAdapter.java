/*
 * Binds the caller's list of disk entries into rows and sends row gestures to one listener that
 * the hosting screen supplies. The adapter keeps no selection of its own: each bind asks the
 * listener whether a file is selected, and each checkbox change is reported back to it. The list
 * is only read here. The edit mode is read only at bind time, so a caller that changes it must
 * rebind the rows for the checkboxes to appear or hide.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtil;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.fanzhou.util.StringUtils;

import java.util.List;

/**
 * The entries of a disk folder: folders with their name, files with their type's icon, name and
 * size. In pick mode (edit mode 1) files show a checkbox that tells the listener; a long press on
 * an entry asks for batch editing.
 */
public class CloudDiskAdapter extends RecyclerView.Adapter<CloudDiskAdapter.EntryHolder> {

    /**
     * Callbacks from the rows. Since the adapter keeps no selection, isSelected is the only source
     * of a checkbox's state, and it must answer for any file that onSelectChanged has reported.
     */
    public interface OnItemActionListener {
        void onEnterBatchEdit(CloudDiskFile1 file);

        boolean isSelected(CloudDiskFile1 file);

        void onSelectChanged(boolean checked, CloudDiskFile1 file);
    }

    private final Context context;
    /**
     * The caller's list, kept by reference: changes to it show only after the caller notifies the
     * adapter.
     */
    private final List<CloudDiskFile1> files;
    private OnItemActionListener listener;
    /**
     * Only the value 1 shows checkboxes on file rows; any other value, including the default 0,
     * hides them.
     */
    private int editMode;

    public CloudDiskAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        this.files = files;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public CloudDiskFile1 getItem(int position) {
        return files.get(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        final CloudDiskFile1 file = getItem(position);
        holder.nameView.setText(file.getName());
        // Rows are recycled, so the old listener is dropped before setChecked below; otherwise
        // restoring the checked state would report a change for the file this row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (file.isIsfile()) {
            holder.iconView.setImageResource(CloudDiskFileUtil.getFileIcon(context, file));
            // The size arrives as a string holding a number; it is parsed and formatted, and an
            // empty or null size leaves the field blank.
            holder.sizeView.setText(StringUtils.isEmpty(file.getSize()) ? ""
                    : FileSizeFormatter.formatSize(Double.parseDouble(file.getSize())));
            holder.checkBox.setVisibility(editMode == 1 ? View.VISIBLE : View.GONE);
            // With no listener, every checkbox starts unchecked.
            holder.checkBox.setChecked(listener != null && listener.isSelected(file));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onSelectChanged(isChecked, file);
                    }
                }
            });
        } else {
            // Folders get a fixed icon, no size and no checkbox, so they cannot be selected even
            // in pick mode; each field is reset because the recycled row may have shown a file.
            holder.iconView.setImageResource(R.drawable.ic_folder_private);
            holder.sizeView.setText("");
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onEnterBatchEdit(file);
                }
                // Returning true consumes the long press even when no listener is set, so no
                // normal click follows it.
                return true;
            }
        });
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView sizeView;
        final CheckBox checkBox;

        EntryHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }
}
