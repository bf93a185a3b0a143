/*
 * Builds the control station popup for an anchor room fragment and routes each selected index to
 * the fragment's loadAudioEffect. It calls requireContext, so it must run while the fragment is
 * attached.
 */
package com.lorlara.dolphin.ui.room

import com.lorlara.dolphin.popup.room.ControlStationWindow

internal class ControlStationWindowInitializer(
        private val fragment: AnchorRoomFragment) : Function0<ControlStationWindow> {
    override fun invoke(): ControlStationWindow {
        return ControlStationWindow(fragment.requireContext(), { index: Int ->
            fragment.loadAudioEffect(index)
        })
    }
}
