/*
 * Builds the image list from the intent, seeds the selection with the images handed in, then keeps
 * the ViewPager, the tick box and the done button in step through updateViews after each page
 * change or toggle. Selection is matched by image path, not by object, so images read from the
 * MediaStore match the images handed in. Both buttons and the back key go through answer, which
 * sets the result and finishes.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ImageBucket;
import com.elnoren.mobile.group.dao.AlbumImageDao;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pages through the album's images (extra showImgList, or the folder imgFolderId read back from
 * the MediaStore when isLoadImgsFromDB), starting at position, and lets the user tick them, up to
 * imgChooseMax in all with the selectedBmp handed in. It always answers RESULT_OK with the
 * selection under "selectedImages" and backType 0 (back: keep choosing) or 1 (done).
 */
public class AlbumPreviewActivity extends Activity implements View.OnClickListener {

    private List<ImageItem> images;
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private int maxCount;
    private boolean chooseOriginal;
    private boolean original;

    private ViewPager pager;
    private TextView titleView;
    private CheckBox selectBox;
    private Button okButton;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        Intent intent = getIntent();
        images = (List<ImageItem>) intent.getSerializableExtra("showImgList");
        if (images == null) {
            // showImgList wins over isLoadImgsFromDB; with neither, the pager has no pages.
            images = intent.getBooleanExtra("isLoadImgsFromDB", false)
                    ? loadFolder(intent.getStringExtra("imgFolderId")) : new ArrayList<ImageItem>();
        }
        List<ImageItem> handed = (List<ImageItem>) intent.getSerializableExtra("selectedBmp");
        if (handed != null) {
            selected.addAll(handed);
        }
        // Without the extra, at most one image can be picked.
        maxCount = intent.getIntExtra("imgChooseMax", 1);
        // New picks take the album's original-image choice, which shows in the images handed in.
        chooseOriginal = intent.getIntExtra("canChooseOriginalImg", 0) == 1;
        // original becomes true if any image handed in is marked for original upload; e.g. two
        // images handed in, one of them original, gives true.
        for (ImageItem item : selected) {
            original |= item.isUploadOriginal();
        }

        titleView = (TextView) findViewById(R.id.tvTitle);
        selectBox = (CheckBox) findViewById(R.id.cbSelect);
        okButton = (Button) findViewById(R.id.btnOk);
        pager = (ViewPager) findViewById(R.id.vpImages);
        findViewById(R.id.btnBack).setOnClickListener(this);
        okButton.setOnClickListener(this);
        selectBox.setOnClickListener(this);
        pager.setAdapter(new ImageItemPagerAdapter(this, images));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViews();
            }
        });
        pager.setCurrentItem(intent.getIntExtra("position", 0), false);
        updateViews();
    }

    /** The images of the folder as the album shows them: "-1" is every image, oldest first. */
    private List<ImageItem> loadFolder(String folderId) {
        AlbumImageDao dao = new AlbumImageDao();
        dao.init(this);
        List<ImageItem> list = new ArrayList<>();
        for (ImageBucket bucket : dao.getImageBuckets(false)) {
            if ("-1".equals(folderId) || bucket.getBucketId().equals(folderId)) {
                list.addAll(bucket.getImageList());
            }
        }
        dao.close();
        // Merging buckets breaks the per-bucket order, so the whole list is sorted by time taken;
        // a single folder keeps the query's date-added order.
        if ("-1".equals(folderId)) {
            Collections.sort(list, new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem a, ImageItem b) {
                    // Compares the values instead of subtracting them, so large time gaps cannot
                    // overflow the int result.
                    return a.getTokenTime() < b.getTokenTime() ? -1 : a.getTokenTime() > b.getTokenTime() ? 1 : 0;
                }
            });
        }
        return list;
    }

    /**
     * Returns the selected item with the same image path, which can be a different object from the
     * one shown, or null when there is none.
     */
    private ImageItem findSelected(ImageItem image) {
        for (ImageItem item : selected) {
            if (item.getImagePath().equals(image.getImagePath())) {
                return item;
            }
        }
        return null;
    }

    private void updateViews() {
        int position = pager.getCurrentItem();
        titleView.setText(getString(R.string.album_preview_title, position + 1, images.size()));
        selectBox.setChecked(!images.isEmpty() && findSelected(images.get(position)) != null);
        // With picks, the button shows the done text followed by the count in brackets; e.g. 3
        // picks adds "(3)".
        okButton.setText(selected.isEmpty() ? getString(R.string.comment_done)
                : getString(R.string.comment_done) + "(" + selected.size() + ")");
    }

    private void toggleCurrent() {
        ImageItem item = images.get(pager.getCurrentItem());
        ImageItem found = findSelected(item);
        if (found != null) {
            selected.remove(found);
        } else if (selected.size() >= maxCount) {
            ToastUtil.showToast(this, String.format(getString(R.string.choose_pic_max_count), maxCount));
        } else {
            // When original images may be chosen, the new pick takes the choice read from the
            // handed-in images; otherwise its flag is left as it was.
            if (chooseOriginal) {
                item.setUploadOriginal(original);
            }
            selected.add(item);
        }
        updateViews();
    }

    private void answer(int backType) {
        Intent data = new Intent();
        data.putExtra("backType", backType);
        data.putExtra("selectedImages", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cbSelect) {
            if (images.isEmpty()) {
                // With no images the box is unticked again after the tap, since there is nothing
                // to toggle.
                selectBox.setChecked(false);
            } else {
                toggleCurrent();
            }
        } else if (id == R.id.btnOk) {
            answer(1);
        } else if (id == R.id.btnBack) {
            answer(0);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key answers like the back button, with type 0, so the selection is still
        // returned.
        answer(0);
    }
}
