// Stand-in for the NetEase IM SDK (not served): attachment of a message.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
