/*
 * Robolectric tests for the native chat panel of LiveActivity on stream s1005d, whose chat room is
 * 7001. Before each test, the app's user logs in and the stream is made playable. A second chat
 * client, logged in as 1005, joins the same room and collects every message it receives, acting as
 * the other party. Tests drive the screen through its views and wait on the main looper with
 * TestApp.idleUntil, then check the list rows, the stub server's state and what the other client
 * got. They cover history paging, sending, praise, the online-count command, row rendering and
 * actions, the tabs, and binding a phone number before chatting.
 */
package com.elnoren.mobile.live;

import static com.elnoren.mobile.live.LiveTesting.live;
import static com.elnoren.mobile.live.LiveTesting.paramsOf;
import static com.elnoren.mobile.live.LiveTesting.playable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.PopupWindow;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.manager.ChatManager2;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.server.StubServer;
import com.fanzhou.refresh.PullToRefreshListView;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.delegate.ChatDelegate;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The native chat of a live with a chat room, beside the player of the live screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    private StubServer server;
    private ActivityController<LiveActivity> screen;
    /**
     * The other member of the room. It sends messages through hostSays and is logged out in
     * tearDown.
     */
    private CXIMClient host;
    /**
     * Filled from the chat library's callback by the Received delegate, and read by the test after
     * idleUntil has seen it grow.
     */
    private final List<CXIMMessage> hostReceived = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000006", "secret6");
        playable(server, live(server, "s1005d").getJSONObject("pullUrl").getString("rtmpPullUrl"));
        // Login, joining room 7001 and registering the delegate all happen before any screen
        // opens. Messages the host sends in a test are therefore already in the room's history
        // when the user joins.
        host = new CXIMClient("1005");
        host.login();
        host.getChatRoomManager().JoinChatRoom("7001");
        host.getChatManager().addDelegate(new Received());
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        host.logout();
        TestApp.stopServer(server);
    }

    /**
     * Sends a plain chat message with a single text body from the other client to room 7001.
     */
    private void hostSays(String text) {
        CXIMMessage message = new CXIMMessage();
        message.setRecvUid("7001");
        message.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
        CXIMTextMessageBody body = new CXIMTextMessageBody();
        body.setTextContent(text);
        message.addBody(body);
        host.getChatManager().sendMessage(message);
    }

    private LiveActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("liveParams", paramsOf(server, "s1005d"))
                .putExtra("subTitle", server.base() + "/page/livedetail?streamName=s1005d");
        screen = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Renders the row at a position through the adapter instead of reading a child view, so rows
     * that are off screen can be read too. The result is the text of the word view, which holds
     * the sender name, a full-width colon and the message.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.live_cxim_word)).getText().toString();
    }

    @Test
    public void joiningShowsTheLastPageOlderOnPullNewOnesArriveAndATypedMessageReachesTheOthers() throws Exception {
        // Twenty-five messages are sent before joining, and the screen loads only the last 20. So
        // row 0 is message 6 and row 19 is message 25.
        for (int i = 1; i <= 25; i++) {
            hostSays("第" + i + "条");
        }
        LiveActivity activity = start();
        PullToRefreshListView refresh = activity.findViewById(R.id.live_cxim_list);
        final ListView list = refresh.getRefreshableView();
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 20);
        assertEquals("1005：第6条", row(list, 0));
        assertEquals("1005：第25条", row(list, 19));

        // Advances the main looper by 350 ms and then starts a pull to refresh. The refresh loads
        // the five older messages, so the list grows to 25 rows with message 1 at the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        refresh.setRefreshing();
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 25);
        assertEquals("1005：第1条", row(list, 0));

        // A new message is appended at the bottom as the 26th row, which is index 25.
        hostSays("新的一条");
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 26);
        assertEquals("1005：新的一条", row(list, 25));

        // After sending, the other client receives the message with sender uid 1006, the same text
        // and a numeric BarrageDelay attribute. The server stores it as the stream's first chat
        // entry, the list shows it as index 26, and the input box is cleared.
        EditText input = activity.findViewById(R.id.live_chat_message);
        input.setText("老师好");
        activity.findViewById(R.id.btn_send).performClick();
        TestApp.idleUntil(() -> !hostReceived.isEmpty() && live(server, "s1005d").has("chat"));
        CXIMMessage sent = hostReceived.get(0);
        assertEquals("1006", sent.getSendUid());
        assertEquals("老师好", ((CXIMTextMessageBody) sent.getMessageBodys()[0]).getTextContent());
        assertTrue(sent.getStringAttribute("BarrageDelay").matches("\\d+"));
        assertEquals("老师好", live(server, "s1005d").getJSONArray("chat").getJSONObject(0).getString("content"));
        assertEquals("孙八：老师好", row(list, 26));
        assertEquals("", input.getText().toString());

        // screen is set to null after destroying it, so that tearDown does not destroy it a second
        // time.
        screen.pause().stop().destroy();
        screen = null;
        // leaving left the room: the app's user is no member any more
        assertFalse(ChatManager2.getInstance(RuntimeEnvironment.getApplication()).getChatRoomManager()
                .LeaveChatRoom("7001"));
    }

    @Test
    public void praiseAddsToTheCountShownAndTheOnlineCommandAnswersHowManyWatch() throws Exception {
        // One praise tap raises the shown count to 1 and the server's praise count to 1.
        LiveActivity activity = start();
        TextView praiseCount = activity.findViewById(R.id.player_praise_count);
        activity.findViewById(R.id.btn_praise).performClick();
        TestApp.idleUntil(() -> "1".equals(praiseCount.getText().toString()));
        assertEquals("1", praiseCount.getText().toString());
        assertEquals(1, live(server, "s1005d").getInt("praise"));

        // The online count is answered from the server's viewers, so the test first waits until
        // this user has been reported as watching.
        TestApp.idleUntil(() -> live(server, "s1005d").has("viewers"));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.live_cxim_list)).getRefreshableView();
        EditText input = activity.findViewById(R.id.live_chat_message);
        // The command produces a local row reporting one viewer online. It is not posted as chat,
        // so the server never gets a chat entry.
        input.setText("/在线人数");
        activity.findViewById(R.id.btn_send).performClick();
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("孙八：1人在线", row(list, 0));
        assertFalse(live(server, "s1005d").has("chat"));
    }

    @Test
    public void aRowShowsNameTextEmojiAndTimeItsNameOpensTheUserAndALongPressCopies() throws Exception {
        // The message contains an emoji code, which the row draws as one ImageSpan while its text
        // still holds the code characters.
        hostSays("你好[微笑]");
        LiveActivity activity = start();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.live_cxim_list)).getRefreshableView();
        // Waits until the row exists as a laid-out child and its text starts with the sender's
        // display name, which shows the sender's info has been resolved.
        TestApp.idleUntil(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0)
                .findViewById(R.id.live_cxim_word)).getText().toString().startsWith("钱七"));
        View row = list.getChildAt(0);
        TextView word = row.findViewById(R.id.live_cxim_word);
        assertEquals("钱七：你好[微笑]", word.getText().toString());
        Spanned text = (Spanned) word.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals(View.VISIBLE, row.findViewById(R.id.live_cxim_time).getVisibility());

        // The clickable span over the first two characters covers the sender name. Clicking it
        // opens LoginInfoActivity with uid 1005.
        text.getSpans(0, 2, ClickableSpan.class)[0].onClick(word);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("1005", info.getStringExtra("uid"));

        // A long press opens a popup menu whose button copies only the message text, without the
        // name, to the clipboard.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好[微笑]", clipboard.getText().toString());
    }

    @Test
    public void theChatTabsShowTheChatAndTheLivesIntroduction() throws Exception {
        // The chat list is visible on the first tab. Clicking the introduction tab moves the pager
        // to page 1, where the live's title and introduction are filled in.
        LiveActivity activity = start();
        assertTrue(activity.findViewById(R.id.live_cxim_list).isShown());
        activity.findViewById(R.id.tv_live_introduction).performClick();
        TestApp.idleUntil(() -> activity.findViewById(R.id.tv_live_intro) != null
                && activity.findViewById(R.id.tv_live_intro).isShown());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.live_viewpager)).getCurrentItem());
        assertEquals("高等数学 第5讲", ((TextView) activity.findViewById(R.id.tv_live_title)).getText().toString());
        assertEquals("积分：第5讲的直播，有聊天室", ((TextView) activity.findViewById(R.id.tv_live_intro)).getText().toString());
    }

    @Test
    public void aUserWithoutAPhoneBindsOneOnTheServer() throws Exception {
        // The phone number is removed both from the local user and from the server's user record
        // at index 5, so sending a message brings up the binding prompt instead.
        LoginManager logins = LoginManager.getInstance(RuntimeEnvironment.getApplication());
        UserInfo user = logins.getUserInfo();
        user.setPhone("");
        logins.setUserInfo(user);
        server.state.getJSONArray("users").getJSONObject(5).remove("phone");
        LiveActivity activity = start();
        ((EditText) activity.findViewById(R.id.live_chat_message)).setText("老师好");
        activity.findViewById(R.id.btn_send).performClick();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the prompt starts PersonEmailPhoneEditActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonEmailPhoneEditActivity.class.getName(), intent.getComponent().getClassName());

        PersonEmailPhoneEditActivity editor = Robolectric.buildActivity(PersonEmailPhoneEditActivity.class, intent).setup().get();
        // The editor's form is reached by position: its first child is the phone input and its
        // second is the submit control.
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("13900000006");
        form.getChildAt(1).performClick();
        TestApp.idleUntil(editor::isFinishing);
        // Submitting stores the number both on the server record and in the local user info, and
        // then the editor finishes.
        assertEquals("13900000006", server.state.getJSONArray("users").getJSONObject(5).getString("phone"));
        assertEquals("13900000006", logins.getUserInfo().getPhone());
    }

    /**
     * Only received messages are collected; all other callbacks are left empty.
     */
    private class Received implements ChatDelegate {
        @Override public void didReceiveMessage(CXIMMessage message) { hostReceived.add(message); }
        @Override public void didUpdateMessage(CXIMMessage message) { }
        @Override public void didChangeConnection() { }
        @Override public void didSendMessage(CXIMMessage message, int state) { }
        @Override public void didDeleteMessage(CXIMMessage message) { }
        @Override public void didReceiveMessages(ArrayList<CXIMMessage> messages) { }
        @Override public void didDownloadAttachment(CXIMMessage message, boolean success) { }
        @Override public void didDownloadThumbnail(CXIMMessage message, boolean success) { }
        @Override public void didUpdateProgress(CXIMMessage message, float progress) { }
    }
}
