/*
 * Target codes PopupShare passes to share; no button there sends TYPE_QZONE.
 */
package com.lorlara.dolphin.popup

const val TYPE_WX = 1//微信好友
const val TYPE_FRIEND = 2//微信朋友圈
const val TYPE_QQ = 3
const val TYPE_QZONE = 4
