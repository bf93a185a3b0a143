// Stand-in for the NetEase IM SDK (not served): typed key/value session parameters (live mode, user role, frame filter).
package com.netease.nimlib.sdk.avchat.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVChatParameters {
    public static final class Key<T> {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final Key<Boolean> KEY_SESSION_LIVE_MODE = new Key<>("session_live_mode");
    public static final Key<Integer> KEY_SESSION_MULTI_MODE_USER_ROLE = new Key<>("session_multi_mode_user_role");
    public static final Key<Boolean> KEY_VIDEO_FRAME_FILTER = new Key<>("video_frame_filter");

    private final Map<Key<?>, Object> values = new LinkedHashMap<>();

    public void setBoolean(Key<Boolean> key, boolean value) {
        values.put(key, value);
    }

    public void setInteger(Key<Integer> key, int value) {
        values.put(key, value);
    }

    /** Stand-in accessor (used by AVChatManager.setParameters): the values set so far. */
    public Map<Key<?>, Object> standInValues() {
        return new LinkedHashMap<>(values);
    }
}
