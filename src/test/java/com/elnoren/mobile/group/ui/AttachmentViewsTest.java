/*
 * Checks how attachments parsed from server-shaped JSON are shown and opened: ListAttachmentView
 * shows the first attachment of a list plus a count, and MissionAttachmentView shows one
 * attachment as a card. JSON goes through JsonHelper's shared instance into Attachment. Each tap
 * is verified by taking the next started activity, which must be WebAppViewerActivity with the
 * attachment's url inside its WebViewerParams extra.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.widget.MissionAttachmentView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.common.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Attachments as the server sends them, shown in a list row and as a mission card. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewsTest {

    /**
     * Field names in the JSON must match Attachment's mapping in JsonHelper for the values below
     * to arrive.
     */
    private static Attachment attachment(String json) {
        return JsonHelper.getInstance().fromJson(json, Attachment.class);
    }

    /**
     * A type-30 attachment with an att_mission body. Its title, content and url are what the row
     * and card assertions read back.
     */
    private static final Attachment NOTICE = attachment("{\"attachmentType\":30,\"att_mission\":{\"title\":\"期中考试通知\","
            + "\"content\":\"周五上午九点\",\"atype\":34,\"url\":\"http://127.0.0.1/page/mission?id=7\"}}");

    /**
     * Takes the next started activity off the shadow's queue, so each call accounts for exactly
     * one tap. It fails if the tap started another screen.
     */
    private static String openedUrl(Activity screen) {
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        return ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl();
    }

    @Test
    public void aListRowShowsTheFirstAttachmentAndOpensItOnTap() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListAttachmentView row = new ListAttachmentView(screen);
        Attachment course = attachment("{\"attachmentType\":15,\"att_chat_course\":{\"type\":3,\"title\":\"高等数学\"}}");
        // With two attachments, the row takes its title from the first one, and the content line
        // carries the count 2.
        row.bindAttachments(Arrays.asList(NOTICE, course), null);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("期中考试通知", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("共有2个附件", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        ((View) row.findViewById(R.id.tvTitle).getParent()).performClick();
        assertEquals("http://127.0.0.1/page/mission?id=7", openedUrl(screen));

        // a course that is no live lesson shows no live status
        row.bindAttachments(Collections.singletonList(course), new com.elnoren.mobile.live.LiveDetailLauncher());
        assertEquals("高等数学", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tvStatus).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvContent).getVisibility());

        // An empty list hides the whole row instead of leaving old or blank text.
        row.bindAttachments(Collections.<Attachment>emptyList(), null);
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void aTapOnACourseCardStartsTheCoursesPage() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListAttachmentView row = new ListAttachmentView(screen);
        // This course body carries a url, and a tap opens it in the web viewer, just as the
        // notice's url is opened.
        row.bindAttachments(Collections.singletonList(attachment("{\"attachmentType\":15,\"att_chat_course\":"
                + "{\"type\":3,\"title\":\"高等数学\",\"url\":\"http://127.0.0.1/page/course?id=9\"}}")), null);
        ((View) row.findViewById(R.id.tvTitle).getParent()).performClick();
        assertEquals("http://127.0.0.1/page/course?id=9", openedUrl(screen));
    }

    @Test
    public void aMissionCardShowsANoticeAndOpensItOnTap() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MissionAttachmentView card = new MissionAttachmentView(screen);
        card.bindAttachment(NOTICE, true);
        TextView title = (TextView) card.findViewById(R.id.tvMissionTitle);
        TextView content = (TextView) card.findViewById(R.id.tvMissionContent);
        assertEquals("期中考试通知", title.getText().toString());
        assertEquals("周五上午九点", content.getText().toString());
        assertEquals(View.VISIBLE, content.getVisibility());
        // The content line is limited to a single line on the card.
        assertEquals(1, content.getMaxLines());
        card.getRlcontainer().performClick();
        assertEquals("http://127.0.0.1/page/mission?id=7", openedUrl(screen));

        // A bare attachment with no body leaves the container with no click listener, so nothing
        // from the notice bound earlier stays tappable.
        card.bindAttachment(attachment("{\"attachmentType\":3}"), true);
        assertFalse(card.getRlcontainer().hasOnClickListeners());
    }
}
