/*
 * Shows a list of images full screen in a ViewPager built in code. It opens at a given position
 * and titles the window with the page number and the total. The start methods wrap plain strings
 * as TopicImages and pass the list through the intent. Each page loads a string holding "://"
 * through ImageLoader2 and decodes any other string as a local file, sampled to the screen size.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.fanzhou.util.ImageLoader2;

import java.util.ArrayList;

/**
 * Shows images full screen, one a page, starting at the one tapped; the title tells which.
 */
public class TopicImageViewerActivity extends Activity {

    private ArrayList<TopicImage> images;

    public static void start(Activity activity, ArrayList<TopicImage> images, int position, boolean canSave) {
        activity.startActivity(intent(activity, images, position, canSave));
    }

    /** Shows images given by their addresses or files. */
    public static void start(Context context, ArrayList<String> imageUrls, int position, boolean canSave) {
        ArrayList<TopicImage> images = new ArrayList<>();
        // Each string becomes a TopicImage with only its image URL set.
        for (String url : imageUrls) {
            TopicImage image = new TopicImage();
            image.setImgUrl(url);
            images.add(image);
        }
        context.startActivity(intent(context, images, position, canSave));
    }

    private static Intent intent(Context context, ArrayList<TopicImage> images, int position, boolean canSave) {
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        intent.putExtra("canSave", canSave);
        return intent;
    }

    /** Shows local image files (paths), starting at the given one. */
    public static void start(Context context, ArrayList<String> paths, int position) {
        ArrayList<TopicImage> images = new ArrayList<>();
        for (String path : paths) {
            TopicImage image = new TopicImage();
            image.setImgUrl(path);
            images.add(image);
        }
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = (ArrayList<TopicImage>) getIntent().getSerializableExtra("images");
        if (images == null) {
            // A missing list shows an empty pager instead of failing below.
            images = new ArrayList<>();
        }
        ViewPager pager = new ViewPager(this);
        // Views without an id do not have their state saved and restored, so the code-built pager
        // is given a generated id.
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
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
                ImageView view = new ImageView(TopicImageViewerActivity.this);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String url = images.get(position).getImgUrl();
                // Remote addresses go to the image loader, with ic_group_head_item as the
                // placeholder. Plain paths are decoded here, on the main thread, for the screen
                // size.
                if (url.contains("://")) {
                    ImageLoader2.load(TopicImageViewerActivity.this, url, view, R.drawable.ic_group_head_item);
                } else {
                    view.setImageBitmap(decodeSampled(url, getResources().getDisplayMetrics().widthPixels,
                            getResources().getDisplayMetrics().heightPixels));
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages count from 1, so position 2 of 5 images shows "3/5".
                setTitle((position + 1) + "/" + images.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // onPageSelected does not fire when the starting page is already current, as with position
        // 0, so the first title is set here.
        setTitle((position + 1) + "/" + images.size());
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the next halving still leaves both sides at least the requested
        // size. A 4000 by 3000 file for a 720 by 1280 screen stops at 2 and decodes to 2000 by
        // 1500.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
