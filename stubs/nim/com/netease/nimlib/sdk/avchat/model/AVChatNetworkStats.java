// Stand-in for the NetEase IM SDK (not served): network statistics type named by AVChatStateObserver (never produced).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNetworkStats {
}
