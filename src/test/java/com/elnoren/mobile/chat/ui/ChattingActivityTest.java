/*
 * Robolectric tests of the chat screen, run against a stub server with the app and the IM client
 * both logged in as 1001. Helpers store messages through ChatManager.saveMessage before the screen
 * opens, open the screen through an intent naming a one-to-one chat or a group, and read rows by
 * building each adapter view and collecting its visible text. Tests cover paging with time and
 * new-message dividers, ending on a requested message, sending, resending and revoking, each row
 * kind, the user info screen and voice recording. The controller of the last opened screen is torn
 * down after each test.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.mobile.server.StubServer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.mobile.group.AttVoice;
import com.elnoren.mobile.group.Attachment;
import com.fanzhou.common.ImageItem;
import com.elnoren.mobile.chat.util.MessageFactory;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCmdMessageBody;
import com.elnoren.mobile.chat.widget.ImageMessageView;
import com.elnoren.mobile.chat.widget.TextMessageView;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import org.json.JSONObject;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import android.os.Looper;
import android.view.WindowManager;
import java.time.Duration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Calendar;
import java.util.List;

/** The conversation screen of the logged-in zhangsan (1001) with lisi (1002). */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {

    private StubServer server;
    private ActivityController<ChattingActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // The app login and the IM login are separate; several tests later log the IM client in as
        // 1002 to read the other side of a conversation.
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
        // the IM session is the app's user, as the chat screen opens it
        EMClient.getInstance().login("1001", "", null);
    }

    /**
     * Shorthand for the Robolectric application, used as the context for intents, files and system
     * services.
     */
    static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // controller is null when a test never opens the screen; when a test opens it twice, only
        // the last one is left here, because the test destroyed the earlier one itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestApp.stopServer(server);
    }

    /** lisi's text to zhangsan, received at the time given. */
    static EMMessage received(String text, long time, boolean read) {
        // The acked flag stands for whether 1001 has read the message: the paging test seeds old
        // messages as read and the newest as unread and expects the screen to ack them. The
        // message is returned so a test can keep its id or set attributes on it.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom("1002");
        message.setMsgTime(time);
        message.setAcked(read);
        message.setStatus(EMMessage.Status.SUCCESS);
        ChatManager.saveMessage(message);
        return message;
    }

    /**
     * The extra's name chooses the chat kind, "toChatUsername" for a one-to-one chat and
     * "imGroupName" for a group. msgId may be null, or the id of a message the screen should load
     * back to and end on. The controller is kept for tearDown.
     */
    ChattingActivity open(String extra, String chatId, String msgId) throws Exception {
        Intent intent = new Intent(app(), ChattingActivity.class);
        intent.putExtra(extra, chatId);
        intent.putExtra("msgId", msgId);
        controller = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Each position is built with a null convertView, so rows scrolled out of the list are read
     * too, and no row is recycled between calls.
     */
    static List<String> rowTexts(ChattingActivity screen) {
        List<String> texts = new ArrayList<>();
        ListView list = (ListView) screen.findViewById(R.id.lv_messages);
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            ChatRecordItemView row = (ChatRecordItemView) screen.adapter.getView(i, null, list);
            StringBuilder text = new StringBuilder();
            collect(row, text);
            texts.add(text.toString().trim());
        }
        return texts;
    }

    /**
     * Gone or invisible views and their children are skipped, so a hidden status label does not
     * count; each text is followed by a space, which rowTexts trims off the end.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Worked case: 22 read messages from yesterday at 10:00, 30 s apart, then 2 unread ones from
     * the last few seconds, 24 in all. A page holds 20, so the first load shows the newest 20: old
     * 4 to old 21, then new 0 and new 1, with new 0 at position 18.
     */
    @Test
    public void conversationListsPagesWithDividersScrollsAndAcks() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        long old = yesterday.getTimeInMillis();
        EMMessage oldest = received("old 0", old, true);
        for (int i = 1; i < 22; i++) {
            received("old " + i, old + i * 30_000L, true);
        }
        long now = System.currentTimeMillis();
        EMMessage firstNew = received("new 0", now - 3000, false);
        received("new 1", now - 2000, false);

        final ChattingActivity screen = open("toChatUsername", "1002", null);
        TestApp.idleUntil(() -> screen.adapter.getCount() == 20);
        List<ChatMessageItem> rows = screen.messageLoader.getMessages();
        // the newest page: old 4 .. old 21, new 0, new 1
        assertEquals("old 4", text(rows.get(0)));
        // The first row shows its time, and the second, 30 s later, does not. new 0 is the first
        // message of today, so it shows a time and the new-messages divider.
        assertTrue(rows.get(0).showTime);
        assertFalse(rows.get(1).showTime);
        ChatMessageItem today = rows.get(18);
        assertEquals("new 0", text(today));
        assertTrue(today.isTodayFirst && today.showTime);
        assertTrue(rowTexts(screen).get(18).contains("以下为新消息"));
        // Opening the screen acks the unread messages and clears the conversation's unread count.
        assertTrue(firstNew.isAcked());
        assertEquals(0, screen.conversation.getUnreadMsgCount());

        // The first child of the list is the load-more view; clicking it loads the 4 older
        // messages, 24 rows in all, with old 0 on top.
        View more = ((ListView) screen.findViewById(R.id.lv_messages)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        TestApp.idleUntil(() -> screen.adapter.getCount() == 24);
        assertEquals("old 0", text(screen.messageLoader.getMessages().get(0)));
        controller.pause().stop().destroy();

        // Reopened with the oldest message's id, the screen loads back to that message at once, so
        // all 24 rows show. unreadStartMsgId is null because the first opening acked the two new
        // messages.
        final ChattingActivity again = open("toChatUsername", "1002", oldest.getMsgId());
        TestApp.idleUntil(() -> again.adapter.getCount() == 24);
        assertEquals("old 0", text(again.messageLoader.getMessages().get(0)));
        assertNull(again.unreadStartMsgId);
    }

    @Test
    public void openedWithAMessageIdTheScreenEndsOnThatMessage() throws Exception {
        // 40 read messages one second apart; the id of old 30 is passed as msgId, so the screen
        // must end with that row in view rather than at the newest.
        long old = System.currentTimeMillis() - 3_600_000L;
        String asked = null;
        for (int i = 0; i < 40; i++) {
            EMMessage message = received("old " + i, old + i * 1000L, true);
            asked = i == 30 ? message.getMsgId() : asked;
        }
        ListView list = (ListView) open("toChatUsername", "1002", asked).findViewById(R.id.lv_messages);
        // Polls up to 300 times, each round a real 10 ms sleep and 100 ms of main looper time,
        // until old 30 is wholly in view.
        for (int i = 0; i < 300 && !wholeRowShows(list, "old 30"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // a scroll to the bottom queued by the open would come within 200 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row is still in view after a further second of looper time, so no later scroll moved
        // it away.
        assertTrue(wholeRowShows(list, "old 30"));
    }

    /** Whether a row on screen, wholly inside the list, shows the text. */
    private static boolean wholeRowShows(ListView list, String text) {
        // Only the laid-out children of the list are checked, so rows that were never drawn cannot
        // match.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder shown = new StringBuilder();
            collect(row, shown);
            if (shown.toString().contains(text) && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
                return true;
            }
        }
        return false;
    }

    static String text(ChatMessageItem item) {
        // Casts without checking, so it is only called on text messages.
        return ((EMTextMessageBody) item.message.getBody()).getMessage();
    }

    /**
     * Native graphics mode makes Bitmap really encode and decode PNG files, which the size check
     * on the compressed photo needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendShowsTextAttachmentsAndCompressedImagesAndResendsAFailure() throws Exception {
        final ChattingActivity screen = open("toChatUsername", "1002", null);
        ((TextView) screen.findViewById(R.id.et_message)).setText("hello lisi");
        screen.findViewById(R.id.btn_send).performClick();
        // A sent text shows as the only row, with the unread label "未读" beside "hello lisi".
        TestApp.idleUntil(() -> rowTexts(screen).size() == 1 && rowTexts(screen).get(0).contains("未读"));
        assertTrue(rowTexts(screen).get(0).contains("hello lisi"));

        Attachment voice = new Attachment();
        // Type 26 is the voice attachment, the same type the recorded clip is sent with in the
        // voice test; its file title appears in the row along with "[语音]".
        voice.setAttachmentType(26);
        AttVoice clip = new AttVoice();
        clip.setFileTitle("20240101101010");
        voice.setAtt_voice(clip);
        assertTrue(screen.messageSender.sendAttachments("1002", false, Collections.singletonList(voice)));
        TestApp.idleUntil(() -> rowTexts(screen).size() == 2 && rowTexts(screen).get(1).contains("20240101101010"));
        assertTrue(rowTexts(screen).get(1).contains("[语音]"));

        // a photo larger than the chat sends is compressed first; without a network it fails
        File photo = new File(app().getCacheDir(), "photo.png");
        // A 3000 by 2000 PNG; the active network is then set to null so that the upload fails and
        // the image is kept as a failed send.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ImageItem picked = new ImageItem();
        picked.setImagePath(photo.getPath());
        Intent result = new Intent().putExtra("selectedBmp", new ArrayList<>(Collections.singletonList(picked)));
        // btn_image starts a picker, and its result is fed back by hand, with the picked path
        // under "selectedBmp".
        screen.findViewById(R.id.btn_image).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, result);
        // the screen lists a failed send again a second after it fails
        for (int i = 0; i < 300 && !(rowTexts(screen).size() == 3 && rowTexts(screen).get(2).contains("重发")); i++) {
            // Same polling as above, up to 300 rounds, until a third row shows the resend label
            // "重发".
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        EMMessage image = screen.messageLoader.getMessages().get(2).message;
        assertEquals(EMMessage.Status.FAIL, image.status());
        String sent = ((EMImageMessageBody) image.getBody()).getLocalUrl();
        // The message points at a new file rather than the picked photo, and its longer side is
        // 1280 instead of 3000, read by decoding only the bounds.
        assertFalse(sent.equals(photo.getPath()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent, size);
        assertEquals(1280, Math.max(size.outWidth, size.outHeight));

        // With the network restored, tapping the status label in the outgoing part of the failed
        // row resends it; the waits end once the status is SUCCESS and the resend label has gone.
        shadowOf(network).setActiveNetworkInfo(connected);
        ListView list = (ListView) screen.findViewById(R.id.lv_messages);
        ChatRecordItemView row = (ChatRecordItemView) screen.adapter.getView(2, null, list);
        row.findViewById(R.id.view_item_to).findViewById(R.id.tv_status).performClick();
        TestApp.idleUntil(() -> image.status() == EMMessage.Status.SUCCESS);
        TestApp.idleUntil(() -> !rowTexts(screen).get(2).contains("重发"));

        // lisi received all three
        EMClient.getInstance().login("1002", "", null);
        // Logged in as 1002, the conversation with 1001 holds the text, the voice clip and the
        // resent photo.
        assertEquals(3, EMClient.getInstance().chatManager().getConversation("1001").getAllMsgCount());
    }

    @Test
    public void aGroupChatIsTitledWithTheGroupsName() throws Exception {
        // Seeds the server's group list with cg1, its owner and two members, so the screen can
        // find the group's name; the title is filled in asynchronously, hence the wait.
        server.state.getJSONObject("chatGroups").put("cg1", new JSONObject().put("name", "期中复习群")
                .put("owner", "p1001").put("members", new org.json.JSONArray().put("p1001").put("p1002")));
        final ChattingActivity screen = open("imGroupName", "cg1", null);
        TextView title = (TextView) screen.findViewById(R.id.tv_title);
        TestApp.idleUntil(() -> "期中复习群".equals(title.getText().toString()));
        assertEquals("期中复习群", title.getText().toString());
    }

    @Test
    public void revokeSendsTheCommandAndLeavesThePlaceholder() throws Exception {
        // lisi and zhangsan both hold the group g1, as after it is created
        for (String member : new String[] {"1002", "1001"}) {
            // Both devices hold a placeholder in g1, saved with the IM client logged in as each
            // member in turn; 1001 is logged in last, so the screen opens as 1001.
            EMClient.getInstance().login(member, "", null);
            EMMessage placeholder = MessageFactory.createPlaceholder();
            placeholder.setFrom(member);
            placeholder.setTo("g1");
            ChatManager.saveMessage(placeholder);
        }
        final ChattingActivity screen = open("imGroupName", "g1", null);
        ((TextView) screen.findViewById(R.id.et_message)).setText("hi all");
        screen.findViewById(R.id.btn_send).performClick();
        TestApp.idleUntil(() -> rowTexts(screen).size() == 1 && rowTexts(screen).get(0).contains("hi all"));
        final EMMessage sent = screen.messageLoader.getMessages().get(0).message;

        // The first item of the more menu revokes; the wait ends when the list is empty and g1
        // holds one message.
        screen.findViewById(R.id.btn_chat_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        TestApp.idleUntil(() -> screen.adapter.getCount() == 0
                && EMClient.getInstance().chatManager().getConversation("g1") != null
                && EMClient.getInstance().chatManager().getConversation("g1").getAllMsgCount() == 1);
        EMConversation group = EMClient.getInstance().chatManager().getConversation("g1");
        assertEquals(0, screen.adapter.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
        // The revoked message is replaced by a placeholder that keeps its time, so the empty-list
        // view shows while the conversation's last time is unchanged.
        assertTrue(MessageFactory.isPlaceholder(group.getLastMessage()));
        assertEquals(sent.getMsgTime(), group.getLastMessage().getMsgTime());

        // lisi's device hears the command naming the message
        final List<EMMessage> commands = new ArrayList<>();
        // The listener is added as 1002 after the revoke, and the test waits until it receives the
        // command, whose action is REVOKE_FLAG and whose msgId attribute names the revoked
        // message.
        EMClient.getInstance().login("1002", "", null);
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                commands.addAll(messages);
            }
        });
        TestApp.idleUntil(() -> !commands.isEmpty());
        assertEquals("REVOKE_FLAG", ((EMCmdMessageBody) commands.get(0).getBody()).action());
        assertEquals(sent.getMsgId(), commands.get(0).getStringAttribute("msgId", null));
    }

    @Test
    public void rowsShowEachKindAndTheAvatarOpensTheUser() throws Exception {
        // Nine rows in time order, one millisecond apart: a tip, a text, a sticker, an image, a
        // voice clip, a file, a course card and two of 1001's own texts. The tip's body is a
        // space, and its attribute supplies the shown text.
        long t = System.currentTimeMillis() - 60_000;
        EMMessage tip = received(" ", t, true);
        tip.setAttribute("chatMessageTip", new JSONObject().put("msg", "课程开始了"));
        // The text holds an emoji code, an @ mention named in atToInfo and a link, each checked
        // below as a span.
        EMMessage text = received("[微笑] hi @wang see https://a.example/x", t + 1, true);
        text.setAttribute("atToInfo", "[{\"uid\":\"1003\",\"name\":\"wang\"}]");
        EMMessage sticker = received("[sticker]", t + 2, true);
        sticker.setAttribute("expression_id", "ee_1");
        File photo = new File(app().getCacheDir(), "got.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EMMessage image = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
        image.addBody(new EMImageMessageBody(photo));
        EMMessage voice = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        // The image, voice and file bodies all use the same small PNG; the voice body gives a
        // length of 7, shown as 7''.
        voice.addBody(new EMVoiceMessageBody(photo, 7));
        EMMessage file = EMMessage.createReceiveMessage(EMMessage.Type.FILE);
        file.addBody(new EMFileMessageBody(photo));
        long at = t + 3;
        for (EMMessage message : new EMMessage[] {image, voice, file}) {
            message.setFrom("1002");
            message.setMsgTime(at++);
            message.setAcked(true);
            message.setStatus(EMMessage.Status.SUCCESS);
            ChatManager.saveMessage(message);
        }
        EMMessage card = received("[课程]", t + 6, true);
        // Attachment type 15 with a course title; the wait below also needs row 6 to show that
        // title, since it may appear only after the row count reaches 9.
        card.setAttribute("attachment", new JSONObject().put("attachmentType", 15)
                .put("att_chat_course", new JSONObject().put("title", "高等数学")));
        for (int i = 0; i < 2; i++) {
            EMMessage mine = EMMessage.createSendMessage(EMMessage.Type.TXT);
            mine.addBody(new EMTextMessageBody("mine " + i));
            mine.setTo("1002");
            mine.setMsgTime(t + 7 + i);
            mine.setStatus(EMMessage.Status.SUCCESS);
            // Only the first own message is acked, so row 7 reads "已读" and row 8 reads "未读".
            mine.setAcked(i == 0);
            ChatManager.saveMessage(mine);
        }

        final ChattingActivity screen = open("toChatUsername", "1002", null);
        TestApp.idleUntil(() -> screen.adapter.getCount() == 9 && rowTexts(screen).get(6).contains("高等数学"));
        List<String> rows = rowTexts(screen);
        assertTrue(rows.get(0), rows.get(0).contains("课程开始了"));
        ListView list = (ListView) screen.findViewById(R.id.lv_messages);
        View from = screen.adapter.getView(1, null, list).findViewById(R.id.view_item_from);
        Spanned shown = (Spanned) ((TextMessageView) from.findViewById(R.id.v_text_message)).textView.getText();
        // The 4-character emoji code at the start becomes an image span, "@wang" gets a colour
        // span, and the link, from "https" to the end, gets a clickable span.
        assertEquals(1, shown.getSpans(0, 4, ImageSpan.class).length);
        int mark = shown.toString().indexOf("@wang");
        assertEquals(1, shown.getSpans(mark, mark + 5, ForegroundColorSpan.class).length);
        assertEquals(1, shown.getSpans(shown.toString().indexOf("https"), shown.length(), ClickableSpan.class).length);
        ImageMessageView stickerView = (ImageMessageView) screen.adapter.getView(2, null, list)
                .findViewById(R.id.view_item_from).findViewById(R.id.v_image_message);
        assertEquals(View.VISIBLE, stickerView.getVisibility());
        // A sticker shows in the image view tagged "expression_like", and a received image whose
        // file exists locally shows with its cover hidden.
        assertEquals("expression_like", stickerView.getTag());
        ImageMessageView imageView = (ImageMessageView) screen.adapter.getView(3, null, list)
                .findViewById(R.id.view_item_from).findViewById(R.id.v_image_message);
        assertEquals(View.GONE, imageView.coverView.getVisibility());
        View voiceRow = screen.adapter.getView(4, null, list).findViewById(R.id.view_item_from);
        assertTrue(rows.get(4).contains("7''"));
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.iv_status).getVisibility());
        assertTrue(rows.get(5).contains("日志文件：1002"));
        assertTrue(rows.get(6).contains("[课程]"));
        assertTrue(rows.get(7).contains("mine 0") && rows.get(7).contains("已读"));
        assertTrue(rows.get(8).contains("mine 1") && rows.get(8).contains("未读"));

        // The sender's avatar opens the user info screen by action with uid 1002, and that screen
        // then shows the user's name.
        from.findViewById(R.id.iv_icon_avatar).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.LoginInfoActivity", info.getAction());
        assertEquals("1002", info.getStringExtra("uid"));
        ActivityController<LoginInfoActivity> user = Robolectric.buildActivity(LoginInfoActivity.class, info).setup();
        TestApp.idleUntil(() -> rowTextOf(user.get()).contains("李四"));
        user.pause().stop().destroy();
    }

    @Test
    public void aPhotoKeptOnlyAtItsAddressIsFetchedFromThere() throws Exception {
        // The photo is uploaded to the stub server's avatar upload URL, whose JSON reply gives its
        // address in "msg".
        File photo = new File(app().getCacheDir(), "sent.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        org.apache.http.entity.mime.MultipartEntity form = new org.apache.http.entity.mime.MultipartEntity();
        form.addPart("file", new org.apache.http.entity.mime.content.FileBody(photo));
        String address = new JSONObject(com.fanzhou.util.NetworkUtils.postMultipart(
                com.elnoren.mobile.ApiUrls.getAvatarUploadUrl("1001"), form)).getString("msg");
        final ImageMessageView view = new ImageMessageView(app(), null);
        // The view is set as an activity's content so that it is attached to a window while it
        // loads.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        // The local path names a file that was never written, so the image must come from the
        // address; the wait ends when the drawable is the 40-pixel-wide upload.
        view.bindImage(null, address, new File(app().getCacheDir(), "none.png").getPath());
        TestApp.idleUntil(() -> ((android.graphics.drawable.BitmapDrawable) view.imageView.getDrawable()).getBitmap().getWidth() == 40);
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) view.imageView.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, view.coverView.getVisibility());
    }

    @Test
    public void theUserInfoScreenShowsTheNameOfAnyUserOfTheServer() throws Exception {
        // as a message's avatar opens it, for wangwu, who has no seeded profile
        Intent info = new Intent("com.elnoren.mobile.LoginInfoActivity").putExtra("uid", "1003");
        // uid 1003 has no seeded profile, yet the screen shows its name, and the trim check
        // requires that name to be the screen's only visible text.
        ActivityController<LoginInfoActivity> user = Robolectric.buildActivity(LoginInfoActivity.class, info).setup();
        TestApp.idleUntil(() -> rowTextOf(user.get()).contains("王五"));
        assertEquals("王五", rowTextOf(user.get()).trim());
        user.pause().stop().destroy();
    }

    static String rowTextOf(Activity activity) {
        // Collects the visible text of the whole window rather than of one row.
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    @Test
    @Config(shadows = {MicShadow.class, RealSleepClock.class})
    public void voiceRecordsFloatsPlaysAndUploadsAndRefusesAShortClip() throws Exception {
        // Every media source reports a 3000 ms duration, and the listen button plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        final ChattingActivity screen = open("toChatUsername", "1002", null);
        View panel = screen.findViewById(R.id.vg_voice);
        TextView record = (TextView) screen.findViewById(R.id.btn_voice);
        TextView play = (TextView) screen.findViewById(R.id.btn_voice_play);

        // Recording is toggled by the same button: a second click straight after the first is
        // refused as too short, with a toast, and the panel is hidden.
        record.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        record.performClick();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());

        record.performClick();
        assertEquals("停止", record.getText().toString());
        // While the screen is stopped during a recording, one floating VoiceTimeView is added to
        // the window manager. A real 1.1 s sleep makes the recording at least a second long, and
        // resuming removes the floating view.
        controller.pause().stop();
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, floating(windows).size());
        Thread.sleep(1100);
        TestApp.idle();
        controller.start().resume();
        assertEquals(0, floating(windows).size());
        // The next click stops the recording, leaving state 2 and a duration of at least one
        // second.
        record.performClick();
        assertEquals(2, screen.voiceRecordManager.getState());
        assertTrue(screen.voiceRecordManager.getRecordDuration() >= 1);

        // The listen button toggles its label between "停止试听" and "试听".
        play.performClick();
        assertEquals("停止试听", play.getText().toString());
        play.performClick();
        assertEquals("试听", play.getText().toString());

        screen.findViewById(R.id.btn_voice_send).performClick();
        TestApp.idleUntil(() -> screen.adapter.getCount() == 1 && rowTexts(screen).get(0).contains("[语音]"));
        assertEquals(View.GONE, panel.getVisibility());
        // The stub server stored the clip as obj1 for 1001 with at least 16000 bytes, and the sent
        // message's attachment is type 26 and points at obj1.
        JSONObject stored = server.state.getJSONObject("cloudFiles").getJSONObject("obj1");
        assertEquals("1001", stored.getString("uid"));
        assertTrue(stored.getInt("size") >= 8000 * 2);
        Attachment sent = Attachment.getAttachmentFromJson(
                screen.messageLoader.getMessages().get(0).message.getStringAttribute("attachment", null));
        assertEquals(26, sent.getAttachmentType());
        assertEquals("obj1", sent.getAtt_voice().getObjectId2());
    }

    private static List<View> floating(WindowManager windows) {
        // Picks out the VoiceTimeView instances among all the views the shadow window manager
        // holds.
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof com.elnoren.mobile.chat.widget.VoiceTimeView) {
                views.add(view);
            }
        }
        return views;
    }
}
