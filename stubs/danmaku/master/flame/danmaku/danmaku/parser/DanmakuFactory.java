// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster), which no registry here serves: creates danmakus of a given type.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;

public class DanmakuFactory {
    public static final long COMMON_DANMAKU_DURATION = 3800;

    /** TYPE_SCROLL_RL, lasting COMMON_DANMAKU_DURATION; other types give null. */
    public BaseDanmaku createDanmaku(int type) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL) {
            return null;
        }
        BaseDanmaku danmaku = new BaseDanmaku(type);
        danmaku.duration = new Duration(COMMON_DANMAKU_DURATION);
        return danmaku;
    }
}
