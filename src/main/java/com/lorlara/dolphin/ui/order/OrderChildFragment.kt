/*
 * Shows one tab of an order list. The tab's type and status come from the fragment arguments, and
 * the fragment asks OrderViewModel for matching orders on every resume and on pull-to-refresh.
 * Results arrive through orderListLiveData and replace the adapter's rows. The adapter picks which
 * action buttons each row shows from its status. Taps either open another screen or call a
 * view-model action, and each action's LiveData triggers a fresh list request, so the list shows
 * the server's state after the change.
 */
package com.lorlara.dolphin.ui.order

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.OrderList
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.ui.service.ServiceOrderActivity
import com.lorlara.dolphin.viewmodel.OrderViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderChildFragment : ViewModelFragment<OrderViewModel>(layoutId = R.layout.fragment_order_child) {
    /**
     * Formats service_time for display; it is only used from convert.
     */
    private val datePatten = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private val orderListAdapter =
        object : BaseQuickAdapter<OrderList, BaseViewHolder>(R.layout.item_order_list) {
            init {
                // Only views registered here send clicks to setOnItemChildClickListener. A button
                // added to the layout must also be listed here, or its taps are ignored.
                addChildClickViewIds(
                    R.id.tvOrderListContact,
                    R.id.tvOrderListConfirm,
                    R.id.tvOrderListCancel,
                    R.id.tvOrderListAssess,
                    R.id.tvOrderListCome,
                    R.id.tvOrderListPay,
                    R.id.tvOrderListExit
                )
            }

            override fun convert(holder: BaseViewHolder, item: OrderList) {
                holder.setText(R.id.tvOrderListDate, "下单时间：${item.created_at}")
                    .setText(R.id.tvOrderListState, item.status_text)
                    .setText(R.id.tvOrderListName, item.nickname)
                    .setText(R.id.tvOrderListGoods, item.goods)
                    .setText(R.id.tvOrderListCount, "${item.amount.toDouble().toInt()}钻/${item.profits}  x${item.number}")
                    .setText(R.id.tvOrderListTime, datePatten.format(Date(item.service_time * 1000)))
                holder.getView<ImageView>(R.id.ivOrderListPic)
                    .loadCircleImage(item.avatar)

                // Show only the action buttons that apply to the order's status
                when (item.status) {
                    -1 -> {
                        // Each branch sets all six toggled buttons because row views are recycled.
                        // Skipping one would leave the state from a previous row. For status -1,
                        // cancel and exit stay visible only when order_type is "2".
                        holder.setGone(R.id.tvOrderListConfirm, true)
                            .setGone(R.id.tvOrderListCancel, item.order_type != "2")
                            .setGone(R.id.tvOrderListAssess, true)
                            .setGone(R.id.tvOrderListCome, true)
                            .setGone(R.id.tvOrderListPay, true)
                            .setGone(R.id.tvOrderListExit, item.order_type != "2")
                    }
                    1 -> {
                        // Status 1 shows confirm and cancel; everything else is hidden.
                        holder.setGone(R.id.tvOrderListConfirm, false)
                            .setGone(R.id.tvOrderListCancel, false)
                            .setGone(R.id.tvOrderListAssess, true)
                            .setGone(R.id.tvOrderListCome, true)
                            .setGone(R.id.tvOrderListPay, true)
                            .setGone(R.id.tvOrderListExit, true)
                    }
                    // Statuses 2 and 3 both show the "come" button, but assess appears only for
                    // status 2.
                    2, 3 -> {
                        holder.setGone(R.id.tvOrderListAssess, item.status != 2)
                            .setGone(R.id.tvOrderListCome, false)
                            .setGone(R.id.tvOrderListConfirm, true)
                            .setGone(R.id.tvOrderListCancel, true)
                            .setGone(R.id.tvOrderListPay, true)
                            .setGone(R.id.tvOrderListExit, true)
                    }
                    -2 -> {
                        // Status -2 shows only the "come" button.
                        holder.setGone(R.id.tvOrderListCome, false)
                            .setGone(R.id.tvOrderListConfirm, true)
                            .setGone(R.id.tvOrderListAssess, true)
                            .setGone(R.id.tvOrderListPay, true)
                            .setGone(R.id.tvOrderListCancel, true)
                            .setGone(R.id.tvOrderListExit, true)
                    }
                    else -> {
                        // Any other status, including 0, shows pay and cancel. The contact button
                        // is never toggled, so the layout decides whether it is visible.
                        holder.setGone(R.id.tvOrderListConfirm, true)
                            .setGone(R.id.tvOrderListAssess, true)
                            .setGone(R.id.tvOrderListCome, true)
                            .setGone(R.id.tvOrderListPay, false)
                            .setGone(R.id.tvOrderListCancel, false)
                            .setGone(R.id.tvOrderListExit, true)
                    }
                }
            }
        }

    /**
     * Scoped to this fragment, so each tab instance has its own OrderViewModel and LiveData.
     */
    override val viewModel: Lazy<OrderViewModel> = viewModels()

    override fun initUI() {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.adapter = orderListAdapter
        // position indexes the adapter's current data list, which the list observer replaces on
        // each load.
        orderListAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = (adapter.data[position] as OrderList)
            when (view.id) {
                R.id.tvOrderListContact -> ChatActivity.talkTo(requireContext(), data.user_id.toString())
                // Confirm, cancel and exit only send the request. The list is reloaded by the
                // matching observer in initViewModel.
                R.id.tvOrderListConfirm -> viewModel.value.confirmOrder(data.order_no)
                R.id.tvOrderListCancel -> viewModel.value.cancelOrder(data.order_no)
                // Passes the whole order to the evaluation screen.
                R.id.tvOrderListAssess -> OrderEvaluateActivity.open(requireContext(), data)
                // Builds the same OrderConfirm from the same fields as the pay branch, so "come"
                // and "pay" open the same screen with the same data.
                R.id.tvOrderListCome -> {
                    data.apply {
                        ServiceOrderActivity.open(
                            requireContext(), ServiceOrderActivity.OrderConfirm(
                                accompany_id,
                                nickname,
                                amount,
                                profits,
                                goods,
                                avatar
                            )
                        )
                    }
                }
                R.id.tvOrderListPay -> {
                    val orderList = adapter.data[position] as OrderList
                    ServiceOrderActivity.open(
                        requireContext(), ServiceOrderActivity.OrderConfirm(
                            orderList.accompany_id,
                            orderList.nickname,
                            orderList.amount,
                            orderList.profits,
                            orderList.goods,
                            orderList.avatar
                        )
                    )
                }
                // Exit sends confirmCancelOrder for this order number; the list reloads through
                // confirmCancelOrderLiveData.
                R.id.tvOrderListExit -> {
                    viewModel.value.confirmCancelOrder(data.order_no)
                }
            }
        }

        // A tap anywhere on the row outside the registered buttons opens the detail screen.
        orderListAdapter.setOnItemClickListener { adapter, view, position ->
            val orderList = adapter.data[position] as OrderList
            OrderDetailsActivity.open(requireContext(), orderList)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            // Reloads with the same type and status. The spinner is stopped in the list observer,
            // not here.
            setOnRefreshListener {
                viewModel.value.getOrderList(getOrderType(), getOrderStatus())
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume keeps the list current after returning from detail, chat,
        // evaluation or service screens.
        viewModel.value.getOrderList(getOrderType(), getOrderStatus())
    }

    override fun initViewModel() {
        super.initViewModel()
        // finishRefresh runs on every result, including loads started by onResume, and
        // setNewInstance replaces all rows.
        viewModel.value.orderListLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            orderListAdapter.setNewInstance(it.data.toMutableList())
        })
        // Each action observer repeats the current tab's query. Type and status are read again
        // from the arguments every time.
        viewModel.value.confirmOrderLiveData.observe(viewLifecycleOwner, {
            viewModel.value.getOrderList(getOrderType(), getOrderStatus())
        })
        viewModel.value.cancelOrderLiveData.observe(viewLifecycleOwner, Observer {
            viewModel.value.getOrderList(getOrderType(), getOrderStatus())
        })
        viewModel.value.confirmCancelOrderLiveData.observe(viewLifecycleOwner, Observer {
            viewModel.value.getOrderList(getOrderType(), getOrderStatus())
        })
    }

    override fun initData() {

    }

    private fun getOrderType(): Int {
        // The default 1 applies only when there are no arguments. If arguments exist but lack the
        // key, getInt returns 0.
        return arguments?.getInt(EXTRA_TYPE) ?: 1
    }

    /**
     * Maps the tab index passed in the arguments to the status code used by the order list request.
     */
    private fun getOrderStatus(): Int {
        // Tabs 1 to 3 pass through unchanged, tab 4 maps to -1, tab 5 to -2, and 0 or any other
        // value maps to 0.
        return when (arguments?.getInt(EXTRA_STATUS) ?: 0) {
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> -1
            5 -> -2
            else -> 0
        }
    }

    companion object {
        private const val EXTRA_TYPE = "EXTRA_TYPE"
        private const val EXTRA_STATUS = "EXTRA_STATUS"
        /**
         * type defaults to 1, but status must be given. Both are stored in the arguments Bundle so
         * they survive fragment re-creation.
         */
        fun newInstance(type: Int = 1, status: Int): OrderChildFragment {
            val orderChildFragment = OrderChildFragment()
            val args = Bundle()
            args.putInt(EXTRA_TYPE, type)
            args.putInt(EXTRA_STATUS, status)
            orderChildFragment.arguments = args
            return orderChildFragment
        }
    }
}
