/*
 * Applies one fixed WebView setup: JavaScript, DOM storage and geolocation on, zoom and overscroll
 * effects off.
 */
package com.lorlara.common.extension

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * webview 扩展方法
 */

fun WebView.init() {
    overScrollMode = View.OVER_SCROLL_NEVER
    settings.domStorageEnabled = true
    settings.setGeolocationEnabled(true)
    settings.loadWithOverviewMode = true
    settings.javaScriptEnabled = true
    settings.setSupportZoom(false)
    settings.displayZoomControls = false
    // Pages loaded over HTTPS will not load HTTP subresources.
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
}
