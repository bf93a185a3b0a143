/*
 * Builds a pill-shaped row with a close icon, a thin white divider and a round avatar, and exposes
 * setters that pass click listeners to the two icons. Passing null to close or clickAvatar removes
 * the listener; RoomFloatManager does this before taking the view out of a window.
 */
package com.lorlara.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.px
import com.lorlara.dolphin.R

class RoomFloatView : LinearLayout {

    /**
     * The view's context can be used here because property initializers run after the super
     * constructor.
     */
    private val btnClose: ImageView = ImageView(context)
    private val btnAvatar: ImageView = ImageView(context)

    /**
     * Children are added in this order: close, divider, avatar. All are centered by the row's
     * gravity.
     */
    init {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.bg_r100_pop)
        setPadding(10.px, 3.px, 10.px, 3.px)
        btnClose.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        btnClose.setImageResource(R.mipmap.occlude)
        addView(btnClose)

        val divider = View(context)
        // The divider is 1 pixel wide and 16.px tall, with 15.px margins on each side.
        divider.layoutParams = LayoutParams(1, 16.px).apply {
            marginStart = 15.px
            marginEnd = 15.px
        }
        divider.setBackgroundColor(Color.WHITE)
        addView(divider)

        btnAvatar.layoutParams = LayoutParams(30.px, 30.px)
        addView(btnAvatar)

    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    fun close(listener: OnClickListener?) {
        btnClose.setOnClickListener(listener)
    }

    fun updateAvatar(url: String) {
        btnAvatar.loadCircleImage(url, 1.px, Color.WHITE)
    }

    fun clickAvatar(listener: OnClickListener?) {
        btnAvatar.setOnClickListener(listener)
    }
}
