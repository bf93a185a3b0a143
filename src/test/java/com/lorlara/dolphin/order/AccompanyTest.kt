/*
 * Drives the companion centre and its service-settings form by clicking entries and launching each
 * intent the click starts. centre() goes from the Mine tab to the centre and waits for the
 * earnings text to load. pickService opens the service list for a result, clicks a row inside one
 * group's nested list, and returns the result to the form that opened it. The settings tests
 * submit the form over and over, checking the toast each time to prove which field is checked next
 * and that a complete form finishes the screen.
 */
package com.lorlara.dolphin.order

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.family.homeTab
import com.lorlara.dolphin.family.open
import com.lorlara.dolphin.family.openFrom
import com.lorlara.dolphin.family.pickOption
import com.lorlara.dolphin.family.pickPicture
import com.lorlara.dolphin.family.returnResult
import com.lorlara.dolphin.family.row
import com.lorlara.dolphin.family.rows
import com.lorlara.dolphin.family.view
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.shownPopup
import com.lorlara.dolphin.text
import com.lorlara.dolphin.titleRight
import com.lorlara.dolphin.type
import com.lorlara.dolphin.ui.accompany.AccompanyCenterActivity
import com.lorlara.dolphin.ui.accompany.AccompanySettingActivity
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Jobs 79-80: the companion centre of a certified companion, and the service settings. */
class AccompanyTest : AppTest() {

    /** The centre, from the Mine tab's settle-in entry of a certified user. */
    private fun centre(): Activity {
        val mine = homeTab(R.id.tabMine)
        mine.view(R.id.tvSettled).performClick()
        // The intent comes from the click on the Mine entry; checking its class first makes the
        // test fail here, not later, if the entry leads anywhere but the centre.
        val intent = nextStarted(mine)
        assertEquals(AccompanyCenterActivity::class.java.name, intent.component?.className)
        // the settings entry does nothing until the companion's info is in
        return launch(intent).also { c -> waitUntil { c.text(R.id.tvAccompanyHistoryProfit).startsWith("￥") } }
    }

    /** Picks a service from the service list that [activity] opened for a result. */
    private fun pickService(activity: Activity, opener: Int, group: Int, index: Int) {
        // `started` is kept so that returnResult can pass the service list's result back to
        // `activity` under the same request.
        val (services, started) = activity.openFrom(opener)
        // The service list is expected to hold two group rows; `group` picks one, and `index`
        // picks a row in that group's own child list.
        services.findViewById<RecyclerView>(R.id.recyclerView).rows(2)[group]
            .findViewById<RecyclerView>(R.id.rvServiceGroupChild).row(index).performClick()
        // The result is returned only after the list has finished itself, so the pick it made is
        // the one handed back.
        waitUntil { services.isFinishing }
        returnResult(services, activity, started)
    }

    @Test
    fun `the companion centre shows earnings, the capital details of a finished order and the order rules`() {
        // The buyer account books one order and confirms it done, so the companion signed in next
        // has one finished order behind its earnings.
        signIn("13800000003")
        confirmDone(bookAndPay())
        signIn("13800000001")
        val centre = centre()
        // centre() waits only for the currency sign; this waits for the amount itself, 20 diamonds
        // for the one 局 booked by bookAndPay's defaults.
        waitUntil { centre.text(R.id.tvAccompanyHistoryProfit) == "￥20.00" }

        val capital = centre.open(R.id.tvAccompanyCapitalDetails)
        // Exactly one row is expected, the income from the single confirmed order, and its amount
        // shows without a currency sign or decimals.
        val row = capital.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0]
        assertEquals("订单收入", row.text(R.id.tvCapitalRemark))
        assertEquals("20", row.text(R.id.tvCapitalAmount))

