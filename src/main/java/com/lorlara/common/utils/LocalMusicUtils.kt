/*
 * Queries the MediaStore for audio on external storage and maps each row into a LocalMusicBean,
 * ordered by title key. The cursor is closed after reading, and a null cursor gives an empty list.
 */
package com.lorlara.common.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.lorlara.dolphin.entity.room.LocalMusicBean

object LocalMusicUtils {

    private val albumArtUri = Uri.parse("content://media/external/audio/albumart")

    fun getMusic(context: Context): List<LocalMusicBean> {
        val musicList = mutableListOf<LocalMusicBean>()
        // Null projection and selection read all columns of every audio row.
        val cursor = context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.AudioColumns.TITLE_KEY
        )

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A fresh bean is built per row and its mutable fields are filled from the cursor.
                val music = LocalMusicBean().also {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
                    it.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME))
                    it.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID))
                    it.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST))
                    it.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA))
                    // DURATION is read as an Int in milliseconds.
                    it.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION))
                    it.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE))
                    it.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID))
                }
                musicList.add(music)
            }
        }
        cursor?.close()
        return musicList
    }

}
