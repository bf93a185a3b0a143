package com.lorlara.common.utils

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * Copies files bundled in the app's assets to a directory on storage.
 */
object AttachmentStore {

    /**
     * Copies the asset at assetPath to destDir/fileName, creating destDir when needed. Returns
     * false when destDir is null or the asset cannot be read or written.
     */
    fun copy(context: Context, assetPath: String, destDir: String?, fileName: String): Boolean {
        if (destDir == null) return false
        return try {
            val dir = File(destDir)
            if (!dir.exists()) dir.mkdirs()
            context.assets.open(assetPath).use { input ->
                File(dir, fileName).outputStream().use { output -> input.copyTo(output) }
            }
            true
        } catch (e: IOException) {
            false
        }
    }
}