        // The title's right action opens the rules popup, whose text arrives later, so the check
        // waits on it.
        centre.titleRight().performClick()
        val rules = shownPopup().contentView
        waitUntil { rules.text(R.id.tvContent).startsWith("下单后钻石先由平台托管") }
    }

    @Test
    fun `a companion switches the service, picks grade and unit, and saves`() {
        signIn("13800000001")
        val setting = centre().let { c ->
            c.view(R.id.tvAccompanySetting).performClick()
            launch(nextStarted(c))
        }
        // The form opens filled in with the companion's saved brief.
        assertEquals("王者段位，带你上分", setting.text(R.id.etAccompanySettingBrief))
        // Group 0, row 1 of the service list; the label then names the picked service.
        pickService(setting, R.id.tvAccompanySettingSwitch, 0, 1) // 吃鸡开黑
        assertEquals("服务分类(吃鸡开黑)", setting.text(R.id.tvAccompanySettingService))
        // grade and unit of the former service do not carry over
        setting.view(R.id.tvAccompanySubmit).performClick()
        waitUntil { latestToast() == "请选择规格" }
        // Option index 1 of the grade picker, which must read back as shown below.
        pickOption(setting.view(R.id.tvAccompanySettingGrade), 1)
        assertEquals("高手", setting.text(R.id.tvAccompanySettingGrade))
        // Picking the first unit also fills the amount field, here with 10.
        pickOption(setting.view(R.id.tvAccompanySettingProfits), 0)
        assertEquals("10", setting.text(R.id.tvAccompanySettingAmount))
        setting.view(R.id.tvAccompanySubmit).performClick()
        // Finishing is how the form shows that the save went through.
        waitUntil { setting.isFinishing }

        // The form is opened again through the centre, so the grade and unit checked below come
        // from the saved setting.
        val again = centre().let { c ->
            c.view(R.id.tvAccompanySetting).performClick()
            launch(nextStarted(c))
        }
        assertEquals("高手", again.text(R.id.tvAccompanySettingGrade))
        assertEquals("局", again.text(R.id.tvAccompanySettingProfits))
    }

    @Test
    fun `a new service setup asks for its fields in the order the form checks them`() {
        signIn("13800000001")
        // the form as the centre opens it for a companion with no service yet
        val setting = launch(Intent(RuntimeEnvironment.getApplication(), AccompanySettingActivity::class.java))
        // The grade picker refuses to open until a service is picked, and says so in a toast.
        setting.view(R.id.tvAccompanySettingGrade).performClick()
        waitUntil { latestToast() == "请选择服务类型" }
        val submit = setting.view(R.id.tvAccompanySubmit)
        submit.performClick()
        waitUntil { latestToast() == "请选择服务" }

        // Group 1, row 0 of the service list.
        pickService(setting, R.id.frameAccompanySettingService, 1, 0) // 连麦聊天
        submit.performClick()
        waitUntil { latestToast() == "请选择规格" }
        pickOption(setting.view(R.id.tvAccompanySettingProfits), 0)
        // An amount of 0 is refused; 30 passes the check below.
        setting.type(R.id.tvAccompanySettingAmount, "0")
        submit.performClick()
        waitUntil { latestToast() == "金额不能少于0" }
        setting.type(R.id.tvAccompanySettingAmount, "30")
        submit.performClick()
        waitUntil { latestToast() == "请输入个人简介" }
        setting.type(R.id.etAccompanySettingBrief, "陪你聊天")
        submit.performClick()
        waitUntil { latestToast() == "请选择技能资质" }
        // The upload LiveData is taken before the picture is picked, so the wait can see it turn
        // non-null once the upload ends.
        val uploaded = (setting as AccompanySettingActivity).viewModel.value.uploadAvatarLiveData
        // The lambda is the click that opens the picker; pickPicture answers it with an image.
        pickPicture(setting) { setting.view(R.id.frameAccompanySettingSkill).performClick() }
        waitUntil { uploaded.value != null }
        // the form does not check the grade, the server does
        submit.performClick()
        // The refusal here is the server's message, shown as a toast, since the form checks no
        // grade itself.
        waitUntil { latestToast() == "请选择段位" }
        pickOption(setting.view(R.id.tvAccompanySettingGrade), 0)
        submit.performClick()
        // With a grade chosen, the save is accepted and the form closes.
        waitUntil { setting.isFinishing }
    }
}
