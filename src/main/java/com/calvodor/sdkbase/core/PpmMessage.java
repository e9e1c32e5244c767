/*
 * Holds one "PPM" message built from JSON by fromJson. It uses the BaseMessage helpers, so missing
 * fields become empty strings or zero instead of errors. toString gives a one-line debug form.
 */
package com.calvodor.sdkbase.core;

import org.json.JSONObject;

public final class PpmMessage extends BaseMessage {

    /**
     * sender's name
     */
    public String sender;

    /**
     * message time
     */
    public long time;

    /**
     * message content
     */
    public String content;

    @Override
    public final String getType() {
        return "PPM";
    }

    public static PpmMessage fromJson(JSONObject json) {
        PpmMessage msg = new PpmMessage();

        // The JSON keys differ from the field names: "srcname" fills sender.
        msg.time = getLongOrZero(json, "time");
        msg.sender = getStringOrEmpty(json, "srcname");
        msg.content = getStringOrEmpty(json, "content");
        return msg;
    }

    @Override
    public final String toString() {
        StringBuffer s = new StringBuffer("PPM[sender=");
        s.append(sender);
        s.append(", time=");
        s.append(time);
        s.append(", content=");
        s.append(content);
        s.append("]");

        return s.toString();
    }

}
