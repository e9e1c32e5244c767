package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fanzhou.util.ImageLoader2;

import java.util.ArrayList;

/**
 * Pages through images (addresses on the server or files on the device), starting at a
 * position; with the indicator on, the top shows which one of how many is shown ("2/5").
 */
public class TopicImageViewerActivity extends Activity {

    public static final String EXTRA_IMAGES = "imageUrls";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_INDICATOR = "showIndicator";

    private ArrayList<String> images;
    private TextView indicator;

    public static void start(Context context, ArrayList<String> images, int position, boolean showIndicator) {
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_INDICATOR, showIndicator);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF000000);
        indicator = new TextView(this);
        indicator.setTextColor(0xFFFFFFFF);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(getIntent().getBooleanExtra(EXTRA_INDICATOR, false) ? View.VISIBLE : View.GONE);
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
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
                String image = images.get(position);
                if (image != null && image.startsWith("http")) {
                    ImageLoader2.load(TopicImageViewerActivity.this, image, view, 0);
                } else if (image != null) {
                    view.setImageBitmap(BitmapFactory.decodeFile(image));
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
                showIndicator(position);
            }
        });
        int position = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), images.size() - 1));
        pager.setCurrentItem(position);
        showIndicator(position);
    }

    private void showIndicator(int position) {
        indicator.setText((position + 1) + "/" + images.size());
    }
}
