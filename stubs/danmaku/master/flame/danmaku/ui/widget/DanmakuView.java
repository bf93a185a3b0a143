// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster), which no registry here serves: a plain View that scrolls its danmakus across itself.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Keeps the added danmakus and, once started, draws each from its time for its duration on the
 * UI thread, moving right to left (TYPE_SCROLL_RL). Items take separate lines; when every line is
 * taken, an item of a type set in preventOverlapping waits for a free line (others overlap on the
 * emptiest one). prepare() parses the parser's items and calls Callback.prepared() on the main
 * thread afterwards.
 */
public class DanmakuView extends View {

    private static final class Active {
        int lane;
        long start;
        Bitmap cache;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Danmakus danmakus = new Danmakus();
    private final Map<BaseDanmaku, Active> active = new HashMap<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final TextPaint measurePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext danmakuContext;
    private boolean drawingCacheEnabled;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean hadItems;
    private long startUptime;
    private long pausedClock;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        this.drawingCacheEnabled = enable;
    }

    /**
     * The parser is read synchronously on the calling thread before this returns, unlike
     * DanmakuFlameMaster, which prepares on its own handler thread.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        danmakuContext = config != null ? config : DanmakuContext.create();
        if (parser != null) {
            IDanmakus parsed = parser.getDanmakus();
            if (parsed != null) {
                for (BaseDanmaku danmaku : parsed.getCollection()) {
                    danmakus.addItem(danmaku);
                    hadItems = true;
                }
            }
        }
        prepared = true;
        mainHandler.post(() -> {
            if (prepared && callback != null) {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        started = true;
        paused = false;
        startUptime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    /** Play time in ms since start (frozen while paused; 0 before start). */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedClock : SystemClock.uptimeMillis() - startUptime;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        danmakus.addItem(item);
        hadItems = true;
        postInvalidateOnAnimation();
    }

    /** Number of danmakus kept (waiting or on screen). */
    public int getDanmakuCount() {
        return danmakus.size();
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        if (started && !paused) {
            pausedClock = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (!started) {
            if (prepared) {
                start();
            }
            return;
        }
        if (paused) {
            startUptime = SystemClock.uptimeMillis() - pausedClock;
            paused = false;
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        started = false;
        paused = false;
        for (BaseDanmaku danmaku : new ArrayList<>(active.keySet())) {
            forget(danmaku);
        }
        postInvalidateOnAnimation();
    }

    public void release() {
        stop();
        danmakus.clear();
        prepared = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private BaseCacheStuffer stuffer() {
        return danmakuContext != null ? danmakuContext.getCacheStuffer() : null;
    }

    private void forget(BaseDanmaku danmaku) {
        Active state = active.remove(danmaku);
        if (state != null) {
            if (state.cache != null) {
                state.cache.recycle();
            }
            BaseCacheStuffer stuffer = stuffer();
            if (stuffer != null) {
                stuffer.releaseResource(danmaku);
            }
        }
    }

    private long durationOf(BaseDanmaku danmaku) {
        return Math.max(1, danmaku.getDuration());
    }

    /** Horizontal position of an item at the given play time. */
    private float xOf(BaseDanmaku danmaku, Active state, long now) {
        float progress = (now - state.start) / (float) durationOf(danmaku);
        return getWidth() - progress * (getWidth() + danmaku.paintWidth);
    }

    /** A free line for the item, or -1 when none is free and it must not overlap. */
    private int findLane(BaseDanmaku danmaku, long now) {
        int maxLanes = Math.max(1, (int) (getHeight() / Math.max(1f, danmaku.paintHeight)));
        float[] freeness = new float[maxLanes];
        java.util.Arrays.fill(freeness, Float.MAX_VALUE);
        for (Map.Entry<BaseDanmaku, Active> entry : active.entrySet()) {
            BaseDanmaku other = entry.getKey();
            int lane = entry.getValue().lane;
            if (lane >= maxLanes || other.getType() != danmaku.getType()) {
                continue;
            }
            float room = getWidth() - (xOf(other, entry.getValue(), now) + other.paintWidth);
            freeness[lane] = Math.min(freeness[lane], room);
        }
        int best = 0;
        for (int lane = 0; lane < maxLanes; lane++) {
            if (freeness[lane] > 0) {
                return lane;
            }
            if (freeness[lane] > freeness[best]) {
                best = lane;
            }
        }
        boolean preventOverlapping = danmakuContext != null && danmakuContext.isPreventOverlapping(danmaku.getType());
        return preventOverlapping ? -1 : best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        BaseCacheStuffer stuffer = stuffer();
        if (stuffer == null) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        List<BaseDanmaku> items = new ArrayList<>(danmakus.getCollection());
        for (BaseDanmaku danmaku : items) {
            if (now < danmaku.getTime()) {
                continue;
            }
            Active state = active.get(danmaku);
            if (state == null) {
                if (now - danmaku.getTime() >= durationOf(danmaku)) {
                    danmakus.removeItem(danmaku);
                    continue;
                }
                if (!danmaku.isMeasured()) {
                    stuffer.measure(danmaku, measurePaint, false);
                }
                int lane = findLane(danmaku, now);
                if (lane < 0) {
                    continue;
                }
                state = new Active();
                state.lane = lane;
                state.start = now;
                active.put(danmaku, state);
                stuffer.prepare(danmaku, false);
                if (callback != null) {
                    callback.danmakuShown(danmaku);
                }
            }
            if (now - state.start >= durationOf(danmaku)) {
                danmakus.removeItem(danmaku);
                forget(danmaku);
                continue;
            }
            float x = xOf(danmaku, state, now);
            float y = state.lane * danmaku.paintHeight;
            // In this stub the cache is one bitmap per on-screen item, drawn on the UI thread when
            // the item first appears; DanmakuFlameMaster builds its drawing cache on a background
            // thread.
            if (drawingCacheEnabled) {
                if (state.cache == null) {
                    int w = Math.max(1, (int) Math.ceil(danmaku.paintWidth));
                    int h = Math.max(1, (int) Math.ceil(danmaku.paintHeight));
                    state.cache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    stuffer.drawDanmaku(danmaku, new Canvas(state.cache), 0, 0, false);
                }
                canvas.drawBitmap(state.cache, x, y, null);
            } else {
                stuffer.drawDanmaku(danmaku, canvas, x, y, false);
            }
        }
        if (danmakus.isEmpty()) {
            if (hadItems) {
                hadItems = false;
                if (callback != null) {
                    callback.drawingFinished();
                }
            }
        } else if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
