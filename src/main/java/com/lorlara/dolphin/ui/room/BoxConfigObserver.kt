/*
 * Singleton observer that receives each updated list of BoxConfig through onChanged.
 */
package com.lorlara.dolphin.ui.room

import androidx.lifecycle.Observer
import com.lorlara.dolphin.entity.room.BoxConfig

internal object BoxConfigObserver : Observer<List<BoxConfig>> {
    override fun onChanged(t: List<BoxConfig>?) {

    }
}
