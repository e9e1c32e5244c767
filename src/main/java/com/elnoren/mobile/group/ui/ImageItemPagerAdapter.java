/*
 * Pages through a list of image files, making one ImageView per page and removing it when the
 * pager drops that page.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fanzhou.common.ImageItem;

import java.util.List;

/** One page a picked or album image, shown whole at the screen's width (the album preview and gallery). */
class ImageItemPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<ImageItem> images;

    ImageItemPagerAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The screen width in pixels is the decode size. showImage doubles the sample only while
        // both sides stay at least that size, so a 4000 by 3000 file on a 1080-wide screen decodes
        // at sample 2, to 2000 by 1500.
        PhotoUtils.showImage(view, images.get(position).getImagePath(),
                context.getResources().getDisplayMetrics().widthPixels);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
