package com.lorlara.common.utils

import android.content.Intent
import com.lorlara.common.base.Application
import com.lorlara.dolphin.service.RoomService

/**
 * Drives the room's live-audio player in RoomService: type "0" plays url, "1" releases the player.
 */
object MServiceUtils {
    fun startService(type: String, url: String) {
        val intent = Intent(Application.instance, RoomService::class.java)
            .putExtra("type", type)
            .putExtra("url", url)
        Application.instance.startService(intent)
    }
}
