/*
 * Shows cloud-disk entries in a RecyclerView and picks a folder row or a file row for each item,
 * based on whether the entry reports itself as a file. Folder rows ask an optional
 * FolderActionListener whether to grey out the name and whether to show a next button. Both row
 * kinds pass long presses to an optional ItemListener. Listeners are read when a row is bound, so
 * rows bound before a listener is set do not use it. The caller's list is held as is, and changes
 * to it appear only after the owner notifies the adapter.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtil;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CloudDiskFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type values that getItemViewType returns and onCreateViewHolder matches to pick a
     * layout and holder class.
     */
    public static final int TYPE_FOLDER = 0, TYPE_FILE = 1; //Type for file/folder mode
    public static final int CODE_NEW_FOLDER = 32919, CODE_FOLDER_PICK = 32920, CODE_FILE_PICK = 32921; //request codes
    private Context context;
    /**
     * Shared with the caller; getItemCount and getItem read it directly, so positions are indices
     * into this list.
     */
    private List<CloudDiskFile1> files; //Data source

    private ItemListener itemListener;
    private FolderActionListener folderListener;

    public CloudDiskFileAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An item whose isIsfile is true gets TYPE_FILE; any other item gets TYPE_FOLDER and so
        // uses the folder-move layout.
        if (getItem(position).isIsfile()) { //Denotes file if it is file
            return TYPE_FILE;
        } else { //Denotes folder on others
            return TYPE_FOLDER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_FOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_folder_move, parent, false);
            holder = new FolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
            holder = new FileViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class rather than the view type; onCreateViewHolder builds only
        // these two classes, so any holder that is not a folder holder is a FileViewHolder.
        if (holder instanceof FolderViewHolder) {
            bindFolderHolder((FolderViewHolder) holder, getItem(position));
        } else {
            bindFileHolder((FileViewHolder) holder, getItem(position));
        }
    }

    /**
     * Get item at certain position
     */
    public CloudDiskFile1 getItem(int position) {
        return files.get(position);
    }

    /**
     * Bind data to file view holder
     *
     * @param holder File holder
     * @param file   CloudDiskFile to be bind
     */
    private void bindFileHolder(final FileViewHolder holder, final CloudDiskFile1 file) {
        // Drops any check listener before binding, so the checkbox never reports changes; it is
        // then hidden, which means file rows offer no selection here.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongPress(file);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        holder.checkBox.setVisibility(View.GONE);
        holder.nameView.setText(file.getName());
        //Set file icon
        int iconId = CloudDiskFileUtil.getFileIcon(context, file);
        holder.iconView.setImageResource(iconId);
    }

    /**
     * Bind data to folder view holder
     *
     * @param holder Folder holder
     * @param file   CloudDiskFile to be bind
     */
    private void bindFolderHolder(final FolderViewHolder holder, final CloudDiskFile1 file) {
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongPress(file);
                }
                return true;
            }
        });
        // Both flags default to false, so with no folder listener the text keeps the layout's
        // color and the next button stays hidden.
        boolean canMove = false, showNext = false;
        if (folderListener != null) {
            canMove = folderListener.isFolderEnabled(file);
            showNext = folderListener.canShowNextButton(file);
            //Set folder item color according to bool value
            if (canMove) { //Can move
                // The color is set on every bind, so a recycled row never keeps the previous
                // item's enabled or disabled look.
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else { //Cannot move
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            }
        }
        holder.nameView.setText(file.getName());
        holder.iconView.setImageResource(R.drawable.ic_folder_private);
        //Show next button if it has children
        if (!file.isIsempty() && showNext) {
            holder.nextButton.setVisibility(View.VISIBLE);
            holder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folderListener != null) {
                        folderListener.onFolderNextClick(file);
                    }
                }
            });
        } else {
            holder.nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Item callbacks; this adapter calls only onItemLongPress, from both row kinds.
     */
    public interface ItemListener {
        void onItemLongPress(CloudDiskFile1 file);

        void onItemCheckChanged(boolean isChecked, CloudDiskFile1 file);

        boolean isItemSelectable(CloudDiskFile1 file);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * File item view holder
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are found once per holder and reused on every bind of a recycled row.
         */
        View rootView;
        RoundedImageView iconView;
        TextView nameView;
        CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // iv_icon in item_cloud_file must be a RoundedImageView, or this cast throws when the
            // holder is created.
            iconView = (RoundedImageView) rootView.findViewById(R.id.iv_icon);
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) rootView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * isFolderEnabled sets the name color, canShowNextButton controls the next button, and
     * onFolderNextClick fires when that button is tapped.
     */
    public interface FolderActionListener {
        void onFolderNextClick(CloudDiskFile1 file);

        boolean isFolderEnabled(CloudDiskFile1 file);

        boolean canShowNextButton(CloudDiskFile1 file);
    }

    public void setFolderListener(FolderActionListener folderListener) {
        this.folderListener = folderListener;
    }

    /**
     * Folder item view holder
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        TextView nameView;
        Button nextButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Folder rows use a plain ImageView, unlike the RoundedImageView in file rows, which
            // matches their layouts.
            iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            nextButton = (Button) rootView.findViewById(R.id.btn_next);
        }
    }
}
