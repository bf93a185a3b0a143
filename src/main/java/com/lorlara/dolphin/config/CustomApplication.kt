/*
 * Sets up third-party SDKs at app startup through two hooks of the base Application. The IM SDK is
 * initialised in the hook for all processes. The other hook sets the defaults for the
 * pull-to-refresh layout, crash reporting, a global RxJava error handler, IM setup, a watcher that
 * sends the user back to login when the session is lost, and the floating room manager.
 */
package com.lorlara.dolphin.config

import android.content.Intent

import com.lorlara.common.base.Application
import com.lorlara.common.extension.clearTask
import com.lorlara.common.extension.clearRoomInfo
import com.lorlara.common.extension.clearUserInfo
import com.lorlara.common.extension.newTask
import com.lorlara.common.widget.RoomFloatManager
import com.lorlara.dolphin.ui.login.LoginActivity
import com.lorlara.nim.NimHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.header.ClassicsHeader
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.rxjava3.plugins.RxJavaPlugins

class CustomApplication : Application() {

    override fun prepareOnAllProcesses() {
        NimHelper.initSDK(this)
    }

    override fun prepareOnMainProcess() {
        // These defaults apply to each SmartRefreshLayout created afterwards: pull-to-refresh with
        // overscroll bounce, a 60 dp header, and load-more turned off.
        SmartRefreshLayout.setDefaultRefreshInitializer { _, layout ->
            layout.setEnableOverScrollBounce(true)
                .setEnableLoadMore(false)
                .setEnableOverScrollDrag(true)
                .setHeaderHeight(60.0f)
        }
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context)
                .setTextSizeTime(10.0f)
                .setDrawableArrowSize(14.0f)
                .setTextSizeTitle(12.0f)
        }
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        // Without this handler, errors RxJava cannot deliver, such as those arriving after a
        // dispose, go to the thread's uncaught-exception handler and crash the app, so here they
        // are only printed.
        RxJavaPlugins.setErrorHandler { it.printStackTrace() }
        NimHelper.initIM()
        // Once the IM session can no longer log in by itself, drop local data and go back to login
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(
            object : Observer<StatusCode> {
                // Registered with true, the observer stays attached and runs on each change of
                // online status.
                override fun onEvent(code: StatusCode) {
                    if (code.wontAutoLogin()) {
                        // The IM session is logged out first, then stored user and room data are
                        // cleared, so the login screen starts with no stale session.
                        NimHelper.logout()
                        clearUserInfo()
                        clearRoomInfo()
                        // Android requires the new-task flag when an activity is started from a
                        // context that is not an Activity, such as this Application.
                        val intent = Intent(this@CustomApplication, LoginActivity::class.java)
                            .newTask()
                            .clearTask()
                        startActivity(intent)
                    }
                }
            }, true
        )
        RoomFloatManager.registerLifeCycle(this)
    }
}
