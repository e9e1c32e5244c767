package com.calvodor.multiVoice;

import org.json.JSONObject;

/**
 * A meeting invitation as it arrives in a meeting message (type "INV"): the room, who invites
 * and when.
 */
public class RKCloudMeetingInvitedInfoBean
{
    private String roomId;
    private String inviter;
    private long time;

    /** The invitation in a message's JSON text, or null when it names no room. */
    public static RKCloudMeetingInvitedInfoBean parseJson(String json)
    {
        JSONObject object;
        try
        {
            object = new JSONObject(json);
        }
        catch (Exception e)
        {
            return null;
        }
        String room = object.optString("room", "");
        if (room.isEmpty())
        {
            return null;
        }
        RKCloudMeetingInvitedInfoBean bean = new RKCloudMeetingInvitedInfoBean();
        bean.roomId = room;
        bean.inviter = object.optString("srcname", "");
        bean.time = object.optLong("time");
        return bean;
    }

    public String getRoomId()
    {
        return roomId;
    }

    public String getInviter()
    {
        return inviter;
    }

    public long getTime()
    {
        return time;
    }
}
