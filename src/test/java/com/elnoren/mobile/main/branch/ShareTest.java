/*
 * Tests ShareHelper and SharePopup without a server; setUp resets the app singletons and sets
 * logged-in user 1001 so shared links can carry the uid. shownPopup returns the latest popup after
 * checking that it shows, page moves the popup's pager to a page and returns that page's grid, and
 * choose clicks the item with a given title. The first test checks the four targets, the copied
 * link and the toast each target gives. The second checks that nine targets are split into pages
 * of eight.
 */
package com.elnoren.mobile.main.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Singletons are cleared before the user is set, so state from another test cannot leak
        // in.
        Singletons.resetApp();
        UserInfo user = new UserInfo();
        user.setId("1001");
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(user);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Idles after the check so the popup's pager lays out its pages before they are read.
        TestApp.idle();
        return popup;
    }

    /** The grid of targets on a page of the popup, as the pager shows it. */
    private static GridView page(PopupWindow popup, int index) {
        ViewPager pager = popup.getContentView().findViewById(R.id.vp_operation);
        pager.setCurrentItem(index, false);
        TestApp.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children in no fixed order; the shown one is
            // the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static void choose(GridView grid, String title) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(grid.getItemAtPosition(i))) {
                // A null view is enough here; the position doubles as the id, and the grid calls
                // its item click listener with them.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no target " + title);
    }

    @Test
    public void shareAppLinkCopiesTheLinkOrSharesThroughUmeng() {
        String url = "https://course.example/c/42?from=app";
        new ShareHelper(activity).share(url);
        PopupWindow popup = shownPopup();
        GridView targets = page(popup, 0);
        assertEquals(4, targets.getCount());
        assertEquals("微信", targets.getItemAtPosition(0));
        assertEquals("朋友圈", targets.getItemAtPosition(1));
        assertEquals("QQ", targets.getItemAtPosition(2));
        assertEquals("复制链接", targets.getItemAtPosition(3));

        choose(targets, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a link that holds the shared url in its qrcode query parameter and
        // the user's id in uid.
        Uri link = Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(url, link.getQueryParameter("qrcode"));
        assertEquals("1001", link.getQueryParameter("uid"));
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // The popup is dismissed after a short delay, so 50 ms are idled before checking that it
        // has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(popup.isShowing());

        // WeChat is installed, QQ is not: the Umeng stand-in answers as the SDK would
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing this one package makes the first two targets report success, while the third,
        // whose app is not installed, reports failure.
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        String[][] expected = {{"微信", "分享成功"}, {"朋友圈", "分享成功"}, {"QQ", "分享失败"}};
        for (String[] target : expected) {
            // Toasts are reset each round so the latest toast comes from this share.
            ShadowToast.reset();
            new ShareHelper(activity).share(url);
            choose(page(shownPopup(), 0), target[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The target title is the assertion message, so a failure names the target.
            assertEquals(target[0], target[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sharePopupPagesItsTargetsFourByTwo() {
        LinkedHashMap<String, Integer> targets = new LinkedHashMap<>();
        // Nine targets with one icon: eight fill the first page and the ninth spills onto a
        // second.
        for (int i = 1; i <= 9; i++) {
            targets.put("t" + i, R.drawable.ic_forward_qq);
        }
        // A one-element array lets the listener lambda record the chosen title.
        final String[] chosen = new String[1];
        SharePopup sharePopup = new SharePopup();
        sharePopup.setShareListener(title -> chosen[0] = title);
        sharePopup.show(activity, activity.getWindow().getDecorView(), targets);
        PopupWindow popup = shownPopup();

        ViewPager pager = popup.getContentView().findViewById(R.id.vp_operation);
        assertEquals(2, pager.getAdapter().getCount());
        // The page indicator is visible because there is more than one page.
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.indicator).getVisibility());
        assertEquals(8, page(popup, 0).getCount());
        GridView second = page(popup, 1);
        assertEquals(1, second.getCount());
        choose(second, "t9");
        assertEquals("t9", chosen[0]);
    }
}
