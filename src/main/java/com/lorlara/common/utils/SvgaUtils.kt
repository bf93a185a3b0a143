package com.lorlara.common.utils

import android.content.Context
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.MalformedURLException
import java.net.URL

/**
 * Plays an SVGA animation (a gift effect) from a URL once in the given view.
 */
class SvgaUtils(private val context: Context, private val view: SVGAImageView) {

    private var parser: SVGAParser? = null

    /** Prepares the parser and makes the view play once and clear itself when done. */
    fun initAnimator() {
        parser = SVGAParser(context)
        view.loops = 1
        view.clearsAfterStop = true
    }

    /** Decodes url and starts playing it; a malformed url or a decoding error shows nothing. */
    fun startAnimator(url: String) {
        val target = try {
            URL(url)
        } catch (e: MalformedURLException) {
            return
        }
        (parser ?: SVGAParser(context)).decodeFromURL(target, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                view.setVideoItem(videoItem)
                view.startAnimation()
            }

            override fun onError() {}
        })
    }
}
