// Stand-in for the NetEase IM SDK (not served): live-player SDK settings (the data-upload listener is kept; no statistics are uploaded).
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.sdk.NELivePlayer;

public class NESDKConfig {
    public NELivePlayer.OnDataUploadListener dataUploadListener;
}
