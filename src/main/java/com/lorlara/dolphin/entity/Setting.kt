package com.lorlara.dolphin.entity

/**
 * data class Setting
 */
data class Setting(
    var notification: Boolean = true,
    var sound: Boolean = true,
    var vibrate: Boolean = true,
    var giftAnimation: Boolean = true,
    var shareLocation: Boolean = true,
)
