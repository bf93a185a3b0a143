/*
 * Shows a WebView that loads either a URL passed in the intent or the bundled local HTML page. The
 * WebView is built with the application context and added to R.id.container at runtime. start()
 * packs a type string and an optional URL as extras. Without a URL, initData asks
 * LoginViewModel.getHtml for that type's content, and the htmlLiveData observer passes the result
 * into the local page through its callJS function. onDestroy stops loading and detaches the view.
 */
package com.lorlara.dolphin.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.viewModels
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.init
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.LoginViewModel
import org.json.JSONObject

class WebViewActivity : ViewModelActivity<LoginViewModel>(R.layout.activity_web_view) {

    override val viewModel: Lazy<LoginViewModel> = viewModels()
    private val webView by lazy { WebView(applicationContext) }
    private var webUrl = "file:///android_asset/local/local.html"
    private var url: String? = null

    companion object {
        private const val EXTRA_TYPE = "type"

        fun start(context: Context, type: String, url: String? = null) {
            val intent = Intent(context, WebViewActivity::class.java)
                .singleTop()
                .putExtra(EXTRA_TYPE, type)
                .putExtra("EXTRA_KEY", url)
            // A context that is not an Activity, such as the application context, needs newTask()
            // applied before it can start this activity.
            if (context !is Activity) {
                intent.newTask()
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each type string is sent to getHtml and matched against the "type" extra in initData.
     */
    enum class Type(val type: String) {
        AGREEMENT("user_agreement"),
        BROADCAST("broadcast"),
        BOX("box_rule"),
        COLLECT("collect_rule"),
        FRIEND("close_friend_desc"),
        INCOME("income_desc"),
        WITHDRAW("withdraw_rule"),
        URL("url")
    }

    override fun initUI() {
        webView.init()
        findViewById<FrameLayout>(R.id.container).addView(webView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        url = intent.getStringExtra("EXTRA_KEY")
        // A missing or empty extra falls back to webUrl, the local asset page.
        if (url.isNullOrEmpty()) {
            webView.loadUrl(webUrl)
        } else {
            webView.loadUrl(url!!)
        }
    }

    override fun initData() {
        intent.getStringExtra(EXTRA_TYPE)?.let {
            when (it) {
                Type.AGREEMENT.type -> findViewById<TitleBar>(R.id.titleWebView).setTitleTextContent(getString(R.string.user_agreement))
                // Other types leave the layout's title unchanged.
                Type.INCOME.type -> findViewById<TitleBar>(R.id.titleWebView).setTitleTextContent("收益说明")
            }
            // This depends on initUI having already read url. When a URL was given, no HTML is
            // requested for the remote page.
            if (url.isNullOrEmpty()) {
                viewModel.value.getHtml(it)
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.htmlLiveData.observe(this, {
            // Pass the content as an escaped JS string literal
            webView.loadUrl("javascript:callJS(${JSONObject.quote(it)})")
        })
    }

    override fun onDestroy() {
        webView.apply {
            stopLoading()
        }
        // The WebView is removed from the container before super.onDestroy runs.
        findViewById<FrameLayout>(R.id.container).removeAllViews()
        super.onDestroy()
    }
}
