/*
 * Bottom popup for sending a gift: it slides up, lists MikeUser recipients to pick, pages through
 * gifts, offers a count picker and two tabs, then passes the choice to onSendGift and dismisses.
 * Callers fill it with setGiftList and, after onPackageSelected fires for the second tab, with
 * setPackageList; setMoney refreshes the balances. currentPosition, lastPage and lastPosition
 * follow the picked gift across pager clicks, tab switches and list resets, and the send button
 * reads currentPosition to choose the gift. Recipient choice lives in each MikeUser's isSelect
 * flag and the count in sltNumber.
 */
package com.lorlara.dolphin.popup.gift

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.Gift
import com.lorlara.dolphin.entity.room.MikeUser
import com.opensource.svgaplayer.SVGAParser
import razerdp.basepopup.BasePopupWindow
import razerdp.util.SimpleAnimationUtils

class SendGiftBlurPopupWindow(
    context: Context,
    private val onSendGift: (popup: SendGiftBlurPopupWindow, gift: Gift?, sltNumber: String, ids: String) -> Unit,
    private val onPackageSelected: () -> Unit
) :
    BasePopupWindow(context) {

    /**
     * Built up during one send click and reset to null after the callback, so ids never carry over
     * to the next send.
     */
    private var ids: String? = null
    private var mAdapter: BaseQuickAdapter<MikeUser, BaseViewHolder>? = null
    private var itemAdapter: GiftBannerBlurAdapter? = null
    private var giftList: List<Gift>? = null
    private var mNumberAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null
    /**
     * -1 in these three means nothing is picked; currentPosition indexes itemAdapter.data.
     */
    private var lastPage = -1
    private var lastPosition = -1
    private var currentPosition = -1
    private var sltNumber = "1"
    /**
     * True while the count list is hidden, so the next tap on the count label shows it.
     */
    var isRvNumber = true
    var rvNumber: RecyclerView? = null
    var tvWallet: TextView? = null
    var tvGold: TextView? = null
    var tvNumber: TextView? = null


    init {
        setOutSideDismiss(true)
        setBackPressEnable(true)

    }

    override fun onCreateShowAnimation(): Animation {
        // Slides in from offset 1f to 0f over 500 ms; the dismiss animation runs the same path
        // back.
        return SimpleAnimationUtils.getTranslateVerticalAnimation(
            1f,
            0f, 500
        )
    }

    override fun onCreateDismissAnimation(): Animation {
        return SimpleAnimationUtils.getTranslateVerticalAnimation(
            0f,
            1f, 500
        )
    }


    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_send_gift_blur)
    }

    override fun onViewCreated(contentView: View) {
        SVGAParser.shareParser().init(context)
        mAdapter = object : BaseQuickAdapter<MikeUser, BaseViewHolder>(R.layout.item_sofa) {

            override fun convert(helper: BaseViewHolder, item: MikeUser) {
                val clSofa = helper.getView<View>(R.id.clSofa)
                val mImgSofa = helper.getView<ImageView>(R.id.mImgSofa)
                mImgSofa.loadCircleImage(item.avatar.toString())
                // Only the "0", "888" and "9" mike_no values get special labels; a null mike_no
                // leaves the label as the row already has it.
                when (item.mike_no) {
                    null -> {
                    }
                    "0" -> {
                        helper.setText(R.id.tvMikeNo, "房主")
                        helper.getView<TextView>(R.id.tvMikeNo).visibility = View.VISIBLE
                    }
                    "888" -> {
                        helper.getView<TextView>(R.id.tvWholemeal).visibility =
                            View.VISIBLE
                        mImgSofa.loadCircleImage(R.mipmap.wholemeal)
                        helper.getView<TextView>(R.id.tvMikeNo).visibility = View.GONE
                    }
                    else -> {
                        // Example: "9" shows as 主麦 and "3" as 3麦.
                        val tempNo = if (item.mike_no == "9") {
                            "主"
                        } else {
                            item.mike_no
                        }
                        helper.setText(R.id.tvMikeNo, "$tempNo" + "麦")
                        helper.getView<TextView>(R.id.tvMikeNo).visibility = View.VISIBLE
                    }
                }
                clSofa.isSelected = item.isSelect
            }

        }
        // Tapping entry "888" toggles nothing itself; it only reruns the check below, so its
        // selection mirrors the other rows.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val rawList = mAdapter?.data as MutableList<MikeUser>
            if (rawList[position].mike_no != "888") {
                if (rawList[position].isSelect) {
                    rawList[position].isSelect = false
                    mAdapter?.notifyItemChanged(position)
                } else {
                    rawList[position].isSelect = true
                    mAdapter?.notifyItemChanged(position)
                }
            }
            val selectedList = mAdapter?.data?.filter { it.mike_no != "888" && it.isSelect }
            //选中个数 == 麦位个数
            if (selectedList?.size == rawList.size - 1) {
                rawList[0].isSelect = true
                mAdapter?.notifyItemChanged(0)
            } else {
                rawList[0].isSelect = false
                mAdapter?.notifyItemChanged(0)
            }

        }

        mNumberAdapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_number) {

                override fun convert(helper: BaseViewHolder, item: String) {
                    helper.setText(R.id.tvNumber, item)
                }
            }
        // Picking a count closes the list and flips isRvNumber so the label's next tap opens it
        // again.
        mNumberAdapter?.setOnItemClickListener { _, _, position ->
            tvNumber?.text  = mNumberAdapter!!.data[position]
            rvNumber?.visibility = View.GONE
            isRvNumber = !isRvNumber
            when(mNumberAdapter!!.data[position]) {
                "全部" -> {
                    sltNumber = "0"
                }
                else -> {
                    sltNumber = mNumberAdapter!!.data[position]
                }
            }
        }

        val rvSofa = findViewById<RecyclerView>(R.id.rvSofa)
        rvNumber = findViewById(R.id.rvNumber)
        tvWallet = findViewById(R.id.tvWallet)
        tvGold = findViewById(R.id.tvGold)
        val vpGift = findViewById<ViewPager2>(R.id.vpGift)
        // The ViewPager2's first child is its inner RecyclerView; over-scroll glow is turned off
        // there.
        vpGift.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        itemAdapter = GiftBannerBlurAdapter { page: Int, position: Int ->
            itemAdapter?.let {
                // A repeat click on the picked gift returns early, which keeps the flags and skips
                // the rebind.
                if (position == currentPosition) {
                    return@let
                }
                currentPosition = position
                // Clearing the old flags happens only when lastPage lies in 0 until data.size; on
                // the first pick after a reset (lastPage -1) no flag is cleared.
                if (!(lastPage < 0 || it.data.size <= lastPage)) {
                    it.data.forEach { gift ->
                        gift.selected = false
                    }
                }
                it.data[position].selected = true
                // notifyDataSetChanged rebinds every page so the old highlight disappears along
                // with the new one appearing.
                it.notifyDataSetChanged()
                lastPage = page
                lastPosition = position
            }
        }
        vpGift.adapter = itemAdapter
        val itemAnimator =
            (vpGift.getChildAt(0) as RecyclerView).itemAnimator as? DefaultItemAnimator
        // Change animations are off, so those full rebinds redraw in place instead of
        // cross-fading.
        itemAnimator?.supportsChangeAnimations = false

        findViewById<View>(R.id.tvSend).run {
            this.setOnClickListener {
                // With no pick or no data the callback gets a null gift.
                val gift = if (currentPosition < 0 || itemAdapter?.data == null) {
                    null
                } else {
                    itemAdapter?.data!![currentPosition]
                }
                val mikeList = mAdapter?.data!!
                // Example: users 3 and 7 selected, "888" skipped, yields ids "3,7".
                mikeList.forEach {
                    if (it.mike_no != "888") {
                        if (it.isSelect) {
                            ids = if (ids == null) {
                                it.id.toString()
                            } else {
                                "$ids,${it.id}"
                            }
                        }
                    }

                }
                // With no recipient selected the popup stays open and the callback is not run.
                if (ids == null){
                    toast("赠送对象不能为空")
                    return@setOnClickListener
                }
                onSendGift.invoke(this@SendGiftBlurPopupWindow, gift, sltNumber, ids.toString())
                ids = null
                dismiss()
            }
        }

        tvNumber = findViewById(R.id.tvSltNum)
        // Shows or hides the count list and keeps isRvNumber in step with it.
        tvNumber?.setOnClickListener {
            if (isRvNumber) {
                rvNumber?.visibility = View.VISIBLE
            } else {
                rvNumber?.visibility = View.GONE
            }
            isRvNumber = !isRvNumber
        }
        findViewById<TabLayout>(R.id.tabLayout).apply {
            this.addTab(this.newTab().setText("礼物").apply {
                // The first tab gets its styled view up front because the listener only styles
                // tabs as they are selected.
                customView = createCustomView(context).apply {
                    text ="礼物"
                }
            })
            this.addTab(this.newTab().setText("背包"))
            this.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // One shared TextView moves to whichever tab is selected; onTabUnselected takes it
                // off the old tab first.
                private var textView: TextView?= null
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (textView == null) {
                        textView = createCustomView(context)
                    }
                    textView?.text = tab?.text
                    tab?.customView = textView

                    // Tab 1 hands loading to the caller, which is expected to call setPackageList.
                    // Any other tab restores the last list passed to setGiftList, and with it the
                    // gift picked there before (none: -1), so a send takes that gift and not an
                    // index of the backpack's list.
                    if (tab?.position == 1) {
                        onPackageSelected()
                    } else {
                        giftList?.let { it1 ->
                            currentPosition = it1.indexOfFirst { gift -> gift.selected }
                            // Integer division: index 17 gives page 2, and -1 gives 0 because
                            // Kotlin truncates toward zero.
                            lastPage = currentPosition / 8
                            itemAdapter?.setData(it1)
                        }

                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        }
        rvSofa.layoutManager = LinearLayoutManager(rvSofa.context, LinearLayoutManager.HORIZONTAL, false)
        rvSofa.adapter = mAdapter
        rvNumber?.layoutManager = LinearLayoutManager(context)
        rvNumber?.adapter = mNumberAdapter
        // The count list is filled once here; the 全部 entry is the last item.
        mNumberAdapter?.setNewInstance(mutableListOf("1", "10", "33", "66", "188", "520", "1314", "3344","全部"))
    }

    /**
     * 设置礼物数据
     */
    fun setGiftList(imageUrl: String, user: MutableList<MikeUser>, list: List<Gift>): SendGiftBlurPopupWindow {
        // Stored before tab 0 is selected so the tab listener restores this list, not an older
        // one.
        this.giftList = list
        // Resets the pick, so a send right after this sends a null gift until one is tapped.
        currentPosition = -1
        lastPage = -1
        lastPosition = -1
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()

        // Loads imageUrl circle-cropped into the first view with this id found in the popup, if
        // there is one.
        findViewById<ImageView>(R.id.mImgSofa)?.let {
            Glide.with(it)
                .asDrawable()
                .circleCrop()
                .load(imageUrl)
                .into(it)
        }
        itemAdapter?.setData(list)
        // Inserts the "888" entry at index 0 of the caller's own list; the sofa click handler
        // treats index 0 as that entry.
        user.add(0,MikeUser("888","房主","","","888"))
        mAdapter?.setNewInstance(user)
        // Returns this so calls can be chained, e.g. with the popup's show call.
        return this
    }

    fun setPackageList(data: List<Gift>?) {
        // Resets the pick the same way as setGiftList; a null list is passed straight to the
        // adapter.
        currentPosition = -1
        lastPage = -1
        lastPosition = -1
        itemAdapter?.setData(data)
    }

    fun isPackage(): Boolean {
        // True only while the second tab (背包) is selected.
        return findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 1
    }

    /**
     * Builds the tab label: centered 16sp text in the pink #FC097B, drawn with fake bold, filling
     * the tab.
     */
    fun createCustomView(context: Context): TextView {
        val textView = TextView(context)
        textView.textSize = 16f
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.parseColor("#FC097B"))
        textView.paint.isFakeBoldText = true
        return textView
    }

    /**
     * 重新设置余额
     */
    fun setMoney(diamond: String,gold : String) {
        // Besides the balances, this resets the count to "1" in both the field and the label; the
        // count list's open state is left as is.
        tvWallet?.text = diamond
        tvGold?.text = gold
        sltNumber = "1"
        tvNumber?.text = "1"
    }
    /**
     * Declared after every property, so it runs after their initializers and the first init block;
     * the content view is built only then.
     */
    init {
        setContentView(onCreateContentView())
    }
}
