// Stand-in for the NetEase IM SDK (not served): a chat room message; the remote extension map travels with it to every receiver.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public interface ChatRoomMessage extends IMMessage {
    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> remoteExtension);

    /** Sender's profile name at send time. */
    String getFromNick();
}
