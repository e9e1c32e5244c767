/*
 * Full-screen splash ad page that shows the images of one Ad, passed in the intent under
 * AD_EXTRA_KEY, in a ViewPager. With one image, CountdownHandler posts delayed messages back to
 * updateCountdown for a three-second countdown; with several, the button is a plain skip. On
 * either, a leftward fling on the last image closes the page. Tapping an image builds a target
 * intent from the ad type (web page, group topic or note) and opens it when one is built. Every
 * exit goes through finishAd, which drops pending countdown messages before finishing.
 */
package com.elnoren.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.rd.PageIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DoodleActivity extends BaseActivity {

    private static final int MSG_COUNTDOWN = 0x2001;
    public static String AD_EXTRA_KEY = "doodle";

    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private Button jumpButton;
    private CountdownHandler countdownHandler;
    private Ad ad;
    private GestureDetector gestureDetector;

    private View.OnClickListener jumpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_jump) {
                finishAd();
            }
        }
    };

    // A leftward swipe on the last image closes the page
    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the last page can be flung away. With one image that page is index 0, so the
            // fling works there too.
            if (viewPager.getCurrentItem() == ad.getImgs().size() - 1) {
                int minDistance = DisplayUtils.dpToPx(DoodleActivity.this, 20.0F);
                // The swipe must be more horizontal than vertical and cover at least minDistance.
                // Only a start x minus end x of minDistance or more, meaning a move to the left,
                // finishes. For example, if minDistance is 40 px, going from 500 to 400 gives 100
                // and closes the page, while a rightward swipe from 400 to 500 gives -100 and
                // falls through.
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    if (e1.getX() - e2.getX() <= -minDistance || e1.getX() - e2.getX() >= minDistance) {
                        if (e1.getX() - e2.getX() >= minDistance) {
                            finishAd();
                            return true;
                        }
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Holds the activity only weakly, so a delayed countdown message still queued does not keep a
     * destroyed activity in memory; once it is cleared, the message is dropped.
     */
    private static class CountdownHandler extends Handler {

        private WeakReference<DoodleActivity> activityRef;

        CountdownHandler(DoodleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_COUNTDOWN: {
                        activityRef.get().updateCountdown(msg.arg1);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doodle);
        getIntent().putExtra("animType", 6);
        ad = getIntent().getExtras().getParcelable(AD_EXTRA_KEY);
        // A missing ad, or one with no images, closes the page at once. countdownHandler is still
        // null in that case, which finishAd checks for.
        if (ad == null || ad.getImgs() == null || ad.getImgs().isEmpty()) {
            finishAd();
        } else {
            countdownHandler = new CountdownHandler(this);
            initViews();
            gestureDetector = new GestureDetector(flingListener);
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_doodle);
        List<ImageView> images = new ArrayList();
        for (int i = 0; i < ad.getImgs().size(); i++) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            images.add(image);
        }
        // Setting the limit to the page count keeps every page attached, so the pre-built
        // ImageViews are not torn down while paging back and forth.
        viewPager.setOffscreenPageLimit(images.size());
        viewPager.setAdapter(new ImagePagerAdapter(this, images, ad.getImgs()));
        pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
        if (ad.getImgs().size() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        }
        jumpButton = (Button) findViewById(R.id.btn_jump);
        jumpButton.setOnClickListener(jumpClickListener);
        // Starting at 3 with one-second steps shows 3s, 2s, 1s and 0s. The page finishes at the 0
        // step, about three seconds after opening.
        updateCountdown(3);
    }

    private void updateCountdown(int countdown) {
        // With several images the user needs time to page through them, so no timer runs and only
        // skip, a fling or an ad tap leaves.
        if (ad.getImgs().size() > 1) {
            jumpButton.setText("跳过");//多图时不需要计时
        } else {
            jumpButton.setText("跳过" + countdown + "s");
            if (countdown > 0) {
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = countdown - 1;
                // Each message carries the next value in arg1. handleMessage passes it back here,
                // which chains the countdown until it reaches 0.
                countdownHandler.sendMessageDelayed(msg, 1000);
            } else {
                finishAd();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports a handled fling, the event is turned into a cancel before
        // dispatch. Children such as the pager and the image click listener then see an aborted
        // gesture instead of acting on it.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * images and urls are parallel lists of the same length built from ad.getImgs(), so a position
     * indexes both.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private List<ImageView> images;
        private List<String> urls;

        ImagePagerAdapter(Context context, List<ImageView> images, List<String> urls) {
            this.context = context;
            this.images = images;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = images.get(position);
            container.addView(image);
            // The image is loaded each time a page is instantiated, from the URL at the same
            // position.
            ImageLoader2.load(context, urls.get(position), image);
            image.setOnClickListener(adClickListener);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(images.get(position));
        }
    }

    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent adIntent = buildAdIntent();
            if (adIntent != null) {
                startActivity(adIntent);
                finishAd();
            }
        }
    };

    /**
     * Returns null when the ad type is not 0, 1 or 2, or when the fields that type needs are
     * empty. In those cases a tap on the image does nothing.
     */
    private Intent buildAdIntent() {
        Intent adIntent = null;
        switch (ad.getAdType()) {
            case 0: {
                String link = ad.getLink();
                String title = ad.getTitle();
                if (!StringUtils.isEmpty(link)) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(link);
                    // A blank title is not set, leaving the web viewer's default title.
                    if (!StringUtils.isBlank(title)) {
                        params.setTitle(title);
                    }
                    params.setUseClientTool(1);
                    adIntent = new Intent(this, WebAppViewerActivity.class);
                    adIntent.putExtra("webViewerParams", params);
                }
            }
            break;

            case 1: {
                String groupId = ad.getGroupId();
                String topicId = ad.getTopicId();
                // Topic and note targets open only for a logged-in user. topicId must be a decimal
                // integer string, since Integer.parseInt throws otherwise.
                if (!StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(topicId) && LoginManager.getInstance(this).isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", groupId);
                    bundle.putInt("topicId", Integer.parseInt(topicId));
                    bundle.putInt("from", 2);
                    adIntent = new Intent(this, TopicBodyActivity.class);
                    adIntent.putExtra("args", bundle);
                }
            }
            break;

            case 2: {
                String noteUid = ad.getNoteUid();
                String noteCid = ad.getNoteCid();
                if (!StringUtils.isEmpty(noteUid) && !StringUtils.isEmpty(noteCid) && LoginManager.getInstance(this).isLoggedIn()) {
                    adIntent = new Intent(this, ShowNoteActivity.class);
                    adIntent.putExtra("uId", noteUid);
                    adIntent.putExtra("noteId", noteCid);
                    adIntent.putExtra("edit", 1);
                }
            }
            break;
        }
        return adIntent;
    }

    private void finishAd() {
        // Pending countdown messages are removed first so a late message cannot call
        // updateCountdown, and finish again, after the page has closed.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        //闪屏页不允许用户操作back键
    }

}
