// Stand-in for the NetEase IM SDK (not served): answer of createRoom.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatChannelInfo {
    private final String channelName;
    private final String extendMessage;
    private final long timetagMs;

    public AVChatChannelInfo(String channelName, String extendMessage, long timetagMs) {
        this.channelName = channelName;
        this.extendMessage = extendMessage;
        this.timetagMs = timetagMs;
    }
}
