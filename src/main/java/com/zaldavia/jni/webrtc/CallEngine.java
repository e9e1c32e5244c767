/*
 * A singleton call engine that takes numbered JSON events from the native layer and passes each
 * one, except type 3, to the worker. The handlers update the shared callData and the peer client
 * and report JSON events to statusListener. Register, call-state, call-message and control events
 * each have their own handler, and unknown types are forwarded unchanged. Closing the peer client,
 * toggling stats and setting the remote description all run while holding the callData lock.
 */
package com.zaldavia.jni.webrtc;

import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;
import com.calvodor.sdkbase.RKCloudLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.peerconnection.client.PeerConnectionClient;
import org.webrtc.SessionDescription;

public final class CallEngine extends AbstractCallEngine {


	/**
	 * Created eagerly. initSip and buildIceServers both return this same object.
	 */
	private static final CallEngine instance = new CallEngine();
	protected RKCallStatisticalCallBack statisticalCallback;

	private CallEngine(){
		peerObserver = new PeerConnectionObserver(this);
	}

	public static ZaldaViaJNI initSip(){
		return instance;
	}

	public static CallEngine buildIceServers(){
		return instance;
	}

	/**
	 * 获取流数据
	 */
	@Override
	public final void getStatisticalData(final boolean on, RKCallStatisticalCallBack rkSipEventCallback, long intervalTime) {
		// Turning stats off clears the stored callback. If no peer client exists yet, only the
		// callback changes and the interval is not applied.
		if (on) {
			statisticalCallback = rkSipEventCallback;
		}else{
			statisticalCallback = null;
		}
		synchronized (callData) {
			PeerConnectionClient client = callData.peerClient;
			if (client != null) {
				client.setStatsEnabled(on,intervalTime);
			}
		}
	}

@Override
public final void onEvent(final int eventType, final String jsonEvent) {
	RKCloudLog.d(tag,"--onEvent  type : " + eventType + ", jsonEvent : " + jsonEvent);
	// 类型 3 的事件不处理
	if (eventType != 3) {
		// Type 3 has already been dropped before this point and is never queued. Every other type
		// is handled later on the worker, not on the calling thread.
		worker.execute(new Runnable(){
			@Override
			public void run() {
				switch (eventType) {
					case 0:
						handleRegisterEvent(jsonEvent);
						break;
					case 1:
						handleCallStateEvent(jsonEvent);
						break;
					case 2:
						handleCallMessage(jsonEvent);
						break;
					case 3:
						break;
					case 4:
						handleControlEvent(jsonEvent);
						break;
					default:
						if (statusListener != null){
							statusListener.onEvent(eventType, jsonEvent);
						}
						break;
				} /*end switch*/

			}
		});
	}/*end if*/

}

	/** 控制事件，直接转发给上层 **/
	private void handleControlEvent(String jsonEvent) {
		RKCloudLog.i(tag,"--onRecive Control Event-"+jsonEvent);
		if (statusListener != null){
			statusListener.onEvent(4, jsonEvent);
		}
	}

