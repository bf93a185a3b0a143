// Stand-in for the NetEase IM SDK (not served): friends and black list of the logged-in account.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.standin.Cloud;

import java.util.List;

/**
 * Every method delegates to static Cloud calls; this class holds no state.
 */
public class FriendService {
    private FriendService() {
    }

    public boolean isMyFriend(String account) {
        return Cloud.isMyFriend(account);
    }

    public List<String> getFriendAccounts() {
        return Cloud.friendAccounts();
    }

    public List<String> getBlackList() {
        return Cloud.blackList();
    }

    public boolean isInBlackList(String account) {
        return Cloud.isInBlackList(account);
    }

    public InvocationFuture<Void> addToBlackList(String account) {
        return Cloud.setBlack(account, true);
    }

    public InvocationFuture<Void> removeFromBlackList(String account) {
        return Cloud.setBlack(account, false);
    }
}
