/*
 * Prepares a DanmakuView and builds right-to-left scrolling danmaku whose text is an avatar image
 * followed by a message. init creates the shared context once, with overlap prevention and the
 * pill-background stuffer, then prepares the view. When preparation reports back, the view is
 * started and onStart runs. createDanmaku depends on that context and gives each item a random
 * start offset, duration and color.
 */
package com.lorlara.nim

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import androidx.core.content.ContextCompat
import com.lorlara.common.base.Application
import com.lorlara.common.extension.getPx
import com.lorlara.common.extension.getSp
import com.lorlara.dolphin.R
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.Duration
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

object DanmakuHelper {
    /**
     * Created by the first init and reused by later calls; createDanmaku returns null while it is
     * still null.
     */
    private var context: DanmakuContext? = null
    private val colors = arrayOf(R.color.PC5, R.color.RFE, R.color.B00, R.color.BB5)
    /**
     * Start delays added to the view's current time, picked at random for each danmaku so that
     * items built together don't enter at once.
     */
    private val offsets = arrayOf<Long>(100, 600, 1200, 1600, 1000, 1400, 2000)
    private val durations = arrayOf<Long>(4000, 4500, 4300, 4800, 5300)
    /**
     * Hooks left empty, so no per-item preparation or release is done around cached drawing.
     */
    private val mCacheStufferAdapter: BaseCacheStuffer.Proxy = object : BaseCacheStuffer.Proxy() {
        override fun prepareDrawing(danmaku: BaseDanmaku, fromWorkerThread: Boolean) {

        }

        override fun releaseResource(danmaku: BaseDanmaku) {

        }
    }

    fun init(view: DanmakuView, onStart: () -> Unit) {
        if (context == null) {
            context = DanmakuContext.create()
                .setDuplicateMergingEnabled(false)
                .preventOverlapping(mapOf(BaseDanmaku.TYPE_SCROLL_RL to true))
                .setCacheStuffer(
                    BackGroundCacheStuffer(), mCacheStufferAdapter
                )
        }
        view.setCallback(object : DrawHandler.Callback {
            override fun prepared() {
                view.start()
                onStart()
            }

            override fun updateTimer(timer: DanmakuTimer?) {
            }

            override fun danmakuShown(danmaku: BaseDanmaku?) {
            }

            override fun drawingFinished() {
            }

        })
        view.enableDanmakuDrawingCache(true)
        // The parser yields an empty collection, so the view starts with no items and everything
        // shown is added later.
        view.prepare(object : BaseDanmakuParser() {
            override fun parse(): IDanmakus {
                return Danmakus()
            }
        }, context)
    }

    fun createDanmaku(avatar: Drawable, content: String, view: DanmakuView): BaseDanmaku? {
        var danmaku = context?.run {
            mDanmakuFactory?.run {
                createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
            }
        }
        if (danmaku == null) {
            return null
        }
        danmaku.text = SpannableStringBuilder().run {
            this.append(
                "0",
                ImageSpanAlignCenter(avatar),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            this.append(" ")
            this.append(content)
            this.append(" ")
            SpannedString(this)
        }
        danmaku.padding = getPx(3)
        // Example: currentTime 5000 plus offset 600 schedules the item at 5600, and its duration
        // is picked separately from 4000 to 5300.
        danmaku.time = view.currentTime + offsets.random()
        danmaku.duration = Duration(durations.random())
        danmaku.textColor = ContextCompat.getColor(Application.instance, colors.random())
        danmaku.textSize = getSp(12f)
        danmaku.textShadowColor = 0
        return danmaku
    }
}
