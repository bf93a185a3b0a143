/*
 * Returns the activity's ViewModelStore on each call, letting fragments share ViewModels held by
 * their activity.
 */
package com.lorlara.dolphin.ui.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider2(
        val activity: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.requireActivity().viewModelStore
    }
}
