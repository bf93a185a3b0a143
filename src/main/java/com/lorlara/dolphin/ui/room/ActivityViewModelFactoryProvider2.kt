/*
 * Returns the activity's default ViewModel factory on each call; requireActivity throws if the
 * fragment is not attached.
 */
package com.lorlara.dolphin.ui.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider2(
        val activity: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.requireActivity().defaultViewModelProviderFactory
    }
}
