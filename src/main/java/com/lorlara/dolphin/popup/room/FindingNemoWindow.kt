/*
 * Drives the box-opening popup by turning button taps into numbered actions on the onClick
 * callback. It also shows the diamond balance, an experience progress bar and a countdown for the
 * special box mode. updateUI applies the box configs and state, and updateMoney refreshes the same
 * state after a box is opened. While box_type is 2, both start a CountDownTimer that sends action
 * 5 when it finishes. dismiss cancels that timer.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorlara.common.widget.VerticalProgress
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.BoxConfig
import com.lorlara.dolphin.entity.room.BoxType
import com.lorlara.dolphin.entity.room.OpenBox

import io.reactivex.rxjava3.disposables.CompositeDisposable

import razerdp.basepopup.BasePopupWindow

/**
 * The first onClick argument is an action code: 1 opens a box with the config's count, diamond and
 * id; 2, 3 and 4 come from the sprinkler, plain and trophy buttons; 5 means the countdown ended; 6
 * sends the box type for the jackpot view.
 */
class FindingNemoWindow(
    context: Context,
    val onClick: (position: Int, param1: String, param2: String, param3: String) -> Unit
) : BasePopupWindow(context) {


    var tvTurnOne: TextView? = null

    var clOne: View? = null
    private var tvCountDown: TextView? = null
    private var timer: CountDownTimer? = null

    var progress: VerticalProgress? = null

    private var tvDiamond: TextView? = null

    private var tvTurnTen: TextView? = null
    private var tvTurnBest: TextView? = null

    /**
     * updateUI replaces this list, and the three turn buttons read it at click time.
     */
    var configList: List<BoxConfig> = mutableListOf()

    /**
     * Disposed when the countdown finishes or the popup is dismissed. A disposed
     * CompositeDisposable immediately disposes anything added to it later.
     */
    val disposes = CompositeDisposable()

    fun onCreateContentView(): View = createPopupById(R.layout.popup_finding_nemo_1)


    override fun onViewCreated(contentView: View) {
        //关闭弹窗
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        //开喷
        findViewById<ImageView>(R.id.ivSprinkler).setOnClickListener {
            onClick(2, "", "", "")
        }
        //普通包
        findViewById<TextView>(R.id.ivPlain).setOnClickListener {
            onClick(3, "", "", "")
        }
        //进阶包
        findViewById<TextView>(R.id.ivTrophy).setOnClickListener {
            onClick(4, "", "", "")
        }


        clOne = findViewById(R.id.clOne)

        progress = findViewById(R.id.progress)

        //钻石数量
        tvDiamond = findViewById(R.id.tvDiamond)

        tvTurnOne = findViewById(R.id.tvTurnOne)
        tvTurnTen = findViewById(R.id.tvTurnTen)
        tvTurnBest = findViewById(R.id.tvTurnBest)

        tvCountDown = findViewById(R.id.tvCountDown)

        // configList is read at click time, so the buttons use the latest list from updateUI.
        // Indexes 0, 1 and 2 map to these three buttons; a button whose config is missing does
        // nothing.
        tvTurnOne?.setOnClickListener { configList.getOrNull(0)?.let { onClick(1, "${it.count}", "${it.diamond}", "${it.id}") } }
        tvTurnTen?.setOnClickListener { configList.getOrNull(1)?.let { onClick(1, "${it.count}", "${it.diamond}", "${it.id}") } }
        tvTurnBest?.setOnClickListener { configList.getOrNull(2)?.let { onClick(1, "${it.count}", "${it.diamond}", "${it.id}") } }
    }

    fun updateUI(configList: List<BoxConfig>, boxType: BoxType) {
        this.configList = configList

        // Titles are set only when at least three configs exist. With fewer, the old titles stay,
        // but any button whose config exists still sends its click.
        if (configList.size > 2) {
            tvTurnOne?.text = configList[0].title
            tvTurnTen?.text = configList[1].title
            tvTurnBest?.text = configList[2].title
        }

        //更新钻石数量
        boxType.user?.let {
            tvDiamond?.text = it.diamond
        }

        // The progress is crit_box_exp as a percent of need_box_exp with integer division, for
        // example "30" and "120" give 3000 / 120 = 25. A null value throws here.
        val percentage = boxType.crit_box_exp!!.toInt() * 100
        val divisor = boxType.need_box_exp!!.toInt()


        // box_type is compared as the String "2" here, while updateMoney compares OpenBox.box_type
        // with the Int 2.
        clOne?.isSelected = boxType.box_type == "2"

        if (boxType.box_type == "2") {
            //进取成功
            countdownStart(boxType.crit_box_time)
            tvCountDown?.visibility = View.VISIBLE
            // In the special mode the bar is shown full and the remaining time is shown in place
            // of the experience ratio.
            progress?.setProgress(100)
        } else {
            tvCountDown?.visibility = View.GONE
            progress?.setProgress(percentage / divisor)
        }

        // The listener is set again on each update so it sends the latest box_type, and a null
        // box_type is sent as "2".
        findViewById<TextView>(R.id.ivJackpot).setOnClickListener {
            //跳转到奖池记录页面
            onClick(6, boxType.box_type ?: "2", "", "")
        }


    }

    /**
     * Applies the same balance, progress and countdown logic as updateUI from an OpenBox result,
     * but leaves configList and the button titles unchanged.
     */
    fun updateMoney(openBox: OpenBox) {

        openBox.user?.let {
            tvDiamond?.text = it.diamond
        }

        val percentage = openBox.crit_box_exp!!.toInt() * 100
        val divisor = openBox.need_box_exp!!.toInt()

        clOne?.isSelected = openBox.box_type == 2

        if (openBox.box_type==2){
            //进取成功
            countdownStart(openBox.crit_box_time)
            tvCountDown?.visibility = View.VISIBLE
            progress?.setProgress(100)
        }else{
            tvCountDown?.visibility = View.GONE
            progress?.setProgress(percentage / divisor)
        }
    }

    fun countdownStart(second: Int) {

        // Cancelling first keeps only one timer ticking, so a new crit_box_time restarts the
        // countdown instead of running a second one.
        timer?.cancel()

        class CountdownTimerImpl(val second: Int) :
            CountDownTimer(second.toLong() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Remaining seconds are shown as mm:ss, for example 125 seconds becomes "02:05".
                // Minutes of 100 or more show three digits.
                val second = (millisUntilFinished / 1000).toInt()
                this@FindingNemoWindow.tvCountDown?.let {
                    it.text = buildString {
                        if (second / 60 < 10) append("0")
                        append(second / 60)
                        append(":")
                        if (second % 60 < 10) append("0")
                        append(second % 60)
                    }
                }
            }

            override fun onFinish() {
                timer?.cancel()
                if (disposes.size() > 0 && !disposes.isDisposed) {
                    disposes.dispose()
                }
                // Action 5 is sent after the disposables are cleared, telling the caller the
                // special mode has run out.
                onClick(5, "", "", "")
            }
        }
        timer = CountdownTimerImpl(second)
        timer?.start()
    }

    /**
     * Cancelling the timer here keeps onFinish from sending action 5 after the popup has closed.
     */
    override fun dismiss() {
        super.dismiss()
        timer?.cancel()
        if (disposes.size() > 0 && !disposes.isDisposed) {
            disposes.dispose()
        }
    }
    init {
        setContentView(onCreateContentView())
    }
}
