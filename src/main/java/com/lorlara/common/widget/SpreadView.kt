/*
 * Draws a filled center circle with rings that grow outward, fade and restart, redrawing itself on
 * a timer. The constructor reads sizes, color, ring count and timing from XML attributes, and
 * onSizeChanged fixes the center. onDraw seeds the ring offsets once the width is known, then each
 * frame draws every ring, advances or resets its offset and schedules the next frame.
 */
package com.lorlara.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.lorlara.dolphin.R

class SpreadView : View {
    private var centerX = 0F
    private var centerY = 0F
    /**
     * Offsets added to radius for each ring, filled by initList and changed on every frame by
     * onDraw.
     */
    private val spreadRadius: MutableList<Int> = mutableListOf()// 扩散圆圈半径集合
    private var count = 1 // 扩散圈数
    private var delayMilliseconds: Long = 1000 // 扩散速度延迟时间(毫秒):数值越小越快
    private var radius = 0 // 中间实心圆半径
    private var distance = 0 // 每帧圆增长量
    private var delayDistance = 0 // 初始间距
    private val centerPaint: Paint
    private val spreadPaint: Paint

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.SpreadView,
            defStyleAttr, 0
        )
        radius = typedArray.getInt(R.styleable.SpreadView_spread_radius, radius)
        val centerColor = typedArray.getColor(
            R.styleable.SpreadView_spread_center_color,
            ContextCompat.getColor(context, R.color.G71)
        )
        distance = typedArray.getInt(R.styleable.SpreadView_spread_distance, distance)
        delayMilliseconds = typedArray.getInt(R.styleable.SpreadView_spread_delay_milliseconds, delayMilliseconds.toInt()).toLong()
        delayDistance = typedArray.getInt(R.styleable.SpreadView_spread_base_gap, delayDistance)
        count = typedArray.getInt(R.styleable.SpreadView_spread_count, count)
        typedArray.recycle()
        centerPaint = Paint().apply {
            color = centerColor
            isAntiAlias = true
        }
        spreadPaint = Paint().apply {
            isAntiAlias = true
            alpha = 255
            color = centerColor
        }
        // Width is still 0 during construction, so this returns early and onDraw fills the list
        // later.
        initList()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = (w / 2).toFloat()
        centerY = (h / 2).toFloat()
    }

    /**
     * 设置圈数及间距
     */
    private fun initList() {
        if (width == 0) return
        // Example: width 400, count 2 and base gap 20 give space 400/2/2-20 = 80, so the starting
        // offsets are 80 and 160.
        val space = width / 2 / count - delayDistance
        for (i in 0 until count) {
            spreadRadius.add((i + 1) * space)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (spreadRadius.size == 0) {
            initList()
        }
        for (i in spreadRadius.indices) {
            val r = spreadRadius[i] + radius
            // Fades with distance: width 400 and r 90 give 255 - (255/400*90)*2 ≈ 140; alpha
            // reaches 0 at r = width/2, and negative values are clamped to 1.
            var alpha = 255 - (255F / width * r) * 2
            if (alpha < 0) {
                alpha = 1F
            }
            spreadPaint.alpha = alpha.toInt()
            canvas.drawCircle(centerX, centerY, r.toFloat(), spreadPaint)
            // Rings grow by distance each frame until they reach half the width, then restart at
            // offset 0, at the center circle's edge.
            if (r < width / 2) {
                spreadRadius[i] = spreadRadius[i] + distance
            } else {
                spreadRadius[i] = 0
            }
        }
        canvas.drawCircle(centerX, centerY, radius.toFloat(), centerPaint)
        // Each draw schedules the next one after delayMilliseconds, which keeps the animation
        // running.
        postInvalidateDelayed(delayMilliseconds)
    }
}
