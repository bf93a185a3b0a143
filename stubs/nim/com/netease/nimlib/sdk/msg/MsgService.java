// Stand-in for the NetEase IM SDK (not served): P2P messages: send (stored on both sides), history, recent contacts, chatting account, attachments.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.standin.Cloud;

import java.util.List;

public class MsgService {
    private MsgService() {
    }

    /** 200; 7101 when the receiver black-listed the sender; 1000 when not logged in. Status goes to observeMsgStatus. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return Cloud.sendMessage(message);
    }

    /** Messages before (QUERY_OLD) or after the anchor, at most limit (100), ascending when asc. */
    public List<IMMessage> queryMessageListExBlock(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return Cloud.queryMessages(anchor, direction, limit, asc);
    }

    /** Newest first. */
    public List<RecentContact> queryRecentContactsBlock() {
        return Cloud.recentContacts();
    }

    /** P2P + account: that conversation is being read (unread cleared and kept at 0); None: no one. */
    public void setChattingAccount(String account, SessionTypeEnum type) {
        Cloud.setChattingAccount(account, type);
    }

    /** The attachment lives on this device already: 200 when its file exists, else 404. */
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        return Cloud.downloadAttachment(message);
    }
}
