// Stand-in for the NetEase IM SDK (not served): AV session events; exactly the methods the app's observer overrides (delivered on the main looper).
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;

import java.util.Map;
import java.util.Set;

/**
 * Only declares callbacks, so any concrete implementer must override every one, including both
 * onVideoFrameFilter overloads; like onAudioFrameFilter, they return a boolean to their caller.
 */
public interface AVChatStateObserver {
    void onAudioMixingEvent(int event);

    void onAudioEffectPreload(int effectId, int result);

    boolean onAudioFrameFilter(AVChatAudioFrame frame);

    void onAudioDeviceChanged(int device, Set<Integer> set, boolean shouldSelect);

    void onAudioMixingProgressUpdated(long progressMs, long durationMs);

    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onUserLeave(String account, int event);

    void onUserJoined(String account);

    void onLeaveChannel();

    void onProtocolIncompatible(int status);

    void onDisconnectServer(int code);

    void onNetworkQuality(String account, int quality, AVChatNetworkStats stats);

    void onCallEstablished();

    void onConnectionTypeChanged(int netType);

    void onAVRecordingCompletion(String account, String filePath);

    void onLowStorageSpaceWarning(long availableSize);

    void onVideoFpsReported(String account, int fps);

    void onRemotePublishVideo(String account, int[] videoTypes);

    void onRemoteUnpublishVideo(String account);

    void onPublishVideoResult(int result);

    boolean onVideoFrameFilter(VideoFrame input, VideoFrame[] outputFrames, VideoFilterParameter filterParameter);

    boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput);

    void onVideoFrameResolutionChanged(String account, int width, int height, int rotate);

    void onFirstVideoFrameAvailable(String account);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onAudioEffectPlayEvent(int effectId, int event);

    void onAVRecordingStart(String account, String fileDir);

    void onAudioRecordingStart(String fileDir);

    void onAudioRecordingCompletion(String filePath);

    void onLiveEvent(int event);

    void onTakeSnapshotResult(String account, boolean success, String file);

    void onUnsubscribeVideoResult(String account, int videoType, int result);

    void onUnsubscribeAudioResult(int result);

    void onSubscribeVideoResult(String account, int videoType, int result);

    void onSubscribeAudioResult(int result);

    void onSessionStats(AVChatSessionStats sessionStats);

    void onDeviceEvent(int code, String desc);

    void onUnpublishVideoResult(int result);

    void onFirstVideoFrameRendered(String account);
}
