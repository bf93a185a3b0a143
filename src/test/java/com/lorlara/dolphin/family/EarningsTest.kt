/*
 * Exercises the earnings side of the Mine tab under Robolectric: gift income and its records,
 * received gifts with paging, family income, payout-account binding, withdrawal and identity
 * verification. Every test signs a user in first, because each screen loads that user's income
 * from the test server. It then walks screen to screen with open, which clicks a view and launches
 * the Intent that the click started. It uses waitUntil wherever data arrives asynchronously. The
 * expected figures hang together: the records 520 and 198 add up to the 718 that the earnings,
 * binding and withdrawal screens all show.
 */
package com.lorlara.dolphin.family

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.bus.RxBus
import com.lorlara.common.utils.ThirdLoginEvent
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.text
import com.lorlara.dolphin.type
import com.lorlara.dolphin.ui.accompany.IdentityActivity
import com.lorlara.dolphin.ui.login.WebViewActivity
import com.lorlara.dolphin.ui.mine.earnings.WithdrawActivity
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 71-74: earnings, payout accounts, withdrawal and identity, reached from the Mine tab. */
class EarningsTest : AppTest() {

    /**
     * Returns the earnings screen only once its available amount has text, so callers can read
     * income fields without racing the first load.
     */
    private fun earnings(): Activity = homeTab(R.id.tabMine).open(R.id.frameEarnings).also {
        waitUntil { it.text(R.id.tvAvailable).isNotEmpty() }
    }

    /**
     * The records, gifts and family-income screens all keep their rows under the same id, so this
     * one lookup serves all three.
     */
    private fun Activity.list(): RecyclerView = findViewById(R.id.recyclerView)

    @Test
    fun `the earnings screen shows gift income, its records, gifts, family income and the rules`() {
        // Sign-in must come before any screen opens, since every screen here reads the signed-in
        // user's income.
        signIn("13800000000")
        val earnings = earnings()
        // Available and total income match because nothing has been withdrawn yet in this test.
        assertEquals("718", earnings.text(R.id.tvAvailable))
        assertEquals("总收益 ￥718", earnings.text(R.id.tvEarnings))

        // The same id on the earnings screen leads on to the income records, one screen deeper
        // than the Mine tab's entry.
        val records = earnings.open(R.id.frameEarnings)
        // The two records add up to the total above: 520 + 198 = 718.
        assertEquals(listOf("+ 520", "+ 198"), records.list().rows(2).map { it.text(R.id.tvPrice) })

        val gifts = earnings.open(R.id.tvGift)
        val received = gifts.list().rows(2)
        assertEquals(listOf("来自：老王", "来自：阿杰"), received.map { it.text(R.id.tvName) })

        val clan = earnings.open(R.id.tvHome)
        // rows(1) waits until the list holds exactly one day before taking that row.
        val day = clan.list().rows(1)[0]
        // today's gifts to all members: 718 to the leader, 60 to 木子
        assertEquals("+ 778", day.text(R.id.income))
        // Tapping the day records a start request, and launch builds the detail screen from it,
        // because Robolectric records started Intents but does not start them.
        day.performClick()
        val detail = com.lorlara.dolphin.launch(nextStarted(clan))
        // rows(3) also checks the count, since it waits for exactly three rows.
        assertEquals(3, detail.list().rows(3).size)

        earnings.view(R.id.tvRules).performClick()
        val rules = com.lorlara.dolphin.launch(nextStarted(earnings)) as WebViewActivity
        // The rules page counts as loaded only when its view model holds non-empty HTML.
        waitUntil { rules.viewModel.value.htmlLiveData.value?.isNotEmpty() == true }
        earnings.view(R.id.tvDiamond).performClick()
        // Only the path and the token parameter's name are checked, because the token value
        // depends on the sign-in.
        assertTrue(nextStarted(earnings).getStringExtra("EXTRA_KEY")!!.contains("/dist/?token="))
    }

    @Test
    fun `the received gifts load their next page at the end of the list`() {
        // 9 more gifts to 小海豚 make 11 records, 10 a page
        val room = roomOf("13800000000")
        // Each call sends exactly one gift to receiver 1001, so the received records grow by one
        // per iteration.
        repeat(9) {
            api("13800000003", "/api/room/sendGift", "wy_room_id" to room,
                "gift_id" to "2", "gift_num" to "1", "receive_ids" to "1001")
        }
        // Signing in after the gifts are sent makes the screens load the enlarged gift list.
        signIn("13800000000")
        // The cast exposes the adapter's data and its load-more module, which RecyclerView.Adapter
        // alone does not offer.
        val gifts = earnings().open(R.id.tvGift).list().adapter as BaseQuickAdapter<*, *>
        // A full first page has 10 of the 11 records.
        waitUntil { gifts.data.size == 10 }
        // This fires the load-more callback as reaching the list's end would, which requests page
        // two.
        gifts.loadMoreModule.loadMoreToLoading()
        // Page two adds the remaining record: 10 + 1 = 11.
        waitUntil { gifts.data.size == 11 }
    }

