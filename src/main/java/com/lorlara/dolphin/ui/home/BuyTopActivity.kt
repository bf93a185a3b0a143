package com.lorlara.dolphin.ui.home

import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.HomeViewModel

/**
 * Buys the broadcast square's headline: the text to pin and the bid in diamonds. The server
 * answers with its message (success, or why the bid was refused); on success the screen closes.
 */
class BuyTopActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_buy_top) {

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    override fun initUI() {
        findViewById<Button>(R.id.btnBuy).setOnClickListener {
            val content = findViewById<EditText>(R.id.etContent).text.toString().trim()
            val price = findViewById<EditText>(R.id.etPrice).text.toString().trim()
            when {
                content.isEmpty() -> showMessage(R.string.buy_top_content_empty)
                price.isEmpty() -> showMessage(R.string.buy_top_price_empty)
                else -> viewModel.value.buyTop(content, price)
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.buyTopLiveData.observe(this) {
            if (it == true) finish()
        }
    }
}
