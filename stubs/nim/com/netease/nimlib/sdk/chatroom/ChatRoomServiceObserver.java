// Stand-in for the NetEase IM SDK (not served): observers of messages arriving in the chat rooms the logged-in account is in.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.standin.Cloud;

import java.util.List;

public class ChatRoomServiceObserver {
    private ChatRoomServiceObserver() {
    }

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        Cloud.observeRoom(observer, register);
    }
}