    @Test
    fun `binding Alipay or WeChat fails with the sign-in service's message and stays unbound`() {
        signIn("13800000000")
        val bind = earnings().open(R.id.tvBind)
        // The balance text loads asynchronously, so the test waits for it before checking the
        // unbound status.
        waitUntil { bind.text(R.id.tvAmount) == "可提现余额:718 元" }
        assertEquals("未绑定", bind.text(R.id.tvAlipayStatus))

        bind.view(R.id.frameAlipay).performClick()
        waitUntil { latestToast() == "Alipay is not available in this build" }
        bind.view(R.id.frameWechat).performClick()
        // The expected text comes from the app's own string resource rather than a literal, so it
        // follows the resource.
        waitUntil { latestToast() == bind.getString(R.string.install_wx) }
        // A failed binding must leave both accounts showing as unbound.
        assertEquals("未绑定", bind.text(R.id.tvAlipayStatus))
        assertEquals("未绑定", bind.text(R.id.tvWechatStatus))
    }

    @Test
    fun `a closed payout-account screen no longer answers a WeChat sign-in`() {
        signIn("13800000000")
        // The activity controller is kept so that this screen's lifecycle can be driven to destroy
        // below.
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java).setup()
        // The first screen's view model is held on purpose: after destruction it must not react to
        // the sign-in event.
        val accounts = screen.get().viewModel.value
        waitUntil { screen.get().text(R.id.tvAmount) == "可提现余额:718 元" }
        // This runs the first screen through pause, stop and destroy, as leaving it would.
        screen.pause().stop().destroy()
        val again = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        waitUntil { again.text(R.id.tvAmount) == "可提现余额:718 元" }
        RxBus.post(ThirdLoginEvent(true, "wx-code")) // WeChat answers the sign-in started on the open screen
        // the open screen's binding is answered (login screens left open by other tests answer too)
        waitUntil { again.viewModel.value.showMessageLiveData.value != null }
        // A real pause and then a looper idle give any late delivery to the destroyed screen's
        // model time to post before the check.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // A null message means the destroyed screen's model took no part in the binding.
        assertNull(accounts.showMessageLiveData.value)
    }

    @Test
    fun `opening the withdrawal records withdraws all income, which then shows as paying out`() {
        signIn("13800000000")
        val earnings = earnings()
        val records = earnings.open(R.id.tvWithdraw)
        // Opening the records screen withdraws everything, so the available amount there drops to
        // 0.
        waitUntil { records.text(R.id.tvAvailable) == "0" }
        // Tab index 1 is the paying-out tab; its fragment carries that index under EXTRA_KEY.
        records.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // the page of the 打款中 tab
        val page = {
            (records as FragmentActivity).supportFragmentManager.fragments
                .firstOrNull { it.arguments?.getInt("EXTRA_KEY") == 1 && it.view != null }
                ?.requireView()?.findViewById<RecyclerView>(R.id.recyclerView)
        }
        // The fragment's view can be null while it is created, so the lookup is retried until its
        // list has the one withdrawal.
        waitUntil { page()?.adapter?.itemCount == 1 }
        val row = page()!!.rows(1)[0]
        // The single withdrawal is the whole former balance of 718.
        assertEquals("718", row.text(R.id.tvAmount))
        assertEquals("打款中", row.text(R.id.tvStatus))

        val again = earnings()
        // A fresh earnings screen reflects the withdrawal: nothing is left to withdraw.
        assertEquals("0", again.text(R.id.tvAvailable))
        again.open(R.id.tvWithdraw)
        // With a balance of 0, the withdrawal entry only shows a toast.
        waitUntil { latestToast() == "暂无可提现收益" }
    }

    @Test
    fun `identity verification asks for name, ID and photos, then waits under review`() {
        // This user has not verified identity yet, so the settled entry leads to the identity
        // form.
        signIn("13800000003")
        val mine = homeTab(R.id.tabMine)
        mine.view(R.id.tvSettled).performClick()
        val intent = nextStarted(mine)
        assertEquals(IdentityActivity::class.java.name, intent.component?.className)
        val identity = com.lorlara.dolphin.launch(intent)
        val submit = identity.view(R.id.tvIdentitySubmit)

        // Submit checks the fields in a fixed order of name, then ID number, then front photo, and
        // each empty field stops it with its own toast.
        submit.performClick()
        waitUntil { latestToast() == "请输入姓名" }
        identity.type(R.id.etIdentityName, "王大力")
        submit.performClick()
        waitUntil { latestToast() == "请输入身份证号" }
        identity.type(R.id.etIdentityCard, "11010519491231002X")
        submit.performClick()
        waitUntil { latestToast() == "请选择正面照片" }
        // This live data changes on each finished upload, so each step below waits for it to move
        // on from its earlier value.
        val uploaded = (identity as IdentityActivity).viewModel.value.uploadAvatarLiveData
        for (frame in listOf(R.id.frameIdentityCardFront, R.id.frameIdentityCardBack, R.id.frameIdentityCardHold)) {
            val before = uploaded.value
            pickPicture(identity) { identity.view(frame).performClick() }
            if (frame == R.id.frameIdentityCardFront) {
                // another frame tapped and its pick cancelled while the front photo uploads
                identity.view(R.id.frameIdentityCardBack).performClick()
                shadowOf(identity).receiveResult(nextStarted(identity), Activity.RESULT_CANCELED, null)
            }
            // each photo goes to the slot it was picked for; its upload is waited for before the next
            waitUntil { uploaded.value != before }
        }
        submit.performClick()
        // Once every field and all three photos are present, submit closes the form.
        waitUntil { identity.isFinishing }

        mine.view(R.id.tvSettled).performClick()
        // After submission, the same entry only reports that the request is under review.
        waitUntil { latestToast() == "审核中" }
        // Under review, the entry starts no screen.
        assertTrue(org.robolectric.Shadows.shadowOf(mine).nextStartedActivity == null)
    }
}
