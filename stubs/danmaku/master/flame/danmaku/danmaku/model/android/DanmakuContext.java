// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster), which no registry here serves: display options and the danmaku factory.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private boolean duplicateMergingEnabled;
    private final Map<Integer, Boolean> preventOverlapping = new HashMap<>();
    private BaseCacheStuffer cacheStuffer = new SimpleTextCacheStuffer();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        // The flag is stored but never read here, so duplicates are still drawn, unlike
        // DanmakuFlameMaster, which merges identical danmakus when this is enabled.
        this.duplicateMergingEnabled = enabled;
        return this;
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

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy cacheStufferAdapter) {
        this.cacheStuffer = cacheStuffer != null ? cacheStuffer : new SimpleTextCacheStuffer();
        this.cacheStuffer.setProxy(cacheStufferAdapter);
        return this;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return cacheStuffer;
    }
}
