// Stand-in for the NetEase IM SDK (not served): network probe; the "network" is in-process, so it reports code 200, no loss and a 1 ms round trip.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.standin.Cloud;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AVChatNetDetector {
    private static final Map<String, Runnable> PENDING = new ConcurrentHashMap<>();

    private AVChatNetDetector() {
    }

    /** Returns the probe id; the result arrives on the main looper unless stopped first. */
    public static String startNetDetect(int type, final AVChatNetDetectCallback callback) {
        final String id = UUID.randomUUID().toString();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (PENDING.remove(id) != null && callback != null) {
                    callback.onDetectResult(id, 200, 0, 1, 1, 1, 0, "in-process");
                }
            }
        };
        PENDING.put(id, r);
        Cloud.post(r);
        return id;
    }

    public static void stopNetDetect(String id) {
        if (id != null) {
            Runnable r = PENDING.remove(id);
            if (r != null) {
                Cloud.cancel(r);
            }
        }
    }
}
