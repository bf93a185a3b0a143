/*
 * Exercises the diamond recharge screen, where neither payment route completes. The tests check
 * the refusal messages, an unchanged balance, the enable rules of the confirm button, and that a
 * destroyed screen ignores results posted on RxBus. recharge() opens the screen from the Mine tab
 * and waits for five price options and a balance of 10000 diamonds.
 */
package com.lorlara.dolphin.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import com.lorlara.common.bus.RxBus
import com.lorlara.common.utils.PayResult
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.list
import com.lorlara.dolphin.row
import com.lorlara.dolphin.rows
import com.lorlara.dolphin.text
import com.lorlara.dolphin.ui.mine.RechargeActivity
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 61: recharging diamonds; the payment services' stand-ins never pay. */
class RechargeTest : AppTest() {

    private fun recharge(): Activity {
        val screen = mineTab().open(R.id.tvRecharge)
        waitUntil { screen.list(R.id.rvRechargePrice).rows<Any>().size == 5 && screen.text(R.id.tvPrice) == "10000钻石" }
        return screen
    }

    @Test
    fun `paying with Alipay or WeChat Pay stays unpaid, the balance unchanged, and the app says so`() {
        val screen = recharge()
        // No method is clicked first, so the Alipay message shows that Alipay is the method
        // selected at the start.
        screen.list(R.id.rvRechargePrice).row(1).performClick()
        screen.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { latestToast() == "Alipay is not available in this build" }

        screen.findViewById<View>(R.id.tvWeChat).performClick()
        screen.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { latestToast() == "请先安装微信" }

        assertEquals("10000钻石", screen.text(R.id.tvPrice))
        // The balance read back from the server is unchanged.
        assertEquals("10000", myProfile().diamond)
    }

    @Test
    fun `a closed recharge screen no longer takes payment results`() {
        signIn()
        // Built directly with Robolectric rather than from the Mine tab, so its controller can
        // drive pause, stop and destroy.
        val screen = Robolectric.buildActivity(RechargeActivity::class.java).setup()
        // The view model is kept beyond destroy so the test can see whether it still reacts.
        val recharge = screen.get().viewModel.value
        waitUntil { screen.get().text(R.id.tvPrice) == "10000钻石" }
        screen.pause().stop().destroy()
        RxBus.post(PayResult(false, "支付已取消")) // as WeChat Pay answers
        // Idling the main looper delivers anything posted, so a null message shows the
        // subscription ended with the screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(recharge.showMessageLiveData.value)
    }

    @Test
    fun `confirm stays disabled until an option, a method and the agreement are chosen`() {
        val screen = recharge()
        val confirm = screen.findViewById<View>(R.id.btnConfirm)
        assertFalse(confirm.isEnabled)
        // Picking an option alone enables confirm, so a method and the agreement are already
        // chosen at the start.
        screen.list(R.id.rvRechargePrice).row(0).performClick()
        assertTrue(confirm.isEnabled)
        screen.findViewById<View>(R.id.tvAgree).performClick()
        assertFalse(confirm.isEnabled)
        screen.findViewById<View>(R.id.tvAgree).performClick()
        assertTrue(confirm.isEnabled)
        // Clicking the selected option again deselects it.
        screen.list(R.id.rvRechargePrice).row(0).performClick()
        assertFalse(confirm.isEnabled)
        // Exactly one of the two payment methods is selected.
        assertTrue(screen.findViewById<View>(R.id.tvAli).isSelected != screen.findViewById<View>(R.id.tvWeChat).isSelected)
    }
}
