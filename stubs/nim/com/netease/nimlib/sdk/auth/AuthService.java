// Stand-in for the NetEase IM SDK (not served): login (code 200 with the LoginInfo for non-empty account and token, else 302) and logout.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.standin.Cloud;

public class AuthService {
    private AuthService() {
    }

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return Cloud.login(info);
    }

    public void logout() {
        Cloud.logout();
    }
}
