/*
 * Shows a popup that renders an HTML rule string in a text view, and the close icon dismisses it.
 * setContent writes to the view cached in onViewCreated, so it changes nothing until that view has
 * been found.
 */
package com.lorlara.dolphin.popup

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class BroadcastingRulesWindow(context: Context) : BasePopupWindow(context) {

    var tvContent: TextView? = null
    fun onCreateContentView(): View =
        createPopupById(R.layout.popup_broadcasting_rules)

    override fun onViewCreated(contentView: View) {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        tvContent = findViewById(R.id.tvContent)
    }

    fun setContent(rule: String) {
        // Html.fromHtml turns the rule's tags into styled text instead of showing them literally.
        tvContent?.text = Html.fromHtml(rule)
    }
    init {
        setContentView(onCreateContentView())
    }
}
