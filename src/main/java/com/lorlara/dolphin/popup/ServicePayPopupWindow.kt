/*
 * Bottom sheet for paying from a balance: setData shows the amount, and the submit text runs
 * confirm without dismissing, so the caller decides when to close it. It slides in and out
 * vertically over 400 ms.
 */
package com.lorlara.dolphin.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow
import razerdp.util.SimpleAnimationUtils.getTranslateVerticalAnimation

class ServicePayPopupWindow(
    context: Context,
    val confirm: () -> Unit
) : BasePopupWindow(context) {

    init {
        setPopupGravity(Gravity.BOTTOM)
        setAutoShowInputMethod(false)
    }

    fun onCreateContentView(): View = createPopupById(R.layout.popup_service_pay)

    /**
     * Set by onViewCreated during the last init block; it must stay declared above that block, or
     * its null initializer would run afterward and wipe the found view.
     */
    private var tvServicePayAmount: TextView? = null

    override fun onViewCreated(contentView: View) {
        tvServicePayAmount = contentView.findViewById(R.id.tvServicePayAmount)
        contentView.findViewById<TextView>(R.id.tvServicePaySubmit)
            .setOnClickListener {
                confirm.invoke()
            }
    }

    override fun onCreateShowAnimation(width: Int, height: Int): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 400)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 400)
    }

    fun setData(amount: Int) {
        tvServicePayAmount?.text = "余额（$amount）"
    }
    init {
        setContentView(onCreateContentView())
    }
}
