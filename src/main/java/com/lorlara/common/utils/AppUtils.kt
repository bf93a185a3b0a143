/*
 * Returns this app's version name from its package info via Application.instance.
 */
package com.lorlara.common.utils

import com.lorlara.common.base.Application

object AppUtils {

    fun versionName(): String {
        return Application.instance.packageManager
                .getPackageInfo(Application.instance.packageName, 0).versionName
    }

}
