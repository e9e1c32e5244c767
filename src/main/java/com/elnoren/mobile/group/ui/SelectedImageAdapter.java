/*
 * Shows a list of ImageItems in which a negative select type marks a picked image and any other
 * type is the ordinal of a tile kind. Images get a delete mark and are loaded from their file
 * path; tiles get a text label instead. Every tap goes to the OnImageActionListener, with the
 * holder passed for image taps and deletes so the host can find the item from it.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.ImageLoader2;

import java.io.File;
import java.util.List;

/**
 * The images picked for a reply, each with a delete mark, and the tiles to pick more: the album,
 * the camera, or add (which asks which).
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ImageViewHolder> {

    public interface OnImageActionListener {
        void onAlbumClick();

        void onAddClick();

        void onCameraClick();

        void onImageClick(ImageViewHolder holder);

        void onImageDelete(ImageViewHolder holder);
    }

    private final Context context;
    private final List<ImageItem> items;
    /**
     * May stay null; taps are then ignored.
     */
    private OnImageActionListener listener;

    public SelectedImageAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selected_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // Read once per bind and captured by the click handler below, so a later change to the
        // item takes effect only after a rebind.
        final int type = items.get(position).getSelectType();
        boolean image = type < 0;
        holder.deleteView.setVisibility(image ? View.VISIBLE : View.GONE);
        holder.tileView.setVisibility(image ? View.GONE : View.VISIBLE);
        if (image) {
            ImageLoader2.load(context, Uri.fromFile(new File(items.get(position).getImagePath())).toString(),
                    holder.imageView, R.drawable.bg_img_default);
        } else {
            // A recycled holder may still show a previous picture, which a tile must not.
            holder.imageView.setImageDrawable(null);
            // Gallery gives the album label, take-photo the camera label, and every other
            // non-negative type the add label.
            holder.tileView.setText(type == ImageItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal() ? R.string.image_tile_album
                    : type == ImageItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal() ? R.string.image_tile_camera
                    : R.string.image_tile_add);
        }
        // Listeners are set again on each bind so that they carry the current holder and type.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (type == ImageItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
                    listener.onAlbumClick();
                } else if (type == ImageItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
                    listener.onCameraClick();
                } else if (type == ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
                    listener.onAddClick();
                } else {
                    // Reached for picked images, and for any non-negative type that is none of the
                    // three tile kinds.
                    listener.onImageClick(holder);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageDelete(holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView tileView;
        final TextView deleteView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            tileView = (TextView) itemView.findViewById(R.id.tvTile);
            deleteView = (TextView) itemView.findViewById(R.id.tvDelete);
        }
    }
}
