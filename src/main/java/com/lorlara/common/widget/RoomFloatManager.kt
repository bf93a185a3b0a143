/*
 * Shows a small draggable room bubble over each resumed activity that reports room info, except
 * AnchorRoomActivity and SplashActivity. An application-wide lifecycle callback adds the single
 * lazily built view to the activity's WindowManager on resume and removes it on pause, so the view
 * moves from one activity window to the next. The offsets in mCurrentX and mCurrentY are shared by
 * the touch listener and the resume handler, so the bubble comes back where it was last dragged or
 * docked. The close button stops seated audio and sends the mikeLeave and leaveRoom requests.
 */
package com.lorlara.common.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import com.lorlara.common.base.Application as BaseApplication
import com.lorlara.common.extension.clearRoomInfo
import com.lorlara.common.extension.getRoomInfo
import com.lorlara.common.extension.px
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.utils.MServiceUtils
import com.lorlara.dolphin.apis.RoomApi
import com.lorlara.dolphin.ui.login.SplashActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The object keeps a View and a WindowManager in static fields, which this lint warning flags; the
 * view itself is built with the application instance as its context.
 */
@SuppressLint("StaticFieldLeak")
object RoomFloatManager {

    /**
     * One view for the whole process, created on first access in onActivityResumed; its touch
     * listener moves the window on drags and docks it to a side on release.
     */
    private val roomFloat: RoomFloatView by lazy {
        RoomFloatView(BaseApplication.instance).apply {
            setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // rawX and rawY are screen coordinates, unlike event.x and event.y, which
                        // are relative to the view.
                        val x = event.rawX.toInt()
                        val y = event.rawY.toInt()
                        // Gravity is END|BOTTOM, so offsets count from the right and bottom edges.
                        // A finger within 90.px of the left edge or 50.px of the bottom keeps the
                        // previous offset. Example: wsWidth 1080, finger at x 300 gives mCurrentX
                        // 780.
                        if (x > 90.px) {
                            mCurrentX = wsWidth - x
                        }
                        if (y + 50.px < wsHeight) {
                            mCurrentY = wsHeight - y
                        }
                        // A fresh LayoutParams is built on each move; only x and y differ from the
                        // ones used when the view was added, so type, flags and gravity stay the
                        // same.
                        val layoutParams: WindowManager.LayoutParams =
                            WindowManager.LayoutParams()
                        //设置type.应用程序窗口.
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
                        //设置效果为背景透明.
                        layoutParams.format = PixelFormat.TRANSLUCENT
                        //设置flags.不可聚焦，且可超出屏幕边界.
                        layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                        //设置窗口停靠位置.
                        layoutParams.gravity = Gravity.END or Gravity.BOTTOM
                        //设置悬浮窗口长宽数据.
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.x = mCurrentX
                        layoutParams.y = mCurrentY
                        // wm is the WindowManager of the activity that last added the view, set in
                        // onActivityResumed before addView.
                        wm?.updateViewLayout(roomFloat, layoutParams)

                    }
                    MotionEvent.ACTION_UP -> {
                        // On release the view docks to the nearer side. An offset from the right
                        // below half the free width docks right, otherwise left. Example: wsWidth
                        // 1080 and width 200 give a threshold of 440. mCurrentX takes the docked
                        // offset, so the next attach shows the view where it docked.
                        if (mCurrentX < (wsWidth - width) / 2) {
                            val params: WindowManager.LayoutParams =
                                WindowManager.LayoutParams()
                            //设置type.应用程序窗口.
                            params.type = WindowManager.LayoutParams.TYPE_APPLICATION
                            //设置效果为背景透明.
                            params.format = PixelFormat.TRANSLUCENT
                            //设置flags.不可聚焦，且可超出屏幕边界.
                            params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                            //设置窗口停靠位置.
                            params.gravity = Gravity.END or Gravity.BOTTOM
                            //设置悬浮窗口长宽数据.
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            // With END gravity this leaves a 5.px gap to the right edge.
                            params.x = 5.px
                            params.y = mCurrentY
                            mCurrentX = params.x

                            wm?.updateViewLayout(roomFloat, params)
                        } else {
                            val params: WindowManager.LayoutParams =
                                WindowManager.LayoutParams()
                            //设置type.应用程序窗口.
                            params.type = WindowManager.LayoutParams.TYPE_APPLICATION
                            //设置效果为背景透明.
                            params.format = PixelFormat.TRANSLUCENT
                            //设置flags.不可聚焦，且可超出屏幕边界.
                            params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                            //设置窗口停靠位置.
                            params.gravity = Gravity.END or Gravity.BOTTOM
                            //设置悬浮窗口长宽数据.
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            // An offset of wsWidth - width from the right puts the view's left
                            // edge at the screen's left edge.
                            params.x = wsWidth - width
                            params.y = mCurrentY
                            mCurrentX = params.x
                            wm?.updateViewLayout(roomFloat, params)
                        }
                    }
                }
                // Returning false does not consume the event, so the view's own touch handling
                // still runs after this listener.
                false
            }
        }
    }

    /**
     * Replaced on every attach with the hosting activity's WindowManager; the touch listener and
     * the close handler read it.
     */
    var wm: WindowManager? = null

    /**
     * Read from the display on every attach, with wsHeight kept 30.px short of the display height;
     * both stay 0 until the first attach.
     */
    var wsHeight = 0
    var wsWidth = 0
    /**
     * Offsets from the right and bottom edges under END|BOTTOM gravity; they start at 15.px and
     * 72.px and survive across attaches.
     */
    var mCurrentX = 15.px
    var mCurrentY = 72.px
    /**
     * Created once when the object is first initialized and used by both server calls below.
     */
    private val roomApi: RoomApi = ApiFactory.create(RoomApi::class.java)


    /**
     * Call once with the application; each call registers another set of callbacks.
     */
    fun registerLifeCycle(application: Application) {
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                // The bubble is never shown on the room screen itself or on the splash screen.
                if (activity is AnchorRoomActivity || activity is SplashActivity) {
                    return
                }
                activity.getRoomInfo() ?: return
                // parent is non-null while the view sits in a window, so a second resume without a
                // pause does not add it twice.
                if (roomFloat.parent != null) return
                val roomInfo = activity.getRoomInfo() ?: return
                wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager //获取WindowManager对象
                // For example, a display height of 1920 with 30.px equal to 90 gives wsHeight
                // 1830.
                wsHeight = wm?.defaultDisplay?.height!! - 30.px
                wsWidth = wm?.defaultDisplay?.width!!
                roomInfo.room?.avatar?.let { roomFloat.updateAvatar(it) }
                // Both listeners are set again on every attach and capture this activity and this
                // roomInfo; onActivityPaused clears them.
                roomFloat.clickAvatar {
                    AnchorRoomActivity.start(activity, roomInfo.room?.wy_room_id.toString(), "")
                }
                roomFloat.close {
                    MServiceUtils.startService("1", "")
                    // 关闭麦位
                    if (roomInfo.isAttendance) {
                        AVChatManager.getInstance().stopAudioMixing()
                        AVChatManager.getInstance().leaveRoom2(
                            roomInfo.room?.wy_room_id.toString(),
                            object :
                                AVChatCallback<Void?> {
                                override fun onSuccess(aVoid: Void?) {
                                    // Runs only after the leave succeeds, setting the multi-mode
                                    // user role parameter to 1.
                                    AVChatManager.getInstance().setParameter(
                                        AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE,
                                        1
                                    )
                                }

                                override fun onFailed(code: Int) {
                                    Log.e("退出房间", "" + code.toString())
                                }

                                override fun onException(exception: Throwable) {
                                    Log.e("退出房间", "错误" + exception.message)
                                }
                            })
                        // This runs right after leaveRoom2 is issued and does not wait for its
                        // callback.
                        AVChatManager.getInstance().disableRtc()
                        mikeLeave(
                            roomInfo.room?.wy_room_id.toString(),
                            roomInfo.roomMikeNo.toString(),
                            roomInfo.user?.id.toString(),
                            "1"
                        )
                    }
                    // Sent on every close, whether or not the user held a seat.
                    leaveRoom(roomInfo.room?.wy_room_id.toString(), roomInfo.user?.id.toString())
                    activity.clearRoomInfo()
                    // The listeners are cleared before removal so the view no longer holds the
                    // captured activity.
                    roomFloat.close(null)
                    roomFloat.clickAvatar(null)
                    wm?.removeView(roomFloat)
                }
                val params: WindowManager.LayoutParams =
                    WindowManager.LayoutParams()
                //设置type.应用程序窗口.
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION
                //设置效果为背景透明.
                params.format = PixelFormat.TRANSLUCENT
                //设置flags.不可聚焦，且可超出屏幕边界.
                params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                //设置窗口初始停靠位置.
                params.gravity = Gravity.END or Gravity.BOTTOM
                //设置悬浮窗口长宽数据.
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // The last saved offsets are used, so the bubble returns to its dragged or docked
                // spot.
                params.x = mCurrentX
                params.y = mCurrentY
                wm?.addView(roomFloat, params)
            }

            override fun onActivityPaused(activity: Activity) {
                // The view is removed only when the paused activity has room info; it has to leave
                // this activity's window before another activity can add it.
                activity.getRoomInfo() ?: return
                if (roomFloat.parent == null) return
                roomFloat.close(null)
                roomFloat.clickAvatar(null)
                val windowManager =
                    activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // Uses the paused activity's own WindowManager, the same kind of object that added
                // the view in onActivityResumed.
                windowManager.removeView(roomFloat)
            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(
                activity: Activity, outState: Bundle
            ) {
            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        })
    }

    /**
     * 退出麦位
     */
    fun mikeLeave(wy_room_id: String, mike_no: String, uid: String, type: String) {
        // The request is fire-and-forget: it runs on the IO scheduler, and both the result and any
        // error are ignored.
        roomApi.mikeLeave(wy_room_id, mike_no, uid, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                },
                {
                }
            )
    }

    /**
     * 退出房间
     */
    fun leaveRoom(wy_room_id: String, uid: String) {
        // Same pattern as mikeLeave, so a failed request is dropped without notice.
        roomApi.leaveRoom(wy_room_id, uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                },
                {

                }
            )
    }
}
