/*
 * Shows agreement HTML in a WebView with two choices stored under the preference key AGREE: refuse
 * saves false, dismisses and finishes the host activity, while agree saves true and only
 * dismisses. fillData loads the HTML text.
 */
package com.lorlara.dolphin.popup

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebSettings
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class UserAgreementPopup(private val activity: Activity) : BasePopupWindow(activity) {

    fun onCreateContentView(): View = createPopupById(R.layout.dialog_user_agreement)

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<TextView>(R.id.tvRefuse).setOnClickListener {
            SPUtils.getInstance().put("AGREE", false)
            dismiss()
            activity.finish()
        }
        contentView.findViewById<TextView>(R.id.tvAgree).setOnClickListener {
            SPUtils.getInstance().put("AGREE", true)
            dismiss()
        }
        webView = contentView.findViewById(R.id.webView)
        // With a WebViewClient set, link taps load inside this WebView instead of being handed to
        // another app.
        webView?.webViewClient = WebViewClient()
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.databaseEnabled = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
    }

    /**
     * Declared above the final init block, so onViewCreated's assignment is not overwritten by
     * this null initializer.
     */
    private var webView: WebView? = null

    fun fillData(content: String) {
        webView?.loadDataWithBaseURL("", content, "text/html", "utf-8", null);
    }
    init {
        setContentView(onCreateContentView())
    }
}
