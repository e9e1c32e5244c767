/*
 * Shows the handed-in images in a ViewPager and keeps a second list, kept, that starts as a copy
 * of them. The checkbox toggles the current image in or out of kept, and updateViews redraws the
 * title and the tick after every page change or toggle. Both buttons and the back key end through
 * onBackPressed, so each of these exits answers with kept.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.common.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images already picked ("selectedBmp"), from "position"; unticking one drops
 * it. Done or back answers RESULT_OK with the images kept under "selectedBmp".
 */
public class AlbumGalleryActivity extends Activity implements View.OnClickListener {

    private List<ImageItem> images;
    private final ArrayList<ImageItem> kept = new ArrayList<>();
    private ViewPager pager;
    private TextView titleView;
    private CheckBox keepBox;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        images = (List<ImageItem>) getIntent().getSerializableExtra("selectedBmp");
        // A missing extra becomes an empty list, so the pager and the title still work.
        if (images == null) {
            images = new ArrayList<>();
        }
        kept.addAll(images);
        titleView = (TextView) findViewById(R.id.tvTitle);
        keepBox = (CheckBox) findViewById(R.id.cbSelect);
        keepBox.setText(R.string.gallery_keep);
        pager = (ViewPager) findViewById(R.id.vpImages);
        ((TextView) findViewById(R.id.btnOk)).setText(R.string.comment_done);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        keepBox.setOnClickListener(this);
        pager.setAdapter(new ImageItemPagerAdapter(this, images));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViews();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        // Called here directly so the title and tick show even when the start page is 0 and no
        // page change fires.
        updateViews();
    }

    private void updateViews() {
        int position = pager.getCurrentItem();
        titleView.setText(getString(R.string.album_preview_title, position + 1, images.size()));
        // With no images, position 0 cannot be read, so the tick is forced off.
        keepBox.setChecked(!images.isEmpty() && kept.contains(images.get(position)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cbSelect) {
            if (!images.isEmpty()) {
                ImageItem current = images.get(pager.getCurrentItem());
                // remove reports whether the image was in kept; if it was not, it is added back at
                // the end, so an image kept again comes after the others.
                if (!kept.remove(current)) {
                    kept.add(current);
                }
            }
            updateViews();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("selectedBmp", kept));
        finish();
    }
}
