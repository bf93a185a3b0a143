/*
 * Draws a pill-shaped track and, over it, a bottom-aligned fill whose height follows progress;
 * setProgress redraws.
 */
package com.lorlara.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A vertical bar filled from the bottom: progress 0 shows an empty track, 100 a full one. Values
 * outside 0..100 are clamped.
 */
class VerticalProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    private var progress = 0
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE6BB74") }
    /**
     * One rect is reused on every draw and reset before use.
     */
    private val rect = RectF()

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the width as corner radius rounds the ends fully.
        val radius = width / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (progress > 0) {
            // The fill keeps the track's bottom and lowers its top: height 200 and progress 30
            // give top 140, a 60-pixel fill.
            rect.top = height - height * progress / 100f
            canvas.drawRoundRect(rect, radius, radius, barPaint)
        }
    }
}
