// Stand-in for the NetEase IM SDK (not served): answer of joinRoom2: the joined channel and the local account.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {
    private final long chatId;
    private final String account;
    private final String extra;

    public AVChatData(long chatId, String account, String extra) {
        this.chatId = chatId;
        this.account = account;
        this.extra = extra;
    }
}
