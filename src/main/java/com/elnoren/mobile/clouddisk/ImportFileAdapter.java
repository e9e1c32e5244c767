/*
 * Binds a caller-owned list of ImportFileInfo rows to a RecyclerView, using each row's upload
 * state (1 done, 2 failed, anything else unfinished) and whether it is the row passed to
 * setUploadingFile. The adapter only reads the list: the caller edits it and notifies.
 * setUploadingFile rebinds every row so that both the old and the new uploading row redraw.
 * Clicks, long clicks and remove taps go to the ImportItemListener, and the progress numbers come
 * from the ProgressTextProvider on each bind.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * The upload queue: each file's icon and name; the file being uploaded shows its progress, sizes
 * and speed (from the ProgressTextProvider), the others whether they wait, are done or failed.
 * Waiting files can be removed.
 */
public class ImportFileAdapter extends RecyclerView.Adapter<ImportFileAdapter.FileHolder> {

    public interface ImportItemListener {
        void onItemClick(ImportFileInfo info);

        void onItemRemove(ImportFileInfo info);

        void onItemLongClick(ImportFileInfo info);
    }

    /**
     * Queried only while the uploading row is bound, so its numbers change on screen only when
     * that row is bound again.
     */
    public interface ProgressTextProvider {
        String getSpeedText(ImportFileInfo info);

        String getSizeText(ImportFileInfo info);

        int getProgress(ImportFileInfo info);
    }

    private final Context context;
    private final List<ImportFileInfo> files;
    private ImportItemListener itemActionListener;
    private ProgressTextProvider progressTextProvider;
    /**
     * Compared by identity, not equals, so it has to be the same object that is held in files.
     */
    private ImportFileInfo uploadingFile;

    public ImportFileAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;
        this.files = files;
    }

    public void setItemActionListener(ImportItemListener listener) {
        itemActionListener = listener;
    }

    public void setProgressTextProvider(ProgressTextProvider provider) {
        progressTextProvider = provider;
    }

    public void setUploadingFile(ImportFileInfo file) {
        uploadingFile = file;
        // Rebinds all rows because both the previous and the new uploading row change how they
        // look, and their positions are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_import_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        final ImportFileInfo info = files.get(position);
        holder.iconView.setImageResource(CloudDiskFileUtil.getFileIcon(context, info));
        holder.nameView.setText(info.getName());
        // A row counts as uploading only while its state is still 0. Once it is marked 1 or 2 it
        // shows done or failed, even if it is still set as uploadingFile.
        boolean uploading = info == uploadingFile && info.getUpload() == 0;
        holder.progressBar.setVisibility(uploading ? View.VISIBLE : View.GONE);
        // Without a provider the bar is still shown, but the text falls through to the waiting
        // label.
        if (uploading && progressTextProvider != null) {
            holder.progressBar.setProgress(progressTextProvider.getProgress(info));
            // The size and speed texts are joined by two spaces.
            holder.stateView.setText(progressTextProvider.getSizeText(info) + "  " + progressTextProvider.getSpeedText(info));
        } else if (info.getUpload() == 1) {
            holder.stateView.setText(R.string.upload_done);
        } else if (info.getUpload() == 2) {
            holder.stateView.setText(R.string.upload_failed);
        } else {
            holder.stateView.setText(R.string.upload_waiting);
        }
        // Only unfinished rows (state 0), the uploading one included, offer remove. Done and
        // failed rows hide it.
        holder.removeView.setVisibility(info.getUpload() == 0 ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because holders are recycled. Each one captures this
        // position's info, so a tap acts on the item shown, not on the item the holder first held.
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemRemove(info);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemClick(info);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemLongClick(info);
                }
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    /**
     * Caches the row's views, looked up once for each inflated layout.
     */
    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView stateView;
        final ProgressBar progressBar;
        final TextView removeView;

        FileHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            removeView = (TextView) itemView.findViewById(R.id.tv_remove);
        }
    }
}
