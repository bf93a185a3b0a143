/*
 * Lists the users blocked from a room and lets the user remove entries, using the room id passed
 * in the launch intent. initData requests the blacklist, and roomBlackLiveData replaces the list
 * shown by the adapter. Tapping an entry's remove text calls deleteBlacklist with the room id and
 * that entry's uid. When deleteBlackLiveData emits, the whole list is requested again, so the
 * adapter is never edited locally.
 */
package com.lorlara.dolphin.ui.room

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.lorlara.dolphin.entity.room.RoomBlack
import com.lorlara.dolphin.viewmodel.RoomBoxViewModel

class RoomBlackActivity : ViewModelActivity<RoomBoxViewModel>(R.layout.activity_room_black) {

    override val viewModel: Lazy<RoomBoxViewModel> = viewModels()

    /**
     * Set in initUI from the intent. initData, the remove action and the reload all use it only
     * when it is non-null.
     */
    var wy_room_id: String? = null

    companion object {
        private const val ROOM_ID = "type"
        fun start(context: Context, room_id: String) {
            val intent = Intent(context, RoomBlackActivity::class.java).apply {
                putExtra(ROOM_ID, room_id)
            }
            context.startActivity(intent.singleTop())
        }
    }

    /**
     * Built lazily on first access in initUI, after wy_room_id has already been set.
     */
    private val blackListAdapter: BaseQuickAdapter<RoomBlack, MessageViewHolder> by lazy {
        object :
            BaseQuickAdapter<RoomBlack, MessageViewHolder>(R.layout.item_black) {
            init {
                addChildClickViewIds(R.id.tvRemove)
            }

            override fun convert(holder: MessageViewHolder, item: RoomBlack) {
                holder.getView<ImageView>(R.id.ivAvatar)
                    .loadCircleImage(item.user?.avatar.toString())
                // The ?. calls let a row with no user still bind, with its name and age passed as
                // null.
                holder.setText(R.id.tvUserID, "ID" + item.user?.code)
                    .setText(R.id.tvUserName, item.user?.name)
                    .setText(R.id.tvGender, item.user?.age)
                    .setText(R.id.tvCreateTime, item.created_at)
                    .setText(R.id.tvReason, item.reason)
                // The gender label is marked selected only when sex equals "1". Any other value,
                // or a missing user, leaves it unselected.
                holder.getView<TextView>(R.id.tvGender).isSelected = item.user?.sex == "1"
            }
        }.apply {
            setOnItemChildClickListener { _, view, position ->
                if (view.getId() == R.id.tvRemove) {
                    wy_room_id?.let {
                        // Only the tapped row's uid is sent. The row stays on screen until
                        // deleteBlackLiveData triggers a reload that replaces the list.
                        viewModel.value.deleteBlacklist(
                            it,
                            data[position].uid.toString()
                        )
                    }
                }


            }
        }
    }

    override fun initUI() {
        wy_room_id = intent.getStringExtra(ROOM_ID).toString()
        findViewById<RecyclerView>(R.id.rvBlack).apply {
            layoutManager = LinearLayoutManager(this@RoomBlackActivity)
            adapter = blackListAdapter
        }
    }

    override fun initData() {
        wy_room_id?.let { viewModel.value.roomBlacklist(it) }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.roomBlackLiveData.observe(this) {
            // Each emission replaces the whole list with a mutable copy of the received entries.
            blackListAdapter.setNewInstance(it?.toMutableList())
        }

        // Reload the blacklist after an entry is removed
        viewModel.value.deleteBlackLiveData.observe(this@RoomBlackActivity) {
            // Uses the same room id and request as the first load in initData.
            wy_room_id?.let { viewModel.value.roomBlacklist(it) }
        }

    }
}
