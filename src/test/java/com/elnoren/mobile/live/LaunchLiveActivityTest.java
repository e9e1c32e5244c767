/*
 * Robolectric tests for LaunchLiveActivity against a stub server that is started for each test,
 * with an account already logged in. Each test fakes the active network, launches the gate with a
 * method, the live's params and a detail page URL, waits until the gate finishes, and then checks
 * which screen it started. On mobile data the gate first asks a question and goes on only after
 * the positive button is pressed. On Wi-Fi it goes on without asking, and for stream s1005c it
 * opens ReplayActivity instead of LiveActivity.
 */
package com.elnoren.mobile.live;

import static com.elnoren.mobile.live.LiveTesting.paramsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The entry gate: a live's params open the live, or its replay once it has ended. */
@RunWith(RobolectricTestRunner.class)
public class LaunchLiveActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test works on fresh server state.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000005", "secret5");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /**
     * The intent carries three extras that the gate reads: "method", "liveParams" as built by
     * LiveTesting.paramsOf for this stream, and "subTitle" set to the server's live detail page
     * for the same stream name. setup() takes the activity through create, start and resume before
     * it is returned.
     */
    private LaunchLiveActivity launch(String method, String streamName) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchLiveActivity.class)
                .putExtra("method", method)
                .putExtra("liveParams", paramsOf(server, streamName))
                .putExtra("subTitle", server.base() + "/page/livedetail?streamName=" + streamName);
        return Robolectric.buildActivity(LaunchLiveActivity.class, intent).setup().get();
    }

    /**
     * Replaces the active network with a connected NetworkInfo of the given ConnectivityManager
     * type. The gate reads this type to decide whether to ask before opening the live.
     */
    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onMobileDataTheUserConfirmsThenTheOwnLiveOpensAndIsRecorded() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);

        LaunchLiveActivity gate = launch("live", "s1005b");
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(question);
        // The message asks whether to start the live on a 2G/3G/4G connection.
        assertEquals("当前为2G/3G/4G网络,是否要启动直播?", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opening the live happens asynchronously after the click, so the looper is run until the
        // gate calls finish.
        TestApp.idleUntil(gate::isFinishing);

        Intent opened = shadowOf(gate).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(paramsOf(server, "s1005b"), opened.getStringExtra("liveParams"));
        assertTrue(gate.isFinishing());
        // The gate writes a record to the "live_record" preferences under the stream name. Its
        // value is JSON whose liveParams must equal the params that were passed in.
        String record = RuntimeEnvironment.getApplication().getSharedPreferences("live_record", Context.MODE_PRIVATE)
                .getString("s1005b", null);
        assertEquals(paramsOf(server, "s1005b"), new JSONObject(record).getString("liveParams"));
    }

    @Test
    public void anEndedLiveOpensItsReplay() throws Exception {
        // On Wi-Fi no dialog is shown, so the gate goes on by itself. For this stream it has to
        // choose the replay screen rather than the live screen.
        network(ConnectivityManager.TYPE_WIFI);
        LaunchLiveActivity gate = launch("live", "s1005c");
        TestApp.idleUntil(gate::isFinishing);

        Intent opened = shadowOf(gate).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(paramsOf(server, "s1005c"), opened.getStringExtra("liveParams"));
        assertTrue(gate.isFinishing());
    }
}
