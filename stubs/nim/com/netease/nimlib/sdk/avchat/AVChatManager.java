// Stand-in for the NetEase IM SDK (not served): the AV (audio room) device — rooms, join/leave, mic mute, parameters, audio mixing and effects change state and answer callbacks/observers; no audio is produced.
package com.netease.nimlib.sdk.avchat;

import android.os.SystemClock;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatLiveTaskConfig;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.standin.Cloud;
import com.netease.nimlib.standin.NimCloud;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rooms (channels) live in the in-process cloud: joinRoom2 on a room nobody created answers 404,
 * createRoom on an existing one 417. After joining, observers get onJoinedChannel, onUserJoined
 * for accounts already in the room and onCallEstablished; while joined (or mixing) a 1 s tick on
 * the main looper reports onReportSpeaker (the local account while its mic is not muted) and
 * onAudioMixingProgressUpdated. Event codes: see {@link NimCloud}.
 */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();
    static final long TICK_MS = 1000;

    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    /** channel name → accounts in it ("the cloud"). */
    private final Map<String, Set<String>> rooms = new HashMap<>();
    private final List<AVChatStateObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private final Map<Integer, String> effects = new HashMap<>();
    private boolean rtcEnabled;
    private int channelProfile;
    private String channel;
    private String localAccount;
    private boolean micMute;
    private long chatIds;

    private int mixState = IDLE;
    private String mixPath;
    private long mixDuration;
    private long mixBase;
    private long mixStartedAt;
    private int mixCyclesLeft;
    private float mixPlaybackVolume;
    private float mixSendVolume;

    private boolean ticking;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private AVChatManager() {
    }

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- engine & parameters

    public synchronized boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    /** Releases the engine; a channel still joined is left (onLeaveChannel). */
    public synchronized boolean disableRtc() {
        rtcEnabled = false;
        if (channel != null) {
            leaveChannel();
        }
        return true;
    }

    public synchronized void setChannelProfile(int profile) {
        channelProfile = profile;
    }

    public synchronized <T> void setParameter(AVChatParameters.Key<T> key, T value) {
        // Parameters are only recorded under the key's name and change nothing, whereas the SDK
        // applies them to its engine.
        parameters.put(key.getName(), value);
    }

    public synchronized void setParameters(AVChatParameters params) {
        if (params != null) {
            for (Map.Entry<AVChatParameters.Key<?>, Object> e : params.standInValues().entrySet()) {
                parameters.put(e.getKey().getName(), e.getValue());
            }
        }
    }

    public synchronized void setMicrophoneMute(boolean mute) {
        // Muting here only drops the local account from the speaker report in onTick; no
        // microphone is ever opened.
        micMute = mute;
    }

    public synchronized boolean isMicrophoneMute() {
        return micMute;
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            if (!register) {
                observers.remove(observer);
            } else if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    private interface Event {
        void fire(AVChatStateObserver o);
    }

    private void emit(final Event e) {
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserver o : observers) {
                    e.fire(o);
                }
            }
        });
    }

    private static <T> void answer(final AVChatCallback<T> cb, final int code, final T result) {
        if (cb == null) {
            return;
        }
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    cb.onSuccess(result);
                } else {
                    cb.onFailed(code);
                }
            }
        });
    }

    // ---------------------------------------------------------------- rooms

    /** 200; 417 when the room exists already; 414 for an empty name. */
    public synchronized void createRoom(String roomName, String extraMessage, List<AVChatLiveTaskConfig> liveTasks,
                                        AVChatCallback<AVChatChannelInfo> callback) {
        if (roomName == null || roomName.isEmpty()) {
            answer(callback, 414, null);
        } else if (rooms.containsKey(roomName)) {
            answer(callback, 417, null);
        } else {
            rooms.put(roomName, new LinkedHashSet<String>());
            answer(callback, 200, new AVChatChannelInfo(roomName, extraMessage, System.currentTimeMillis()));
        }
    }

    /** 200 (also when already in that room); 404 when the room was never created; 400 while in another room. */
    public synchronized void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        final Set<String> members = roomName == null ? null : rooms.get(roomName);
        if (members == null) {
            answer(callback, 404, null);
            return;
        }
        if (channel != null && !channel.equals(roomName)) {
            answer(callback, 400, null);
            return;
        }
        String me = NimCloud.currentAccount();
        if (me == null) {
            me = "";
        }
        boolean fresh = channel == null;
        if (fresh) {
            channel = roomName;
            localAccount = me;
        }
        answer(callback, 200, new AVChatData(++chatIds, localAccount, roomName));
        if (fresh) {
            final List<String> others = new ArrayList<>(members);
            others.remove(me);
            members.add(me);
            emit(new Event() {
                @Override
                public void fire(AVChatStateObserver o) {
                    o.onJoinedChannel(200, "", "", 0);
                    for (String other : others) {
                        o.onUserJoined(other);
                    }
                    o.onCallEstablished();
                }
            });
            ensureTicker();
        }
    }

    /** 200 and onLeaveChannel when in that room, else 404. */
    public synchronized void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        if (channel == null || !channel.equals(roomName)) {
            answer(callback, 404, null);
            return;
        }
        leaveChannel();
        answer(callback, 200, null);
    }

    private void leaveChannel() {
        Set<String> members = rooms.get(channel);
        if (members != null) {
            members.remove(localAccount);
        }
        channel = null;
        localAccount = null;
        emit(new Event() {
            @Override
            public void fire(AVChatStateObserver o) {
                o.onLeaveChannel();
            }
        });
    }

    // ---------------------------------------------------------------- audio mixing

    /** Needs a joined room and an existing file (else false and mixing event NimCloud.AV_MIXING_ERROR). */
    public synchronized boolean startAudioMixing(String path, boolean loopback, boolean replace, int cycle, float volume) {
        File f = path == null ? null : new File(path);
        if (channel == null || f == null || !f.isFile()) {
            mixState = IDLE;
            emitMixingEvent(NimCloud.AV_MIXING_ERROR);
            return false;
        }
        // loopback and replace are ignored, and nothing is played or sent, while the SDK uses
        // these flags to route the mixed file's audio.
        mixPath = path;
        mixDuration = estimateDurationMs(f);
        mixBase = 0;
        mixStartedAt = SystemClock.uptimeMillis();
        mixCyclesLeft = cycle <= 0 ? Integer.MAX_VALUE : cycle;
        mixPlaybackVolume = volume;
        mixSendVolume = volume;
        mixState = PLAYING;
        ensureTicker();
        return true;
    }

    public synchronized boolean pauseAudioMixing() {
        if (mixState != PLAYING) {
            return false;
        }
        mixBase = mixPosition();
        mixState = PAUSED;
        return true;
    }

    public synchronized boolean resumeAudioMixing() {
        if (mixState != PAUSED) {
            return false;
        }
        mixStartedAt = SystemClock.uptimeMillis();
        mixState = PLAYING;
        ensureTicker();
        return true;
    }

    public synchronized boolean stopAudioMixing() {
        boolean was = mixState != IDLE;
        mixState = IDLE;
        mixPath = null;
        return was;
    }

    public synchronized boolean seekAudioMixing(long ms) {
        if (mixState == IDLE || ms < 0 || ms > mixDuration) {
            return false;
        }
        mixBase = ms;
        mixStartedAt = SystemClock.uptimeMillis();
        return true;
    }

    public synchronized boolean setAudioMixingPlaybackVolume(float volume) {
        if (volume < 0f || volume > 1f) {
            return false;
        }
        mixPlaybackVolume = volume;
        return true;
    }

    public synchronized boolean setAudioMixingSendVolume(float volume) {
        if (volume < 0f || volume > 1f) {
            return false;
        }
        mixSendVolume = volume;
        return true;
    }

    private long mixPosition() {
        if (mixState == PLAYING) {
            return mixBase + Math.max(0, SystemClock.uptimeMillis() - mixStartedAt);
        }
        return mixBase;
    }

    /** No decoder here: about 128 kbit/s, at least one second. */
    private static long estimateDurationMs(File f) {
        return Math.max(1000L, f.length() * 8L / 128L);
    }

    private void emitMixingEvent(final int event) {
        emit(new Event() {
            @Override
            public void fire(AVChatStateObserver o) {
                o.onAudioMixingEvent(event);
            }
        });
    }

    // ---------------------------------------------------------------- audio effects

    /** Answers onAudioEffectPreload(id, NimCloud.AV_EFFECT_PRELOAD_OK) when the file exists, else AV_EFFECT_PRELOAD_FAILED. */
    public synchronized boolean preloadAudioEffect(final int effectId, String path) {
        final boolean ok = path != null && new File(path).isFile();
        if (ok) {
            effects.put(effectId, path);
        }
        emit(new Event() {
            @Override
            public void fire(AVChatStateObserver o) {
                o.onAudioEffectPreload(effectId, ok ? NimCloud.AV_EFFECT_PRELOAD_OK : NimCloud.AV_EFFECT_PRELOAD_FAILED);
            }
        });
        return ok;
    }

    /** Plays a preloaded effect (loopCount times) in the joined room; onAudioEffectPlayEvent(id, AV_EFFECT_PLAY_COMPLETE) when done. */
    public synchronized boolean playAudioEffect(final int effectId, int loopCount, boolean send, float volume) {
        String path = effects.get(effectId);
        if (path == null || channel == null) {
            return false;
        }
        // Completion is timed from the estimated length, not from playback. A 160 000-byte file
        // gives 160000 × 8 / 128 = 10 000 ms, so loopCount 3 fires after 30 s. A loopCount below 1
        // counts as 1, and send and volume are ignored.
        long ms = estimateDurationMs(new File(path)) * Math.max(1, loopCount);
        Cloud.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserver o : observers) {
                    o.onAudioEffectPlayEvent(effectId, NimCloud.AV_EFFECT_PLAY_COMPLETE);
                }
            }
        }, ms);
        return true;
    }

    // ---------------------------------------------------------------- tick

    private void ensureTicker() {
        if (!ticking && (channel != null || mixState == PLAYING)) {
            ticking = Cloud.postDelayed(tick, TICK_MS);
        }
    }

    private void onTick() {
        final List<Event> events = new ArrayList<>();
        synchronized (this) {
            ticking = false;
            if (mixState == PLAYING) {
                // Progress follows the uptime clock against an estimated length, not decoded
                // audio. The position is mixBase plus the time since start, resume or seek. Each
                // time it reaches the end one cycle is used up, and the last cycle ends mixing.
                long pos = mixPosition();
                if (pos >= mixDuration) {
                    if (--mixCyclesLeft > 0) {
                        mixBase = 0;
                        mixStartedAt = SystemClock.uptimeMillis();
                        pos = 0;
                    } else {
                        mixState = IDLE;
                        mixPath = null;
                        pos = mixDuration;
                        events.add(new Event() {
                            @Override
                            public void fire(AVChatStateObserver o) {
                                o.onAudioMixingEvent(NimCloud.AV_MIXING_FINISHED);
                            }
                        });
                    }
                }
                final long p = pos;
                final long d = mixDuration;
                events.add(0, new Event() {
                    @Override
                    public void fire(AVChatStateObserver o) {
                        o.onAudioMixingProgressUpdated(p, d);
                    }
                });
            }
            if (channel != null && !micMute) {
                // Speaker energy is made up, not measured: 60 for an open mic, plus round(40 ×
                // send volume) while mixing plays. For example, send volume 0.5 gives 60 + 20 =
                // 80, whereas the SDK reports levels taken from the actual audio.
                int energy = 60 + (mixState == PLAYING ? Math.round(40 * mixSendVolume) : 0);
                final Map<String, Integer> speakers = new HashMap<>();
                speakers.put(localAccount, energy);
                final int mixed = energy;
                events.add(new Event() {
                    @Override
                    public void fire(AVChatStateObserver o) {
                        o.onReportSpeaker(speakers, mixed);
                    }
                });
            }
            ensureTicker();
        }
        for (AVChatStateObserver o : observers) {
            for (Event e : events) {
                e.fire(o);
            }
        }
    }

    // ---------------------------------------------------------------- stand-in hooks (not SDK API; used through NimCloud)

    public synchronized String standInChannel() {
        return channel;
    }

    /** "idle", "playing" or "paused". */
    public synchronized String standInMixingState() {
        return mixState == PLAYING ? "playing" : mixState == PAUSED ? "paused" : "idle";
    }

    public synchronized String standInMixingPath() {
        return mixPath;
    }

    public synchronized void standInReset() {
        Cloud.cancel(tick);
        ticking = false;
        rooms.clear();
        observers.clear();
        parameters.clear();
        effects.clear();
        rtcEnabled = false;
        channelProfile = 0;
        channel = null;
        localAccount = null;
        micMute = false;
        mixState = IDLE;
        mixPath = null;
    }
}
