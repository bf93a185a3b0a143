// Stand-in for the NetEase IM SDK (not served): live-player reconnect settings (kept; the stand-in stream never drops).
package com.netease.neliveplayer.sdk.model;

public class NEAutoRetryConfig {
    public int count;
    public long delayDefault;
    public long[] delayArray;
    public OnRetryListener retryListener;

    public interface OnRetryListener {
        void onRetry(int what, int extra);
    }
}
