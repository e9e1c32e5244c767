// Stand-in for the CXIM native IM SDK: what a client hears about its messages.
package com.ndk.cxim.delegate;

import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;

public interface ChatDelegate {
    void didReceiveMessage(CXIMMessage message);
    void didUpdateMessage(CXIMMessage message);
    void didChangeConnection();
    void didSendMessage(CXIMMessage message, int state);
    void didDeleteMessage(CXIMMessage message);
    void didReceiveMessages(ArrayList<CXIMMessage> messages);
    void didDownloadAttachment(CXIMMessage message, boolean success);
    void didDownloadThumbnail(CXIMMessage message, boolean success);
    void didUpdateProgress(CXIMMessage message, float progress);
}
