/*
 * Tests UserRemarkActivity against a StubServer, reading the login's data from the server state
 * under key 1001. open starts the screen for contact 1002 with an empty remark and waits until the
 * group list shows the server's two groups. Tests then type a remark, tap groups or type a new
 * group into the trailing input of the selected list, and save. After the screen finishes, the
 * server's groupMembers, contactGroups and remarks are checked, along with the local
 * ContactGroupManager and ContactDatabase. One test points ApiUrls at an unreachable address for
 * the first save, to show that a retried save creates the typed group only once.
 */
package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.contacts.ContactGroupManager;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.db.ContactDatabase;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.server.StubServer;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserRemarkActivityTest {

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

    /** Opens the screen as a contact's page does, for the seed user 1002, with the groups loaded. */
    private UserRemarkActivity open() throws Exception {
        Bundle args = new Bundle();
        // Gson's fromJson accepts this lenient JSON with unquoted keys and single-quoted values.
        args.putSerializable("userInfo", new Gson().fromJson("{uid:'1002', puid:'p1002', name:'李四'}", UserProfile.class));
        args.putString("friendMark", "");
        args.putBoolean("isMyAttent", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRemarkActivity.class).putExtra("args", args);
        final UserRemarkActivity remark = Robolectric.buildActivity(UserRemarkActivity.class, intent).setup().get();
        // Waits until lvTotalLabel holds the two server groups, so every test starts with the
        // groups loaded.
        waitFor(() -> ((ViewGroup) remark.findViewById(R.id.lvTotalLabel)).getChildCount() == 2);
        return remark;
    }

    /**
     * Polls up to 500 times, each time sleeping 10 ms and advancing the main looper 20 ms. It
     * gives up after about 5 s without failing, leaving the assertions that follow to report the
     * timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static EditText newGroupInput(Activity remark) {
        ViewGroup selected = (ViewGroup) remark.findViewById(R.id.lvSelectedLabel);
        // The last child of the selected list is the input for a new group name, so it is found by
        // position.
        return (EditText) selected.getChildAt(selected.getChildCount() - 1);
    }

    private static void save(Activity remark) {
        // Asserting clickability first makes a save that is not offered fail with a message
        // instead of a silent no-op click.
        assertTrue("save offered", remark.findViewById(R.id.btnRight).isClickable());
        remark.findViewById(R.id.btnRight).performClick();
    }

    private JSONArray groupsOnServer() throws Exception {
        return server.state.getJSONObject("contactGroups").getJSONArray("1001");
    }

    private List<String> namesOf(List<PersonGroup> groups) {
        List<String> names = new ArrayList<>();
        for (PersonGroup group : groups) {
            names.add(group.getName());
        }
        return names;
    }

    @Test
    public void savesTheRemarkAndGroupsOnTheServerAndLocallyAndReturnsTheRemark() throws Exception {
        final UserRemarkActivity remark = open();
        // With nothing changed yet, the save button is not clickable.
        assertFalse(remark.findViewById(R.id.btnRight).isClickable());
        ((EditText) remark.findViewById(R.id.editRemark)).setText("老李");
        ((ViewGroup) remark.findViewById(R.id.lvTotalLabel)).getChildAt(1).performClick();
        newGroupInput(remark).setText("篮球");
        save(remark);
        waitFor(remark::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
        assertEquals("老李", shadowOf(remark).getResultIntent().getBundleExtra("args").getString("remark"));
        JSONObject onServer = server.state.getJSONObject("groupMembers").getJSONObject("1001");
        // The tapped second label adds contact 1002 to group 2's member list on the server.
        assertEquals("1002", onServer.getJSONArray("2").getString(0));
        // The typed group becomes a third server group; its assigned id is read back to find its
        // member list.
        assertEquals(3, groupsOnServer().length());
        assertEquals("篮球", groupsOnServer().getJSONObject(2).getString("name"));
        assertEquals("1002", onServer.getJSONArray(String.valueOf(groupsOnServer().getJSONObject(2).getInt("id"))).getString(0));
        assertEquals("老李", server.state.getJSONObject("remarks").getJSONObject("1001").getString("1002"));

        List<String> local = namesOf(ContactGroupManager.getInstance(remark).getGroupsByUid("1002"));
        // The local groups are the already selected one, the tapped one and the new one, in that
        // order.
        assertEquals("[同事, 同学, 篮球]", local.toString());
        // The remark is also stored locally in tb_contact_extra, keyed by the contact's puid.
        Cursor cursor = ContactDatabase.get(remark).openReadableDatabase()
                .rawQuery("SELECT remark FROM tb_contact_extra WHERE puid = ?", new String[]{"p1002"});
        assertTrue(cursor.moveToFirst());
        assertEquals("老李", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void showsTheContactsServerGroupsSelectedAndRemovesOne() throws Exception {
        final UserRemarkActivity remark = open();
        ViewGroup selected = (ViewGroup) remark.findViewById(R.id.lvSelectedLabel);
        // The contact's existing server group is shown as selected when the screen opens.
        assertEquals("同事", ((TextView) selected.getChildAt(0)).getText().toString());
        ((ViewGroup) remark.findViewById(R.id.lvTotalLabel)).getChildAt(0).performClick();
        save(remark);
        waitFor(remark::isFinishing);
        // Tapping the first label again deselects the group, so group 1's members on the server
        // become empty and no local group is left.
        assertEquals(0, server.state.getJSONObject("groupMembers").getJSONObject("1001").getJSONArray("1").length());
        assertTrue(ContactGroupManager.getInstance(remark).getGroupsByUid("1002").isEmpty());
    }

    @Test
    public void aSaveRetriedAfterAFailureAddsTheTypedGroupOnce() throws Exception {
        final UserRemarkActivity remark = open();
        newGroupInput(remark).setText("篮球");
        // Points requests at port 9 on localhost, so the first save fails with a toast while the
        // screen stays open and the server still has two groups.
        ApiUrls.setServer("http://127.0.0.1:9");
        save(remark);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(remark.isFinishing());
        assertEquals(2, groupsOnServer().length());

        // With the real server restored, the second save creates the typed group once: three
        // groups, not four.
        ApiUrls.setServer(server.base());
        save(remark);
        waitFor(remark::isFinishing);
        assertEquals(3, groupsOnServer().length());
        assertEquals("篮球", groupsOnServer().getJSONObject(2).getString("name"));
    }
}
