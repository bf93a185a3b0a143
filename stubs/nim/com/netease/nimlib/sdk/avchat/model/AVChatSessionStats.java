// Stand-in for the NetEase IM SDK (not served): session statistics type named by AVChatStateObserver (never produced).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatSessionStats {
}
