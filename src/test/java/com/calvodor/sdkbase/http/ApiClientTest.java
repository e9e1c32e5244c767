/*
 * Before each test a fresh server and SDK start and 1001 logs in. The tests send requests through
 * ApiClient and read what the server stored through uploads(). upload builds a request with id 50
 * to upload.do that carries one file under the requester id that queueing and cancelling go by.
 * file writes size bytes of 'x' to the cache directory, so the upload's size is known in advance.
 */
package com.calvodor.sdkbase.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.SdkTests;
import com.calvodor.sdkbase.core.RKCloudManager;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The SDK's generic requests: queued, direct, uploads with progress, and cancelled ones. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTests.startServer();
        assertEquals(0, SdkTests.logIn("1001", "1001"));
    }

    @After
    public void tearDown() throws Exception {
        SdkTests.stopServer(server);
    }

    private JSONArray uploads() throws Exception {
        return server.state.getJSONObject("sdk").getJSONArray("uploads");
    }

    private static Request upload(String requesterId, File file, HttpCallback callback) {
        Request request = new Request(50, RKCloudManager.getHttpHost(), "/3.0/upload.do");
        request.files = new HashMap<>();
        request.files.put("file", file);
        request.requesterId = requesterId;
        request.mHttpCallback = callback;
        return request;
    }

    private static File file(int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload-" + size + ".txt");
        char[] text = new char[size];
        Arrays.fill(text, 'x');
        Files.write(file.toPath(), new String(text).getBytes("US-ASCII"));
        return file;
    }

    /** Records what a callback hears; on the first progress it runs the given action. */
    private static final class Recorder implements HttpCallback {
        final List<Integer> progress = new ArrayList<>();
        /**
         * An SDK thread writes it and the test thread polls it through idleUntil, so volatile
         * makes the write visible.
         */
        volatile Result result;
        Runnable onFirstProgress;

        @Override
        public void onThreadResponse(Result response) {
            result = response;
        }

        @Override
        public void onThreadProgress(Progress step) {
            // Runs the action once, while the first upload is still sending and before its first
            // value is recorded.
            if (progress.isEmpty() && onFirstProgress != null) {
                onFirstProgress.run();
            }
            progress.add(step.progress);
        }
    }

    @Test
    public void queuedUploadReportsProgressAndTheSameRequesterIsSentOnce() throws Exception {
        final File file = file(100000);
        final Recorder recorder = new Recorder();
        final Recorder duplicate = new Recorder();
        // The duplicate uses the same requester id and is enqueued while the first upload is in
        // flight.
        recorder.onFirstProgress = () -> ApiClient.enqueueRequest(upload("avatar", file, duplicate), 1);

        ApiClient.enqueueRequest(upload("avatar", file, recorder), 1);
        TestApp.idleUntil(() -> recorder.result != null);
        // awaitIdle gives the duplicate time to run, had it been queued.
        SdkTests.awaitIdle();

        assertEquals(0, recorder.result.getResultCode());
        // The server reports 100000 bytes, the whole file.
        assertEquals(100000, new JSONObject(recorder.result.getJsonResult()).getInt("size"));
        // The last progress value is 100.
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        // More than two steps shows that progress also came in between, not only at the start and
        // the end.
        assertTrue(recorder.progress.size() > 2);
        // The server stored one upload, and the duplicate's callback never got a result.
        assertEquals(1, uploads().length());
        assertTrue(duplicate.result == null);
    }

    @Test
    public void directRequestAnswersAtOnceAndACancelledUploadStoresNothing() throws Exception {
        Request send = new Request(51, RKCloudManager.getHttpHost(), "/3.0/sendUserMsg.do");
        send.params.put("to", "1002");
        send.params.put("content", "hello");
        Result sent = ApiClient.executeRequest(send);
        assertEquals(0, sent.getResultCode());
        // sl is 1 because this is the first message the fresh server numbers.
        assertEquals(1, new JSONObject(sent.getJsonResult()).getLong("sl"));

        final Recorder recorder = new Recorder();
        // Cancelling by requester id from inside the first progress call lands while the
        // 400000-byte file is still being sent.
        recorder.onFirstProgress = () -> ApiClient.cancelRequest("video");
        ApiClient.enqueueRequest(upload("video", file(400000), recorder), 1);
        TestApp.idleUntil(() -> recorder.result != null);
        SdkTests.awaitIdle();

        // A cancelled request ends with a nonzero code.
        assertNotEquals(0, recorder.result.getResultCode());
        // The server keeps nothing from the cancelled upload.
        assertEquals(0, uploads().length());
    }
}
