/*
 * Shows the room background choices in a three-column grid and saves the chosen one for the room
 * whose id comes in the launch intent. initData asks the view model for the list, and
 * roomBgLiveData fills the adapter with it. Tapping an item's select icon toggles selectId and
 * redraws the grid. The title bar's right action sends the room id and selectId to roomUpdate, and
 * the screen closes once roomUpdateLiveData emits.
 */
package com.lorlara.dolphin.ui.room

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.lorlara.dolphin.entity.room.RoomBg
import com.lorlara.dolphin.viewmodel.RoomRankViewModel

/**
 * 房间背景
 */
class RoomBgActivity : ViewModelActivity<RoomRankViewModel>(R.layout.activity_room_bg) {

    override val viewModel: Lazy<RoomRankViewModel> = viewModels()

    var wy_room_id: String? = null

    /**
     * "0" means nothing is selected, and the title bar action will not save while selectId holds
     * that value.
     */
    var selectId = "0"

    companion object {
        private const val ROOM_ID = "type"
        fun start(context: Context, room_id: String) {
            val intent = Intent(context, RoomBgActivity::class.java).apply {
                putExtra(ROOM_ID, room_id)
            }
            context.startActivity(intent.singleTop())
        }
    }

    /**
     * Built lazily on first access, which happens in initUI when the adapter is attached to the
     * RecyclerView.
     */
    private val mAdapter: BaseQuickAdapter<RoomBg, MessageViewHolder> by lazy {
        object : BaseQuickAdapter<RoomBg, MessageViewHolder>(R.layout.item_room_bg) {
            init {
                addChildClickViewIds(R.id.ivSelect)
            }

            override fun convert(holder: MessageViewHolder, item: RoomBg) {
                with(holder) {
                    getView<ImageView>(R.id.ivBg).loadRoundImage(Constant.baseUrl + item.image)
                    setText(R.id.tvBgName, item.sort)
                    val selectImage = getView<ImageView>(R.id.ivSelect)
                    // Only the item whose id matches selectId shows the selected state, so at most
                    // one tick is visible.
                    selectImage.isSelected = item.id == selectId

                }
            }
        }.apply {
            // Tapping the selected background again clears the selection
            setOnItemChildClickListener { _, view, position ->
                if (view.getId() == R.id.ivSelect) {
                    // Example: with selectId "5", tapping item 5 sets it back to "0", while
                    // tapping item 7 makes it "7".
                    selectId = if (selectId == data[position].id.toString()) {
                        "0"
                    } else {
                        data[position].id.toString()
                    }
                    // The whole list is refreshed because the row that was selected before must
                    // also lose its tick.
                    notifyDataSetChanged()
                }

            }
        }
    }

    override fun initUI() {
        wy_room_id = intent.getStringExtra(ROOM_ID).toString()
        findViewById<RecyclerView>(R.id.rvBg).apply {
            layoutManager = GridLayoutManager(this@RoomBgActivity, 3)
            adapter = mAdapter
        }

        findViewById<TitleBar>(R.id.titleBar).run {
            setRightClickListener {
                if (selectId != "0") {
                    // The !! depends on initUI having set wy_room_id before the title bar listener
                    // can fire.
                    viewModel.value.roomUpdate(wy_room_id!!, selectId)
                } else {
                    showMessage("请选择你要的背景")
                }
            }
        }
    }

    override fun initData() {
        viewModel.value.roomBackground()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.roomBgLiveData.observe(this) {
            // Each emission replaces the whole grid with a mutable copy of the received list.
            mAdapter.setNewInstance(it?.toMutableList())
        }

        // Any emission counts as a finished update, so the value is ignored and the screen closes.
        viewModel.value.roomUpdateLiveData.observe(this) {
            finish()

        }
    }
}
