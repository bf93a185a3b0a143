/*
 * Provides an edit screen for one existing room, started for a result with the room id as an
 * Intent extra. The screen loads the room's current settings and the tag list through
 * RoomBoxViewModel, and LiveData observers copy them into the form and into sltType and sltTag.
 * Both grid adapters read sltType and sltTag while binding, so any change to them needs a
 * notifyDataSetChanged to show. The two toggles send one-field updates at once, while the
 * title-bar button sends name, password, welcome text and mode together. Each value posted on
 * roomUpdateLiveData shows a message, sets the result and closes the screen.
 */
package com.lorlara.dolphin.ui.room

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.RoomModel
import com.lorlara.dolphin.entity.room.RoomTag
import com.lorlara.dolphin.viewmodel.RoomBoxViewModel

class RoomSetActivity : ViewModelActivity<RoomBoxViewModel>(R.layout.activity_room_set) {

    companion object {
        private const val ROOM_ID: String = "room_id"
        /**
         * Used as the request code in start() and again as the result code in setResult, so the
         * caller can match both against this one value.
         */
        var SET_CODE = 1000
        fun start(activity: Activity, room_id: String) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    RoomSetActivity::class.java
                )
                    .putExtra(ROOM_ID, room_id)
                    .singleTop(),
                SET_CODE
            )
        }
    }

    override val viewModel: Lazy<RoomBoxViewModel> = viewModels()

    private var mModelAdapter: BaseQuickAdapter<RoomModel, BaseViewHolder>? = null
    private var mLabelAdapter: BaseQuickAdapter<RoomTag, BaseViewHolder>? = null

    var sltType: String = "0"//房间模式
    var sltTag: String = "0"//标签

    var roomName: String? = null
    var weclome: String? = null
    var isGold: String = "0"
    var isGodHao: String = "0"
    var passWord: String? = null
    var roomId: String? = null


    /**
     * If the room id extra is missing, roomId stays null, and every update and navigation call
     * below is skipped by its let block.
     */
    override fun initUI() {
        roomId = intent.getStringExtra(ROOM_ID)
        initRecyclerView()
        // Each tap flips the view's selected state and sends only isGold, mapped to "1" or "0",
        // without waiting for the title-bar save.
        findViewById<FrameLayout>(R.id.viewScreenTyping).setOnClickListener {
            it.isSelected = !it.isSelected
            isGold = if (it.isSelected) "1" else "0"
            roomId?.let { it1 ->
                viewModel.value.roomUpdate(it1, isGold = isGold)
            }
        }
        findViewById<FrameLayout>(R.id.viewGodHao).setOnClickListener {
            it.isSelected = !it.isSelected
            isGodHao = if (it.isSelected) "1" else "0"
            roomId?.let { it1 ->
                viewModel.value.roomUpdate(it1, isGodHao = isGodHao)
            }
        }
        // Only fields that are not empty overwrite the stored values. A field the user clears
        // keeps the last value read from it, or null if it never had text, so that value is what
        // gets sent.
        findViewById<TitleBar>(R.id.titleRoomSet).setRightClickListener(View.OnClickListener {
            if (!findViewById<EditText>(R.id.etRoomName).text.isNullOrEmpty()) {
                roomName = findViewById<EditText>(R.id.etRoomName).text.toString()
            }
            if (!findViewById<EditText>(R.id.etPassword).text.isNullOrEmpty()) {
                passWord = findViewById<EditText>(R.id.etPassword).text.toString()
            }
            if (!findViewById<EditText>(R.id.etReception).text.isNullOrEmpty()) {
                weclome = findViewById<EditText>(R.id.etReception).text.toString()
            }
            roomId?.let {
                viewModel.value.roomUpdate(
                    it,
                    name = roomName,
                    password = passWord,
                    welcome = weclome,
                    mode = sltType
                )
            }
        })
        findViewById<TextView>(R.id.roomBlack).setOnClickListener {
            roomId?.let { it1 -> RoomBlackActivity.start(this@RoomSetActivity, it1) }

        }
        findViewById<ConstraintLayout>(R.id.clBg).setOnClickListener {
            roomId?.let { it1 -> RoomBgActivity.start(this@RoomSetActivity, it1) }

        }
    }

    private fun initRecyclerView() {
        mModelAdapter = object :
            BaseQuickAdapter<RoomModel, BaseViewHolder>(R.layout.item_room_model, null) {

            override fun convert(helper: BaseViewHolder, item: RoomModel) {
                // The item is highlighted only when its type matches the current sltType. For
                // example, tapping the entry with type "2" sets sltType to "2", and the full
                // rebind then deselects the other entry.
                helper.getView<LinearLayout>(R.id.llModel).isSelected = item.type == sltType
                helper.setText(R.id.tvModel, item.modeName)
                    .setText(R.id.tvModel_hint, item.modeTips)
            }
        }

        findViewById<RecyclerView>(R.id.rvRoomModel).apply {
            layoutManager =
                GridLayoutManager(this.context, 3)
            adapter = mModelAdapter
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }

        mModelAdapter?.setOnItemClickListener { _, _, position ->
            sltType = mModelAdapter!!.data[position].type.toString()
            mModelAdapter?.notifyDataSetChanged()
        }

        mLabelAdapter = object :
            BaseQuickAdapter<RoomTag, BaseViewHolder>(R.layout.item_room_label, null) {

            override fun convert(helper: BaseViewHolder, item: RoomTag) {
                // sltTag is set only from the loaded room data. The click listener below shows a
                // message instead of changing the tag.
                helper.getView<TextView>(R.id.tvTagName).isSelected = item.id == sltTag
                helper.setText(R.id.tvTagName, item.name)
            }
        }

        findViewById<RecyclerView>(R.id.rvRoomLabel).apply {
            layoutManager =
                GridLayoutManager(this.context, 3)
            adapter = mLabelAdapter
        }

        mLabelAdapter?.setOnItemClickListener { _, _, _ ->
            showMessage("请联系官方进行申请")
        }
    }

    override fun initData() {
        //房间标签
        viewModel.value.getUpdateTag()
        roomId?.let {
            viewModel.value.roomInfo(it)
        }
        // The mode choices are built here in code rather than loaded. The third value of each
        // entry is what convert compares against sltType.
        val data: MutableList<RoomModel> = mutableListOf()

        data.add(RoomModel("普通模式", "适合连麦，聊天", "1"))
        data.add(RoomModel("娱乐模式", "高音质适合唱歌", "2"))

        mModelAdapter?.setNewInstance(data)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.roomLiveData.observe(this) {
            it.room?.let { room ->
                findViewById<EditText>(R.id.etRoomName).setText(room.name)
                findViewById<EditText>(R.id.etPassword).setText(room.password)
                findViewById<EditText>(R.id.etReception).setText(room.welcome)
                findViewById<FrameLayout>(R.id.viewGodHao).isSelected = room.is_gold == "1"
                findViewById<FrameLayout>(R.id.viewScreenTyping).isSelected = room.is_chat == "1"
                // The mode and tag id are stored as strings so they match the string comparisons
                // in the adapters. Both adapters are then refreshed so their highlights follow the
                // loaded room.
                sltType = room.mode.toString()
                sltTag = room.tag_id.toString()
                mModelAdapter?.notifyDataSetChanged()
                mLabelAdapter?.notifyDataSetChanged()
            }
        }
        viewModel.value.roomTagLiveData.observe(this) {
            // A null list is passed through as null after the safe call.
            mLabelAdapter?.setNewInstance(it?.toMutableList())
        }
        viewModel.value.roomUpdateLiveData.observe(this) {
            showMessage(it)
            // The Intent only carries the result back. The result code is SET_CODE, and finish()
            // runs right after, so every update response closes this screen.
            setResult(SET_CODE, Intent(this, AnchorRoomActivity::class.java))
            finish()
        }
    }
}
