/*
 * Shows the providers listed under one service category, which arrives as the SERVICE_CHILD extra,
 * and renders them through a quick adapter fed by ServiceViewModel's live data. Three header tabs
 * share one sort popup: the order and sex tabs fill it with fixed options, while the specs tab
 * first asks the view model for grades and shows the popup only when accompanyGradeLiveData
 * delivers them. Choosing an option reloads the list with that single filter. Pull-to-refresh
 * reloads unfiltered and resets the tab labels, colours and icons. Every load depends on
 * serviceChild, which initUI reads from the intent.
 */
package com.lorlara.dolphin.ui.service

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.service.ServiceChild
import com.lorlara.dolphin.entity.service.ServiceList
import com.lorlara.dolphin.popup.SortPopupWindow
import com.lorlara.dolphin.viewmodel.ServiceViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 类目下服务列表
 *
 */
class ServiceListActivity : ViewModelActivity<ServiceViewModel>(R.layout.activity_service_list) {

    companion object {

        /**
         * Key under which open() stores the ServiceChild and initUI reads it back with
         * getSerializableExtra.
         */
        val SERVICE_CHILD = "SERVICE_CHILD"


        /**
         * Wraps the intent with singleTop before adding the category, then starts the activity
         * from the given context.
         */
        fun open(context: Context, serviceChild: ServiceChild) {
            with(singleTop(Intent(context, ServiceListActivity::class.java))) {
                putExtra(SERVICE_CHILD, serviceChild)
                context.startActivity(this)
            }
        }

    }

    /**
     * Stays null if the extra is missing or is not a ServiceChild; every load, sort and refresh
     * action is guarded by it and then does nothing.
     */
    private var serviceChild: ServiceChild? = null

    override val viewModel: Lazy<ServiceViewModel> = viewModels()

    private val serviceListAdapter =
        object : BaseQuickAdapter<ServiceList, BaseViewHolder>(R.layout.item_service_list) {

            // Receiving count 5 shows as "接单5次"; profits are shown after a "钻/" prefix.
            override fun convert(holder: BaseViewHolder, item: ServiceList) {
                holder.setText(R.id.tvServiceListName, item.nickname)
                    .setText(R.id.tvServiceListReceiving, "接单${item.receiving_order}次")
                    .setText(R.id.tvServiceListSpecs, item.specs)
                    .setText(R.id.tvServiceListGoods, item.goods)
                    .setText(R.id.tvServiceListAmount, item.amount.toDouble().toInt().toString())
                    .setText(R.id.tvServiceListProfits, "钻/${item.profits}")
                // The amount is parsed as a double and truncated to an int, so 12.8 shows as 12.
                loadRoundImage(holder.getView(R.id.ivServiceListAvatar), item.avatar, 10)
            }

        }

    /**
     * Lazy, so it is built on first use, after the activity exists. The callback relabels the tab
     * matching the chosen type and reloads with that option's desc as the only filter argument, so
     * a choice made earlier on another tab is not sent with it.
     */
    private val sortPopup by lazy {
        SortPopupWindow(this) { sortData ->
            serviceChild?.let { child ->
                when (sortData.type) {

                    SortPopupWindow.SortType.ORDER -> {
                        findViewById<TextView>(R.id.tvServiceListSortOrder).text = sortData.name
                        viewModel.value.getUserAccompanyList(child.id, order = sortData.desc)
                    }

                    SortPopupWindow.SortType.SEX -> {
                        findViewById<TextView>(R.id.tvServiceListSortSex).text = sortData.name
                        viewModel.value.getUserAccompanyList(child.id, sex = sortData.desc)
                    }

                    SortPopupWindow.SortType.SPECS -> {
                        findViewById<TextView>(R.id.tvServiceListSortSpecs).text = sortData.name
                        viewModel.value.getUserAccompanyList(child.id, specs = sortData.desc)
                    }
                }
            }
        }
    }

