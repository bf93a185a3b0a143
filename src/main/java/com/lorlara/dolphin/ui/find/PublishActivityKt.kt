package com.lorlara.dolphin.ui.find

/**
 * Maximum number of pictures; mutableList can hold one more entry, the add placeholder.
 */
const val IMAGE_COUNT = 8
