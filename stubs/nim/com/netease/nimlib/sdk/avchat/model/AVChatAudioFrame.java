// Stand-in for the NetEase IM SDK (not served): audio frame type named by AVChatStateObserver (frames are never produced).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
