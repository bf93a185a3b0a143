// Stand-in for the NetEase IM SDK (not served): one row of the recent-conversation list of the logged-in account.
package com.netease.nimlib.sdk.msg.model;

public interface RecentContact {
    String getContactId();

    long getTime();

    String getContent();

    int getUnreadCount();
}
