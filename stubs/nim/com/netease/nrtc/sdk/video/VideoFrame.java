// Stand-in for the NetEase IM SDK (not served): video frame type named by AVChatStateObserver (never produced: audio only).
package com.netease.nrtc.sdk.video;

public class VideoFrame {
}
