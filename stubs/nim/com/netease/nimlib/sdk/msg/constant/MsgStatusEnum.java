// Stand-in for the NetEase IM SDK (not served): delivery status of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail, unread, read
}
