/*
 * Manages the SDK's login lifecycle as process-wide static state. init checks its arguments,
 * confirms it runs in the app's main process, moves the state from IDLE to PROGRESSING and sends a
 * profile request through ApiClient. The reply arrives in profileCallback, which saves the
 * session, limits and server addresses to ConfigStore, marks the state INITIALIZED, reports to the
 * InitCallBack and starts the LPS client; on a network failure it reuses the session saved by an
 * earlier login. unInit and handleFatalError tear this down, and the limit getters read memory
 * first, then ConfigStore, then fixed defaults.
 */
package com.calvodor.sdkbase.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.calvodor.android.lps.LPS;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.ApiClient;
import com.calvodor.sdkbase.http.UserMessageDispatcher;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.calvodor.sdkbase.interfaces.RKCloudFatalExceptionCallBack;
import com.calvodor.sdkbase.interfaces.RKCloudLogCallBack;
import com.calvodor.sdkbase.interfaces.RKCloudReceivedUserDefinedMsgCallBack;
import com.calvodor.sdkbase.push.PushHelper;
import com.calvodor.sdkbase.util.ConfigStore;
import com.calvodor.sdkbase.util.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

public class RKCloudManager {
    public static String pushHost;
    public static int pushPort;
    /**
     * Built once in the static block with a fixed authority string; profileCallback inits and
     * starts it, and unInit shuts it down, so it outlives every login cycle.
     */
    private static final LPS lpsClient;
    public static Context appContext;
    private static String appKey;
    public static ApiClient apiClient;
    private static InitCallBack initCallBack;
    public static ConfigStore configStore;
    private static boolean debug;
    private static RKCloudFatalExceptionCallBack fatalExceptionCallBack;
    private static BroadcastReceiver logReceiver;
    private static String password;
    private static boolean receiverRegistered;
    private static String sessionId;
    /**
     * Volatile so that a thread calling isInitialized or init sees the value written by
     * profileCallback; it holds one of the State constants and starts at IDLE.
     */
    private static volatile int state;
    private static final String VERSION = "3.2.5.44";
    private final static String TAG = RKCloudManager.class.getSimpleName();

    /**
     * Lifecycle values stored in state: IDLE before init and after unInit, PROGRESSING while the
     * profile request is pending, INITIALIZED once a session is held.
     */
    private static final class State {
        public static final int FAILED = 3;
        public static final int IDLE = 1;
        public static final int INITIALIZED = 4;
        public static final int PROGRESSING = 2;
        private static final int[] VALUES = new int[]{IDLE, PROGRESSING, FAILED, INITIALIZED};

        protected State() {
        }
    }

    /**
     * The limits below are zero until a successful profile reply fills them; the getters treat
     * zero or less as "not known" and fall back to ConfigStore and then to a default.
     */
    private static int groupMax = 0;
    private static int attendeeMax = 0;
    private static long mediaSizeMax = 0;
    private static int audioDurationMax = 0;
    private static int videoDurationMax = 0;
    /**
     * Starts at 120, so getRevokeTimeout returns 120 until a profile reply stores a server value;
     * a reply without "revinter" sets it to 0, and the getter then consults ConfigStore.
     */
    private static long revokeTimeout = 120;
    private static boolean supportHistory = false;
    private static String userName;
    private static String userId;

    public static boolean isDebug() {
        return debug;
    }

    /**
     * An empty host or a port of zero or less is ignored without error; otherwise the address is
     * kept in the public fields and, if init has already created the ApiClient, applied to it at
     * once.
     */
    public static void setPushServer(String host, int port) {
        if (TextUtils.isEmpty(host) || port <= 0) {
            return;
        }
        RKCloudManager.pushHost = host;
        RKCloudManager.pushPort = port;
        if (apiClient != null) {
            apiClient.setApiHost(host, port);
        }
    }

