/*
 * Builds the gift-sending popup for an anchor room fragment and wires its two callbacks to the
 * room ViewModel.
 */
package com.lorlara.dolphin.ui.room

import com.lorlara.dolphin.entity.room.Gift
import com.lorlara.dolphin.popup.gift.SendGiftBlurPopupWindow

internal class GiftPopupWindowInitializer(
        private val fragment: AnchorRoomFragment) : () -> SendGiftBlurPopupWindow {
    override fun invoke(): SendGiftBlurPopupWindow {
        // The send callback forwards the gift id, the number text and the ids string, together
        // with the fragment's wy_room_id; the second callback requests the gift backpack.
        return SendGiftBlurPopupWindow(fragment.requireContext(), { _: SendGiftBlurPopupWindow, gift: Gift?, number: String, ids: String ->
            fragment.viewModel.value.sendGift(fragment.wy_room_id, gift?.id.toString(), number, ids)
        }, {
            fragment.viewModel.value.roomGiftBackpack()
        })
    }
}
