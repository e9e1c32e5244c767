/*
 * Binds each TopicFolder of the given list to a row and asks the listener, for each row, whether
 * the folder is the origin, whether it is the root and whether it has children. Those answers
 * decide whether the arrow shows, whether a row tap opens the folder and whether the move button
 * is enabled. The user's picks go back through onOpenFolder and onFolderSelected. The list is held
 * rather than copied, so changes to it show after a notify call. setOnFolderActionListener must be
 * called before any bind, since every bind uses the listener.
 */
package com.elnoren.mobile.group.topic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * The folders of one level of a group's tree, to pick a target from: a row opens the folder when
 * it has folders inside, its move button picks it. The folder being moved and the one the item
 * already lies in cannot be picked, and the folder being moved cannot be opened.
 */
public class TopicFolderAdapter2 extends RecyclerView.Adapter<TopicFolderAdapter2.ViewHolder> {

    public interface OnFolderActionListener {
        void onFolderSelected(TopicFolder folder);

        boolean hasChildren(TopicFolder folder);

        void onOpenFolder(TopicFolder folder);

        boolean isRootFolder(TopicFolder folder);

        boolean isOriginFolder(TopicFolder folder);
    }

    private final List<TopicFolder> folders;
    private OnFolderActionListener listener;

    public TopicFolderAdapter2(List<TopicFolder> folders) {
        this.folders = folders;
    }

    public void setOnFolderActionListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_topicfolder_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TopicFolder folder = folders.get(position);
        // Id 0 is the group's top level, which is shown under a fixed string instead of its name.
        holder.nameView.setText(folder.getId() == 0 ? holder.itemView.getContext().getString(R.string.topic_folder_top_level)
                : folder.getName());
        boolean origin = listener.isOriginFolder(folder);
        // The top level is never opened from a row, even when it has children, and the origin
        // folder is never opened either.
        final boolean openable = folder.getId() != 0 && !origin && listener.hasChildren(folder);
        holder.arrowView.setVisibility(openable ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows that cannot be opened still take the click but ignore it; both listeners
                // are set again on each bind, so a recycled row never keeps an older folder's
                // action.
                if (openable) {
                    listener.onOpenFolder(folder);
                }
            }
        });
        holder.moveButton.setEnabled(!origin && !listener.isRootFolder(folder));
        holder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderSelected(folder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView arrowView;
        final Button moveButton;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            arrowView = (TextView) itemView.findViewById(R.id.tvOpen);
            moveButton = (Button) itemView.findViewById(R.id.btnMove);
        }
    }
}
