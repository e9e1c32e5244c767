/*
 * Checks single-purpose bridge protocols on a course page. Each test posts a protocol name and
 * JSON body through PageDriver, then inspects what the viewer did: the intent it started, the
 * result it set on itself, or the web view's reload and load calls. nextStarted removes started
 * intents in order, so a null from it shows that a call started nothing.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.login.ui.BinderUnitDialogActivity;
import com.elnoren.mobile.notify.ui.CreateHomeWorkActivity;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.reserveseat.ui.ChooseSeatMainActivity;
import com.fanzhou.bookstore.ui.OpdsBookDetailActivity;
import com.fanzhou.scholarship.ui.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsProtocolsTest {

    /**
     * A field initializer, so each test method, run on its own instance, gets a fresh activity.
     */
    private final PageDriver page = PageDriver.open("https://pages.example/course");

    @Test
    public void createHomeworkOpensCreationWithTheClassesAndReloadsAfterIt() {
        // The class list is expected to reach CreateHomeWorkActivity as a serializable List of
        // Clazz inside the "args" bundle.
        page.call("CLIENT_CREATE_HOMEWORK", "{\"courseid\":\"c9\",\"clazzList\":[{\"id\":\"k1\",\"name\":\"一班\"}]}");
        Intent started = page.nextStarted();
        assertEquals(CreateHomeWorkActivity.class.getName(), started.getComponent().getClassName());
        Bundle args = started.getBundleExtra("args");
        assertEquals("c9", args.getString("courseid"));
        assertEquals("一班", ((List<Clazz>) args.getSerializable("clazzList")).get(0).getName());

        // Answering the creation screen with RESULT_OK is expected to reload the web view exactly
        // once.
        int loadsBefore = shadowOf(page.viewer.getWebView()).getReloadInvocations();
        page.answer(Activity.RESULT_OK, null);
        assertEquals(loadsBefore + 1, shadowOf(page.viewer.getWebView()).getReloadInvocations());

        // With an empty clazzList no screen is started.
        page.call("CLIENT_CREATE_HOMEWORK", "{\"courseid\":\"c9\",\"clazzList\":[]}");
        assertEquals(null, page.nextStarted());
    }

    @Test
    public void createTopicOpensWithFolderAndGroup() {
        // folderId is sent as the string "12" and expected back as a TopicFolder with numeric id
        // 12; groupInfo becomes a parcelable Group.
        page.call("CLIENT_OPEN_CREATE_TOPIC", "{\"folderId\":\"12\",\"source\":2,\"groupInfo\":{\"id\":\"g1\",\"name\":\"读书会\"}}");
        Intent started = page.nextStarted();
        assertEquals(CreateTopicActivity.class.getName(), started.getComponent().getClassName());
        Bundle args = started.getBundleExtra("args");
        assertEquals("读书会", ((Group) args.getParcelable("groupInfo")).getName());
        assertEquals(12, ((TopicFolder) args.getParcelable("folder")).getId());
        assertEquals(2, args.getInt("source"));
    }

    @Test
    public void bookDetailOpensTheScreenItsSourceNames() {
        // Source 2 with a bookuid goes to WeiXinLoadingActivity, and languageType "0" is expected
        // as the boolean true.
        page.call("CLIENT_OPEN_BOOK_DETAIL", "{\"d\":\"红楼梦\",\"bookuid\":\"b7\",\"languageType\":\"0\",\"source\":2}");
        Intent loading = page.nextStarted();
        assertEquals(WeiXinLoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("b7", loading.getCharSequenceExtra(BookDetailActivity.KEY_BOOK_ID).toString());
        assertTrue(loading.getBooleanExtra(BookDetailActivity.KEY_LANGUAGE_TYPE, false));

        // Source 7 with a dxNumber goes to OpdsBookDetailActivity, while source 3 below starts
        // nothing.
        page.call("CLIENT_OPEN_BOOK_DETAIL", "{\"dxNumber\":\"dx1\",\"source\":7}");
        Intent opds = page.nextStarted();
        assertEquals(OpdsBookDetailActivity.class.getName(), opds.getComponent().getClassName());
        assertEquals("dx1", opds.getStringExtra(OpdsBookDetailActivity.EXTRA_BOOK_ID));

        page.call("CLIENT_OPEN_BOOK_DETAIL", "{\"dxNumber\":\"dx1\",\"source\":3}");
        assertEquals(null, page.nextStarted());
    }

    @Test
    public void bindXuehaoOpensUnitBindingAndChooseSeatOpensSeats() {
        page.call("CLIENT_OPEN_CHOOSE_SEAT", "");
        assertEquals(ChooseSeatMainActivity.class.getName(), page.nextStarted().getComponent().getClassName());

        // Binding opens BinderUnitDialogActivity with bindUrl in its args and is expected to
        // finish the viewer itself.
        page.call("CLIENT_BIND_XUEHAO", "{\"bindUrl\":\"https://u.example/bind\",\"ignoreUrl\":\"https://u.example/skip\"}");
        Intent bind = page.nextStarted();
        assertEquals(BinderUnitDialogActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("https://u.example/bind", bind.getBundleExtra("args").getString("bindUrl"));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void webExtraInfoReturnsItsValueAndChapterTransferForwards() {
        // CLIENT_WEB_EXTRAINFO starts nothing; the viewer sets its own result to RESULT_OK with
        // the raw JSON body in "value".
        page.call("CLIENT_WEB_EXTRAINFO", "{\"action\":\"CX_SELECT_CLOUDRES\"}");
        assertEquals(Activity.RESULT_OK, page.screen().getResultCode());
        assertEquals("{\"action\":\"CX_SELECT_CLOUDRES\"}", page.screen().getResultIntent().getStringExtra("value"));

        // The raw JSON body is expected to be forwarded as the course JSON of a SourceData with
        // source type 17.
        page.call("CLIENT_CHAPTER_TRANSFOR", "{\"chapterId\":\"ch3\"}");
        Intent forward = page.nextStarted();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        SourceData data = forward.getParcelableExtra(ForwardActivity.EXTRA_SOURCE_DATA);
        assertEquals(17, data.getSourceType());
        assertEquals("{\"chapterId\":\"ch3\"}", data.getCourseJson());
    }

    @Test
    public void backHomeWalksTheResultChainHome() {
        // Built with isNewWebPage so that this inner page, on CLIENT_BACK_HOME, finishes with a
        // result naming the protocol in "protocalName".
        Intent inner = PageDriver.intentFor(WebAppViewerActivity.class, "https://pages.example/deep", "deep")
                .putExtra("isNewWebPage", true);
        PageDriver newPage = PageDriver.open(inner);
        newPage.call("CLIENT_BACK_HOME", "");
        assertTrue(newPage.activity.isFinishing());
        Intent result = newPage.screen().getResultIntent();
        assertEquals("CLIENT_BACK_HOME", result.getStringExtra("protocalName"));

        // The outer page navigates to a deeper URL, starts the inner page for a result, and
        // receives that result.
        page.call("CLIENT_OPEN_CHOOSE_SEAT", "");
        page.viewer.getWebView().loadUrl("https://pages.example/course/chapter");
        page.activity.startActivityForResult(inner, 7);
        page.answer(Activity.RESULT_OK, result);
        // Carrying CLIENT_BACK_HOME, the result is expected to make the outer page load its
        // starting URL again instead of staying on the chapter URL.
        assertEquals("https://pages.example/course", shadowOf(page.viewer.getWebView()).getLastLoadedUrl());
    }
}
