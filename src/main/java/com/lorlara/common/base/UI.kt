package com.lorlara.common.base

/**
 * What every screen offers its view models and popups: the UI hooks and permission requests.
 */
interface UI {
    fun initUI()

    fun showLoading()

    fun hideLoading()

    fun showMessage(message: String)

    fun showMessage(resId: Int)

    fun getPermission(permissions: Array<String>, onGrant: () -> Unit, onDeny: () -> Unit)
}
