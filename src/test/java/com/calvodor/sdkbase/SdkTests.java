package com.calvodor.sdkbase;

import com.calvodor.sdkbase.core.MessageFetcher;
import com.calvodor.sdkbase.core.RKCloudManager;
import com.calvodor.sdkbase.http.ApiClient;
import com.calvodor.sdkbase.http.UserMessageDispatcher;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.calvodor.sdkbase.util.ConfigStore;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test support for the messaging SDK: a fresh SDK as a new process has it, a login that waits
 * for its outcome, and an end that lets the SDK's work finish and stops its two dispatch loops
 * (the request queue's and the message fetcher's), so that no SDK thread outlives a test.
 */
public final class SdkTests {

    private static final String[] LOOPS = {"SynHTTPRequestThread", "DispatchMessageThread"};

    private SdkTests() {
    }

    /** The stand-in server, with the app pointed at it and a fresh SDK. */
    public static StubServer startServer() throws Exception {
        StubServer server = TestApp.startServer();
        resetProcess();
        return server;
    }

    /** Logs out, lets the SDK's work finish, stops its loops and the server. */
    public static void stopServer(StubServer server) throws Exception {
        awaitIdle();
        RKCloudManager.unInit();
        stopLoops();
        TestApp.stopServer(server);
        resetProcess();
    }

    /** RKCloud.init, waiting for its callback: 0 for success, else the failure code. */
    public static int logIn(String user, String password) throws Exception {
        final int[] outcome = {-1};
        RKCloud.init(RuntimeEnvironment.getApplication(), user, password, new InitCallBack() {
            @Override
            public void onSuccess() {
                outcome[0] = 0;
            }

            @Override
            public void onFail(int code) {
                outcome[0] = code;
            }
        });
        TestApp.idleUntil(() -> outcome[0] >= 0);
        awaitIdle();
        return outcome[0];
    }

    /** Waits until no SDK thread but the two loops' waiting is left. */
    public static void awaitIdle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            quiet = sdkWorkRunning() ? 0 : quiet + 1;
            Thread.sleep(10);
            TestApp.idle();
        }
    }

    /** A restart of the app's process: the loops end and the SDK's memory is dropped; stored settings stay. */
    public static void restartProcess() throws Exception {
        awaitIdle();
        stopLoops();
        resetProcess();
    }

    /** Work handed on but not yet taken up by a thread: a queued request or batch, a submitted request task. */
    private static boolean sdkWorkQueued() throws Exception {
        Class<?> queueClass = Class.forName("com.calvodor.sdkbase.http.RequestQueue");
        Object queue = get(queueClass, null, "instance");
        if (queue != null) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) get(queueClass, queue, "executor");
            if (!((Collection<?>) get(queueClass, queue, "requestQueue")).isEmpty()
                    || executor.getTaskCount() > executor.getCompletedTaskCount()) {
                return true;
            }
        }
        Object fetcher = get(MessageFetcher.class, null, "instance");
        return fetcher != null && !((Collection<?>) get(MessageFetcher.class, fetcher, "pendingMessages")).isEmpty();
    }

    private static boolean sdkWorkRunning() throws Exception {
        if (sdkWorkQueued()) {
            return true;
        }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == Thread.currentThread()) {
                continue;
            }
            int appFrames = 0;
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().startsWith("com.calvodor.")) {
                    appFrames++;
                }
            }
            boolean waitingLoop = java.util.Arrays.asList(LOOPS).contains(thread.getName())
                    && appFrames == 1 && thread.getState() != Thread.State.RUNNABLE;
            if (appFrames > 0 && !waitingLoop) {
                return true;
            }
        }
        return false;
    }

    private static void stopLoops() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (java.util.Arrays.asList(LOOPS).contains(thread.getName())) {
                thread.interrupt();
                thread.join(2000);
            }
        }
        Class<?> queueClass = Class.forName("com.calvodor.sdkbase.http.RequestQueue");
        Object queue = get(queueClass, null, "instance");
        if (queue != null) {
            ((ExecutorService) get(queueClass, queue, "executor")).shutdown();
        }
    }

    private static void resetProcess() throws Exception {
        set(Class.forName("com.calvodor.sdkbase.http.RequestQueue"), "instance", null);
        set(Class.forName("com.calvodor.sdkbase.http.RequestManager"), "instance", null);
        set(ApiClient.class, "instance", null);
        set(ApiClient.class, "queue", null);
        set(MessageFetcher.class, "instance", null);
        set(UserMessageDispatcher.class, "instance", null);
        set(ConfigStore.class, "instance", null);
        for (String name : new String[] {"apiClient", "configStore", "initCallBack", "fatalExceptionCallBack",
                "appContext", "sessionId", "userName", "password", "userId", "pushHost"}) {
            set(RKCloudManager.class, name, null);
        }
        for (String name : new String[] {"groupMax", "attendeeMax", "audioDurationMax", "videoDurationMax"}) {
            set(RKCloudManager.class, name, 0);
        }
        set(RKCloudManager.class, "pushPort", 0);
        set(RKCloudManager.class, "mediaSizeMax", 0L);
        set(RKCloudManager.class, "revokeTimeout", 120L);
        set(RKCloudManager.class, "state", 1);
        set(RKCloudManager.class, "supportHistory", false);
        set(RKCloudManager.class, "fatalErrorReported", false);
        set(RKCloudManager.class, "receiverRegistered", false);
        ((HashMap<?, ?>) get(RKCloudManager.class, null, "messageCallbacks")).clear();
    }

    private static Object get(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
