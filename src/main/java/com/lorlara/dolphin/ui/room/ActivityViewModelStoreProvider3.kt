/*
 * Supplies the host activity's ViewModelStore on demand; requireActivity fails if the fragment has
 * no activity.
 */
package com.lorlara.dolphin.ui.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider3(
        val activity: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.requireActivity().viewModelStore
    }
}
