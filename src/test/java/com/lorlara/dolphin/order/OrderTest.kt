/*
 * Tests the order centre for orders placed and received: which action buttons each row shows for
 * its status, cancelling and agreeing to cancel, confirming from the details screen, and rating a
 * finished order. Orders are made through view models with bookAndPay and confirmDone, not through
 * the UI, and the buyer and companion accounts take turns by signing in again. The last test rates
 * orders through the view model too, and then squeezes the companion's review list so that rows
 * are recycled and bound again.
 */
package com.lorlara.dolphin.order

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.family.rows
import com.lorlara.dolphin.family.view
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.text
import com.lorlara.dolphin.type
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.viewmodel.OrderViewModel
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 77-78: the order centre from the Mine tab, for orders placed and received. */
class OrderTest : AppTest() {

    /**
     * The order of this list is the order shown() reports, so the asserted lists of button ids
     * follow it.
     */
    private val buttons = listOf(
        R.id.tvOrderListConfirm, R.id.tvOrderListCancel, R.id.tvOrderListAssess,
        R.id.tvOrderListCome, R.id.tvOrderListPay, R.id.tvOrderListExit
    )

    /** The action buttons a row shows. */
    private fun shown(row: View) = buttons.filter { row.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Asks for every row the adapter holds, so the row at `position` is bound before its status is
     * read.
     */
    private fun RecyclerView.state(position: Int) = rows(adapter!!.itemCount)[position].text(R.id.tvOrderListState)

    @Test
    fun `orders show the buttons of their status, the buyer cancels or confirms, the companion agrees to cancel`() {
        signIn("13800000003")
        // Only the first order's number is kept; it is the one opened and confirmed in the details
        // screen below.
        val done = bookAndPay()
        bookAndPay()
        val centre = orderCentre()
        // Type 1 and tab 0 are the placed orders on the "all" tab.
        val placed = centre.orderList(1, 0)
        var rows = placed.rows(2)
        assertEquals(listOf("待完成", "待完成"), rows.map { it.text(R.id.tvOrderListState) })
        // A paid order waiting to be finished offers the buyer confirm and cancel, in the order of
        // `buttons`.
        assertEquals(listOf(R.id.tvOrderListConfirm, R.id.tvOrderListCancel), shown(rows[0]))
        rows[0].findViewById<View>(R.id.tvOrderListContact).performClick()
        assertEquals(ChatActivity::class.java.name, nextStarted(centre).component?.className)

        // Cancelling moves the order to the pending-cancel state, in which the buyer has no
        // buttons at all.
        rows[0].findViewById<View>(R.id.tvOrderListCancel).performClick()
        waitUntil { placed.state(0) == "取消中" }
        assertEquals(emptyList<Int>(), shown(placed.rows(2)[0]))

        // Row 1 holds the first order booked, as the wait on its number shows, so the later order
        // is listed first.
        placed.rows(2)[1].performClick()
        val details = launch(nextStarted(centre))
        waitUntil { details.text(R.id.tvOrderDetailsNo) == done }
        details.view(R.id.tvOrderDetailsConfirm).performClick()
        // Once confirmed, the details screen shows rate and come-again and hides confirm.
        waitUntil { details.view(R.id.tvOrderDetailsAssess).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, details.view(R.id.tvOrderDetailsCome).visibility)
        assertEquals(View.GONE, details.view(R.id.tvOrderDetailsConfirm).visibility)

        signIn("13800000001")
        val received = orderCentre()
        // The received page sits on the second tab; orderList then waits until that page's
        // fragment has a view.
        received.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        rows = received.orderList(2, 0).rows(2)
        // To the companion, the order the buyer is cancelling offers cancel and an agree-to-cancel
        // button.
        assertEquals(listOf(R.id.tvOrderListCancel, R.id.tvOrderListExit), shown(rows[0]))
        rows[0].findViewById<View>(R.id.tvOrderListExit).performClick()
        waitUntil { received.orderList(2, 0).state(0) == "已取消" }
        // A cancelled order leaves only the come-again button.
        assertEquals(listOf(R.id.tvOrderListCome), shown(received.orderList(2, 0).rows(2)[0]))
    }

    @Test
    fun `rating a finished order asks for each score and a comment, and the review shows its stars`() {
        signIn("13800000003")
        confirmDone(bookAndPay())
        val centre = orderCentre()
        val row = centre.orderList(1, 0).rows(1)[0]
        // A finished order not yet rated offers rate and come-again.
        assertEquals(listOf(R.id.tvOrderListAssess, R.id.tvOrderListCome), shown(row))
        row.findViewById<View>(R.id.tvOrderListAssess).performClick()
        val rate = launch(nextStarted(centre))
        val submit = rate.view(R.id.tvOrderEvaluateSubmit)
        // Each pair is a star row to fill and the toast the next submit shows, because each submit
        // names the first thing still missing.
        val steps = listOf(
            R.id.includeOrderEvaluateScore to "服务水平未评分",
            R.id.includeOrderEvaluateScoreService to "聊天水平未评分",
            R.id.includeOrderEvaluateScoreChat to "响应速度未评分",
            R.id.includeOrderEvaluateScoreSpeed to "请输入您的评论"
        )
        submit.performClick()
        // Submitting with nothing filled names the overall score first.
        waitUntil { latestToast() == "综合未评分" }
        for ((stars, next) in steps) {
            // Every star row is given its fifth star, the top score.
            rate.view(stars).findViewById<View>(R.id.tvStarRating5).performClick()
            submit.performClick()
            waitUntil { latestToast() == next }
        }
        rate.type(R.id.etOrderEvaluateContent, "很会带")
        submit.performClick()
        waitUntil { rate.isFinishing }

        // The reviews list on the companion details screen has a header row first, so the one
        // review is row 1.
        val details = companionDetails()
        val reviews = details.findViewById<RecyclerView>(R.id.recyclerView).rows(2)
        assertEquals("很会带", reviews[1].text(R.id.tvServiceDiscussContent))
        // Five stars were given, and the review draws one child view per star.
        assertEquals(5, reviews[1].findViewById<LinearLayout>(R.id.linearServiceDiscussStar).childCount)
    }

    @Test
    fun `reviews scrolled out of a short list and back keep their own stars`() {
        signIn("13800000003")
        // Six orders are booked, confirmed and rated through view models, each with a numbered
        // comment and with scores that must show as 3 stars.
        repeat(6) {
            val no = bookAndPay()
            confirmDone(no)
            OrderViewModel().run {
                evaluateOrder(no, 5, 5, 5, 3, "第${it}条")
                // Each rating waits for its own view model's reply before the next order is
                // booked.
                waitUntil { evaluateOrderLiveData.value != null }
            }
        }
        val list = companionDetails().findViewById<RecyclerView>(R.id.recyclerView)
        // The header and all six reviews are bound once at full size before the list is shrunk.
        list.rows(7)
        // a list one row high holds the header alone; its reviews are recycled, then bound again
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1)
        // rows(7) brings each review back into view; drop(1) leaves out the header row.
        val stars = list.rows(7).drop(1).map { it.findViewById<LinearLayout>(R.id.linearServiceDiscussStar).childCount }
        // Each review shows 3 stars, none left over from a row it was recycled from.
        assertEquals(List(6) { 3 }, stars)
    }
}
