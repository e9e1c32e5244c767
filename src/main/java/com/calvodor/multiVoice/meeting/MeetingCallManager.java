/*
 * Runs one multi-party voice or video meeting call through a native media engine and keeps a local
 * attendee list for it. dial checks its input, fetches room details over HTTP, starts a 15-second
 * dial timer and registers with the engine. Engine events are then run one at a time on
 * eventThread, and they drive the rest of the call: the register reply, the real dial (event 100),
 * connect and disconnect, and conference member updates. A main-looper Handler delivers state
 * callbacks, updates the attendee store and reschedules the periodic meeting-info sync. init must
 * run before dial or hangup, because it creates the event thread, audio manager and attendee
 * store, and resetCallState puts the shared call fields back to idle.
 */
package com.calvodor.multiVoice.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.calvodor.foundation.common.util.CallEventThread;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingInvitedInfoBean;
import com.calvodor.multiVoice.RKCloudMeetingManager;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;
import com.calvodor.multiVoice.RKVMVideoQuality;
import com.calvodor.multiVoice.util.MiscUtil;
import com.calvodor.multiVoice.util.SecureStringEncoder;
import com.calvodor.multiVoice.database.MeetingUserDao;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

/**
 * Singleton that is both the engine's status listener and the SDK's pushed-message callback, so
 * engine events and server pushes both arrive here and are queued onto eventThread.
 */
public class MeetingCallManager extends RKCloudMeetingManager implements ZaldaViaJNI.StatusListener, RKCloud.MessageCallBack
{
    static final String TAG = MeetingCallManager.class.getSimpleName();

    /**
     * One-shot guard that forces a hangup if the call has not connected 15 seconds after
     * registration starts. It is started in dial's room response and stopped on connect (activity
     * 4) or in resetCallState.
     */
    final class DialTimer
    {
        private Timer timer = null;

        public DialTimer()
        {
        }