    /**
     * Synchronized, and the receiverRegistered flag means repeated calls register or unregister
     * the receiver only once; Android throws IllegalArgumentException when an unregistered
     * receiver is unregistered. appContext must already be set.
     */
    private static synchronized void setLogReceiverEnabled(boolean enabled) {
        if (enabled) {
            if (!receiverRegistered) {
                receiverRegistered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("action_remote_log");
                appContext.registerReceiver(logReceiver, filter);
            }
        } else {
            if (receiverRegistered) {
                receiverRegistered = false;
                appContext.unregisterReceiver(logReceiver);
            }
        }
    }

    /**
     * Propagates the flag to LPS and RKCloudLog so that every layer switches verbose output
     * together.
     */
    public static void setDebug(boolean enabled) {
        debug = enabled;
        LPS.setDebug(enabled);
        RKCloudLog.setDebug(enabled);
    }

    static HashMap<Integer, RKCloud.MessageCallBack> getMessageCallbacks() {
        return messageCallbacks;
    }

    public static void setRKCloudLogCallBack(RKCloudLogCallBack callback) {
        RKCloudLog.setRKCloudLogCallBack(callback);
    }

    // 保存消息类型数据
    private static TreeSet<Integer> clientTypes;

    /**
     * Maps a message type to its handler; setMessageCallBack writes it and getMessageCallbacks
     * hands out the live map, not a copy.
     */
    private static HashMap<Integer, RKCloud.MessageCallBack> messageCallbacks;

    private final static AtomicBoolean readyFlag;

    public static boolean isSupportHistoryMessage() {
        new StringBuilder("isSupportHistoryMessage : ").append(supportHistory);
        return supportHistory;
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the state checks and send two profile
     * requests. A failed argument check reports code 3; the process check and the PROGRESSING
     * check return without calling the callback at all.
     */
    public static synchronized void init(Context context, String username, String password, InitCallBack initCallBack) {
        // appContext and the log contexts are set whenever a context is given, even when a later
        // argument check fails.
        if (context != null) {
            appContext = context.getApplicationContext();
            RKCloudLog.setContext(context.getApplicationContext());
            LPS.setContext(context.getApplicationContext());
        }
        RKCloudLog.d(TAG, "-----------------init sdk--begin------------------------sdk_ver : " + VERSION);
        if (context == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || initCallBack == null) {
            if (initCallBack != null) {
                initCallBack.onFail(3);
            }
            RKCloudLog.w(TAG, "init sdk--some params are empty.");
            return;
        }
        // The name is normalized before it is compared or stored, so " Alice " becomes "alice".
        username = username.toLowerCase(Locale.US).trim();
        // Only initialize inside the application's main process
        Context context2 = appContext;
        ActivityManager activityManager = (ActivityManager) context2.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcessList = activityManager.getRunningAppProcesses();
        String appProcessName = context2.getPackageName();
        int currentPid = android.os.Process.myPid();
        boolean flag = false;
        // Accepts only the process whose pid is ours and whose name equals the package name, i.e.
        // the default main process; a secondary process such as a service started under another
        // process name returns here without initializing.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcessList) {
            if (processInfo.pid == currentPid && appProcessName.equals(processInfo.processName)) {
                flag = true;
                break;
            }
        }
        if (flag == false) {
            RKCloudLog.w(TAG, "init sdk--Application on start by Other service, ingore. ");
            return;
        }
        if (state == State.PROGRESSING) {
            RKCloudLog.w(TAG, "init sdk--RKCloud is Progressing, so return.");
            return;
        }
        //已经初始化了，如果当前用户信息一致直接回调
        if (state == State.INITIALIZED) {
            RKCloudLog.w(TAG, "init sdk--RKCloud has been initialized.");
            String lastUserName = "";
            if (configStore != null) {
                lastUserName = configStore.get("key_user_name",
                        "");
            }
            if (lastUserName.equalsIgnoreCase(username)) {
                initCallBack.onSuccess();
                RKCloudLog.w(TAG, "init sdk--RKCloud has been success, so return.");
                return;
            }
            RKCloudLog.d(TAG, "init sdk--username changed, so exeute unInit function, and name before: " + lastUserName + ", after: " + username);
            unInit();
        }
        RKCloudLog.d(TAG, "-----------------init sdk--begin[2]------------------------");

        RKCloudLog.d(TAG, "init sdk--context=" + appContext);
        // Kept so that notifyInit can report the outcome of the asynchronous profile request
        // later.
        RKCloudManager.initCallBack = initCallBack;
        // 配置文件参数初始化
        RKCloudManager.configStore = ConfigStore.getInstance();
        RKCloudManager.apiClient = ApiClient.getInstance();
        NoopHttpCallback.getInstance();
        // Loads the name saved by the previous login; the new name is written to ConfigStore just
        // below, before the request is sent.
        userName = configStore.get("key_user_name", "");
        String appInfo = DeviceInfo.getAppInfo(context);
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String manufaturer = DeviceInfo.getManufacturer();
        String deviceModel = DeviceInfo.getDeviceModel();
        // With the default types this yields "0,1,2,3".
        String rkCloudType = getClientTypes();
        RKCloudLog.d(TAG,
                String.format(
                        "init sdk--userName=%s pwd=%s package=%s OsName=%s OsVersion=%s Manufacturer=%s DeviceModel=%s RKCloudType=%s",
                        username, "***", appInfo, osName, osVersion, manufaturer, deviceModel,
                        rkCloudType));
        // The state stays PROGRESSING until the profile listener below hears the INIT result.
        state = State.PROGRESSING;
        // 设置网络监听
        UserMessageDispatcher.getInstance().setResultListener(profileCallback);

        // 记录用户名、密码
        configStore.put("key_user_name", username);
        configStore.put("key_user_pwd", password);
        // An empty session and a null registration id mark this as a fresh login; the reply is
        // expected to come back to profileCallback with type TYPE_INIT.
        apiClient.getProfile("", appKey, username, password, appInfo, osName, osVersion, VERSION,
                manufaturer, deviceModel, rkCloudType, null);

        RKCloudLog.d(TAG, "-----------------init sdk--end------------------------");
    }

