/*
 * Shows one service listing's details and reviews, with buttons to order the service or chat with
 * its provider. A ServiceList arrives as an intent extra through open and is kept by initUI.
 * initData then asks ServiceViewModel for the details by that item's id. initViewModel observes
 * the resulting page data, builds a header from it and loads the reviews into the list adapter.
 * The order and chat buttons read the stored item, so they do nothing when no item arrived.
 */
package com.lorlara.dolphin.ui.service

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.service.ServiceDetails
import com.lorlara.dolphin.entity.service.ServiceDiscuss
import com.lorlara.dolphin.entity.service.ServiceList
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.viewmodel.ServiceViewModel

class ServiceDetailsActivity : ViewModelActivity<ServiceViewModel>(R.layout.activity_service_details) {
    companion object {
        val SERVICE_LIST_ITEM = "SERVICE_LIST_ITEM"

        /**
         * Passes the ServiceList as a Serializable extra, which is the form initUI reads it back
         * in; the intent also goes through the singleTop extension.
         */
        fun open(context: Context, serviceList: ServiceList) {
            context.startActivity(Intent(context, ServiceDetailsActivity::class.java).singleTop().apply {
                putExtra(SERVICE_LIST_ITEM, serviceList)
            })
        }
    }

    /**
     * Null when the extra is missing or is not a ServiceList; every later use is guarded by a null
     * check.
     */
    private var serviceList: ServiceList? = null

    private val serviceDiscussAdapter = object : BaseQuickAdapter<ServiceDiscuss, BaseViewHolder>(R.layout.item_service_details_discuss) {
        override fun convert(holder: BaseViewHolder, item: ServiceDiscuss) {
            holder.setText(R.id.tvServiceDiscussName, item.nickname)
                .setText(R.id.tvServiceDiscussTime, item.careted_at)
                .setText(R.id.tvServiceDiscussContent, item.content)
                .setText(R.id.tvServiceDiscussAge, item.age.toString())

            holder.getView<ImageView>(R.id.ivServiceDiscussAvatar).loadCircleImage(item.avatar)
            holder.getView<ImageView>(R.id.tvServiceDiscussSex).setImageResource(if (item.sex == 1) R.mipmap.service_male else R.mipmap.service_girl)

            var comprehensive = 1
            try {
                if (item.comprehensive.toDouble().toInt() > 0) {
                    comprehensive = item.comprehensive.toDouble().toInt()
                }
            } catch (e: Exception) {
                // unparsable rating keeps the default
            }

            if (comprehensive > 5) {
                comprehensive = 5
            }

            val linearServiceDiscussStar = holder.getView<LinearLayout>(R.id.linearServiceDiscussStar)
            // One star per point of the clamped rating, in place of a recycled row's stars.
            linearServiceDiscussStar.removeAllViews()
            for (i in 1..comprehensive) {
                val star = ImageView(context)
                // Each star is a 12dp square with a 5dp gap on its right, converted to pixels for
                // the current screen.
                val layoutParams = LinearLayout.LayoutParams(ConvertUtils.dp2px(12F), ConvertUtils.dp2px(12F))
                layoutParams.rightMargin = ConvertUtils.dp2px(5F)

                star.layoutParams = layoutParams
                star.setImageResource(R.mipmap.star_rating_1_small)

                linearServiceDiscussStar.addView(star)
            }
        }
    }

    /**
     * Scoped to this activity, so the same view model instance lasts across configuration changes.
     */
    override val viewModel: Lazy<ServiceViewModel> = viewModels()

    override fun initUI() {
        // The safe cast yields null instead of throwing when the extra has another type.
        val serviceList = intent?.getSerializableExtra(SERVICE_LIST_ITEM) as? ServiceList
        this.serviceList = serviceList

        serviceList?.let { findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(it.goods) }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = serviceDiscussAdapter
        }

        findViewById<TextView>(R.id.tvServiceDetailsSubmit).setOnClickListener {
            // Reads the activity field, not the initUI local, so the click uses whatever item is
            // stored when it fires.
            this@ServiceDetailsActivity.serviceList?.let {
                ServiceOrderActivity.open(this, ServiceOrderActivity.OrderConfirm(
                    it.id,
                    it.nickname,
                    it.amount,
                    it.profits,
                    it.goods,
                    it.avatar
                ))
            }
        }

        findViewById<TextView>(R.id.tvServiceDetailsChat).setOnClickListener {
            // The provider's user_id, not the service id, identifies the chat partner.
            this@ServiceDetailsActivity.serviceList?.let { item -> ChatActivity.talkTo(this, item.user_id.toString()) }
        }
    }

    override fun initData() {
        // Depends on initUI having stored serviceList; with no item, nothing is requested and the
        // page stays empty.
        serviceList?.let { viewModel.value.getUserAccompany(it.id) }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.serviceDetailsPageLiveData.observe(this) {
            if (null == it) return@observe

            // The header is replaced on every emission and is set before the empty check, so
            // details still show when there are no reviews.
            serviceDiscussAdapter.setHeaderView(createHeaderView(it))

            // An empty review list returns here and leaves any earlier rows in the adapter
            // untouched.
            if (it.evaluate_list.data.size == 0) return@observe

            // The reviews are copied into a mutable list because setNewInstance takes a
            // MutableList.
            serviceDiscussAdapter.setNewInstance(it.evaluate_list.data.toMutableList())
        }
    }

    private fun createHeaderView(serviceDetails: ServiceDetails): View {
        // Inflated without a parent, so layout params on the layout's root are not applied.
        val headerView = layoutInflater.inflate(R.layout.item_service_details_heads, null)

        headerView.findViewById<ImageView>(R.id.ivServiceDetailsAvatar).loadCircleImage(serviceDetails.avatar)
        headerView.findViewById<TextView>(R.id.tvServiceDetailsName).text = serviceDetails.nickname
        headerView.findViewById<TextView>(R.id.tvServiceDetailsReceiving).text = "接单" + serviceDetails.receiving_order + "次"
        headerView.findViewById<TextView>(R.id.tvServiceDetailsSpecs).text = serviceDetails.specs
        // The amount is truncated to a whole number, so "99.9" shows as "99".
        headerView.findViewById<TextView>(R.id.tvServiceDetailsAmount).text = serviceDetails.amount.toDouble().toInt().toString()
        headerView.findViewById<TextView>(R.id.tvServiceDetailsProfits).text = "钻/" + serviceDetails.profits
        headerView.findViewById<TextView>(R.id.tvServiceDetailsGoods).text = serviceDetails.goods
        headerView.findViewById<TextView>(R.id.tvServiceDetailsBrief).text = serviceDetails.brief
        headerView.findViewById<ImageView>(R.id.ivServiceDetailsQualifications).loadRoundImage(serviceDetails.qualifications, 8)
        headerView.findViewById<ImageView>(R.id.tvServiceDetailsSex).setImageResource(if (serviceDetails.sex == 1) R.mipmap.service_male else R.mipmap.service_girl)

        return headerView
    }
}
