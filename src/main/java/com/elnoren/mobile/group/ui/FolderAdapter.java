/*
 * Adapts a list of image buckets to rows that show each bucket's first image as a cover, its name
 * and its count. Rows are recycled through convertView. Covers are decoded off the main thread by
 * PhotoUtils.showImage at the cover dimension in pixels.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ImageBucket;

import java.util.List;

/**
 * The album's folder list: each folder's first image, name and number of images.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImageBucket> buckets;
    private final int coverSize;

    public FolderAdapter(Context context, List<ImageBucket> buckets) {
        this.context = context;
        this.buckets = buckets;
        // Read once, in pixels, from the dimension resource; it is the target size that PhotoUtils
        // samples each cover down to.
        coverSize = context.getResources().getDimensionPixelSize(R.dimen.album_folder_cover);
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public ImageBucket getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; the id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.album_folder_item, parent, false);
        ImageBucket bucket = buckets.get(position);
        ImageView cover = (ImageView) view.findViewById(R.id.ivCover);
        // A recycled row may still be waiting on a cover for an earlier bucket. Clearing the tag
        // makes that pending load skip the view, since showImage only sets a bitmap when the tag
        // still equals its path.
        if (bucket.getImageList().isEmpty()) {
            cover.setTag(null);
            cover.setImageDrawable(null);
        } else {
            PhotoUtils.showImage(cover, bucket.getImageList().get(0).getImagePath(), coverSize);
        }
        ((TextView) view.findViewById(R.id.tvName)).setText(bucket.getBucketName());
        ((TextView) view.findViewById(R.id.tvCount)).setText(String.valueOf(bucket.getCount()));
        return view;
    }
}
