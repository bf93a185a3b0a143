/*
 * Shows the result of opening a box: a three-column grid of won gifts, a crit progress bar, the
 * diamond balance and three draw buttons tied to box configs. The init block sets the content
 * view; onViewCreated then binds the views and wires the buttons. updateUI fills everything from
 * an OpenBox and stores the config list that the buttons read when clicked. When box_type is 2 a
 * CountdownTick rewrites the countdown label each second; dismiss or the timer's finish cancels it
 * and clears disposes.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.widget.VerticalProgress
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.BoxConfig
import com.lorlara.dolphin.entity.room.OpenBox
import com.lorlara.dolphin.entity.room.OpenGifts
import io.reactivex.rxjava3.disposables.CompositeDisposable
import razerdp.basepopup.BasePopupWindow

/**
 * onClick receives the chosen BoxConfig's count, diamond and id, each turned into a string; the
 * three buttons map to configList entries 0, 1 and 2, when there.
 */
class ObtainPopupWindow(context: Context,val onClick: (count:String,diamond:String,id: String) -> Unit) : BasePopupWindow(context) {

    private var mAdapter: BaseQuickAdapter<OpenGifts,BaseViewHolder>? = null
    var progress: VerticalProgress? = null
    var clOne: View? = null
    var tvDiamond: TextView? = null
    var tvTurnOne: TextView? = null
    private var tvTurnTen: TextView? = null
    private var tvTurnBest: TextView? = null
    private var tvCountDown: TextView? = null
    private var timer: CountDownTimer? = null
    /**
     * Buttons read this at click time, so a later updateUI changes what they send without rewiring
     * listeners.
     */
    var configList: List<BoxConfig> = mutableListOf()
    /**
     * Nothing in this class adds to it; it is disposed only when non-empty and not yet disposed.
     */
    val disposes = CompositeDisposable()

    fun onCreateContentView(): View = createPopupById(R.layout.popup_obtain)

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        mAdapter = object : BaseQuickAdapter<OpenGifts,BaseViewHolder>(R.layout.item_open_gift) {
            override fun convert(helper: BaseViewHolder, item: OpenGifts) {
                // The image URL is Constant.baseUrl followed by item.image, drawn with corner
                // radius 10.
                helper.getView<ImageView>(R.id.ivGift).loadRoundImage(Constant.baseUrl + item.image, 10)
                helper.setText(R.id.tvText,item.count?.toString())
            }

        }
        findViewById<RecyclerView>(R.id.recycle).apply {
            // Three gifts per row.
            layoutManager = GridLayoutManager(context, 3)
            adapter = mAdapter
        }
        progress = findViewById(R.id.progress)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        clOne = findViewById(R.id.clOne)
        tvDiamond = findViewById(R.id.tvDiamond)
        tvTurnOne = findViewById(R.id.tvTurnOne)
        tvTurnTen = findViewById(R.id.tvTurnTen)
        tvTurnBest = findViewById(R.id.tvTurnBest)
        tvCountDown = findViewById(R.id.tvCountDown)
        // A button whose config is missing (before updateUI, or fewer than three) does nothing.
        tvTurnOne?.setOnClickListener {
            configList.getOrNull(0)?.let { onClick.invoke("${it.count}","${it.diamond}","${it.id}") }
        }
        tvTurnTen?.setOnClickListener {
            configList.getOrNull(1)?.let { onClick.invoke("${it.count}","${it.diamond}","${it.id}") }
        }
        tvTurnBest?.setOnClickListener {
            configList.getOrNull(2)?.let { onClick.invoke("${it.count}","${it.diamond}","${it.id}") }
        }
    }
    fun updateUI(openBox: OpenBox,configList: List<BoxConfig>){
        mAdapter?.setList(openBox.gifts)
        // Crit experience shown as a percentage of the experience needed
        val nCritBoxExp = openBox.crit_box_exp!!.toInt() * 100
        val nNeedBoxExp = openBox.need_box_exp!!.toInt()
        // Multiplying by 100 before the integer division keeps the percentage from truncating to
        // 0, e.g. exp 30 of 120 gives 3000 / 120 = 25.
        progress?.setProgress(nCritBoxExp / nNeedBoxExp)
        clOne?.isSelected = openBox.box_type == 2
        tvDiamond?.text = "钻石余额:${openBox.user?.diamond}"
        this.configList = configList
        // For box_type 2 the bar is forced full and the countdown runs for crit_box_time seconds;
        // for other types the label is hidden and no new timer starts.
        if (openBox.box_type == 2){
            progress?.setProgress(100)
            countdownStart(openBox.crit_box_time!!)
            tvCountDown?.visibility = View.VISIBLE
        }else{
            tvCountDown?.visibility = View.GONE
        }
        // Titles are set only with at least three configs; with fewer, the labels keep their
        // earlier text.
        if (configList.size > 2) {
            tvTurnOne?.text = configList[0].title
            tvTurnTen?.text = configList[1].title
            tvTurnBest?.text = configList[2].title
        }
    }
    fun countdownStart(second: Int) {
        // Cancelling first stops an earlier timer from also writing the label when updateUI is
        // called again.
        timer?.cancel()
        timer = CountdownTick(second * 1000L)
        timer?.start()
    }

     private inner class CountdownTick(millisInFuture: Long): CountDownTimer(millisInFuture, 1000){
        override fun onTick(millisUntilFinished: Long) {
            // Formats mm:ss with zero padding, e.g. 125000 ms gives 125 s, so the label reads
            // "02:05"; 100 minutes or more prints three digits.
            val nSeconds = (millisUntilFinished / 1000).toInt()
            tvCountDown?.run {
                text = buildString {
                    val nMinutes = nSeconds / 60
                    if( nMinutes < 10 ) append("0")
                    append(nMinutes)
                    append(":")

                    val nRestSeconds = nSeconds % 60
                    if( nRestSeconds < 10 ) append("0")
                    append(nRestSeconds)
                }
            }
        }

        /**
         * The label keeps the last tick's text after finishing.
         */
        override fun onFinish() {
            timer?.cancel()
            if (disposes.size() > 0 && !disposes.isDisposed) {
                disposes.dispose()
            }
        }
    }

    /**
     * Cancelling here stops ticks from writing to a closed popup's views.
     */
    override fun dismiss() {
        super.dismiss()
        timer?.cancel()
        if (disposes.size() > 0 && !disposes.isDisposed) {
            disposes.dispose()
        }
    }
    /**
     * Runs after the property initializers, so disposes and configList already exist.
     */
    init {
        setContentView(onCreateContentView())
    }
}