    public static void setUserDefinedMsgCallBack(
            RKCloudReceivedUserDefinedMsgCallBack realUserDefinedMsgCallBack) {
        UserMessageDispatcher.getInstance()
                .setUserDefinedMsgCallBack(realUserDefinedMsgCallBack);
    }

    /**
     * Sets the callback for the given message type, replacing any previous one.
     * A null callback removes the callback for that type.
     */
    public static void setMessageCallBack(int type, RKCloud.MessageCallBack callBack) {
        if (callBack == null) {
            messageCallbacks.remove(type);
        } else {
            messageCallbacks.put(type, callBack);
        }

    }

    /**
     * Sets the callback for session errors.
     */
    public static void setFatalExceptionCallBack(RKCloudFatalExceptionCallBack realFatalCallBack) {
        fatalExceptionCallBack = realFatalCallBack;
    }

    private static boolean fatalErrorReported = false;

    /**
     * Synchronized with init so a teardown cannot interleave with a new login. The session is
     * always torn down, but the fatal callback fires at most once until a successful profile reply
     * resets fatalErrorReported; 1011 is reported as 1 and every other code, e.g. 1010, as 2.
     */
    public static synchronized void handleFatalError(int opCode) {
        unInit();
        // 用户配置过会话过期通知
        if (fatalExceptionCallBack != null) {
            if (!fatalErrorReported) {
                fatalExceptionCallBack
                        .onRKCloudFatalException(opCode == 1011 ? 1 : 2);
                fatalErrorReported = true;
            } else {
                RKCloudLog.w(TAG, "session error is callback");
            }
        }
    }

