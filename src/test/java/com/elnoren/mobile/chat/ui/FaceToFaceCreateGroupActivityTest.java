package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** zhangsan (1001) types the code lisi (1002) typed close by, sees the members come, and joins. */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceCreateGroupActivityTest {

    private StubServer server;
    private ActivityController<FaceToFaceCreateGroupActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestApp.stopServer(server);
    }

    private static void press(View keyboard, String key) {
        keyboard.findViewWithTag(key).performClick();
    }

    @Test
    public void sameCodeFindsTheGroupMembersRefreshAndJoiningOpensItsChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        server.state.getJSONObject("chatGroups").put("cg1", new JSONObject().put("name", "面对面群2468")
                .put("owner", "p1002").put("members", new JSONArray()));
        server.state.put("faceToFaceGroups", new JSONArray().put(new JSONObject().put("id", "f1").put("code", "2468")
                .put("lat", 39.9045).put("lng", 116.4070).put("dataKey", "cg1").put("datatype", 1)
                .put("imCreatorName", "1002").put("members", new JSONArray().put("1002"))));

        controller = Robolectric.buildActivity(FaceToFaceCreateGroupActivity.class).setup();
        final FaceToFaceCreateGroupActivity screen = controller.get();
        View keyboard = screen.findViewById(R.id.vKeyboard);
        press(keyboard, "2");
        press(keyboard, "4");
        press(keyboard, "6");
        press(keyboard, "8");
        final RecyclerView members = (RecyclerView) screen.findViewById(R.id.rv_main);
        TestApp.idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvJoinGroup).getVisibility());
        assertEquals(2, members.getAdapter().getItemCount());

        // wangwu types the code too: the next refresh, 3 s on, shows him
        server.state.getJSONArray("faceToFaceGroups").getJSONObject(0).getJSONArray("members").put("1003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestApp.idleUntil(() -> members.getAdapter().getItemCount() == 3);
        members.measure(0, 0);
        members.layout(0, 0, 1000, 1000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < members.getChildCount(); i++) {
            names.append(((TextView) members.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("lisi zhangsan wangwu ", names.toString());

        screen.findViewById(R.id.tvJoinGroup).performClick();
        TestApp.idleUntil(screen::isFinishing);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("cg1", chat.getStringExtra("imGroupName"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(server.state.getJSONObject("chatGroups").getJSONObject("cg1").getJSONArray("members")
                .toString().contains("p1001"));
    }
}
