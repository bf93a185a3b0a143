// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster), which no registry here serves: holds the view callback type.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    private DrawHandler() {
    }

    public interface Callback {
        /** The view has parsed its initial items and may be started. */
        void prepared();

        /** Called once per drawn frame with the play clock. */
        void updateTimer(DanmakuTimer timer);

        /** An item entered the screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Every item added so far has left the screen. */
        void drawingFinished();
    }
}
