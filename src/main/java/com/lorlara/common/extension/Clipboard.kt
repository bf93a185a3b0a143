/*
 * Wraps Android's clipboard service for plain-text copies.
 */
package com.lorlara.common.extension

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Copies text to the system clipboard. */
fun clipData(context: Context, text: String) {
    val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip has no label and replaces whatever the primary clip held.
    manager.setPrimaryClip(ClipData.newPlainText(null, text))
}
