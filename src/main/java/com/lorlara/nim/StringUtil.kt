package com.lorlara.nim

/**
 * Text length helpers for the chat input.
 */
object StringUtil {

    /**
     * Counts a character of the ASCII range as 1 and any other character (Chinese, emoji halves) as
     * 2, so "ab中" counts 4.
     */
    fun counterChars(str: String): Int {
        var count = 0
        for (c in str) {
            count += if (c.code < 0x80) 1 else 2
        }
        return count
    }
}
