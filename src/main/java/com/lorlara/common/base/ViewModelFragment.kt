package com.lorlara.common.base

import android.os.Bundle
import androidx.lifecycle.Observer
import android.view.View

/**
 * A fragment with one view model. initViewModel runs each time the view is created, observing
 * with the view's lifecycle; the base version shows the view model's messages.
 */
abstract class ViewModelFragment<VM : BaseViewModel>(layoutId: Int) : BaseFragment(layoutId) {

    abstract val viewModel: Lazy<VM>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
    }

    open fun initViewModel() {
        // A null message (some view models post one for "nothing to say") shows nothing.
        viewModel.value.showMessageLiveData.observe(viewLifecycleOwner, Observer<String?> { message -> message?.let { showMessage(it) } })
    }
}