    public static void unInit() {
        // The push token and session are read before the config is cleared below, because the
        // remote logout needs both.
        String token = "";
        String userSession = null;
        if (configStore != null) {
            token = configStore.get("key_last_xiaomi_registerid", "");
            userSession = configStore.get("key_user_session", "");
        }
        // Push is stopped even when the state is already IDLE.
        PushHelper.getInstance().stop(token);
        HttpHost host = null;
        if (apiClient != null) {
            host = apiClient.getApiHost();

        }
        // The remote logout is attempted only when a session, a push token and an API host are all
        // known; any one missing skips it.
        if (!TextUtils.isEmpty(userSession) && !TextUtils.isEmpty(token) && host != null) {
            RKCloudLog.i(TAG, "logout third push.");
            PushManager.getInstance().logout(appContext, host.getHostName(),
                    host.getPort(), token, userSession);
        }

        // The local teardown runs only when there is something to tear down; a second unInit only
        // logs.
        if (state == State.IDLE) {
            RKCloudLog.w(TAG, "-----------------sdk unInit----but status was idle-------------------");
        } else {
            state = State.IDLE;
            RKCloudLog.w(TAG, "-----------------sdk unInit-----------------------");
            if (RKCloudManager.configStore != null) {
                // Clearing the store also discards the saved session, so after unInit a network
                // failure can no longer fall back to an offline login.
                configStore.clear();
            }
            if (RKCloudManager.apiClient != null) {
                ApiClient.clearQueue();
            }
            lpsClient.unInit();
            if (!(appContext == null || RKCloudManager.logReceiver == null)) {
                setLogReceiverEnabled(false);
            }

            sessionId = "";
            userName = "";
            password = "";
            userId = "";
        }
    }

    public static boolean isInitialized() {
        // 4 is State.INITIALIZED.
        return state == 4;
    }

    public static HttpHost getHttpHost() {
        return apiClient != null ? apiClient.getApiHost() : null;
    }

    public static String getSession() {
        return sessionId;
    }

    public static String getUserName() {
        // Falls back to the name saved in ConfigStore, which requires init to have run far enough
        // to set configStore; otherwise this throws NullPointerException when the field is empty.
        return TextUtils.isEmpty(userName) ? configStore.get(
                "key_user_name", "") : userName;
    }

