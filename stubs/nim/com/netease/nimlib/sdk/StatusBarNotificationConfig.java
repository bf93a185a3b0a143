// Stand-in for the NetEase IM SDK (not served): status-bar notification settings (remembered by NIMClient, read back through NimCloud).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public Class<?> notificationEntrance;
    public boolean vibrate = true;
    public boolean ring = true;
}
