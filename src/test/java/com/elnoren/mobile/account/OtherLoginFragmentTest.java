/*
 * Robolectric tests of OtherLoginFragment, the list of other ways to log in, hosted in a plain
 * FragmentActivity. Rows are read from the RecyclerView after forcing a 480 by 800 layout. A tap
 * on a row either starts WebAppViewerActivity with a login URL or only shows a toast. For the two
 * app-based rows, the test installs the app's package in the shadow package manager and checks the
 * URL's disguise parameter by recomputing the hash for the minute of the tap. Going back is tested
 * through both the back button and a left-edge swipe.
 */
package com.elnoren.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.TimeFormatter;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.util.HashUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherLoginFragmentTest {

    private FragmentActivity host;
    private OtherLoginFragment fragment;
    /**
     * The clock reading taken before the last tap that opened a page; isDisguiseOf treats it as
     * the earliest time the fragment could have hashed.
     */
    private long lastTapAt;

    @Before
    public void showChooser() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = OtherLoginFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists before the looper is
        // even idled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_login);
        // The list has no view holders until it is measured and laid out, so each call lays it out
        // at a fixed size first. A position that is not laid out would give a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A view that is not VISIBLE reads as null, which is how the hidden descriptions of rows 1
        // and 2 are asserted.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Taps a row and returns the page the web viewer was asked to open, or null. */
    private String tap(int position) {
        long before = System.currentTimeMillis();
        row(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No started intent means the tap only showed a toast, so null is returned and lastTapAt
        // keeps its old value.
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(WebAppViewerActivity.class.getName(), next.getComponent().getClassName());
        lastTapAt = before;
        return next.<WebViewerParams>getParcelableExtra("webViewerParams").getUrl();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    /** The check value as the login page works it out, for the minute of the tap or the next. */
    private boolean isDisguiseOf(String disguise, String idOrToken, String salt) {
        long after = System.currentTimeMillis();
        // The tap and this check can fall in different minutes, so both times are formatted and
        // either hash is accepted. For example, a tap at 10:59:59.9 checked at 11:00:00.1 gives
        // two strings, and one of them matches.
        return disguise.equals(HashUtils.hash(idOrToken + TimeFormatter.format(lastTapAt) + salt))
                || disguise.equals(HashUtils.hash(idOrToken + TimeFormatter.format(after) + salt));
    }

    @Test
    public void listsOrganisationWeixinAndQq() {
        // Row 0 shows a title and a description; rows 1 and 2 show only a title.
        assertEquals(host.getString(R.string.iv_org), text(row(0), R.id.tv_title));
        assertEquals(host.getString(R.string.iv_org_message), text(row(0), R.id.tv_description));
        assertEquals(host.getString(R.string.iv_weixin), text(row(1), R.id.tv_title));
        assertNull(text(row(1), R.id.tv_description));
        assertEquals(host.getString(R.string.iv_qq), text(row(2), R.id.tv_title));
        assertNull(text(row(2), R.id.tv_description));
    }

    @Test
    public void organisationOpensTheOrgLoginPage() {
        assertEquals(AppUrls.getOrgLoginUrl(), tap(0));
        assertFalse(host.isFinishing());
    }

    @Test
    public void installedWeixinSignsInThroughTheWebLoginAndCloses() {
        // With the package installed, the fragment treats the app as present, so the tap opens the
        // web login instead of a toast.
        install("com.tencent.mm");
        Uri url = Uri.parse(tap(1));
        String token = url.getQueryParameter("access_token");
        String unionId = url.getQueryParameter("unionid");
        String disguise = url.getQueryParameter("disguise");
        assertFalse(token.isEmpty() || unionId.isEmpty());
        // For this row the hash covers the unionid plus the formatted time and the salt.
        assertTrue(isDisguiseOf(disguise, unionId, "YOUR_WEIXIN_LOGIN_SALT"));
        // Rebuilding the URL through ApiUrls with the two empty arguments must give the exact same
        // string, so parameter order and encoding must match.
        assertEquals(ApiUrls.getWeixinLoginUrl(token, unionId, "", "", disguise), url.toString());
        // A login through an installed app finishes the host.
        assertTrue(host.isFinishing());
    }

    @Test
    public void installedQqSignsInThroughTheWebLoginAndCloses() {
        install("com.tencent.mobileqq");
        Uri url = Uri.parse(tap(2));
        String token = url.getQueryParameter("access_token");
        String expiresIn = url.getQueryParameter("expires_in");
        String openId = url.getQueryParameter("openid");
        String disguise = url.getQueryParameter("disguise");
        assertFalse(token.isEmpty() || expiresIn.isEmpty() || openId.isEmpty());
        // Unlike the weixin row, here the hash covers the access token, not the openid.
        assertTrue(isDisguiseOf(disguise, token, "YOUR_QQ_LOGIN_SALT"));
        assertEquals(ApiUrls.getQqLoginUrl(token, expiresIn, "", "", openId, "", disguise), url.toString());
        assertTrue(host.isFinishing());
    }

    @Test
    public void missingAppOnlyShowsAToast() {
        // With neither package installed, no page opens, each tap leaves its own toast, and the
        // host keeps running.
        assertNull(tap(1));
        assertEquals("您还未安装微信，请安装后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(tap(2));
        assertEquals("您还未安装QQ，请安装后重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }

    @Test
    public void backButtonGoesBack() {
        fragment.getView().findViewById(R.id.btnLeft).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void swipeFromTheLeftEdgeGoesBack() {
        View page = fragment.getView();
        long t = SystemClock.uptimeMillis();
        // The gesture starts at x=2 on the left edge and moves right in 20-pixel steps, one every
        // 20 ms of event time, up to x=400 with y drifting 5 pixels, then lifts. The page reads
        // this as going back.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        for (int x = 20; x <= 400; x += 20) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 305, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 400, 305, 0));
        assertTrue(host.isFinishing());
    }
}
