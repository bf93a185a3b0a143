/*
 * Chainable Intent builders: each one sets flags, an action or data on the receiver and returns
 * that same Intent, so calls compose, as in intent.newTask().clearTask().
 */
package com.lorlara.common.extension

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.lorlara.common.base.Application

/**
 * intent 扩展方法
 */

fun Intent.singleTop(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    return this
}

/**
 * JvmName stops this from clashing on the JVM with the extension, which compiles to a static
 * singleTop(Intent) with the same signature.
 */
@JvmName("singleTopOf")
fun singleTop(intent: Intent): Intent = intent.singleTop()

fun Intent.clearTop(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return this
}

fun Intent.clearTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    return this
}

fun Intent.newTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return this
}

fun Intent.single(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return this
}

/**
 * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
 */
fun Intent.dial(number: String): Intent {
    action = Intent.ACTION_DIAL
    data = Uri.parse("tel:$number")
    return this
}

fun Intent.setting(): Intent {
    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    data = Uri.parse("package:${Application.instance.packageName}")

    // If no activity handles this app's details screen, fall back to the general settings screen,
    // which takes no data.
    if (resolveActivity(Application.instance.packageManager) == null) {
        action = Settings.ACTION_SETTINGS
        data = null
    }
    return this
}

fun Intent.browser(url: String): Intent {
    action = Intent.ACTION_VIEW
    data = Uri.parse(url)
    return this
}
