// Stand-in for the NetEase IM SDK (not served): video filter parameter type named by AVChatStateObserver (never produced: audio only).
package com.netease.nrtc.sdk.common;

public class VideoFilterParameter {
}
