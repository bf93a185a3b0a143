// Stand-in for the NetEase IM SDK (not served): snapshot of one chat room member (account, nick, online and muted flags).
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomMember {
    private String roomId;
    private final String account;
    private final String nick;
    private final boolean online;
    private final boolean muted;

    public ChatRoomMember(String roomId, String account, String nick, boolean online, boolean muted) {
        this.roomId = roomId;
        this.account = account;
        this.nick = nick;
        this.online = online;
        this.muted = muted;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getAccount() {
        return account;
    }

    public boolean isMuted() {
        return muted;
    }
}
