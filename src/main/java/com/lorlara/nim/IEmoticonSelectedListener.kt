package com.lorlara.nim

/**
 * Receives what the emoticon panel picked: an emoji key ("/DEL" for the delete key) or a sticker.
 */
interface IEmoticonSelectedListener {
    fun onEmojiSelected(key: String?)

    fun onStickerSelected(categoryName: String?, stickerName: String?)
}
