/*
 * Calls ownerProducer on every invoke and returns that owner's ViewModelStore, so the owner lookup
 * waits until it is needed.
 */
package com.lorlara.dolphin.ui.home

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
