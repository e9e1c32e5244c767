/*
 * Each test starts the server and a fresh SDK, then seeds the server's pending messages for
 * account 1002 in server.state and registers callbacks for each ptype. It then logs in as 1002 and
 * checks what the callbacks got, that the server's queue drained, and the highest serial stored in
 * ConfigStore. tearDown stops the SDK's loops and the server after every test.
 */
package com.calvodor.sdkbase.core;

import static org.junit.Assert.assertEquals;

import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.SdkTests;
import com.calvodor.sdkbase.http.ApiClient;
import com.calvodor.sdkbase.util.ConfigStore;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Messages one account sends, fetched by the other at login in batches, acked and handed out by ptype. */
@RunWith(RobolectricTestRunner.class)
public class MessageFetcherTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTests.startServer();
    }

    @After
    public void tearDown() throws Exception {
        SdkTests.stopServer(server);
    }

    @Test
    public void pendingMessagesAreFetchedInBatchesAckedAndHandedToTheirTypesCallback() throws Exception {
        // 1001 logs in and sends one real message through the API, so it reaches 1002's queue with
        // the server's own fields, such as srcname.
        assertEquals(0, SdkTests.logIn("1001", "1001"));
        Request send = new Request(60, RKCloudManager.getHttpHost(), "/3.0/sendUserMsg.do");
        send.params.put("to", "1002");
        send.params.put("content", "meeting at nine");
        assertEquals(0, ApiClient.executeRequest(send).getResultCode()); // sent as ptype 1
        // Logs 1001 out so that the next login can be 1002.
        RKCloudManager.unInit();
        // 299 more wait for 1002, of ptype 6: more than one batch of 256
        JSONObject sdk = server.state.getJSONObject("sdk");
        JSONArray queue = sdk.getJSONObject("messages").getJSONArray("1002");
        // Serials run from 2 to 300 and follow the one the real send took.
        for (int serial = 2; serial <= 300; serial++) {
            queue.put(new JSONObject().put("sl", serial).put("ptype", 6).put("type", "INV").put("content", "m" + serial));
        }
        // The server's serial counter is moved to the highest seeded serial.
        sdk.put("serial", 300);

        final List<ArrayList<String>> ones = new ArrayList<>();
        final List<Integer> sixes = new ArrayList<>();
        // Callbacks must be set before login, because logIn waits until the fetched messages have
        // been handed out.
        RKCloud.setMessageCallBack(1, ones::add);
        RKCloud.setMessageCallBack(6, messages -> sixes.add(messages.size()));
        assertEquals(0, SdkTests.logIn("1002", "1002"));

        assertEquals(1, ones.size());
        JSONObject first = new JSONObject(ones.get(0).get(0));
        assertEquals("1001", first.getString("srcname"));
        assertEquals("meeting at nine", first.getString("content"));
        // There are 300 messages in batches of 256: the first batch holds the ptype 1 message and
        // 255 of ptype 6, and the second holds the other 299 - 255 = 44.
        assertEquals(Arrays.asList(255, 44), sixes);
        // An empty queue shows that the server got an ack for every message.
        assertEquals(0, queue.length());
        assertEquals(300L, ConfigStore.getInstance().getLong("key_max_message_id", 0L));
    }

    @Test
    public void aMessageWithANonNumericTypeIsSkippedAndTheOthersAreStillHandedOut() throws Exception {
        JSONObject sdk = server.state.getJSONObject("sdk");
        // Serial 1 has ptype "x", which is not a number.
        sdk.getJSONObject("messages").put("1002", new JSONArray()
                .put(new JSONObject().put("sl", 1).put("ptype", "x").put("type", "INV").put("content", "m1"))
                .put(new JSONObject().put("sl", 2).put("ptype", 6).put("type", "INV").put("content", "m2")));
        sdk.put("serial", 2);

        final List<ArrayList<String>> sixes = new ArrayList<>();
        RKCloud.setMessageCallBack(6, sixes::add);
        assertEquals(0, SdkTests.logIn("1002", "1002"));

        // Only serial 2 reaches the ptype 6 callback.
        assertEquals(1, sixes.size());
        assertEquals("m2", new JSONObject(sixes.get(0).get(0)).getString("content"));
        // The stored highest serial is 2, so the skipped message did not stop its batch from being
        // recorded.
        assertEquals(2L, ConfigStore.getInstance().getLong("key_max_message_id", 0L));
    }
}
