// Stand-in for the NetEase IM SDK (not served): builds chat room messages sent by the logged-in account.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.standin.Cloud;

public class ChatRoomMessageBuilder {
    private ChatRoomMessageBuilder() {
    }

    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return Cloud.newRoomMessage(roomId, text);
    }
}
