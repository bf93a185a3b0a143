// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster), which no registry here serves: one comment with its text, style and timing.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    private final int type;
    private long time;

    public CharSequence text;
    public int textColor;
    public float textSize = -1;
    public int textShadowColor;
    public int padding;
    public Duration duration;

    /** Size of the drawn item (text + padding), set when it is first measured. */
    public float paintWidth = -1;
    public float paintHeight = -1;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Play time (ms on the view's clock) at which the item enters. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDuration() {
        return duration != null ? duration.value : 0;
    }

    public boolean isMeasured() {
        return paintWidth >= 0 && paintHeight >= 0;
    }
}
