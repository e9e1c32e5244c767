/*
 * Binds a list of images to fixed-height grid cells for picking from the album, where a null entry
 * stands for the camera cell. Selection state is not kept here: each bind asks the
 * SelectionListener whether an image is selected, and taps on a cell or its check box are passed
 * back to it with the adapter position. In single choice the check box and the selected shade are
 * hidden, so taps only preview an image or open the camera.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.fanzhou.common.ImageItem;

import java.util.List;

/**
 * The album grid: a cell per image, with a check box in multiple choice; a null item is the
 * camera cell.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

    /** What the grid asks of its host: the selection, and what a tap on a cell means. */
    public interface SelectionListener {
        /** The box of the cell at position was ticked or cleared; cover is the cell's selected shade. */
        void onSelectionChanged(CheckBox checkBox, View cover, int position, boolean isChecked);

        boolean isSelected(ImageItem image);

        void onPreviewClick(int position);

        void onCameraClick();
    }

    private final Context context;
    private final List<ImageItem> images;
    private final int cellSize;
    private boolean singleChoice;
    private SelectionListener selectionListener;

    public ImageGridAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
        // A third of the screen width, used both as each cell's height and as the decode size; on
        // a 1080-pixel-wide screen that is 360.
        cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public ImageItem getImageItem(int position) {
        return images.get(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_grid_item, parent, false);
        // Setting the height on the inflated params keeps every row the same height whatever the
        // image's shape.
        view.getLayoutParams().height = cellSize;
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        ImageItem item = images.get(position);
        if (item == null) {
            // Clearing the tag stops a decode started for this recycled holder from later drawing
            // over the camera icon.
            holder.image.setTag(null);
            holder.image.setImageResource(R.drawable.album_camera);
            holder.checkBox.setVisibility(View.GONE);
            holder.cover.setVisibility(View.GONE);
            return;
        }
        PhotoUtils.showImage(holder.image, item.getImagePath(), cellSize);
        // In multiple choice this calls the listener, so the listener has to be set before the
        // first bind.
        boolean selected = !singleChoice && selectionListener.isSelected(item);
        holder.checkBox.setVisibility(singleChoice ? View.GONE : View.VISIBLE);
        holder.checkBox.setChecked(selected);
        holder.cover.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final View cover;
        final CheckBox checkBox;

        ImageHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivImage);
            cover = view.findViewById(R.id.vCover);
            checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            view.setOnClickListener(this);
            // The cell and its box both route to this holder; onClick tells them apart by the view
            // it receives.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the holder is being removed or the data has changed without
            // a new layout; the tap is dropped then.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v == checkBox) {
                // The box has already toggled itself when the click arrives, so isChecked is the
                // new state. The shade is updated first, and the box and shade are handed over so
                // the host can change them.
                boolean checked = checkBox.isChecked();
                cover.setVisibility(checked ? View.VISIBLE : View.GONE);
                selectionListener.onSelectionChanged(checkBox, cover, position, checked);
            } else if (images.get(position) == null) {
                selectionListener.onCameraClick();
            } else {
                selectionListener.onPreviewClick(position);
            }
        }
    }
}
