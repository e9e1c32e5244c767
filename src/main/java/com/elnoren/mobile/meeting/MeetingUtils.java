/*
 * Opens MeetingActivity in two ways, by room ID or from an invite JSON, and also creates meetings
 * on the server. The two join paths pack room, invite code, user ID and password into the extras
 * MeetingActivity reads, using the user ID from ApiUrls as both user name and password.
 * createMeeting does not open the screen; it returns an Attachment wrapping an AttMeeting through
 * MeetingCallback.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Attachment;
import com.fanzhou.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingUtils {
    public static final String TAG = "MeetingUtils";

    public static void joinByRoomId(Context context, String roomId) {
        if (StringUtils.isEmpty(roomId)) {
            Log.e(TAG, "");
            return;
        }

        // Blocks a second meeting: when the float window already holds a room number different
        // from roomId, only a toast appears. Rejoining the same room, or having none yet,
        // continues.
        if (!StringUtils.isEqual(roomId, MeetingFloatWindow.getMeetingNumber()) && !StringUtils.isEmpty(MeetingFloatWindow.getMeetingNumber())) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return;
        }

        String uid = ApiUrls.getUid(context);
        String inviteCode = "";
        startMeeting(context, roomId, inviteCode, uid, uid);
    }

    /**
     * Keys must match the ones MeetingActivity.onCreate reads; renaming one side leaves the
     * activity with null values.
     */
    public static void startMeeting(Context context, String roomId, String inviteCode, String uid, String password) {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("meetingRoomId", roomId);
        intent.putExtra("mInviteCode", inviteCode);
        intent.putExtra("meetingUid", uid);
        intent.putExtra("meetingPwd", password);
        context.startActivity(intent);
    }

    /**
     * Requires an incode string in the JSON; a parse error is swallowed and leaves the defaults,
     * so the blank check below turns bad input into a toast.
     */
    public static void joinByInviteJson(Context context, String param) {
        String roomId = "";
        String inviteCode = "";
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("")) {
                roomId = "" + jsonObject.getInt("");
            }
            if (jsonObject.has("incode")) {
                inviteCode = jsonObject.getString("incode");
            }
        } catch (JSONException e) {

        }

        if (StringUtils.isBlank(inviteCode)) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return;
        }
        String uid = ApiUrls.getUid(context);
        String password = uid;
        startMeeting(context, roomId + "", inviteCode, uid, password);
    }

    /**
     * meetingName is sent as sourceId in a GET query; both callbacks below run on HttpHelper's
     * worker thread.
     */
    public static void createMeeting(Context context, String meetingName, int meetingType, final MeetingCallback callback) {
        String url = ApiUrls.getServer() + "/apis/meet/createMeet?sourceType=1&sourceId=" + meetingName;
        HttpHelper.httpGet(url, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                String errorMsg = "";
                int meetId = 0;
                if (!StringUtils.isEmpty(content)) {
                    int result = 0;
                    try {
                        // Success needs result equal to 1 plus a data value holding the meeting
                        // ID; missing data, a missing ID or any JSON error forces result to 0.
                        // getString also turns a nested object into text, which is then parsed
                        // again. Example: result 1 with ID 42 in data yields AttMeeting with ID
                        // "42".
                        JSONObject object = new JSONObject(content);
                        if (object.has("result")) {
                            result = object.getInt("result");
                        }
                        if (object.has("errorMsg")) {
                            errorMsg = object.getString("errorMsg");
                        }
                        if (object.has("data")) {
                            String data = object.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject dataObj = new JSONObject(data);
                                if (dataObj.has("")) {
                                    meetId = dataObj.getInt("");
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                    } catch (JSONException e) {
                        result = 0;
                    }

                    // Type 36 is set on both the Attachment and, through its constructor, the
                    // AttMeeting.
                    if (result == 1) {
                        AttMeeting attMeeting = new AttMeeting(meetId + "");
                        Attachment attachment = new Attachment();
                        attachment.setAtt_meeting(attMeeting);
                        attachment.setAttachmentType(36);
                        if (callback != null) {
                            callback.onSuccess(attachment);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(errorMsg);
                        }
                    }
                } else {
                    // An empty body counts as an error even though the HTTP request itself
                    // succeeded.
                    if (callback != null) {
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onFailure(String desc) {
                callback.onError(StringUtils.isEmpty(desc) ? "" : desc);
            }
        });
    }
}
