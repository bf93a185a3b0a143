/*
 * Builds the FindingNemoWindow for an anchor room fragment and turns each of its callbacks into a
 * box ViewModel call or a popup, chosen by an action code.
 */
package com.lorlara.dolphin.ui.room

import com.lorlara.dolphin.popup.room.FindingNemoWindow

internal class FindingNemoWindowInitializer(
        private val fragment: AnchorRoomFragment
) : () -> FindingNemoWindow {

    override fun invoke(): FindingNemoWindow {
        return FindingNemoWindow(fragment.requireContext()) { type, count, diamond, id ->
            when (type) {
                1 -> fragment.boxViewModel.value.openBox(
                        count, diamond, id)
                2 -> fragment.drawRecordPopupWindow.run {
                    getDrawRecord()
                    showPopupWindow()
                }
                3 -> fragment.boxViewModel.value.boxRule()
                4 -> fragment.luckyDrawPopupWindow.run {
                    updateUI(fragment.requireActivity())
                    showPopupWindow()
                }
                5 -> fragment.boxViewModel.value.getBox()
                6 -> fragment.boxViewModel.value.boxList(count)
            }
        }
    }

}
