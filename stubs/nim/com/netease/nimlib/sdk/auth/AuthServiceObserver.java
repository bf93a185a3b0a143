// Stand-in for the NetEase IM SDK (not served): online-status observers (LOGINING, LOGINED, LOGOUT, KICKOUT ...).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.standin.Cloud;

public class AuthServiceObserver {
    private AuthServiceObserver() {
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        Cloud.observeStatus(observer, register);
    }
}
