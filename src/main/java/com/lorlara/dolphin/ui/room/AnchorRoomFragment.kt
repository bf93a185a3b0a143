package com.lorlara.dolphin.ui.room

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.lorlara.dolphin.popup.room.MessagePopupWindow
import com.lorlara.dolphin.popup.room.MySofaWindow
import com.lorlara.dolphin.popup.room.ObtainPopupWindow
import com.lorlara.dolphin.popup.room.RoomManagePopupWindow
import com.lorlara.dolphin.popup.room.RoomPlayerPopupWindow
import com.lorlara.dolphin.popup.room.RoomTipsWindow
import com.lorlara.dolphin.popup.room.SendBrowPopupWindow
import com.lorlara.dolphin.viewmodel.RoomBoxViewModel
import com.lorlara.dolphin.viewmodel.RoomViewModel

class AnchorRoomFragment : Fragment() {
    /**
     * Both view models are scoped to the activity, so other fragments of the same activity share
     * them.
     */
    private val viewModel by activityViewModels<RoomViewModel>()
    private val boxViewModel by activityViewModels<RoomBoxViewModel>()

    /**
     * The popups are built on first use through requireContext(), so first access must happen
     * while the fragment is attached.
     */
    private val mySofaWindow by lazy {
        MySofaWindow(requireContext()) {
            when (it) {
                0 -> {
                    viewModel.mikeStatusLiveData.value?.also { itBoss ->
                        userInfoWindow.getUserInfo(
                            itBoss.uid.toString(),
                            wy_room_id, role, null
                        )
                        userInfoWindow.showPopupWindow()
                    }
                }
                1 -> {
                    // The leave-mic confirmation only opens while a mic status is present.
                    viewModel.mikeStatusLiveData.value?.also {
                        outPopupWindow.setUpUI("您正在麦上，确定要下麦", "取消", "确定")
                        outPopupWindow.showPopupWindow()
                    }
                }
            }
        }
    }


    private val outPopupWindow by lazy {
        RoomTipsWindow(requireContext()) {
            viewModel.mikeStatusLiveData.value?.also {
                viewModel.lowerMike(wy_room_id, it.mike_no.toString(), it.user?.id.toString())
            }
        }
    }

    private val roomManagePopupWindow by lazy {
        RoomManagePopupWindow(requireContext()) { key, mikeNo ->
            when (key) {
                1 -> viewModel.fragmentIndex(2)
                21 -> boxViewModel.mikeUnMuted(wy_room_id, mikeNo)
                //一键开麦
                5 -> boxViewModel.allMikeMuted("unmuted", wy_room_id)
                31 -> boxViewModel.enableMike(wy_room_id, mikeNo)
                //一键闭麦
                4 -> boxViewModel.allMikeMuted("muted", wy_room_id)
                32 -> boxViewModel.disableMike(wy_room_id, mikeNo)
                22 -> boxViewModel.mikeMuted(wy_room_id, mikeNo)
                62 -> viewModel.mikeUp(wy_room_id, mikeNo, myID)
                61 -> viewModel.mikeMove(wy_room_id, mikeNo, myID)
            }
        }
    }

    private val messagePopupWindow by lazy {
        MessagePopupWindow(requireContext()) {
            // activity is null once detached, and then confirming does nothing.
            activity?.finish()
        }
    }

    private val obtainPopupWindow by lazy {
        ObtainPopupWindow(requireContext()) { count, diamond, id ->
            boxViewModel.openBox(count, diamond, id)
        }
    }

    /**
     * The explicit type is required because the initializer refers to sendBrowPopupWindow itself;
     * that reference only runs from the callback, after lazy has finished.
     */
    private val sendBrowPopupWindow: SendBrowPopupWindow by lazy {
        SendBrowPopupWindow(requireContext()) {

            // With no onMikeNo, nothing is sent, but the window is still dismissed.
            onMikeNo?.also { mikeNo ->
                boxViewModel.sendBrow(wy_room_id, mikeNo, it)
            }
            sendBrowPopupWindow.dismiss()
        }
    }

    private val roomPlayerPopupWindow by lazy {
        RoomPlayerPopupWindow(requireContext()) { url, it ->
            when (it) {
                0 -> viewModel.stopAudioMixing()
                1 -> viewModel.startAudioMixing(url, false, false, 100, 0.5f)
                // 2.0f.toInt() and 3.0f.toInt() are the constants 2 and 3, so these branches match
                // codes 2 and 3. Any other code is ignored.
                2.0f.toInt() -> viewModel.resumeAudioMixing()
                3.0f.toInt() -> viewModel.pauseAudioMixing()
            }
        }
    }
}