    /**
     * Reads the category, titles the bar with its name, attaches the adapter, and opens the
     * details screen with the tapped row's ServiceList.
     */
    override fun initUI() {
        serviceChild = intent?.getSerializableExtra(SERVICE_CHILD) as? ServiceChild
        serviceChild?.let {
            findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(it.name)
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = serviceListAdapter
        serviceListAdapter.setOnItemClickListener { adapter, view, position ->
            ServiceDetailsActivity.open(this, serviceListAdapter.data[position])
        }
        // Offers two fixed order options, with desc 1 and 2, then highlights this tab in PC5 with
        // the sort_2 icon and returns the other two tabs to B20 with sort_1.
        findViewById<LinearLayout>(R.id.frameServiceListSortOrder).setOnClickListener {
            sortPopup.setData(
                mutableListOf(
                    SortPopupWindow.SortData(SortPopupWindow.SortType.ORDER, "智能排序", 1),
                    SortPopupWindow.SortData(SortPopupWindow.SortType.ORDER, "时间排序", 2)
                )
            )
            sortPopup.showPopupWindow()
            findViewById<TextView>(R.id.tvServiceListSortOrder).setTextColor(resources.getColor(R.color.PC5))
            findViewById<TextView>(R.id.tvServiceListSortSex).setTextColor(resources.getColor(R.color.B20))
            findViewById<TextView>(R.id.tvServiceListSortSpecs).setTextColor(resources.getColor(R.color.B20))
            findViewById<ImageView>(R.id.ivServiceListSortOrder).setImageResource(R.mipmap.sort_2)
            findViewById<ImageView>(R.id.ivServiceListSortSex).setImageResource(R.mipmap.sort_1)
            findViewById<ImageView>(R.id.ivServiceListSortSpecs).setImageResource(R.mipmap.sort_1)
        }
        // Same highlight pattern as the order tab; the desc values are 0 for any sex, 1 and 2.
        findViewById<LinearLayout>(R.id.frameServiceListSortSex).setOnClickListener {
            sortPopup.setData(
                mutableListOf(
                    SortPopupWindow.SortData(SortPopupWindow.SortType.SEX, "不限性别", 0),
                    SortPopupWindow.SortData(SortPopupWindow.SortType.SEX, "男", 1),
                    SortPopupWindow.SortData(SortPopupWindow.SortType.SEX, "女", 2)
                )
            )
            sortPopup.showPopupWindow()
            findViewById<TextView>(R.id.tvServiceListSortOrder).setTextColor(resources.getColor(R.color.B20))
            findViewById<TextView>(R.id.tvServiceListSortSex).setTextColor(resources.getColor(R.color.PC5))
            findViewById<TextView>(R.id.tvServiceListSortSpecs).setTextColor(resources.getColor(R.color.B20))
            findViewById<ImageView>(R.id.ivServiceListSortOrder).setImageResource(R.mipmap.sort_1)
            findViewById<ImageView>(R.id.ivServiceListSortSex).setImageResource(R.mipmap.sort_2)
            findViewById<ImageView>(R.id.ivServiceListSortSpecs).setImageResource(R.mipmap.sort_1)
        }
        // Does not open the popup itself; it requests the grades, and the accompanyGradeLiveData
        // observer builds and shows the popup once they arrive.
        findViewById<LinearLayout>(R.id.frameServiceListSortSpecs).setOnClickListener {
            serviceChild?.let {
                viewModel.value.getGoodsSpecs(it.id)
            }
        }
        // Reloads without any filter and puts back the default tab texts, colours and icons; the
        // spinner is stopped by the list observer when the data comes back.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            serviceChild?.let {
                viewModel.value.getUserAccompanyList(it.id)
                findViewById<TextView>(R.id.tvServiceListSortOrder).text = "智能排序"
                findViewById<TextView>(R.id.tvServiceListSortSex).text = "不限性别"
                findViewById<TextView>(R.id.tvServiceListSortSpecs).text = "筛选"
                findViewById<TextView>(R.id.tvServiceListSortOrder).setTextColor(resources.getColor(R.color.B20))
                findViewById<TextView>(R.id.tvServiceListSortSex).setTextColor(resources.getColor(R.color.B20))
                findViewById<TextView>(R.id.tvServiceListSortSpecs).setTextColor(resources.getColor(R.color.B20))
                findViewById<ImageView>(R.id.ivServiceListSortOrder).setImageResource(R.mipmap.sort_1)
                findViewById<ImageView>(R.id.ivServiceListSortSex).setImageResource(R.mipmap.sort_1)
                findViewById<ImageView>(R.id.ivServiceListSortSpecs).setImageResource(R.mipmap.sort_1)
            }
        }
    }

    /**
     * Loads the unfiltered list only if initUI has already set serviceChild.
     */
    override fun initData() {
        serviceChild?.let {
            viewModel.value.getUserAccompanyList(it.id)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // finishRefresh runs even when the value is null, so the spinner stops on an empty result;
        // a non-null page replaces the whole adapter list.
        viewModel.value.serviceListPageLiveData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            it?.let {
                serviceListAdapter.setNewInstance(it.data.toMutableList())
            }
        }
        viewModel.value.accompanyGradeLiveData.observe(this) {
            it?.let {
                // Prefixes a "不限等级" option with desc 0, then adds one option per grade, using its
                // id as desc: grades with ids 3 and 7 give options 0, 3 and 7.
                mutableListOf<SortPopupWindow.SortData>().apply {
                    add(SortPopupWindow.SortData(SortPopupWindow.SortType.SPECS, "不限等级", 0))
                    it.forEach {
                        add(SortPopupWindow.SortData(SortPopupWindow.SortType.SPECS, it.name, it.id))
                    }
                }.let {
                    sortPopup.setData(it)
                    sortPopup.showPopupWindow()
                }
                // The specs tab is highlighted only here, after the grades arrive, not when it is
                // tapped.
                findViewById<TextView>(R.id.tvServiceListSortOrder).setTextColor(resources.getColor(R.color.B20))
                findViewById<TextView>(R.id.tvServiceListSortSex).setTextColor(resources.getColor(R.color.B20))
                findViewById<TextView>(R.id.tvServiceListSortSpecs).setTextColor(resources.getColor(R.color.PC5))
                findViewById<ImageView>(R.id.ivServiceListSortOrder).setImageResource(R.mipmap.sort_1)
                findViewById<ImageView>(R.id.ivServiceListSortSex).setImageResource(R.mipmap.sort_1)
                findViewById<ImageView>(R.id.ivServiceListSortSpecs).setImageResource(R.mipmap.sort_2)
            }
        }
    }
}
