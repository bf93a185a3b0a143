// Stand-in for the NetEase IM SDK (not served): user profiles kept by the in-process cloud (unknown accounts: null / left out of the list, code 200).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.standin.Cloud;

import java.util.List;

public class UserService {
    private UserService() {
    }

    public NimUserInfo getUserInfo(String account) {
        return Cloud.getUserInfo(account);
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return Cloud.fetchUserInfo(accounts);
    }
}
