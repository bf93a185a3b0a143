/*
 * A popup that renders an HTML rule string into its tvRule view.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class BoxRulePopupWindow(
    context: Context,

    val onClick: (Int) -> Unit,

    ) : BasePopupWindow(context) {


    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_box_rule)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        tvRule = findViewById(R.id.tvRule)
    }

    var tvRule: TextView? = null

    /**
     * Only has an effect once onViewCreated has found tvRule; calls made before that are dropped.
     */
    fun setRule(rule: String){
        tvRule?.text = Html.fromHtml(rule)
    }
    /**
     * Placed last, so every property initializer, tvRule's included, has run before the content
     * view is set.
     */
    init {
        setContentView(onCreateContentView())
    }
}
