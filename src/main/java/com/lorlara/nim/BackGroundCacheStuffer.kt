/*
 * Draws each danmaku's background as a white pill: a rounded rectangle inset by getPx(3f) from
 * every edge of the cache canvas.
 */
package com.lorlara.nim

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.lorlara.common.extension.getPx
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer

class BackGroundCacheStuffer : SpannedCacheStuffer() {
    private val backgroundPaint = Paint()

    override fun drawBackground(danmaku: BaseDanmaku?, canvas: Canvas?, left: Float, top: Float) {
        backgroundPaint.color = Color.WHITE
        // A radius of half the canvas height turns the ends into semicircles, so a 40-high canvas
        // gets radius 20.
        canvas?.drawRoundRect(
            getPx(3f),
            getPx(3f),
            canvas.width - getPx(3f),
            canvas.height - getPx(3f),
            canvas.height / 2f,
            canvas.height / 2f,
            backgroundPaint
        )
    }
}
