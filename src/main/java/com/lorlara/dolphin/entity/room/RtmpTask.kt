/*
 * Mutable holder for a single task flag that defaults to false.
 */
package com.lorlara.dolphin.entity.room

class RtmpTask(
    var task: Boolean = false,
)
