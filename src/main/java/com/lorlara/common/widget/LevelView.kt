/*
 * Compound view that inflates layout_level into itself. It reads the level_text and
 * level_text_size attributes, with 12sp as the default size, and applies them to tvLevelView.
 * setLevel later replaces that text and can load an image into ivLevelView.
 */
package com.lorlara.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorlara.common.extension.getSp
import com.lorlara.common.extension.loadCenterImage
import com.lorlara.dolphin.R

class LevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    private var mText: String? = null
    private var mTextSize: Float = 0f

    init {
        inflate(context, R.layout.layout_level, this)
        context.obtainStyledAttributes(attrs, R.styleable.LevelView).run {
            mText = getString(R.styleable.LevelView_level_text)
            mTextSize = getDimension(R.styleable.LevelView_level_text_size, getSp(12f))
            // The TypedArray is recycled after both values are read, so it must not be used past
            // this point.
            recycle()
        }

        findViewById<TextView>(R.id.tvLevelView).run {
            text = mText
            // getDimension already returns pixels, so the unit is PX to avoid scaling the size
            // again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        }
    }

    fun setLevel(level: String?, url: String?) {

        // A null url leaves the current image untouched, but the text below is always replaced,
        // even by null.
        url?.let {
            findViewById<ImageView>(R.id.ivLevelView)?.let { view ->
                view.loadCenterImage(it, null, R.mipmap.ic_family_level)
            }
        }

        findViewById<TextView>(R.id.tvLevelView)?.let {
            it.text = level
        }


    }

}
