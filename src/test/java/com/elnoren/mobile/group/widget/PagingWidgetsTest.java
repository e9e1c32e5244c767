/*
 * Robolectric tests for two ViewPager variants, each fed hand-built touch events over one shared
 * three-page adapter. The first test checks that NoScrollViewPager's switch turns swipe handling
 * off and back on, while setCurrentItem still changes the page. The second checks that
 * SafeViewPager absorbs an IllegalArgumentException raised during a drag instead of letting it
 * escape the touch call.
 */
package com.elnoren.mobile.group.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.ui.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagingWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each page is a bare View that also serves as its own key object, so isViewFromObject only
     * compares references. instantiateItem adds the view to the container and destroyItem removes
     * it. Because the field is static, both tests reuse this one adapter instance.
     */
    private static final PagerAdapter THREE_PAGES = new PagerAdapter() {
        @Override public int getCount() { return 3; }
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    /**
     * Builds a single-pointer event at the given x with y fixed at 10 and no meta state. The down
     * time and the event time are both set to the current uptime. The events built here are never
     * recycled.
     */
    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }

    @Test
    public void noScrollPagerIgnoresSwipesWhenSetSoButStillPagesByCode() {
        NoScrollViewPager pager = new NoScrollViewPager(context);
        pager.setAdapter(THREE_PAGES);
        pager.setNoScroll(true);
        // With no-scroll on, neither touch entry point claims the down event, so both calls return
        // false.
        assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
        assertFalse(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
        // Moving by code is not blocked: a jump to index 2 without smooth scrolling lands directly
        // on the last page.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());

        pager.setNoScroll(false);
        // Once the switch is off, handling returns to the normal ViewPager behaviour, which
        // consumes a down event.
        assertTrue(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
    }

    @Test
    public void safePagerSurvivesAnIllegalArgumentFromItsTouchHandling() {
        // The pager is placed in a set-up activity and the main looper is idled so that it gets
        // measured and laid out. A drag on a pager with no size would not scroll its pages.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SafeViewPager pager = new SafeViewPager(activity);
        pager.setAdapter(THREE_PAGES);
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // the drag's scroll reaches a page listener that throws, as a stale pointer does on devices
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                throw new IllegalArgumentException("pointerIndex out of range");
            }
        });
        // The down event is consumed as usual. The move 200 pixels to the left drags the page,
        // which calls onPageScrolled, and the exception thrown there ends in a false return rather
        // than a crash.
        assertTrue(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300)));
        assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100)));
    }
}
