/*
 * Shows each TopicFolder of a list as a row with its name and a sort handle, and reports touches
 * on that handle to a DragStartListener so the owner can start a drag. The adapter keeps the list
 * reference it was given instead of copying it. The owner therefore changes rows by mutating that
 * list and calling the matching notify method.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

public class TopicFolderAdapter extends RecyclerView.Adapter<TopicFolderAdapter.FolderViewHolder> {

    private List<TopicFolder> folders;

    private DragStartListener dragListener;

    public TopicFolderAdapter(List<TopicFolder> folders) {
        this.folders = folders;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        //设置创建一个view给ViewHolder实例，并引入自定义的布局文件夹
        View rootView = inflater.inflate(R.layout.layout_edit_topicfolder,null);
        return new FolderViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, int position) {
      // The touch listener is set again on every bind, replacing the one left from the holder's
      // previous row. It captures the holder rather than the position, so the drag follows the row
      // as it moves.
      TopicFolder folder = folders.get(position);
      //设置此文件夹item的名字
      holder.nameView.setText(folder.getName());
        holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dragListener != null) {
                    dragListener.onDragStart(holder);
                }
                // Returning false leaves the event unconsumed. The listener fires for every touch
                // event on the handle, not only the first press.
                return false;
            }

        });

    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever a row moves.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final ImageView sortIcon;
        private final CheckBox selectBox;

        public FolderViewHolder(View rootView) {
            super(rootView);
            this.nameView = (TextView) rootView.findViewById(R.id.tvName);
            this.sortIcon = (ImageView) rootView.findViewById(R.id.iv_sort);
            this.selectBox = (CheckBox) rootView.findViewById(R.id.cbSelect);
        }

    }

    public void setDragListener(DragStartListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Implemented by the owning screen, which starts the drag on the given holder with its
     * ItemTouchHelper.
     */
    public interface DragStartListener {
        void onDragStart(FolderViewHolder holder);
    }
}
