/*
 * Sets status bar appearance on an activity's window: colour and transparency through window
 * flags, icon shade through the decor view's system UI flags.
 */
package com.lorlara.common.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Status bar colour and font shade.
 */
object StatusBarUtils {

    /**
     * Content draws behind a transparent status bar.
     */
    fun setImmersion(activity: Activity) {
        activity.window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // This assignment replaces every earlier system UI flag, a light status bar included,
            // so set the font colour after this call.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            statusBarColor = Color.TRANSPARENT
        }
    }

    fun setStatusBarFontColor(activity: Activity, dark: Boolean) {
        val decorView = activity.window.decorView
        // Dark icons add the light-status-bar flag; light icons clear only that flag and keep the
        // rest.
        decorView.systemUiVisibility = if (dark) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun setStatusColor(activity: Activity, color: Int) {
        activity.window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }
}
