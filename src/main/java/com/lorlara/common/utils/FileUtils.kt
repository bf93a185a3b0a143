/*
 * Sums or recursively deletes a directory tree, and fetches an image file through Glide's download
 * cache.
 */
package com.lorlara.common.utils

import android.content.Context
import com.bumptech.glide.Glide
import java.io.File

object FileUtils {

    /**
     * 获取目录大小
     */
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        // listFiles gives null for a non-directory or unreadable path, so that input yields size
        // 0.
        val fileList = file.listFiles()
        if (fileList != null) {
            for (item in fileList) {
                // 如果下面还有文件
                size += if (item.isDirectory) {
                    getFolderSize(item)
                } else {
                    item.length()
                }
            }
        }

        return size
    }

    /**
     * 删除文件
     */
    fun deleteFile(file: File): Boolean {
        if(file.isDirectory){
            val children = file.list()
            if (children != null) {
                for (child in children) {
                    val success = deleteFile(File(file, child))
                    // Stops at the first child that cannot be deleted, leaving it, later children
                    // and the directory in place.
                    if (!success) {
                        return false
                    }
                }
            }
        }
        return file.delete()
    }

    /**
     * 获取Glide缓存file
     */
    fun getCacheImage(context: Context, imageUrl: String): File {
        // Blocks the calling thread until Glide has the file, and throws if the load fails.
        return Glide.with(context).downloadOnly().load(imageUrl).submit().get()
    }

}
