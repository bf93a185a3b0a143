/*
 * Fragment that inflates the shared recycler-view layout and uses a FindViewModel scoped to
 * itself. Its factory packs a tab index and a user id into the arguments.
 */
package com.lorlara.dolphin.ui.mine.homepage

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.room.RoomRankFragment
import com.lorlara.dolphin.viewmodel.FindViewModel

class SuperPowerFragment : ViewModelFragment<FindViewModel>(R.layout.fragment_recycler_view) {
    /**
     * viewModels() gives this fragment its own instance, not the host activity's.
     */
    override val viewModel: Lazy<FindViewModel> = viewModels()


    companion object {
        private const val USER_ID = "user_id"
        // The index goes under RoomRankFragment's key, while the user id uses this class's private
        // key.
        fun newInstance(index: Int = 0, userId: String): SuperPowerFragment {
            return SuperPowerFragment().apply {

                val bundle = Bundle()

                bundle.putInt(RoomRankFragment.EXTRA_KEY, index)
                bundle.putString(USER_ID, userId)
                arguments = bundle
            }
        }
    }

}
