// Stand-in for the NetEase IM SDK (not served): observers of incoming P2P messages, message status changes and recent-contact changes of the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.standin.Cloud;

import java.util.List;

public class MsgServiceObserve {
    private MsgServiceObserve() {
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        Cloud.observeReceive(observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        Cloud.observeMsgStatus(observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        Cloud.observeRecent(observer, register);
    }
}
