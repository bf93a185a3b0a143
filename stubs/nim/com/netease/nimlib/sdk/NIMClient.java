// Stand-in for the NetEase IM SDK (not served): SDK entry point: init (auto-login when login info is given), services, notification settings.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.standin.Cloud;

public class NIMClient {
    private NIMClient() {
    }

    /** Remembers the options; with non-empty account and token the session logs in at once (LOGINED). */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        Cloud.init(context, info, options);
    }

    /** One shared instance per service class. */
    public static <T> T getService(Class<T> clazz) {
        return Cloud.service(clazz);
    }

    public static void toggleNotification(boolean on) {
        Cloud.toggleNotification(on);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        Cloud.updateNotificationConfig(config);
    }
}
