// Stand-in for the NetEase IM SDK (not served): SDK start options (only remembered; no storage or network is used).
package com.netease.nimlib.sdk;

public class SDKOptions {
    public static final SDKOptions DEFAULT = new SDKOptions();

    public String appKey;
    public String sdkStorageRootPath;
    public boolean asyncInitSDK;
    public boolean shouldConsiderRevokedMessageUnreadCount;
}
