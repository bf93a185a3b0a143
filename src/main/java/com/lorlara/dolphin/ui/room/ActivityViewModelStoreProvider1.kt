/*
 * Hands out the host activity's ViewModelStore, so ViewModels created with it live at activity
 * scope.
 */
package com.lorlara.dolphin.ui.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider1(
val activity: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.requireActivity().viewModelStore
    }
}
