/*
 * Sends share requests to WeChat and to QQ. shareWeb wraps the URL in a webpage object and then in
 * a media message carrying the title, description and thumbnail. It puts that message into a
 * SendMessageToWX request for a chat or the timeline and sends it through an API instance created
 * on each call. The QQ methods create a Tencent instance on each call and copy ShareInfo fields
 * into a Bundle. They then post the share call to a Handler, and MyIUiListener reports completion.
 * No state is kept between calls.
 */
package com.lorlara.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.ShareInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

object WXShareUtil {

    /**
     * When isSession is true, which is the default, the request targets WXSceneSession; when
     * false, it targets WXSceneTimeline.
     */
    fun shareWeb(context: Context?, webUrl: String?, title: String?, content: String?, bitmap: Bitmap?, isSession: Boolean = true) {

        val wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
        // Shows a toast and returns before building any request when WeChat is not installed.
        if (!wxApi.isWXAppInstalled) {
            "您还没有安装微信".toast()
            return
        }

        val webPageObject = WXWebpageObject()
        webPageObject.webpageUrl = webUrl

        val wxs = WXMediaMessage(webPageObject).apply {
            this.title = title
            this.description = content
            this.setThumbImage(bitmap)
        }

        val req = SendMessageToWX.Req().apply {
            this.transaction = "webpage"
            this.message = wxs
            this.scene = if (isSession) {
                SendMessageToWX.Req.WXSceneSession
            } else {
                SendMessageToWX.Req.WXSceneTimeline
            }
        }

        wxApi.sendReq(req)
    }

    //分享到QQ好友
    fun shareToQQ(activity: Activity, shareInfo: ShareInfo) {
        val mTencent =  Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        if (!mTencent.isQQInstalled(activity)) {
            activity.getString(R.string.qq_not_install).toast()
        }
        val params = Bundle().apply {
            putInt("req_type", 1)
            putString("title", shareInfo.title)
            putString("summary", shareInfo.desc)
            putString("targetUrl", shareInfo.url)
            putString("imageUrl", shareInfo.image)
        }
        // Handler() binds to the calling thread's Looper, so the caller needs a thread that has
        // one, such as the main thread. The share then runs on a later pass of that thread's
        // queue.
        Handler().post {
            mTencent.shareToQQ(activity, params, MyIUiListener())
        }

    }

    //分享到QQ空间

    fun shareToQZone(activity: Activity, shareInfo: ShareInfo) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        if (!mTencent.isQQInstalled(activity)) {
            activity.getString(R.string.qq_not_install).toast()
        }
        val params = Bundle().apply {
            putInt("req_type", 1)
            putString("title", shareInfo.title)
            putString("summary", shareInfo.desc)
            putString("targetUrl", shareInfo.url)
            // Qzone takes imageUrl as a string list, so the single image is wrapped in one. The QQ
            // friend share passes it as a plain string.
            putStringArrayList("imageUrl", arrayListOf(shareInfo.image.toString()))
        }

        Handler().post {
            mTencent.shareToQzone(activity, params, MyIUiListener())
        }
    }

    /**
     * Only onComplete gives feedback with a toast; cancel and error are ignored.
     */
    class MyIUiListener : IUiListener {
        override fun onComplete(o: Any) {
            "分享成功".toast()
        }

        override fun onCancel() {
        }

        override fun onError(uiError: UiError) {
        }

    }
}