    public static String getPassword() {
        return TextUtils.isEmpty(password) ? configStore.get(
                "key_user_pwd", "") : password;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Memory, then ConfigStore, then 50: for example, with groupMax 0 and no stored value the
     * stored 0 fails the check and 50 is returned.
     */
    public static int getGroupMax() {
        int result = 0;
        if (groupMax > 0) {
            result = groupMax;
        } else {
            if (configStore != null) {
                result = configStore.get(
                        "key_user_group_max", 0);
            }
            if (result <= 0) {
                result = 50;
            }
        }
        return result;
    }

    /**
     * Same fallback chain as getGroupMax with 100 as the last default.
     */
    public static int getAttendeeMax() {
        int result = 0;
        if (attendeeMax > 0) {
            result = attendeeMax;
        } else {
            if (configStore != null) {
                result = configStore.get(
                        "key_user_attend_max", 0);
            }
            if (result <= 0) {
                result = 100;
            }
        }
        return result;
    }

    /**
     * Same fallback chain; the last default is 2 * 1024 * 1024 = 2097152.
     */
    public static long getMediaFileSizeMax() {
        long result = 0;
        if (mediaSizeMax > 0) {
            result = mediaSizeMax;
        } else {
            if (configStore != null) {
                result = configStore.get(
                        "key_mediafile_size_max", 0L);
            }
            if (result <= 0) {
                result = 2 * 1024 * 1024;
            }
        }
        return result;
    }

    /**
     * Same fallback chain with 60 as the last default; after any successful profile reply the
     * field itself is 60.
     */
    public static int getAudioDurationMax() {
        int result = 0;
        if (audioDurationMax > 0) {
            result = audioDurationMax;
        } else {
            if (configStore != null) {
                result = configStore.get(
                        "key_duration_audiomms_max", 0);
            }
            if (result <= 0) {
                result = 60;
            }
        }
        return result;
    }

    /**
     * Same fallback chain with 10 as the last default; after any successful profile reply the
     * field itself is 10.
     */
    public static int getVideoDurationMax() {
        int result = 0;
        if (videoDurationMax > 0) {
            result = videoDurationMax;
        } else {
            if (configStore != null) {
                result = configStore.get(
                        "key_duration_videomms_max", 0);
            }
            if (result <= 0) {
                result = 10;
            }
        }
        return result;
    }

    /**
     * Same fallback chain; nothing shown writes the ConfigStore key used here, so the default of
     * 120 applies when the field is zero or less.
     */
    public static long getRevokeTimeout() {
        long result = 0;
        if (revokeTimeout > 0) {
            result = revokeTimeout;
        } else {
            if (configStore != null) {
                result = configStore.get(
                        "key_revoke_message_timeout", 0L);
            }
            if (result <= 0) {
                result = 120;
            }
        }
        return result;
    }

    /**
     * Joins the set in ascending order with a comma after each value and then drops the last
     * character: {0,1,2,3} builds "0,1,2,3," and returns "0,1,2,3"; an empty set returns "".
     */
    private static String getClientTypes() {
        String types = "";
        clientTypes.comparator();
        Object[] retObjects = clientTypes.toArray();
        if (retObjects == null || retObjects.length == 0) {
            return types;
        }
        StringBuffer temp = new StringBuffer();
        for (Object p : retObjects) {
            temp.append(String.valueOf(p)).append(",");
        }
        String deli = ",";
        temp.deleteCharAt(temp.length() - deli.length());
        return temp.toString();
    }

    static {
        lpsClient = new LPS("vnd.android.calvodor.lps/rongkebasecloud");
        state = 1;
        debug = false;
        receiverRegistered = false;
        clientTypes = new TreeSet<Integer>();
        messageCallbacks = new HashMap<Integer, RKCloud.MessageCallBack>();
        // The four default message types sent with every profile request.
        readyFlag = new AtomicBoolean(false);

        clientTypes.add(0);
        clientTypes.add(1);
        clientTypes.add(2);
        clientTypes.add(3);

        // Receives log lines broadcast with action "action_remote_log" and writes them into the
        // local log; a missing level extra defaults to 3. It is registered on the first profile
        // reply.
        RKCloudManager.logReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_remote_log".equals(action)) {
                    RKCloudLog.log(
                            intent.getIntExtra(
                                    "remote_log_key_level",
                                    3),
                            intent.getStringExtra("remote_log_key_tag"),
                            intent.getStringExtra("remote_log_key_content"));
                }
            }
        };
    }

    /**
     * 0 means success; any other value is passed to onFail unchanged. Nothing happens if init
     * never stored a callback.
     */
    private static void notifyInit(int opCode) {
        if (initCallBack != null) {
            if (opCode == 0) {
                initCallBack.onSuccess();
            } else {
                initCallBack.onFail(opCode);
            }
        }
    }

    private static UserMessageDispatcher.ResultListener profileCallback;

    /**
     * Handles the results of the profile requests.
     */
    static {

        // Handles both reply types: TYPE_INIT is the first login started by init, TYPE_PROFILE is
        // a refresh started after a push token change. For TYPE_INIT, code 0 is a server login,
        // code 1 selects the offline path and any other code is a failure.
        RKCloudManager.profileCallback = new UserMessageDispatcher.ResultListener() {
            @Override
            public final void onResult(Result result) {
                RKCloudLog.d(TAG,
                        "-----------------base:result[getProfile]--begin------------------------");
                RKCloudLog.d(TAG,
                        "base:result[getProfile]--opCode=" + result.getResultCode());
                int code = result.getResultCode();
                // Registered on every reply, failures included, so remote log lines are received
                // from the first reply on.
                setLogReceiverEnabled(true);
                if (RequestConstants.TYPE_INIT == result.getType()) {
                    if (code == 0) {
                        try {
                            // getString throws JSONException when "api", "ss", "uid" or "lps" is
                            // missing, which skips the state change below and lands in the catch;
                            // the "opt" fields fall back to 0 instead.
                            JSONObject info = new JSONObject(result.getJsonResult());
                            info.getString("api");
                            sessionId = info.getString("ss");
                            userId = info.getString("uid");
                            groupMax = (info.optInt("groupmax", 0));
                            attendeeMax = (info.optInt("attendeemax", 0));
                            mediaSizeMax = (info.optInt("mmsmax", 0));
                            revokeTimeout = (info.optLong("revinter", 0));
                            // Any non-zero "suphis" counts as supported.
                            supportHistory = (info.optInt("suphis") != 0);
                            audioDurationMax = 60;
                            videoDurationMax = 10;
                            // The request stores the credentials it sent in result.obj, so the
                            // saved name and password are the ones the server accepted.
                            HashMap<String, String> user = (HashMap<String, String>) result.obj;
                            userName = user.get("userName");
                            password = user.get("pwd");
                            String lpsAddress = info.getString("lps");
                            configStore.put("key_is_support_history",
                                    info.optInt("suphis", 0));
                            configStore.put("key_user_session", sessionId);
                            configStore.put("key_api_host", info.getString("api"));
                            configStore.put("key_user_name", userName);
                            configStore.put("key_user_pwd", password);
                            configStore.put("key_user_uid", userId);
                            configStore.put("key_user_lps", lpsAddress);
                            configStore.put("key_user_group_max", groupMax);
                            configStore.put("key_user_attend_max",
                                    attendeeMax);
                            configStore.put("key_mediafile_size_max",
                                    mediaSizeMax);
                            configStore.put("key_duration_audiomms_max",
                                    audioDurationMax);
                            configStore.put("key_duration_videomms_max",
                                    videoDurationMax);
                            // The state and the success callback come before the LPS client
                            // starts, so the app's onSuccess runs before the message connection is
                            // set up.
                            state = State.INITIALIZED;
                            notifyInit(0);
                            // 初始化同时注册消息模块
                            String lpsHost = lpsAddress.split(":")[0];
                            String lpsPort = lpsAddress.split(":")[1];
                            lpsClient.init(appContext, userId, lpsHost, lpsPort,
                                    sessionId, userId);
                            // 获取消息
                            lpsClient.startLPS(userId, lpsHost, lpsPort,
                                    sessionId, userId);
                            RKCloudLog.d(TAG, "init Result success. isSupportHistoryMessage = " + supportHistory);
                            apiClient.getMessage();
                            PushHelper.getInstance().start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The state is reset only if parsing failed before it was set to
                            // INITIALIZED, so a reply that cannot be parsed reports code 1 and
                            // lets init be called again.
                            if (state == State.PROGRESSING) {
                                state = State.IDLE;
                                notifyInit(1);
                            }
                        }
                        // A successful login, or a failed parse of it, re-arms the one-time fatal
                        // error callback.
                        fatalErrorReported = false;
                    } else if (code == 1) {
                        // 获取本地配置文件中保存的会话、域名等信息
                        RKCloudLog.d(TAG, "doOfflineInit--begin");
                        // The offline path needs a session from a previous successful login;
                        // without one it fails with code 1 like any other failure.
                        String offlineSession = configStore
                                .get("key_user_session", "");
                        if (TextUtils.isEmpty(offlineSession)) {
                            state = State.IDLE;
                            notifyInit(1);
                        } else {
                            configStore.get("key_api_host", "");
                            userName = configStore.get(
                                    "key_user_name", "");
                            password = configStore.get(
                                    "key_user_pwd", "");
                            userId = configStore.get("key_user_uid",
                                    "");
                            String lpsAddress = configStore
                                    .get("key_user_lps", "");
                            // Stored limits are reloaded with their own defaults (50 groups, 500
                            // attendees, 2097152); the revoke timeout and durations are not
                            // reloaded and keep their current values.
                            groupMax = configStore
                                    .get("key_user_group_max", 50);
                            attendeeMax = configStore.get(
                                    "key_user_attend_max", 500);
                            mediaSizeMax = configStore.get(
                                    "key_mediafile_size_max",
                                    2 * 1024 * 1024L);

                            // Offline, only a stored value of exactly 1 counts as supported, while
                            // the online path treats any non-zero value as supported.
                            supportHistory = configStore.get(
                                    "key_is_support_history", 0) == 1;
                            sessionId = offlineSession;
                            RKCloudLog.d(TAG, "doOfflineInit--offline init Result success. isSupportHistoryMessage = "
                                    + supportHistory);
                            state = State.INITIALIZED;
                            notifyInit(0);
                            // 初始化同时注册消息模块
                            String lpsHost = lpsAddress.split(":")[0];
                            String lpsPort = lpsAddress.split(":")[1];
                            lpsClient.init(appContext, userId, lpsHost, lpsPort,
                                    sessionId, userId);
                            // 获取消息
                            lpsClient.startLPS(userId, lpsHost, lpsPort,
                                    sessionId, userId);
                        }
                        RKCloudLog.d(TAG, "doOfflineInit--end");
                    } else {
                        // Clearing the in-memory name makes getUserName fall back to the name
                        // saved by init.
                        RKCloudManager.userName = "";
                        // 初始化失败，直接失败回调
                        state = State.IDLE;
                        int errorCode = 1;
                        // Maps server codes to client codes: 1003 becomes 1001, 1010 becomes 1003,
                        // 1999 becomes 1004, and anything else, e.g. 500, becomes 1.
                        switch (code) {
                            case 1003:
                                errorCode = 1001;
                                break;
                            case 1010:
                                errorCode = 1003;
                                break;
                            case 1999:
                                errorCode = 1004;
                                break;
                        }
                        notifyInit(errorCode);
                    }
                } else if (RequestConstants.TYPE_PROFILE == result.getType()) {
                    if (code == 0) {
                        try {
                            JSONObject info = new JSONObject(result.getJsonResult());
                            info.getString("api");
                            sessionId = info.getString("ss");
                            userId = info.getString("uid");
                            groupMax = (info.optInt("groupmax", 0));
                            attendeeMax = (info.optInt("attendeemax", 0));
                            mediaSizeMax = (info.optInt("mmsmax", 0));
                            revokeTimeout = (info.optLong("revinter", 0));
                            supportHistory = (info.optInt("suphis") != 0);
                            audioDurationMax = 60;
                            videoDurationMax = 10;
                            HashMap<String, String> user = (HashMap<String, String>) result.obj;
                            userName = user.get("userName");
                            password = user.get("pwd");
                            // "mid" is the registration id that the refresh request sent; saving
                            // it as the last id lets onPushTokenReceived drop duplicate tokens
                            // later.
                            String mid = user.get("mid");
                            if (!TextUtils.isEmpty(mid)) {
                                RKCloudManager.configStore.put(
                                        "key_last_xiaomi_registerid", mid);
                                PushManager.getInstance().register(appContext);
                            }
                            String lpsAddress = info.getString("lps");
                            configStore.put("key_is_support_history",
                                    info.optInt("suphis", 0));
                            configStore.put("key_user_session", sessionId);
                            configStore.put("key_api_host", info.getString("api"));
                            configStore.put("key_user_name", userName);
                            configStore.put("key_user_pwd", password);
                            configStore.put("key_user_uid", userId);
                            configStore.put("key_user_lps", lpsAddress);
                            configStore.put("key_user_group_max", groupMax);
                            configStore.put("key_user_attend_max",
                                    attendeeMax);
                            configStore.put("key_mediafile_size_max",
                                    mediaSizeMax);
                            configStore.put("key_duration_audiomms_max",
                                    audioDurationMax);
                            configStore.put("key_duration_videomms_max",
                                    videoDurationMax);
                            // Only the field is set here; notifyInit is not called, since init
                            // already reported its outcome.
                            state = State.INITIALIZED;
                            // 初始化同时注册消息模块
                            String lpsHost = lpsAddress.split(":")[0];
                            String lpsPort = lpsAddress.split(":")[1];
                            lpsClient.init(appContext, userId, lpsHost, lpsPort,
                                    sessionId, userId);
                            // 获取消息
                            lpsClient.startLPS(userId, lpsHost, lpsPort,
                                    sessionId, userId);
                            RKCloudLog.d(TAG, "init Result success. isSupportHistoryMessage = " + supportHistory);
                            apiClient.getMessage();
                            fatalErrorReported = false;
                            String regId = configStore.get(
                                    "key_new_xiaomi_registerid", "");
                            // If a newer token arrived while this request was in flight, another
                            // refresh is sent with it; the loop ends when the reply's "mid" equals
                            // the stored new token.
                            if (!TextUtils.isEmpty(regId) && !regId.equals(mid)) {
                                // 应用信息
                                String appInfo = DeviceInfo.getAppInfo(appContext);
                                String osName = DeviceInfo.getOsName();
                                String osVersion = DeviceInfo.getOsVersion();
                                String manufaturer = DeviceInfo.getManufacturer();
                                String deviceModel = DeviceInfo.getDeviceModel();
                                String rkCloudType = getClientTypes();
                                apiClient.getProfile(sessionId, appKey, userName,
                                        password, appInfo, osName, osVersion,
                                        VERSION, manufaturer, deviceModel,
                                        rkCloudType, regId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only 1011 and 1010 end the session; any other refresh failure keeps the
                        // current session.
                        if (1011 == result.getResultCode()) {
                            handleFatalError(result.getResultCode());
                        } else if (1010 == result.getResultCode()) {
                            handleFatalError(result.getResultCode());
                        }
                    }
                }
                RKCloudLog.d(TAG,
                        "-----------------base:result[getProfile]--end------------------------");
            }
        };
    }

    /**
     * Drops an empty token and one equal to the last registered id. Otherwise the token is saved
     * as the new id and, only while a session exists, sent at once in a profile refresh; before
     * that it waits in ConfigStore for the next refresh.
     */
    public static void onPushTokenReceived(final String newRegistrationId) {
        RKCloudLog.i(TAG, "recive token : " + newRegistrationId);
        if (TextUtils.isEmpty(newRegistrationId)) {
            return;
        }
        if (configStore == null) {
            RKCloudLog.w(TAG, "recive token : " + newRegistrationId + ", but config was null.");
            return;
        }
        final String lastRegisterId = configStore.get("key_last_xiaomi_registerid", "");
        if (newRegistrationId.equals(lastRegisterId)) {
            return;
        }
        configStore.put("key_new_xiaomi_registerid", newRegistrationId);
        if (state == State.INITIALIZED) {
            final String appInfo = DeviceInfo.getAppInfo(appContext);
            final String osName = DeviceInfo.getOsName();
            final String osVersion = DeviceInfo.getOsVersion();
            final String manufaturer = DeviceInfo.getManufacturer();
            final String deviceModel = DeviceInfo.getDeviceModel();
            final String rkCloudType = getClientTypes();
            apiClient.getProfile(sessionId, appKey, userName,
                    password, appInfo, osName, osVersion,
                    VERSION, manufaturer, deviceModel,
                    rkCloudType, newRegistrationId);
            PushHelper.getInstance().onTokenUpdated();
        }
    }

    public static void bindPushAccount(String account, String alias) {
        PushHelper.bindAccount(account, alias);
    }

    public static void bindPushToken(String token) {
        PushHelper.bindToken(token);
    }

    /**
     * An empty or null name removes the stored value; nothing is stored when init has not yet
     * created configStore.
     */
    public static void setNotificationName(String name) {
        if (configStore != null) {
            if (TextUtils.isEmpty(name)) {
                configStore.remove("key_notification_name");
            } else {
                RKCloudManager.configStore.put("key_notification_name",
                        name);
            }
        }
    }

    /**
     * Returns null both when nothing is stored and when init has not yet created configStore.
     */
    public static String getNotificationName() {
        if (configStore != null) {
            return configStore.get("key_notification_name", null);
        }
        return null;
    }

}
