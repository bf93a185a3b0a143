// Stand-in for the NetEase IM SDK (not served): live (bypass/record) task configuration passed to createRoom (kept, unused).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatLiveTaskConfig {
}
