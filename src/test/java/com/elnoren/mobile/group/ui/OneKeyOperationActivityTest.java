/*
 * Exercises OneKeyOperationActivity end to end against the StubServer. Each item built in the test
 * names its opt, its creator and a member-list address on the stub. confirm starts the screen with
 * the item, clicks the positive button of its dialog, idles until the screen finishes, and returns
 * whatever activity the screen started. The assertions read the server's JSON state and the
 * screen's result. With opt 2 a chat group is made and opened, and with opt 1 a group is made. An
 * item without a member address ends the screen with a toast.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** zhangsan (p1001) makes a group chat of activity act1's members, then adds act2's to it. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyOperationActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /** Starts the operation as a page does, confirms, and gives the chat it opened. */
    private Intent confirm(OneKeyOperationItem item, final OneKeyOperationActivity[] screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneKeyOperationActivity.class)
                .putExtra("oneKeyOperationItem", item);
        screen[0] = Robolectric.buildActivity(OneKeyOperationActivity.class, intent).setup().get();
        // Waits until a dialog has been shown. ShadowAlertDialog keeps the latest dialog across
        // calls, which is why the test resets it before a second confirm.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(screen[0]::isFinishing);
        return shadowOf(screen[0]).getNextStartedActivity();
    }

    @Test
    public void makesAGroupChatOfTheMembersThenAddsMoreAndOpensTheChat() throws Exception {
        OneKeyOperationItem item = new OneKeyOperationItem();
        item.setOpt(2);
        item.setCreatorPuid("p1001");
        item.setActiveName("期中复习");
        item.setMemberUrl(ApiUrls.getServer() + "/group/onekey/members?activeId=act1");
        OneKeyOperationActivity[] screen = new OneKeyOperationActivity[1];
        Intent chat = confirm(item, screen);

        // The stub names the first chat group cg1. Its members are act1's p1002 and p1003, with
        // the creator p1001 added last.
        JSONObject made = server.state.getJSONObject("chatGroups").getJSONObject("cg1");
        assertEquals("[\"p1002\",\"p1003\",\"p1001\"]", made.getJSONArray("members").toString());
        assertEquals("com.elnoren.mobile.chat.ui.ChattingActivity", chat.getComponent().getClassName());
        assertEquals("cg1", chat.getStringExtra("imGroupName"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen[0]).getResultCode());
        // The msg extra is JSON text whose groupid names the chat group that was made.
        assertEquals("cg1", new JSONObject(shadowOf(screen[0]).getResultIntent().getStringExtra("msg")).getString("groupid"));

        // After the reset, the second confirm waits for the new dialog instead of finding the old
        // one at once.
        ShadowAlertDialog.reset();
        // With groupChatId set, the next run adds act2's members to cg1. The count goes from 3 to
        // 4, and made is the object read before the run, so the stub must update it in place.
        item.setGroupChatId("cg1");
        item.setMemberUrl(ApiUrls.getServer() + "/group/onekey/members?activeId=act2");
        chat = confirm(item, screen);
        assertEquals("创建成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, made.getJSONArray("members").length());
        assertEquals("cg1", chat.getStringExtra("imGroupName"));
    }

    @Test
    public void withNoMemberAddressTheScreenEndsAfterItsToast() {
        OneKeyOperationItem item = new OneKeyOperationItem();
        // opt 1 with no member address: the screen ends on its own without any confirm.
        item.setOpt(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneKeyOperationActivity.class)
                .putExtra("oneKeyOperationItem", item);
        OneKeyOperationActivity screen = Robolectric.buildActivity(OneKeyOperationActivity.class, intent).setup().get();

        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void makesAGroupOfTheMembers() throws Exception {
        OneKeyOperationItem item = new OneKeyOperationItem();
        item.setOpt(1);
        item.setCreatorPuid("p1001");
        item.setBbsId("b7");
        item.setActiveName("期中复习");
        item.setMemberUrl(ApiUrls.getServer() + "/group/onekey/members?activeId=act1");
        OneKeyOperationActivity[] screen = new OneKeyOperationActivity[1];
        // With opt 1 and a bbsId, a group is made and no chat is opened, so confirm returns null.
        // The new group appears under id 102 in the server's groups.
        assertEquals(null, confirm(item, screen));

        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        JSONObject made = server.state.getJSONObject("groups").getJSONObject("102");
        assertEquals("期中复习", made.getString("name"));
        assertEquals("[\"p1002\",\"p1003\",\"p1001\"]", made.getJSONArray("members").toString());
    }
}
