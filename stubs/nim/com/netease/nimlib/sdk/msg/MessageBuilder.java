// Stand-in for the NetEase IM SDK (not served): builds P2P messages sent by the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.Cloud;

import java.io.File;

public class MessageBuilder {
    private MessageBuilder() {
    }

    /** A content-less message used only as a query anchor at the given time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        Cloud.Msg m = Cloud.newMessage(sessionId, type, MsgTypeEnum.text, null);
        Cloud.setTime(m, time);
        return m;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return Cloud.newMessage(sessionId, type, MsgTypeEnum.text, text);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file) {
        return Cloud.newImageMessage(sessionId, type, file);
    }
}
