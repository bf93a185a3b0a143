// Stand-in for the NetEase IM SDK (not served): whether a message was sent (Out) or received (In) by the logged-in account.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
