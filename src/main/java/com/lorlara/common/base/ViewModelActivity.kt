package com.lorlara.common.base

import android.os.Bundle

/**
 * An activity with one view model. initViewModel runs once the views exist; the base version
 * shows the view model's messages.
 */
abstract class ViewModelActivity<VM : BaseViewModel>(layoutResId: Int) : BaseActivity(layoutResId) {

    abstract val viewModel: Lazy<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    open fun initViewModel() {
        viewModel.value.showMessageLiveData.observe(this) { showMessage(it) }
    }
}
