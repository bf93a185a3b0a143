/*
 * Lists recommended rooms in a popup and asks the user to confirm. Confirm calls the callback and
 * closes, and cancel only closes. On first use, setData builds the list adapter and attaches it to
 * the recycler view. Every call then swaps in the new list and updates a tip that counts the
 * rooms. The views come from onViewCreated, so the list and tip appear only once those lookups
 * have run.
 */
package com.lorlara.dolphin.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadGif
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.RecommendRecord
import razerdp.basepopup.BasePopupWindow

class PopupRecommend(context: Context, val confirm: () -> Unit) : BasePopupWindow(context) {
    private var recyclerView: RecyclerView? = null
    private var tvCancel: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvTips: TextView? = null
    private var mAdapter: BaseQuickAdapter<RecommendRecord, BaseViewHolder>? = null

    fun onCreateContentView(): View =
        createPopupById(R.layout.popup_find_perdiction)

    override fun onViewCreated(contentView: View) {
        recyclerView = contentView.findViewById(R.id.recyclerView)
        tvCancel = contentView.findViewById(R.id.tvCancel)
        tvConfirm = contentView.findViewById(R.id.tvConfirm)
        tvTips = contentView.findViewById(R.id.tvTips)
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            confirm()
            dismiss()
        }
    }

    fun setData(mutableList: MutableList<RecommendRecord>) {
        // The adapter is built once, and later calls reuse it and only replace its data.
        if (mAdapter == null) {
            mAdapter = object :
                BaseQuickAdapter<RecommendRecord, BaseViewHolder>(R.layout.item_find_recommend) {
                override fun convert(holder: BaseViewHolder, item: RecommendRecord) {
                    // Each row shows room code, room name, room funds and heat, and a missing
                    // nested value is passed on as null text.
                    holder.setText(
                        R.id.tvCode, item.room_code?.code
                    ).setText(R.id.tvName, item.room?.name).setText(
                        R.id.tvRoomPrice, item.room_funds
                    ).setText(R.id.tvHot, item.heat).apply {
                        val avatarView = getView<ImageView>(R.id.ivAvatar)
                        // The avatar loads only when both the user and the avatar are present.
                        item.user?.avatar?.let { avatarView.loadCircleImage(it) }
                        val view = getView<ImageView>(R.id.ivFire)
                        view.loadGif(R.mipmap.home_label_fire)
                    }
                }
            }
            recyclerView?.adapter = mAdapter
        }
        // setNewInstance makes the given list the adapter's data and refreshes the rows.
        mAdapter?.setNewInstance(mutableList)
        // For example, a list of 3 records gives a tip saying 3 rooms have applied for this time
        // slot.
        tvTips?.text = "说明：该时间段已有${mutableList.size}个房间申请"
    }
    init {
        setContentView(onCreateContentView())
    }
}
