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

import java.util.ArrayList;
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
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
        // the IM session is the app's user, as the chat screen opens it
        EMClient.getInstance().login("1001", "", null);
    }

    static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** lisi's text to zhangsan, received at the time given. */
    static EMMessage received(String text, long time, boolean read) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom("1002");
        message.setMsgTime(time);
        message.setAcked(read);
        message.setStatus(EMMessage.Status.SUCCESS);
        ChatManager.saveMessage(message);
        return message;
    }

    ChattingActivity open(String extra, String chatId, String msgId) throws Exception {
        Intent intent = new Intent(app(), ChattingActivity.class);
        intent.putExtra(extra, chatId);
        intent.putExtra("msgId", msgId);
        controller = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        return controller.get();
    }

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
        assertTrue(rows.get(0).showTime);
        assertFalse(rows.get(1).showTime);
        ChatMessageItem today = rows.get(18);
        assertEquals("new 0", text(today));
        assertTrue(today.isTodayFirst && today.showTime);
        assertTrue(rowTexts(screen).get(18).contains("以下为新消息"));
        assertTrue(firstNew.isAcked());
        assertEquals(0, screen.conversation.getUnreadMsgCount());

        View more = ((ListView) screen.findViewById(R.id.lv_messages)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        TestApp.idleUntil(() -> screen.adapter.getCount() == 24);
        assertEquals("old 0", text(screen.messageLoader.getMessages().get(0)));
        controller.pause().stop().destroy();

        final ChattingActivity again = open("toChatUsername", "1002", oldest.getMsgId());
        TestApp.idleUntil(() -> again.adapter.getCount() == 24);
        assertEquals("old 0", text(again.messageLoader.getMessages().get(0)));
        assertNull(again.unreadStartMsgId);
    }

    static String text(ChatMessageItem item) {
        return ((EMTextMessageBody) item.message.getBody()).getMessage();
    }
}