        public final void start()
        {
            RKCloudLog.d(TAG, "start---dialtimer schedule begin");
            // Each start makes a new Timer. The task sets hangupReason before hanging up, so the
            // disconnect event that follows (activity 0) reports state 4 with reason 4003 through
            // postCallState.
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public final void run()
                {
                    RKCloudLog.i(TAG, "start---dialtimer schedule run");
                    hangupReason = 4003;
                    mediaEngine.hangup(callNo);
                }
            }, 15000L);
            RKCloudLog.d(TAG, "start---dialtimer schedule end");
        }

        public final void stop()
        {
            // Only valid after start, since timer stays null until then; the callers only stop a
            // DialTimer that dial already started.
            timer.cancel();
            RKCloudLog.d(TAG, "stop---dialtimer cancle");
        }
    }

    private static MeetingCallManager instance;

    private MeetingCallManager()
    {
        mediaEngine = ZaldaViaJNI.getInstance();
    }

    /**
     * Lazy and synchronized, so there is only one instance; building it also runs the eventHandler
     * initializer, which needs RKCloud.getContext() to be available at first call.
     */
    public static synchronized MeetingCallManager getInstance()
    {
        if (null == instance)
        {
            instance = new MeetingCallManager();
        }
        return instance;
    }

    ZaldaViaJNI mediaEngine = null;

    private int meetingType;

    private int callType;

    private String roomId;

    /**
     * -1 means no engine call. The field is overwritten by the engine's dail result and by every
     * state event, and mute checks it before sending conference text.
     */
    int callNo = -1;

    /**
     * Id returned by the engine's register call; register events carrying any other id are ignored
     * in onEvent.
     */
    int registerId = -1;

    private CallEventThread eventThread;

    private AudioManager audioManager;

    /**
     * 0 is idle and makes the getters and event handlers return early; dial sets 2, connect
     * (activity 4) sets 3, and disconnect sets 4 just before resetCallState brings it back to 0.
     */
    int callState = 0;

    /**
     * Set on connect and cleared on reset, so the progress time stays 0 until the call connects.
     */
    private long callStartTime = 0;

    private String extension;

    /**
     * Own mute state learned from CNF member events; used when a sync result lists no entry for
     * the local user.
     */
    private boolean selfMuted = false;

    private SurfaceViewRenderer remoteRenderer;
    /** 视频摄像头id */
    private int cameraId = -1;

    /** 会议视频模式 */
    private int cameraMode = 1;

    private RKCloudMeetingStateCallBack stateCallBack;

    String clientId;

    String rsHost;

    int tls;

    int tcpPort;

    String iceServer;

    String authUser;

    String authPassword;

    String prefix;

    String roomName;

    String roomKey;

    /**
     * Reason sent with state 4 when the engine reports disconnect. The timer sets 4003, hangup
     * sets 0, register failure sets 1, and reset sets 1 as the default for the next call.
     */
    private int hangupReason = 0;

    private MeetingUserDao attendeeStore;

    DialTimer dialTimer;

    private long dialStartTime = 0;

    /**
     * Hex-encoded JSON copy of the room details, built in dial's room response and cleared on
     * reset.
     */
    String encodedRoomInfo;

    /**
     * Kept so that hangup and a disconnect event can cancel a room lookup that is still in flight.
     */
    private Request roomRequest;

    /**
     * The four message codes handled by eventHandler: state callback, member change, sync trigger
     * and parsing of a sync result.
     */
    private final static int VALUE_HANDLER_MEETING_STATE_CALLBACK = 1;

    private final static int VALUE_HANDLER_MEMBER_STATE_CHANGE_CALLBACK = 2;

    private final static int VALUE_SYNC_MEETING_MESSAGE = 3;

    private final static int VALUE_HANDLER_PRASE_MEETING_INFO = 4;

    private long lastSyncTime = 0;

    private static int videoDimA;

    private static int videoDimB;

    /**
     * Can be called again: the old event loop is stopped before a new one starts, and the audio
     * manager is fetched only once.
     */
    public final void init()
    {
        if (null == audioManager)
        {
            audioManager = (AudioManager) RKCloud.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        attendeeStore = new MeetingUserDao(RKCloud.getContext());
        if (null != eventThread)
        {
            eventThread.stopLoop();
        }
        eventThread = new CallEventThread();
        eventThread.setName("metting_call_event_dispatcher");
        eventThread.startLoop();

        if (MiscUtil.hasCamera())
        {
            // With two or more cameras id 1 is chosen, with exactly one id 0; -1 marks a device
            // without a camera.
            cameraId = (Camera.getNumberOfCameras() > 1) ? 1 : 0;
        }
        else
        {
            cameraId = -1;
        }

        // Registers this object for pushed messages under key 6, which then arrive in
        // onMessageReceive.
        RKCloud.setMessageCallBack(6, this);
    }

    /**
     * After release, eventThread is null, so hangup would fail and pushed messages and engine
     * events are dropped until init is called again.
     */
    public final void release()
    {
        if (null != eventThread)
        {
            eventThread.stopLoop();
            eventThread = null;
        }
        // Called after the thread is dropped, so any leftover call fields, the timer and the audio
        // mode are also cleared.
        resetCallState();
    }

    /**
     * Queued on the event thread and dropped when no thread exists. Only messages whose "type" is
     * "INV" become invitation beans, appended to the inherited invitedInfos list.
     */
    @Override
    public void onMessageReceive(final ArrayList<String> jsonMsgs)
    {
        if (null == eventThread)
        {
            return;
        }
        eventThread.execute(new Runnable()
        {
            @Override
            public final void run()
            {
                if ((null != jsonMsgs) && (jsonMsgs.size() > 0))
                {
                    // Copying the list means later changes the caller makes to jsonMsgs do not
                    // affect this loop.
                    List<String> contentList = new ArrayList<String>();
                    contentList.addAll(jsonMsgs);

                    RKCloudLog.d(TAG, "----------processRecievedMsgs--begin----------");
                    final int msgNum = contentList.size();
                    ArrayList<RKCloudMeetingInvitedInfoBean> invitedMeetingInfos = new ArrayList<RKCloudMeetingInvitedInfoBean>(msgNum);
                    for (int index = 0; index < msgNum; index++)
                    {
                        String notifyContent = contentList.get(index);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(notifyContent);
                            // getString throws when "type" is missing, so that entry goes to the
                            // catch and is skipped while the others still go through.
                            String notifyType = jsonObject.getString("type");
                            if ("INV".equals(notifyType))
                            {
                                RKCloudMeetingInvitedInfoBean bean = RKCloudMeetingInvitedInfoBean.parseJson(notifyContent);
                                if(bean != null)
                                {
                                    invitedMeetingInfos.add(bean);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Beans are added in one batch after the loop; a null bean from parseJson is
                    // left out.
                    invitedInfos.addAll(invitedMeetingInfos);
                    RKCloudLog.d(TAG, "----------processRecievedMsgs--end----------");
                }
            }
        });
    }

    /**
     * Checks run in order: an empty id, an id longer than 50 chars or a null callback gives state
     * 4 reason 3 (reported only if a callback exists); an SDK that is not initialized gives 4,4; a
     * busy engine gives 4,8 or 4,9. A 51-character id therefore fails at the first check.
     */
    @Override
    public void dial(String meetingId, RKCloudMeetingType meetingType, RKCloudVMRslType vmRslType, final RKCloudMeetingStateCallBack stateCallBack)
    {
        if (TextUtils.isEmpty(meetingId) || meetingId.length() > 50 || (null == stateCallBack))
        {
            RKCloudLog.w(TAG, "dial--some params is error.");
            if (null != stateCallBack)
            {
                stateCallBack.onCallStateCallback(4, 3);
            }
            return;
        }

        if (!RKCloud.isSDKInitSuccess())
        {
            RKCloudLog.w(TAG, "dial--SDK has not been initialized.");
            stateCallBack.onCallStateCallback(4, 4);
            return;
        }

        // A non-negative call number means the engine already has a call. If callState is 0 that
        // call is not a meeting run here (reason 8), otherwise it is one (reason 9).
        int iaxNo = mediaEngine.getCurrentCallno();
        if (iaxNo >= 0)
        {
            int reason;
            if (callState == 0)
            {
                reason = 8;
                RKCloudLog.w(TAG, String.format("dial--curr time has av call, iaxNo=%d, so return.", iaxNo));
            }
            else
            {
                reason = 9;
                RKCloudLog.w(TAG, String.format("dial--curr time has meeting, iaxNo=%d, so return.", iaxNo));
            }
            stateCallBack.onCallStateCallback(4, reason);
            return;
        }

        // The engine is idle but state is left over from an earlier call, so it is cleared before
        // the new dial.
        if (callState != 0)
        {
            RKCloudLog.w(TAG, String.format("dial--iax is idle, but curr call state is %d, so need to reset call infos.", callState));
            resetCallState();
        }
        callType = meetingType.getMeetingType();
        this.stateCallBack = stateCallBack;
        // A new request id for each dial; it is passed both to register and to the later engine
        // dail.
        clientId = MiscUtil.nextRequestId();
        callState = 2;
        // This first callback runs synchronously on the caller's thread, while later state changes
        // go through postCallState to the main looper.
        stateCallBack.onCallStateCallback(callState, 4000);
        dialStartTime = System.currentTimeMillis();
        attendeeStore.clearAllUsers();
        // Makes this object the engine's listener so that register and call events reach onEvent.
        mediaEngine.changeListener(MeetingCallManager.this, RKCloud.getContext());

        RKCloudLog.d(TAG, "----------getRoom--begin----------");
        this.roomId = meetingId;
        this.meetingType = meetingType.getMeetingType();

        roomRequest = new Request(CallType.firstKind, RKCloud.getAPIHost(), "/3.0/getRoom.do");
        roomRequest.params = new HashMap<String, String>();
        roomRequest.params.put("room", meetingId);
        roomRequest.params.put("uname", RKCloud.getUserName());
        // type and rsltype are sent only for video meetings; audio requests carry just room and
        // user name.
        if(meetingType==RKCloudMeetingType.MEETING_TYPE_VIDEO){
            roomRequest.params.put("type", String.valueOf(meetingType.getMeetingType()));
            roomRequest.params.put("rsltype", String.valueOf(vmRslType.getRslType()));
        }
        roomRequest.mHttpCallback = new HttpCallback()
        {
            @Override
            public void onThreadProgress(Progress progress)
            {
            }

            @Override
            public void onThreadResponse(Result result)
            {
                // A non-zero result ends the attempt with state 4 reason 1 and resets; no timer or
                // registration has started yet.
                if (result.getResultCode() != 0)
                {
                    RKCloudLog.w(TAG, "dial--get room error, errorcode:" + result.getResultCode());
                    postCallState(4, 1);
                    resetCallState();
                    return;
                }

                // jObj collects the values as they are parsed. A JSONException stops parsing at
                // the failing key, and registration still goes ahead with whatever fields were set
                // by then.
                JSONObject jObj = new JSONObject();
                try
                {
                    JSONObject jsonObject = new JSONObject(result.getJsonResult());
                    tls = jsonObject.optInt("tls");
                    rsHost = jsonObject.getString("rs");
                    prefix = jsonObject.getString("prefix");
                    roomName = jsonObject.getString("room");
                    // The engine dials this key in event 100: prefix "p" with room "42" gives
                    // "p42".
                    roomKey = new StringBuilder(prefix).append(roomName).toString();
                    // Missing keys fall back to tcp 3046, the given ice and auth strings, and wss
                    // 4443.
                    tcpPort = jsonObject.optInt("tcp", 3046);
                    iceServer = jsonObject.optString("ice", "127.0.0.1:0000");
                    authUser = jsonObject.optString("authnm", "j");
                    authPassword = jsonObject.optString("authpwd", "j");
                    jObj.put("rs", rsHost);
                    jObj.put("ice", iceServer);
                    jObj.put("authnm", authUser);
                    jObj.put("authpwd", authPassword);
                    jObj.put("prefix", prefix);
                    jObj.put("room", roomName);
                    jObj.put("tls", tls);
                    jObj.put("tcp", tcpPort);
                    int mWss = jsonObject.optInt("wss", 4443);
                    jObj.put("wss", mWss);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                RKCloudLog.w(TAG, "roomInfo : rs=" + rsHost + ", room=" + roomName);
                encodedRoomInfo = SecureStringEncoder.encryptToHex(jObj.toString());

                // The media server and RTCP flag are configured before register, so the engine is
                // ready when the register reply triggers createOffer.
                mediaEngine.initMediaServer(iceServer, authUser, authPassword);
                mediaEngine.rkcall_media_rtcp(false);

                mediaEngine.setcallerid(RKCloud.getUserName(), RKCloud.getUserName());
                // The timer starts before register, so the register round trip and the real dial
                // both count toward the 15 seconds. The register address is rsHost + ":" +
                // tcpPort, and String.valueOf turns a null host into "null".
                dialTimer = new DialTimer();
                dialTimer.start();
                registerId = mediaEngine.register(clientId, RKCloud.getUserName(), (null == RKCloud.getPwd() ? "12345" : RKCloud.getPwd()), new StringBuilder(String.valueOf(rsHost)).append(":")
                        .append(tcpPort).toString());
            }
        };
        // The request is asynchronous; dial returns at once and the callback above continues the
        // setup.
        RKCloud.multiVoiceRequest(roomRequest);
        RKCloudLog.d(TAG, "----------getRoom--end----------");
    }

    /**
     * Integer division truncates: 90,500 ms after connect this returns 90.
     */
    @Override
    public long getMeetingProgressTime()
    {
        if (callState == 0 || callStartTime == 0)
        {
            return 0;
        }
        // Whole seconds since connect. Before connect, callStartTime is 0, so zero is returned.
        return (System.currentTimeMillis() - callStartTime) / 1000L;
    }

    /**
     * While idle a new empty map is returned instead of the store's contents.
     */
    @Override
    public Map<String, RKCloudMeetingUserBean> getAttendeeInfos()
    {
        if (callState == 0)
        {
            return new HashMap<String, RKCloudMeetingUserBean>();
        }
        return attendeeStore.queryAllUsers();
    }

    /**
     * Returns a new snapshot of state, extension and type on each call, or null while idle.
     */
    @Override
    public RKCloudMeetingInfo getMeetingInfo()
    {
        RKCloudLog.d(TAG, "----------getMeetingInfo--begin----------");
        if (callState == 0)
        {
            RKCloudLog.d(TAG, "getMeetingInfo--- mCurrCallState has idle");
            return null;
        }
        MeetingInfoImpl meetingInfo = new MeetingInfoImpl();
        meetingInfo.callState = callState;
        meetingInfo.extension = extension;
        meetingInfo.meetingType = meetingType;
        RKCloudLog.d(TAG, "----------getMeetingInfo--end----------");
        return meetingInfo;
    }

    /**
     * Routes every state change through the main-looper handler, so callbacks from the event
     * thread or HTTP callbacks all reach the listener on the main thread.
     */
    final void postCallState(int state, int reason)
    {
        Message msg = eventHandler.obtainMessage();
        msg.what = VALUE_HANDLER_MEETING_STATE_CALLBACK;
        msg.arg1 = state;
        msg.arg2 = reason;
        msg.sendToTarget();
    }

    /**
     * Created when the field initializer runs during construction; all attendee-store updates from
     * events and sync happen here on the main looper.
     */
    @SuppressWarnings("unchecked")
    Handler eventHandler = new Handler(RKCloud.getContext().getMainLooper(), new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == VALUE_HANDLER_MEETING_STATE_CALLBACK)
            {
                if (stateCallBack != null)
                {
                    stateCallBack.onCallStateCallback(msg.arg1, msg.arg2);
                }
            }
            else if (msg.what == VALUE_HANDLER_MEMBER_STATE_CHANGE_CALLBACK)
            {
                // Built by onEvent type 4 from CNF text. State 1 inserts the user, 2 deletes them,
                // 3 and 4 set is_mute to 0 or 1; other states are only forwarded. For example "CNF
                // a b c alice 4" marks alice muted.
                Map<String, String> params = (HashMap<String, String>) msg.obj;
                String userName = params.get("userName");
                int state = Integer.parseInt(params.get("state"));
                if (1 == state)
                {
                    AttendeeInfo info = new AttendeeInfo();
                    info.setAttendeeAccount(userName);
                    attendeeStore.insertUser(info);
                }
                else if (2 == state)
                {
                    attendeeStore.deleteUser(userName);
                }
                else if ((4 == state) || (3 == state))
                {
                    ContentValues values = new ContentValues();
                    values.put("is_mute", 4 == state ? 1 : 0);
                    attendeeStore.updateUser(userName, values);
                    // The local user is matched without regard to case; their mute flag is also
                    // kept in selfMuted for later syncs.
                    if (userName.equalsIgnoreCase(RKCloud.getUserName()))
                    {
                        selfMuted = (4 == state);
                    }
                }

                // The listener is told after the store is updated, so it can read the new row.
                if (stateCallBack != null)
                {
                    stateCallBack.onConfMemberStateChangeCallBack(userName, state);
                }
            }
            else if (msg.what == VALUE_SYNC_MEETING_MESSAGE)
            {
                // Runs only while a call is active and roomName is set. The request is sent with
                // roomId, the id passed to dial, and any failure reschedules it after 60 seconds.
                if (callState != 0)
                {
                    RKCloudLog.d(TAG, "----------syncMeetingInfo--begin----------");
                    if (!TextUtils.isEmpty(roomName))
                    {

                        Request request = new Request(CallType.secondKind, RKCloud.getAPIHost(), "/3.0/getMeetingInfo.do");
                        request.params = new HashMap<String, String>();
                        request.params.put("room", roomId);
                        request.mHttpCallback = new HttpCallback()
                        {
                            @Override
                            public void onThreadResponse(Result result)
                            {
                                // callState is checked again because the call may have ended while
                                // the request was in flight; once idle, nothing is rescheduled.
                                if (result.getResultCode() == 0 && callState != 0)
                                {
                                    RKCloudLog.d(TAG, "syncMeetingInfo-->" + result.getJsonResult());
                                    String jsonString = result.getJsonResult();
                                    try
                                    {
                                        JSONObject newobj = new JSONObject(jsonString);
                                        JSONObject result_ = new JSONObject(newobj.getString("result"));
                                        if (result_.isNull("result"))
                                        {
                                            // The "result" string is handed back to this handler
                                            // as message 4 only when the parsed object has no
                                            // non-null "result" key.
                                            Message msg = eventHandler.obtainMessage();
                                            msg.what = VALUE_HANDLER_PRASE_MEETING_INFO;
                                            msg.obj = newobj.getString("result");
                                            msg.sendToTarget();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        eventHandler.sendEmptyMessageDelayed(VALUE_SYNC_MEETING_MESSAGE, 60000L);
                                    }
                                }
                                else if (callState != 0)
                                {
                                    eventHandler.sendEmptyMessageDelayed(VALUE_SYNC_MEETING_MESSAGE, 60000L);
                                }
                            }

                            @Override
                            public void onThreadProgress(Progress progress)
                            {
                            }
                        };
                        RKCloud.multiVoiceRequest(request);
                        RKCloudLog.d(TAG, "----------syncMeetingInfo--end----------");
                    }
                }
            }
            else if (msg.what == VALUE_HANDLER_PRASE_MEETING_INFO)
            {
                // A parse message that arrives after the call ended is dropped.
                if (callState == 0)
                {
                    return false;
                }
                RKCloudLog.d(TAG, "----------parseMeetingInfos--begin----------");
                String mResult = (String) msg.obj;
                boolean hasSelf = false;
                boolean parsed = true;
                List<AttendeeInfo> atts = null;
                try
                {
                    JSONObject jsonObj = new JSONObject(mResult);
                    // A missing "mbs" gives "", which JSONArray rejects; the catch then sets
                    // parsed to false and the next sync comes after 60 seconds instead of 300.
                    String jsonMbs = jsonObj.has("mbs") ? jsonObj.getString("mbs") : "";
                    JSONArray array = new JSONArray(jsonMbs);
                    int len = array.length();
                    if (len <= 0)
                    {
                        atts = null;
                        hasSelf = false;
                    }
                    else
                    {
                        AttendeeInfo info;
                        hasSelf = false;
                        atts = new ArrayList<AttendeeInfo>(len);

                        for (int index = 0; index < len; index++)
                        {
                            jsonObj = new JSONObject(array.getJSONObject(index).toString());
                            info = new AttendeeInfo();
                            // Missing keys default to "" or 0. State 4 means muted, and the local
                            // user's entry is moved to index 0.
                            info.userId = jsonObj.has("uid") ? jsonObj.getString("uid") : "";
                            info.setAttendeeAccount(jsonObj.has("un") ? jsonObj.getString("un") : "");
                            info.role = jsonObj.has("role") ? jsonObj.getInt("role") : 0;
                            info.state = jsonObj.has("ste") ? jsonObj.getInt("ste") : 0;
                            info.setMute(4 == info.state);
                            if (info.getAttendeeAccount().equalsIgnoreCase(RKCloud.getUserName()))
                            {
                                atts.add(0, info);
                                hasSelf = true;
                            }
                            else
                            {
                                atts.add(info);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    parsed = false;
                    RKCloudLog.w(TAG, "parseMeetingInfos--exception info=" + e.getMessage());
                }

                // The list always ends up with the local user first: when the server left them
                // out, an entry is added with role 0 and the mute state from selfMuted.
                if (null == atts)
                {
                    atts = new ArrayList<AttendeeInfo>();
                }
                if (!hasSelf)
                {
                    AttendeeInfo selfInfo = new AttendeeInfo();
                    selfInfo.userId = RKCloud.getUserName();
                    selfInfo.setAttendeeAccount(RKCloud.getUserName());
                    selfInfo.role = 0;
                    selfInfo.setMute(selfMuted);
                    atts.add(0, selfInfo);
                }
                // The attendee store is replaced with this list before the listener is told.
                attendeeStore.syncAllUsers(atts);

                if (stateCallBack != null)
                {
                    stateCallBack.onConfStateSYNCallBack();
                }
                // 解析成功时5分钟后再同步，失败时1分钟后重试
                long syncTime = parsed ? 300000L : 60000L;
                eventHandler.sendEmptyMessageDelayed(VALUE_SYNC_MEETING_MESSAGE, syncTime);
                RKCloudLog.d(TAG, "----------parseMeetingInfos--end----------");
            }
            return false;
        }
    });

    /**
     * Puts all call fields back to idle, stops the dial timer, restores normal audio mode and
     * cancels pending sync triggers. attendeeStore and audioManager must exist, so init must have
     * run first.
     */
    final void resetCallState()
    {
        extension = null;
        // Default reason for the next disconnect unless something sets a more specific one.
        hangupReason = 1;
        callState = 0;
        callStartTime = 0;
        callNo = -1;
        rsHost = null;
        roomKey = null;
        roomName = null;
        prefix = null;
        selfMuted = false;
        encodedRoomInfo = null;
        attendeeStore.clearAllUsers();
        this.dialStartTime = 0;
        lastSyncTime = 0;
        if (null != dialTimer)
        {
            dialTimer.stop();
            dialTimer = null;
        }
        setAudioRoute(false);
        // Only sync triggers are removed; a pending parse message is dropped by its own callState
        // check.
        eventHandler.removeMessages(MeetingCallManager.VALUE_SYNC_MEETING_MESSAGE);
    }

    /**
     * Cancels the stored room lookup once and clears it, so a second call does nothing.
     */
    private void cancelRoomRequest()
    {
        if (null != roomRequest)
        {
            roomRequest.cancelRequest();
            roomRequest = null;
        }
    }

    /**
     * Cancels a pending room lookup, then asks the engine to hang up on the event thread with
     * reason 0; the disconnect event that follows reports state 4 with that reason and resets.
     */
    @Override
    public void hangup()
    {
        RKCloudLog.d(TAG, "----------hangup--begin----------");
        cancelRoomRequest();
        eventThread.execute(new Runnable()
        {
            @Override
            public final void run()
            {
                RKCloudLog.d(TAG, String.format("hangup--iaxno=%s", callNo));
                hangupReason = 0;
                mediaEngine.hangup(callNo);
            }
        });
        RKCloudLog.d(TAG, "----------hangup--end----------");
    }

    /**
     * Audio and all send a CNF command with the local user name, for example "CNF AMUTE bob", and
     * all also mutes video. Video-only muting skips the callNo check.
     */
    @Override
    public void mute(boolean muteStatus, RKCloudMeetingMuteType muteType)
    {
        RKCloudLog.d(TAG, "----------mute--begin----------");
        switch (muteType)
        {
            case MEETING_MUTE_TYPE_AUDIO:
            case MEETING_MUTE_TYPE_ALL:
                if (-1 != callNo)
                {
                    String cid;
                    if (muteStatus)
                    {
                        cid = String.format("CNF AMUTE %s", RKCloud.getUserName());
                    }
                    else
                    {
                        cid = String.format("CNF UNAMUTE %s", RKCloud.getUserName());
                    }
                    mediaEngine.SendText(callNo, cid);
                    RKCloudLog.d(TAG, String.format("mute--mutestatus:%s, cid:%s", muteStatus, cid));

                    if (muteType == RKCloudMeetingMuteType.MEETING_MUTE_TYPE_ALL)
                    {
                        mediaEngine.muteVideo(muteStatus);
                    }
                }
                else
                {
                    // With no engine call the method returns early, so the end log is not written.
                    return;
                }
                break;
            case MEETING_MUTE_TYPE_VIDEO:
                mediaEngine.muteVideo(muteStatus);
                break;
            default:
                break;
        }
        RKCloudLog.d(TAG, "----------mute--end----------");
    }

    /**
     * Types handled: 1 call state, 0 register reply, 4 conference text, 100 real dial; others are
     * ignored. Each runs in turn on the event thread, and types 0, 1 and 4 are ignored while idle.
     */
    @Override
    public void onEvent(final int eventType, final String eventContent)
    {
        if (null == eventThread)
        {
            return;
        }
        eventThread.execute(new Runnable()
        {
            @Override
            public final void run()
            {
                RKCloudLog.i(TAG, String.format("onEvent--type=%s, json=%s", eventType, eventContent));
                switch (eventType)
                {
                    case 1:
                        RKCloudLog.d(TAG, "----------procesStateEvent--begin----------");
                        if (callState == 0)
                        {
                            RKCloudLog.d(TAG, "procesStateEvent--current call status has idle.");
                            return;
                        }

                        RKCloudLog.d(TAG, "procesStateEvent--eventcontent=" + eventContent);
                        // Square brackets are replaced with ^ and * before parsing, so the content
                        // is parsed without bracket characters.
                        String json = eventContent.replace("[", "^").replace("]", "*");
                        try
                        {
                            JSONObject jObj = new JSONObject(json);
                            int activity = jObj.getInt("activity");
                            callNo = jObj.getInt("callNo");

                            switch (activity)
                            {
                                // Disconnect: the room lookup is cancelled and state 4 is posted
                                // with the current hangupReason before the reset clears it.
                                case 0:
                                    MeetingCallManager.this.cancelRoomRequest();
                                    callState = 4;
                                    postCallState(callState, hangupReason);
                                    resetCallState();
                                    break;
                                // Connect: the dial timer stops, in-call audio is set, the start
                                // time is recorded, state 3 is posted, and the first meeting sync
                                // is scheduled 500 ms later.
                                case 4:
                                    if (null != dialTimer)
                                    {
                                        dialTimer.stop();
                                        dialTimer = null;
                                    }
                                    setAudioRoute(true);
                                    hangupReason = 0;
                                    callStartTime = System.currentTimeMillis();
                                    callState = 3;
                                    postCallState(callState, 4000);
                                    eventHandler.sendEmptyMessageDelayed(VALUE_SYNC_MEETING_MESSAGE, 500);
                                    break;
                                default:
                                    break;
                            }
                            if (callState == 4)
                            {
                                resetCallState();
                            }
                        }
                        catch (Exception e)
                        {
                            // Any parse or engine error while handling a state event ends the call
                            // locally with state 4 reason 1.
                            RKCloudLog.i(TAG, "procesStateEvent--exception info=" + e.getMessage());
                            postCallState(4, 1);
                            resetCallState();
                        }

                        RKCloudLog.d(TAG, "----------procesStateEvent--end----------");
                        break;
                    case 0:
                        RKCloudLog.d(TAG, "----------processRegisterEvent--begin----------");
                        if (callState == 0)
                        {
                            RKCloudLog.d(TAG, "procesStateEvent--current call status has idle.");
                            return;
                        }
                        RKCloudLog.d(TAG, "processRegisterEvent--eventstring=" + eventContent);
                        try
                        {
                            JSONObject jsObj = new JSONObject(eventContent);
                            // 注册事件返回的id
                            int id = jsObj.optInt("id");
                            // 注册事件返回的id跟我们发起的id不同，则抛弃这次事件
                            if (id != registerId)
                            {
                                RKCloudLog.w(TAG, "recive register event, but register id not equals, recId : " + id + ", regId : " + registerId);
                                return;
                            }
                            // 注册事件返回的结果，0 表示注册成功
                            int reply = jsObj.getInt("reply");
                            // 注册成功
                            if (reply == 0)
                            {
                                // For video, new local and remote renderers are attached on every
                                // successful register, the stored dimensions are reordered, state
                                // 1 is reported and low quality is set before the offer.
                                if (callType == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType())
                                {
                                    SurfaceViewRenderer localRenderer = new SurfaceViewRenderer(RKCloud.getContext());
                                    remoteRenderer = new SurfaceViewRenderer(RKCloud.getContext());
                                    // add remoteRenderer
                                    mediaEngine.setVideoDisplay(localRenderer, remoteRenderer);
                                    // In camera mode 1 videoDimA gets the smaller and videoDimB
                                    // the larger value, otherwise the reverse: 640 and 480 in mode
                                    // 1 give A=480, B=640.
                                    int mm = Math.min(videoDimA, videoDimB);
                                    int mn = Math.max(videoDimA, videoDimB);
                                    if (cameraMode == 1)
                                    {
                                        videoDimB = mn;
                                        videoDimA = mm;
                                    }
                                    else
                                    {
                                        videoDimB = mm;
                                        videoDimA = mn;
                                    }
                                    // Called directly on the event thread, not through
                                    // postCallState.
                                    stateCallBack.onCallStateCallback(1, 4000);
                                    setVideoQuality(RKVMVideoQuality.VIDEO_QUALITY_LOW);
                                }
                                // The flag passed is whether callType equals 2.
                                mediaEngine.createOffer(callType == 2);
                            }
                            else
                            {
                                RKCloudLog.w(TAG, "register failed.");
                                hangupReason = 1;
                                // hangupReason 1 is carried into the disconnect event that the
                                // hangup produces.
                                mediaEngine.hangup(callNo);
                            }
                        }
                        catch (Exception e)
                        {
                            RKCloudLog.e(TAG, "register json error." + e.getMessage(), e);
                        }
                        RKCloudLog.d(TAG, "----------processRegisterEvent--end----------");
                        break;
                    case 4:
                        RKCloudLog.d(TAG, "----------processConfEvent--begin----------");
                        if (callState == 0)
                        {
                            RKCloudLog.d(TAG, "processConfEvent--current call status has idle.");
                            return;
                        }

                        RKCloudLog.d(TAG, "processConfEvent--content:" + eventContent);
                        try
                        {
                            JSONObject jsonObj = new JSONObject(eventContent);
                            String info = jsonObj.getString("info");
                            if (info.startsWith("CNF"))
                            {
                                // The CNF text is split on single spaces. Fields 4 and 5 are read
                                // as user name and state, so a shorter line is skipped.
                                String[] arr = info.split(" ");
                                // Each member change becomes a message to the main-looper handler,
                                // which updates the store before notifying.
                                if (stateCallBack != null && arr.length > 5)
                                {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userName", arr[4]);
                                    params.put("state", arr[5]);
                                    Message msg = eventHandler.obtainMessage();
                                    msg.what = VALUE_HANDLER_MEMBER_STATE_CHANGE_CALLBACK;
                                    msg.obj = params;
                                    eventHandler.sendMessage(msg);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        RKCloudLog.d(TAG, "----------processConfEvent--end----------");
                        break;
                    case 100:
                        // Address, credentials and room key are built now; the nested runnable is
                        // queued behind the current one on the same event thread. This case runs
                        // even when callState is 0.
                        final String rsAddress = new StringBuilder(String.valueOf(rsHost)).append(":").append(tcpPort).toString();
                        final String userAuth = new StringBuilder(String.valueOf(RKCloud.getUserName())).append(":").append(RKCloud.getPwd()).toString();
                        final String roomKey = MeetingCallManager.this.roomKey;
                        RKCloudLog.d(TAG, "----------realDial--begin----------");
                        eventThread.execute(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                // The engine returns the call number, which mute, setCamera and
                                // hangup then use.
                                callNo = mediaEngine.dail(roomKey, rsAddress, userAuth, clientId, "/nortp", eventContent);
                                RKCloudLog.d(TAG, String.format("dial--roomid=%s,rsHost=%s,user=%s,cid=%s, iaxno=%s", roomKey, rsAddress, RKCloud.getUserName(), "/nortp", callNo));
                            }
                        });
                        RKCloudLog.d(TAG, "----------realDial--end----------");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * During a call the speaker is off and the mode is MODE_IN_COMMUNICATION on SDK 11 and above,
     * else MODE_IN_CALL (so SDK 10 gives MODE_IN_CALL); otherwise the mode goes back to normal
     * with the speaker off.
     */
    private void setAudioRoute(boolean callActive)
    {
        if (callActive)
        {
            audioManager.setSpeakerphoneOn(false);
            int audioManagerModeInCall = (Build.VERSION.SDK_INT > 10 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL);
            if (audioManager.getMode() != audioManagerModeInCall)
            {
                audioManager.setMode(audioManagerModeInCall);
            }
        }
        else
        {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Width, height and frame rate per level: low 352x288 at 8, medium 640x480 at 15, high
     * 1280x720 at 25.
     */
    @Override
    public void setVideoQuality(RKVMVideoQuality quality)
    {
        switch (quality)
        {
            case VIDEO_QUALITY_LOW:
                mediaEngine.ConfigVideo(0, 352, 288, 8);
                break;
            case VIDEO_QUALITY_MEDIUM:
                mediaEngine.ConfigVideo(0, 640, 480, 15);
                break;
            case VIDEO_QUALITY_HIGH:
                mediaEngine.ConfigVideo(0, 1280, 720, 25);
                break;
            default:
                break;
        }
    }

    /**
     * Without camera hardware the current id is returned unchanged. Otherwise the engine switches
     * camera on the current callNo using cameraMode, and the new id is stored and returned.
     */
    @Override
    public int setCamera(final RKMeetingCameraDevice camera)
    {
        RKCloudLog.d(TAG, "----------setCamera--begin----------");
        if (!MiscUtil.hasCamera())
        {
            RKCloudLog.w(TAG, "setCamera--has not camera hardware.");
            return cameraId;
        }

        RKCloudLog.d(TAG, String.format("setCamera--iaxno=%s,cameraId=%s", callNo, cameraId));
        mediaEngine.SetCamera(callNo, camera.getCamera(), cameraMode);
        RKCloudLog.d(TAG, "----------setCamera--end----------");
        cameraId = camera.getCamera();
        return cameraId;
    }

    /**
     * Null until a video registration succeeds; each successful video register replaces it with a
     * new renderer.
     */
    @Override
    public SurfaceViewRenderer getRemoteRenderer()
    {
        return remoteRenderer;
    }
}
