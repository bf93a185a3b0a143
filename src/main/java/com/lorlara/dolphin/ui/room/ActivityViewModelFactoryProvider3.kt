/*
 * Resolves the host activity's default ViewModel factory only when invoked, so the fragment must
 * be attached by then.
 */
package com.lorlara.dolphin.ui.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider3(
        val activity: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.requireActivity().defaultViewModelProviderFactory
    }
}
