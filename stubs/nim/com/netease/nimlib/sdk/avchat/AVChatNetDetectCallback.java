// Stand-in for the NetEase IM SDK (not served): result of a network probe.
package com.netease.nimlib.sdk.avchat;

public interface AVChatNetDetectCallback {
    void onDetectResult(String id, int code, int loss, int rttMax, int rttMin, int rttAvg, int mdev, String detail);
}
