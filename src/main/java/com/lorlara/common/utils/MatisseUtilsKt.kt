package com.lorlara.common.utils

/**
 * Request code for image picking. It must not clash with other request codes in the same screen.
 */
const val IMAGES_PICKER_CODE = 101
