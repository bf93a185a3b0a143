// Stand-in for the NetEase IM SDK (not served): video frame type named by AVChatStateObserver (never produced).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoFrame {
}
