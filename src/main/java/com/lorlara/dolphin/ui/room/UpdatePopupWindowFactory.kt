/*
 * Builds the room-topic popup. Its entered string is shown as a fragment message and passed as the
 * only non-null field to roomUpdate for this room.
 */
package com.lorlara.dolphin.ui.room

import com.lorlara.dolphin.popup.room.UpRoomTopicWindow

internal class UpdatePopupWindowFactory(private val fragment: AnchorRoomFragment) : () -> UpRoomTopicWindow {
    override fun invoke(): UpRoomTopicWindow {

        return UpRoomTopicWindow(fragment.requireContext()) {
            fragment.showMessage(it)
            fragment.boxViewModel.value.roomUpdate(fragment.wy_room_id, null, it, null, null, null, null, null, null, null)
        }
    }

}