	/** 收到控制通道消息，同一条消息只处理一次 **/
	private void handleCallMessage(String jsonEvent) {
		RKCloudLog.i(tag,"--receive call message : "+jsonEvent);

		try {
			// callNo is read only to require it: a missing or non-integer callNo throws
			// JSONException, and the message is logged and dropped.
			JSONObject jsonObject = new JSONObject(jsonEvent);
			// callNo 字段必须存在
			jsonObject.getInt("callNo");
			String str = jsonObject.getString("info");
			// The raw info string is the duplicate key, and it is recorded before it is parsed, so
			// a repeated or malformed message is never processed twice.
			if (callData.addedCandidateIds.contains(str)) {
				RKCloudLog.w(tag,"--reciver call message, but message was recived.");
			} else {
				callData.addedCandidateIds.add(str);

				JSONObject message = new JSONObject(str);
				final int type = message.getInt("type");
				switch (type) {
					case 1: {
						// Value 2 starts and value 4 stops the local video source. Every value,
						// including other ones, is still reported as a type 4 event carrying the
						// engine's own callNo, for example {"type":1,"value":2,"callNo":7}.
						int value = message.getInt("value");
						if (2 == value) {
							RKCloudLog.i(tag,"receive call message video start.");
							if (callData.peerClient != null) {
								callData.peerClient.startVideoSource();
							}
						}else if (4 == value) {
							RKCloudLog.i(tag,"receive call message video stop.");
							if (callData.peerClient != null) {
								callData.peerClient.stopVideoSource();
							}
						}

						JSONObject j = new JSONObject();
						j.put("type", type);
						j.put("value", value);
						j.put("callNo", callData.callNo);
						if (statusListener != null){
							statusListener.onEvent(4, j.toString());
						}
						break;
					}

					default:
						break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 呼叫状态变化：0 空闲，1 呼出，2 振铃，3 回铃，4 应答 **/
	private void handleCallStateEvent(String jsonEvent) {
		try {
			// Unless a case clears this flag or returns early, the state is reported as a type 1
			// event, with activity set to the state and callNo taken from callData.
			boolean notify = true;
			JSONObject jsonObject = new JSONObject(jsonEvent);
			int callNo = jsonObject.getInt("callNo");
			int state = jsonObject.getInt("state");
			RKCloudLog.i(tag,"--callNo : "+callNo+", state : "+state+"-");
			JSONObject event = new JSONObject();
			switch (state) {
				case 0:
					RKCloudLog.i(tag,"--call_free-"+jsonEvent);
					if (callData.callNo != callNo) {
						RKCloudLog.w(tag,"--reciver call free, but callNo not equals.");
						return;
					}
					callData.callNo = -1;
					if (callData.regId >= 0) {
						sipEngine.rk_unregister(callData.regId);
						callData.regId = -1;
					}
					resetCall();
					synchronized (callData) {
						PeerConnectionClient client = callData.peerClient;
						RKCloudLog.i(tag,"--callfree--peerConnectionClient.close()-step 1-");
						callData.peerClient = null;
						if (client != null) {
							// When a client existed, it is detached and closed and no event is
							// sent here. Without a client, the event goes out with callNo -1.
							callData.state = CallData.PeerState.STATE_CLOSING;
							RKCloudLog.i(tag,"--callfree--peerConnectionClient.close()--step 2-");
							client.close();
							notify = false;
						}
					}
					break;

				case 1:
					RKCloudLog.i(tag,"--call_out_going-"+jsonEvent);
					break;

				case 2: {
					RKCloudLog.i(tag,"--call_ring-");
					String info = jsonObject.getString("info");
					// Empty info returns early, which leaves callNo unchanged and sends no event.
					if (TextUtils.isEmpty(info)) {
						return;
					}
					// 最后一行形如 i={"cid":...,"uid":...}
					String[] lines = info.split("\r\n");
					// For example, if the last line is i={"cid":"a","uid":"b"}, the split gives
					// "i" and the JSON, so cid a is added to the event and destUid becomes b. A
					// line containing a second = splits into more than two pieces, and no cid is
					// added.
					String[] pair = lines[lines.length - 1].split("=");
					if (pair != null && 2 == pair.length && "i".equals(pair[0])) {
						String callIdJson = pair[1];
						RKCloudLog.i(tag,"--callIdJson-Json-"+callIdJson);
						JSONObject callIdObject = new JSONObject(callIdJson);
						String callId = callIdObject.optString("cid", "");
						callData.destUid = callIdObject.optString("uid", "");
						RKCloudLog.i(tag,"--callId-"+callId);
						event.put("cid", callId);
					}
					callData.callNo = callNo;
					callData.remoteSdp = info;
					RKCloudLog.i(tag,"--call_ring-veCallNo-"+callData.callNo);
					break;
				}

				case 3:
					RKCloudLog.i(tag,"--call_ring_back-"+jsonEvent);
					break;

				case 4: {
					RKCloudLog.i(tag,"--in_answer--");
					if (callData.callNo != callNo) {
						RKCloudLog.w(tag,"--reciver in answer, but callNo not equals.");
						return;
					}
					String sdp = jsonObject.optString("info", "");
					// Only text starting with v= is applied as the remote answer, and only while a
					// peer client exists. Otherwise remoteSdp is left unchanged.
					if (!TextUtils.isEmpty(sdp) && sdp.startsWith("v=")) {
						synchronized (callData) {
							PeerConnectionClient client = callData.peerClient;
							if (client != null) {
								callData.remoteSdp = sdp;
								client.setRemoteDescription(new SessionDescription(SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.ANSWER.name()),
										sdp));
							}
						}
					}
					// 只在首次应答时通知上层
					if (callData.mediaState != state) {
						// mediaState becomes 4 on the first answer, and that answer is reported.
						// Later answers for the same call find the values equal and send nothing.
						callData.mediaState = state;
						break;
					}
					notify = false;
					break;
				}

				default:
					RKCloudLog.w(tag,"--call_other_event--"+jsonEvent);
					break;
			}
			if (notify) {
				event.put("activity", state);
				event.put("callNo", callData.callNo);
				if (statusListener != null){
					statusListener.onEvent(1, event.toString());
				}
			}
		} catch (JSONException e) {
			RKCloudLog.i(tag,"--parse error event = "+jsonEvent);
			e.printStackTrace();
		}
	}

	/**服务端注册成功通知，注册的是呼叫控制通道**/
	private void handleRegisterEvent(String jsonEvent) {
		RKCloudLog.i(tag,"--register eventJson = "+jsonEvent);
		if (callData.pendingFlag) {
			RKCloudLog.i(tag,"--recive register event, but processed....");
		}else {
			try {
				JSONObject jsonObject = new JSONObject(jsonEvent);
				final int regId = jsonObject.getInt("regid");
				// Only an event whose regid matches callData.regId is handled. Others are ignored
				// without setting pendingFlag, so a later matching event can still be processed.
				if (regId == callData.regId) {
					if ((!TextUtils.isEmpty(callData.callerUsers)) && (!TextUtils.isEmpty(callData.callerName))) {
						sipEngine.rk_set_callerid(callData.callerUsers, callData.callerName);
					}
					// pendingFlag is set before state is read, so a matching event without a state
					// still counts as handled and sends no event.
					callData.pendingFlag = true;
					final int state = jsonObject.getInt("state");
					JSONObject event = new JSONObject();
					event.put("reply", state);
					event.put("id", regId);

					if (statusListener != null){
						statusListener.onEvent(0, event.toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
