/*
 * Shows a circular avatar and a name: onViewCreated finds both views, and updateUI fills them,
 * skipping any view not yet found.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class GodHaoPopupWindow(context: Context) : BasePopupWindow(context) {

    fun onCreateContentView() = createPopupById(R.layout.popup_god_hao)

    var ivGodHao: ImageView? = null
    var tvName: TextView? = null

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        ivGodHao = findViewById(R.id.ivGodHao)
        tvName = findViewById(R.id.tv_name)
    }

    fun updateUI(name: String, url: String) {
        ivGodHao?.loadCircleImage(url)
        tvName?.text = name
    }
    /**
     * Placed after the fields so their null initializers run first.
     */
    init {
        setContentView(onCreateContentView())
    }
}
