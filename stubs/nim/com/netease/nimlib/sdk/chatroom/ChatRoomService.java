// Stand-in for the NetEase IM SDK (not served): chat rooms: enter (room created on first enter), info, members, mute list, send, history.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.standin.Cloud;

import java.util.List;

public class ChatRoomService {
    private ChatRoomService() {
    }

    /** Needs a logged-in account (else 1000). */
    public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        return Cloud.enterChatRoom(data);
    }

    public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        return Cloud.enterChatRoom(data);
    }

    /** 404 when no one ever entered the room. */
    public InvocationFuture<ChatRoomInfo> fetchRoomInfo(String roomId) {
        return Cloud.fetchRoomInfo(roomId);
    }

    /** Adds (true) or removes the member to/from the room's mute list; a muted member's send fails with 13004. */
    public InvocationFuture<ChatRoomMember> markChatRoomMutedList(boolean isAdd, MemberOption option) {
        return Cloud.markMuted(isAdd, option);
    }

    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(String roomId, List<String> accounts) {
        return Cloud.fetchMembers(roomId, accounts);
    }

    /** 200; 13002 when the sender has not entered the room; 13004 when muted there; 1000 when not logged in. */
    public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        return Cloud.sendRoomMessage(message);
    }

    /** QUERY_OLD: up to limit (100) messages at or before startTime, newest first; QUERY_NEW: at or after it, oldest first. */
    public InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryEx(String roomId, long startTime, int limit, QueryDirectionEnum direction) {
        return Cloud.roomHistory(roomId, startTime, limit, direction);
    }

    /** reverse false: older than startTime (as QUERY_OLD); true: newer (as QUERY_NEW). */
    public InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long startTime, int limit, boolean reverse) {
        return Cloud.roomHistory(roomId, startTime, limit, reverse ? QueryDirectionEnum.QUERY_NEW : QueryDirectionEnum.QUERY_OLD);
    }
}
