// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster), which no registry here serves: display options and the danmaku factory.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private boolean duplicateMergingEnabled;
    private final Map<Integer, Boolean> preventOverlapping = new HashMap<>();
    private final Map<Integer, Integer> maximumLines = new HashMap<>();
    private BaseCacheStuffer cacheStuffer = new SimpleTextCacheStuffer();
    private float scrollSpeedFactor = 1f;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        this.duplicateMergingEnabled = enabled;
        return this;
    }

    public boolean isDuplicateMergingEnabled() {
        return duplicateMergingEnabled;
    }

    /** Per danmaku type: whether items of that type must not overlap (they take separate lines). */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        preventOverlapping.clear();
        if (pairs != null) {
            preventOverlapping.putAll(pairs);
        }
        return this;
    }

    public boolean isPreventOverlapping(int type) {
        Boolean value = preventOverlapping.get(type);
        return value != null && value;
    }

    /** Per danmaku type: the most lines used (absent: as many as fit). */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines.clear();
        if (pairs != null) {
            maximumLines.putAll(pairs);
        }
        return this;
    }

    public int getMaximumLines(int type) {
        Integer value = maximumLines.get(type);
        return value != null ? value : Integer.MAX_VALUE;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy cacheStufferAdapter) {
        this.cacheStuffer = cacheStuffer != null ? cacheStuffer : new SimpleTextCacheStuffer();
        this.cacheStuffer.setProxy(cacheStufferAdapter);
        return this;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return cacheStuffer;
    }

    /** Greater than 1 slows scrolling down (durations are multiplied by it). */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        this.scrollSpeedFactor = factor;
        return this;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }
}
