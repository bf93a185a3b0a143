/*
 * A share sheet: the caller hands in a ShareInfo through setData, and each button calls share with
 * a code from PopupShareKt. Both WeChat codes go to shareWeb with the launcher icon as thumbnail,
 * QQ goes to shareToQQ, and cancel only dismisses.
 */
package com.lorlara.dolphin.popup

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.lorlara.common.extension.clipData
import com.lorlara.common.utils.WXShareUtil
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.ShareInfo
import razerdp.basepopup.BasePopupWindow

class PopupShare(activity: Activity) : BasePopupWindow(activity) {
    fun onCreateContentView(): View = createPopupById(R.layout.popup_share)

    override fun onViewCreated(contentView: View) {
        findViewById<TextView>(R.id.tvWx).setOnClickListener { share(TYPE_WX) }
        findViewById<TextView>(R.id.tvFriend).setOnClickListener { share(TYPE_FRIEND) }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvQQ).setOnClickListener { share(TYPE_QQ) }
    }

    /**
     * Null until setData runs; while it is null, share sends nothing but still dismisses.
     */
    private var share: ShareInfo? = null

    private fun share(type: Int) {
        share?.let {
            when (type) {
                TYPE_WX, TYPE_FRIEND -> WXShareUtil.shareWeb(
                    context,
                    it.url,
                    it.title,
                    it.desc,
                    ImageUtils.getBitmap(R.mipmap.ic_launcher),
                    type == it.type
                )
                TYPE_QQ -> WXShareUtil.shareToQQ(context, it)
                TYPE_QZONE -> WXShareUtil.shareToQZone(context, it)
                else -> {
                }
            }
        }
        // Runs for every code, so the sheet closes even on an unknown code.
        dismiss()
    }

    private fun copy() {
        share?.url?.let {
            clipData(context, it)
        }
        dismiss()
    }

    fun setData(item: ShareInfo) {
        share = item
    }

    override fun onBackPressed(): Boolean = true
    init {
        setContentView(onCreateContentView())
    }
}
