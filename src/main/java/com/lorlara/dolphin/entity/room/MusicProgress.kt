package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 播放音乐的进度
 */


data class MusicProgress(
    var progressMs: Long,
    var durationMs: Long
)
