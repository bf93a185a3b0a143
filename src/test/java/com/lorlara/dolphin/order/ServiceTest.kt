/*
 * Tests the way from Home's service tiles through the service list and a service's companion list
 * to one companion's details and chat. It also tests booking and paying: the order screen keeps
 * the quantity at 1 or more and works out the subtotal at 20 diamonds a 局, and the pay popup shows
 * the balance and either pays or shows the server's refusal. The balances checked rest on the
 * buyer account starting with 1420 diamonds.
 */
package com.lorlara.dolphin.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.family.homeTab
import com.lorlara.dolphin.family.open
import com.lorlara.dolphin.family.rows
import com.lorlara.dolphin.family.settle
import com.lorlara.dolphin.family.view
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.shownPopup
import com.lorlara.dolphin.text
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.ui.order.OrderActivity
import com.lorlara.dolphin.waitUntil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Jobs 75-76: services from Home's service tiles, booked and paid with diamonds. */
class ServiceTest : AppTest() {

    @Test
    fun `the more tile lists all services, a service lists its companions, filters, refreshes and opens one`() {
        signIn("13800000003")
        val home = homeTab(R.id.tabHome)
        // Five tiles are shown, and the last one opens the full service list.
        val tiles = home.findViewById<RecyclerView>(R.id.rvService).rows(5)
        assertEquals("更多", tiles[4].text(R.id.tvServiceChildName))
        tiles[4].performClick()
        val services = launch(nextStarted(home))
        // The first group of the service list, expected to hold two services.
        val games = services.findViewById<RecyclerView>(R.id.recyclerView).rows(2)[0]
            .findViewById<RecyclerView>(R.id.rvServiceGroupChild).rows(2)
        assertEquals("MOBA上分", games[0].text(R.id.tvServiceChildName))
        games[0].performClick()

        val list = launch(nextStarted(services))
        val companions = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("阿杰", companions.rows(1)[0].text(R.id.tvServiceListName))
        list.view(R.id.frameServiceListSortSex).performClick()
        // Option 2 of the sex filter labels the filter with the female choice and empties the
        // list, since the single companion listed does not match it.
        shownPopup().contentView.findViewById<RecyclerView>(R.id.rvPopupSort).rows(3)[2].performClick()
        waitUntil { companions.adapter!!.itemCount == 0 }
        assertEquals("女", list.text(R.id.tvServiceListSortSex))

        // A refresh clears the filter back to "any sex" and brings the one companion back.
        list.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // settle() is called inside the wait so the refresh can move forward between checks.
        waitUntil { settle(); companions.adapter!!.itemCount == 1 }
        assertEquals("不限性别", list.text(R.id.tvServiceListSortSex))

        companions.rows(1)[0].performClick()
        val details = launch(nextStarted(list))
        // The name view may not be there yet, so the lookup uses safe calls and the wait tries
        // again.
        waitUntil { details.findViewById<android.widget.TextView>(R.id.tvServiceDetailsName)?.text?.toString() == "阿杰" }
        assertEquals("王者段位，带你上分", details.text(R.id.tvServiceDetailsBrief))
        details.view(R.id.tvServiceDetailsChat).performClick()
        assertEquals(ChatActivity::class.java.name, nextStarted(details).component?.className)
    }

    @Test
    fun `a service is booked and paid with diamonds, the quantity stays at least 1`() {
        signIn("13800000003")
        val order = companionDetails().open(R.id.tvServiceDetailsSubmit)
        assertEquals("20钻/局", order.text(R.id.tvServiceOrderAmount))
        // Lowering the quantity below 1 leaves it at 1.
        order.view(R.id.ivServiceOrderCut).performClick()
        assertEquals("1", order.text(R.id.tvServiceOrderNum))
        order.view(R.id.ivServiceOrderPlus).performClick()
        // After one increase the quantity is 2 and the subtotal 2 × 20 = 40.
        assertEquals("数量：2    小计：40钻", order.text(R.id.tvServiceOrderCount))

        order.view(R.id.tvServiceOrderSubmit).performClick()
        val pay = shownPopup().contentView
        // The pay popup loads the balance after it opens, so the check waits for it.
        waitUntil { pay.text(R.id.tvServicePayAmount) == "余额（1420）" }
        pay.findViewById<View>(R.id.tvServicePaySubmit).performClick()
        waitUntil { order.isFinishing }
        // A paid order closes the order screen and opens the order centre.
        assertEquals(OrderActivity::class.java.name, nextStarted(order).component?.className)
    }

    @Test
    fun `paying with too few diamonds is refused with the server's message`() {
        signIn("13800000003")
        bookAndPay(number = 70) // 1400 of the 1420 diamonds left after the seed gifts
        val order = companionDetails().open(R.id.tvServiceDetailsSubmit)
        // The quantity becomes 2, or 40 diamonds, against the 20 left.
        order.view(R.id.ivServiceOrderPlus).performClick()
        order.view(R.id.tvServiceOrderSubmit).performClick()
        val pay = shownPopup().contentView
        // 1420 − 1400 = 20, the balance the popup must show.
        waitUntil { pay.text(R.id.tvServicePayAmount) == "余额（20）" }
        pay.findViewById<View>(R.id.tvServicePaySubmit).performClick()
        waitUntil { latestToast() == "钻石余额不足" }
        // When the payment is refused, the order screen stays open.
        assertFalse(order.isFinishing)
    }
}
