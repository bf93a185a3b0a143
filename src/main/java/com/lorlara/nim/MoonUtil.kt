package com.lorlara.nim

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.TextView

/**
 * Shows message text with its emoticons. The emoticon panel (EmoticonPickerView) inserts Unicode
 * emoji, which every TextView draws itself, so no code needs to be swapped for an image.
 */
object MoonUtil {

    /**
     * Puts value into textView (a TextView); align is kept for the callers' form and has no effect
     * on Unicode emoji.
     */
    fun identifyFaceExpression(context: Context, textView: View, value: String?, align: Int) {
        (textView as? TextView)?.text = value ?: ""
    }

    /**
     * Emoji typed or picked in [start, start + count) are already Unicode characters, so s is left
     * as it is.
     */
    fun replaceEmoticons(context: Context, s: Editable?, start: Int, count: Int) {
    }
}
