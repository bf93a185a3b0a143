package com.lorlara.common.base

import androidx.lifecycle.Observer

/**
 * An activity with one view model. initViewModel runs once the views exist and before initData
 * (as in ViewModelFragment), so what it takes from the intent is there when initData loads; the
 * base version shows the view model's messages.
 */
abstract class ViewModelActivity<VM : BaseViewModel>(layoutResId: Int) : BaseActivity(layoutResId) {

    abstract val viewModel: Lazy<VM>

    override fun doBeforeUI() {
        initViewModel()
    }

    open fun initViewModel() {
        // A null message (some view models post one for "nothing to say") shows nothing.
        viewModel.value.showMessageLiveData.observe(this, Observer<String?> { message -> message?.let { showMessage(it) } })
    }
}
