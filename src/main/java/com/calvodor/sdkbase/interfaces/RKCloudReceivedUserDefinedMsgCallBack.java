package com.calvodor.sdkbase.interfaces;

/**
 * Receives user-defined messages: one at a time, or several at once as a JSON array of
 * {sender, content, time}.
 */
public interface RKCloudReceivedUserDefinedMsgCallBack {

    void onReceivedUserDefinedMsg(String sender, String content, long time);

    void onReceivedUserDefinedMsgs(String json);
}
