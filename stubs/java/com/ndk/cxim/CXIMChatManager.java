// Stand-in for the CXIM native IM SDK: a client's sending side and its delegates. A chat-room
// message goes to every other member of the room and into the room's history.
package com.ndk.cxim;

import com.ndk.cxim.delegate.ChatDelegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CXIMChatManager {
    private final CXIMClient client;
    final List<ChatDelegate> delegates = new CopyOnWriteArrayList<>();

    CXIMChatManager(CXIMClient client) {
        this.client = client;
    }

    public void addDelegate(ChatDelegate delegate) { delegates.add(delegate); }

    public void removeDelegate(ChatDelegate delegate) { delegates.remove(delegate); }

    public void sendMessage(CXIMMessage message) {
        message.setSendUid(client.getUid());
        boolean sent = CXIMClient.deliver(client, message);
        for (ChatDelegate delegate : delegates) {
            delegate.didSendMessage(message, sent ? 0 : 1);
        }
    }
}
