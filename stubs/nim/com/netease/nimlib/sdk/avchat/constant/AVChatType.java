// Stand-in for the NetEase IM SDK (not served): kind of AV session.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO, VIDEO
}
