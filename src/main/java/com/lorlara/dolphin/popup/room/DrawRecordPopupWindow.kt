/*
 * Shows a popup that lists the current user's box exchange records. Init sets the content view and
 * onViewCreated builds the row adapter and attaches it to the RecyclerView. getDrawRecord fetches
 * the log on the io scheduler and hands the result to that adapter on the main thread. The
 * constructor's onClick callback is stored but never called here.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.lorlara.dolphin.apis.RoomBoxApi
import com.lorlara.dolphin.entity.room.BoxList

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import razerdp.basepopup.BasePopupWindow

class DrawRecordPopupWindow(context: Context, val onClick: (position: Int) -> Unit) : BasePopupWindow(context) {

    private val api = ApiFactory.create(RoomBoxApi::class.java)


    /**
     * Stays null until onViewCreated runs, so a fetch that completes before then is dropped by the
     * safe call.
     */
    private var mAdapter: BaseQuickAdapter<BoxList, MessageViewHolder>? = null

    private var subscribe : Disposable? = null

    fun onCreateContentView(): View = createPopupById(R.layout.popup_draw_record)

    override fun onViewCreated(contentView: View) {
        mAdapter = object :
            BaseQuickAdapter<BoxList, MessageViewHolder>(R.layout.item_draw_record) {

            override fun convert(holder: MessageViewHolder, item: BoxList) {
                // Each row shows the record's updated_at and a content line such as "兑换了AX3个" for
                // name "A" and gift_count 3.
                holder.setText(R.id.time, item.updated_at)
                    .setText(R.id.tvContent, "兑换了${item.name}X${item.gift_count}个")
            }
        }



        findViewById<RecyclerView>(R.id.rvRecord).run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

    }

    fun getDrawRecord() {
        // Each call overwrites the stored Disposable with the new subscription.
        subscribe = api.luckyBoxLog("1","200").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                mAdapter?.setNewInstance(response.data?.toMutableList())
            }, {

            })
    }


    init {
        setContentView(onCreateContentView())
    }
}
