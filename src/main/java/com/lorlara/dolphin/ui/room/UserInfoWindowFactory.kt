/*
 * Builds the user-info popup for the anchor room. Its callback passes an action code, a user id
 * and a mic slot, and the code picks a mic or room call on the fragment's view models for this
 * room.
 */
package com.lorlara.dolphin.ui.room

import com.lorlara.dolphin.popup.UserInfoWindow

internal class UserInfoWindowFactory(private val fragment: AnchorRoomFragment) : () -> UserInfoWindow {
    override fun invoke(): UserInfoWindow {
        // Any code other than 1, 2, 31, 32 or 61 matches no branch and does nothing.
        return UserInfoWindow(fragment.requireContext()) { i, uid,mikeNo ->
            when (i) {
                1 -> {
                    //下麦
                    fragment.viewModel.value.lowerMike(fragment.wy_room_id, mikeNo , uid, "2")
                }
                2 -> {
                    //上麦
                    fragment.viewModel.value.mikeUp(fragment.wy_room_id, mikeNo , uid)
                }

                31 -> {
                    //开麦
                    fragment.boxViewModel.value.mikeUnMuted(fragment.wy_room_id,mikeNo)
                }

                32 -> {
                    //禁麦
                    fragment.boxViewModel.value.mikeMuted(fragment.wy_room_id,mikeNo)
                }

                61 -> {
                    //踢出房间
                    fragment.viewModel.value.leaveRoom(fragment.wy_room_id, uid)
                }

            }

        }
    }
}
