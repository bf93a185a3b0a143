// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster), which no registry here serves: plain-text measuring and drawing with a background hook.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SimpleTextCacheStuffer extends BaseCacheStuffer {

    protected void applyStyle(BaseDanmaku danmaku, TextPaint paint) {
        paint.setAntiAlias(true);
        paint.setColor(danmaku.textColor);
        if (danmaku.textSize > 0) {
            paint.setTextSize(danmaku.textSize);
        }
        if (danmaku.textShadowColor != 0) {
            paint.setShadowLayer(3f, 0f, 0f, danmaku.textShadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        applyStyle(danmaku, paint);
        String text = danmaku.text != null ? danmaku.text.toString() : "";
        TextPaint.FontMetrics metrics = paint.getFontMetrics();
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        danmaku.paintHeight = (metrics.descent - metrics.ascent) + 2 * danmaku.padding;
    }

    /** Background of the item, drawn first; the default draws none. */
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /**
     * Draws the whole text on one baseline with no stroke, unlike DanmakuFlameMaster, which splits
     * the text at line breaks and can stroke it.
     */
    protected void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        String text = danmaku.text != null ? danmaku.text.toString() : "";
        float baseline = top + danmaku.padding - paint.getFontMetrics().ascent;
        canvas.drawText(text, left + danmaku.padding, baseline, paint);
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread) {
        TextPaint paint = new TextPaint();
        applyStyle(danmaku, paint);
        drawBackground(danmaku, canvas, left, top);
        drawText(danmaku, canvas, left, top, paint);
    }
}
