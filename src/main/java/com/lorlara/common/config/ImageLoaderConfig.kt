package com.lorlara.common.config

import com.lorlara.dolphin.R

/**
 * Defaults of the image loading extensions when a call gives no placeholder or error image.
 */
object ImageLoaderConfig {
    var showDefault = true
    var placeholder = R.color.BB5
    var error = R.color.BB5
}
