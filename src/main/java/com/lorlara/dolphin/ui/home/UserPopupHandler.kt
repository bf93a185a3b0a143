package com.lorlara.dolphin.ui.home

/**
 * This is a stateless object, so one instance serves every caller.
 */
internal object UserPopupHandler : (Int, String, String) -> Unit {
    // Popup actions are ignored on the rank page
    override fun invoke(index: Int, uid: String, mikeNo: String) {
    }
}
