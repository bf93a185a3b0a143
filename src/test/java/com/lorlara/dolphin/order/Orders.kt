package com.lorlara.dolphin.order

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.allFragments
import com.lorlara.dolphin.family.homeTab
import com.lorlara.dolphin.family.open
import com.lorlara.dolphin.family.rows
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.ui.order.OrderChildFragment
import com.lorlara.dolphin.viewmodel.OrderViewModel
import com.lorlara.dolphin.viewmodel.ServiceViewModel
import com.lorlara.dolphin.waitUntil

/** Seed services: 阿杰's MOBA上分 at 20 diamonds a 局. */
const val AJIE_MOBA = 1

/** Places and pays an order as the signed-in user, through the app's view model; its number. */
fun bookAndPay(accompanyId: Int = AJIE_MOBA, number: Int = 1): String {
    val vm = ServiceViewModel()
    vm.unifyOrder(accompanyId, System.currentTimeMillis() / 1000 + 3600, number, "")
    waitUntil { vm.serviceOrderPageLiveData.value != null }
    val no = vm.serviceOrderPageLiveData.value!!.order_no
    vm.payOrder(no, 1)
    waitUntil { vm.servicePayPageLiveData.value != null }
    return no
}

/** Confirms a paid order as done, as its buyer, through the app's view model. */
fun confirmDone(orderNo: String) {
    val vm = OrderViewModel()
    vm.confirmOrder(orderNo)
    waitUntil { vm.confirmOrderLiveData.value != null }
}

/** Home's first service tile (MOBA上分), its first companion, and that companion's details. */
fun companionDetails(): Activity {
    val home = homeTab(R.id.tabHome)
    home.findViewById<RecyclerView>(R.id.rvService).rows(5)[0].performClick()
    val list = launch(nextStarted(home))
    list.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0].performClick()
    return launch(nextStarted(list))
}

/** The order centre from the Mine tab. */
fun orderCentre(): Activity = homeTab(R.id.tabMine).open(R.id.tvOrder)

/** The list of an order page: [type] 1 placed / 2 received, [tab] 0 全部 ... 5 已取消. */
fun Activity.orderList(type: Int, tab: Int): RecyclerView {
    var list: RecyclerView? = null
    waitUntil {
        list = allFragments((this as FragmentActivity).supportFragmentManager.fragments)
            .filterIsInstance<OrderChildFragment>()
            .firstOrNull {
                it.arguments?.getInt("EXTRA_TYPE") == type && it.arguments?.getInt("EXTRA_STATUS") == tab &&
                    it.view != null
            }?.requireView()?.findViewById<RecyclerView>(R.id.recyclerView)
        list != null
    }
    return list!!
}
