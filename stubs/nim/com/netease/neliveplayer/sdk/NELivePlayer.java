// Stand-in for the NetEase IM SDK (not served): the live-stream player as a device — data source, prepareAsync → onPrepared, start, mute/volume, real-time ticks; no stream is fetched and no audio is produced.
package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.nimlib.standin.Cloud;

import java.io.IOException;
import java.util.Map;

public abstract class NELivePlayer {
    /** what of onError when prepareAsync runs without a data source. */
    public static final int STAND_IN_ERROR_NO_SOURCE = -10001;

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    public interface OnCurrentRealTimeListener {
        void onCurrentRealTime(long realTime);
    }

    public interface OnDataUploadListener {
        boolean onDataUpload(String url, String data);

        boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filepaths);
    }

    private static NESDKConfig sdkConfig;

    private String state = "idle";
    private String dataSource;
    private int bufferStrategy;
    private float volume = 1f;
    private boolean mute;
    private SurfaceHolder display;
    private NEAutoRetryConfig retryConfig;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCurrentRealTimeListener realTimeListener;
    private long realTimeInterval;
    private final Runnable realTimeTick = new Runnable() {
        @Override
        public void run() {
            OnCurrentRealTimeListener l;
            synchronized (NELivePlayer.this) {
                if (!"started".equals(state)) {
                    return;
                }
                l = realTimeListener;
                scheduleRealTime();
            }
            if (l != null) {
                l.onCurrentRealTime(System.currentTimeMillis());
            }
        }
    };

    NELivePlayer() {
    }

    public static void init(Context context, NESDKConfig config) {
        sdkConfig = config;
    }

    public static NELivePlayer create() {
        return new NELivePlayer() {
        };
    }

    public synchronized void setBufferStrategy(int strategy) {
        bufferStrategy = strategy;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    public synchronized void setMute(boolean mute) {
        this.mute = mute;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        // Only the holder is kept and nothing is ever drawn on its surface, whereas the real
        // player renders the stream's video there.
        display = holder;
    }

    public synchronized void setAutoRetryConfig(NEAutoRetryConfig config) {
        retryConfig = config;
    }

    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public synchronized void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** While started, listener gets the wall-clock time every intervalMs (on the main looper). */
    public synchronized void setOnCurrentRealTimeListener(long intervalMs, OnCurrentRealTimeListener listener) {
        realTimeInterval = intervalMs;
        realTimeListener = listener;
    }

    /** Throws IOException for an empty path. */
    public synchronized void setDataSource(String path) throws IOException {
        if (path == null || path.trim().isEmpty()) {
            throw new IOException("empty data source");
        }
        dataSource = path;
        state = "initialized";
    }

    /** onPrepared follows on the main looper (the listener set by then is used); without a source, onError. */
    public synchronized void prepareAsync() {
        if (dataSource == null) {
            state = "error";
            Cloud.post(new Runnable() {
                @Override
                public void run() {
                    OnErrorListener l = errorListener;
                    if (l != null) {
                        l.onError(NELivePlayer.this, STAND_IN_ERROR_NO_SOURCE, 0);
                    }
                }
            });
            return;
        }
        state = "preparing";
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                OnPreparedListener l;
                synchronized (NELivePlayer.this) {
                    if (!"preparing".equals(state)) {
                        return;
                    }
                    state = "prepared";
                    l = preparedListener;
                }
                if (l != null) {
                    l.onPrepared(NELivePlayer.this);
                }
            }
        });
    }

    public synchronized void start() {
        if ("prepared".equals(state)) {
            state = "started";
            scheduleRealTime();
        }
    }

    public synchronized void reset() {
        Cloud.cancel(realTimeTick);
        state = "idle";
        dataSource = null;
        preparedListener = null;
        errorListener = null;
        realTimeListener = null;
        display = null;
    }

    /** As reset, and the player is done: it prepares and starts no more. */
    public synchronized void release() {
        reset();
        state = "end";
    }

    private void scheduleRealTime() {
        if (realTimeListener != null && realTimeInterval > 0) {
            Cloud.postDelayed(realTimeTick, realTimeInterval);
        }
    }
}
