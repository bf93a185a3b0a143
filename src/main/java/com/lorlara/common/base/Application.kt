package com.lorlara.common.base

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import org.litepal.LitePal

abstract class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // prepareOnAllProcesses runs in every process of the app, while prepareOnMainProcess below
        // runs only in the process named after the package.
        prepareOnAllProcesses()
        LitePal.initialize(this)
        if (isMainProcess()) {
            prepareOnMainProcess()
        }
    }

    abstract fun prepareOnMainProcess()

    abstract fun prepareOnAllProcesses()

    // True when the current process is the app's main process (named after the package)
    private fun isMainProcess(): Boolean {
        val pid = Process.myPid()
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == pid) {
                return applicationInfo.packageName == processInfo.processName
            }
        }
        // A pid missing from the running-process list counts as not the main process, so main-only
        // setup is skipped.
        return false
    }

    companion object {
        lateinit var instance: android.app.Application
    }
}
