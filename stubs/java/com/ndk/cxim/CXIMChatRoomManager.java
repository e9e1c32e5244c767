// Stand-in for the CXIM native IM SDK: joining and leaving chat rooms and paging their history.
package com.ndk.cxim;

import com.ndk.cxim.room.CXIMChatRoom;

import java.util.ArrayList;

public class CXIMChatRoomManager {
    private final CXIMClient client;

    CXIMChatRoomManager(CXIMClient client) {
        this.client = client;
    }

    public CXIMChatRoom JoinChatRoom(String roomId) {
        return client.isConnected() ? CXIMClient.join(client, roomId) : null;
    }

    public boolean LeaveChatRoom(String roomId) {
        return CXIMClient.leave(client, roomId);
    }

    /** Up to count messages older than the one with id beforeId ("0": the newest), oldest first. */
    public ArrayList<CXIMMessage> LoadNumbersChatroomOfMessages(String roomId, int count, String beforeId) {
        return CXIMClient.history(roomId, count, beforeId);
    }
}
