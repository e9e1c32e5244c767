// Stand-in for the CXIM native IM SDK's connection: one client per user, all in this process.
// Chat rooms live in memory: what one member sends the other members receive, and the room keeps
// it for history pages.
package com.ndk.cxim;

import com.ndk.cxim.delegate.ChatDelegate;
import com.ndk.cxim.room.CXIMChatRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CXIMClient {
    private static final Map<String, List<CXIMMessage>> ROOM_MESSAGES = new HashMap<>();
    private static final Map<String, Set<CXIMClient>> ROOM_MEMBERS = new HashMap<>();
    private static volatile CXIMClient current;

    private final String uid;
    private volatile boolean connected;
    private final CXIMChatManager chatManager = new CXIMChatManager(this);
    private final CXIMChatRoomManager chatRoomManager = new CXIMChatRoomManager(this);

    public CXIMClient(String uid) {
        this.uid = uid;
    }

    /** Logs this client in; it becomes the sender of new messages made in this process. */
    public void login() {
        connected = true;
        current = this;
    }

    public void logout() {
        connected = false;
        synchronized (CXIMClient.class) {
            for (Set<CXIMClient> members : ROOM_MEMBERS.values()) {
                members.remove(this);
            }
        }
    }

    public boolean isConnected() { return connected; }
    public String getUid() { return uid; }
    public CXIMChatManager getChatManager() { return chatManager; }
    public CXIMChatRoomManager getChatRoomManager() { return chatRoomManager; }

    static String currentUid() {
        CXIMClient client = current;
        return client == null ? null : client.uid;
    }

    static synchronized CXIMChatRoom join(CXIMClient client, String roomId) {
        members(roomId).add(client);
        return new CXIMChatRoom(roomId);
    }

    static synchronized boolean leave(CXIMClient client, String roomId) {
        return members(roomId).remove(client);
    }

    static boolean deliver(CXIMClient sender, CXIMMessage message) {
        List<CXIMClient> receivers;
        synchronized (CXIMClient.class) {
            Set<CXIMClient> members = members(message.getRecvUid());
            if (!members.contains(sender)) {
                return false;
            }
            messages(message.getRecvUid()).add(message);
            receivers = new ArrayList<>(members);
        }
        for (CXIMClient receiver : receivers) {
            if (receiver != sender) {
                for (ChatDelegate delegate : receiver.chatManager.delegates) {
                    delegate.didReceiveMessage(message);
                }
            }
        }
        return true;
    }

    static synchronized ArrayList<CXIMMessage> history(String roomId, int count, String beforeId) {
        List<CXIMMessage> all = messages(roomId);
        int end = all.size();
        if (!"0".equals(beforeId)) {
            end = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getMessageId().equals(beforeId)) {
                    end = i;
                }
            }
        }
        return new ArrayList<>(all.subList(Math.max(0, end - count), end));
    }

    private static Set<CXIMClient> members(String roomId) {
        Set<CXIMClient> members = ROOM_MEMBERS.get(roomId);
        if (members == null) {
            members = new LinkedHashSet<>();
            ROOM_MEMBERS.put(roomId, members);
        }
        return members;
    }

    private static List<CXIMMessage> messages(String roomId) {
        List<CXIMMessage> list = ROOM_MESSAGES.get(roomId);
        if (list == null) {
            list = new ArrayList<>();
            ROOM_MESSAGES.put(roomId, list);
        }
        return list;
    }
}
