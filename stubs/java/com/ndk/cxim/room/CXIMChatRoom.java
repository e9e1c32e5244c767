// Stand-in for the CXIM native IM SDK: a joined chat room.
package com.ndk.cxim.room;

public class CXIMChatRoom {
    private final String chatRoomId;

    public CXIMChatRoom(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String GetChatRoomId() { return chatRoomId; }
}
