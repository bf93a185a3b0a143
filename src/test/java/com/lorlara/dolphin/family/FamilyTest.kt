/*
 * Exercises the family feature from the Mine tab: creating, finding and joining a family, the
 * member list, role changes, removal, the flow-hall setting, renaming, handing over and leaving.
 * The tests share small helpers here: myFamily opens the family screen, choose drives its
 * title-bar menu, and waitForName waits for the family's name to load. Screens opened for a result
 * are launched by hand from the recorded Intent. Their result is then passed back with
 * returnResult, and only after that does the family screen show the change. One user starts
 * without a family and the other leads a three-member family, so the expected counts such as 3/50
 * begin from that state.
 */
package com.lorlara.dolphin.family

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.shownPopup
import com.lorlara.dolphin.text
import com.lorlara.dolphin.titleRight
import com.lorlara.dolphin.type
import com.lorlara.dolphin.ui.mine.FamilyLevelActivity
import com.lorlara.dolphin.ui.mine.FamilySetActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 64-70: the family, reached from the Mine tab's family entry. */
class FamilyTest : AppTest() {

    /**
     * The screen is returned without waiting for its content, because its layout differs for users
     * with and without a family; callers wait for the view they expect.
     */
    private fun myFamily(): Activity = homeTab(R.id.tabMine).open(R.id.tvFamily)

    /**
     * Member rows live under rvCommon on the family screen.
     */
    private fun members(family: Activity): RecyclerView = family.findViewById(R.id.rvCommon)

    /**
     * The family menu is the title bar's right-hand view, which is hidden when the user has no
     * family.
     */
    private fun Activity.menu() = titleRight()

    /** Opens the family menu and taps its entry; the entries shown are returned. */
    private fun Activity.choose(entry: String): List<String> {
        // The entries are read from the popup that the menu click shows, not from the activity's
        // own layout.
        menu().performClick()
        val list = shownPopup().contentView.findViewById<RecyclerView>(R.id.rv_choose)
        // Every row is collected before the click, so the returned names describe the menu as it
        // was shown even if the click closes it.
        val rows = list.rows(list.adapter!!.itemCount)
        // first throws when no entry has the given text, which fails the test early if the menu
        // lacks it.
        rows.first { (it as android.widget.TextView).text.toString() == entry }.performClick()
        return rows.map { (it as android.widget.TextView).text.toString() }
    }

    /**
     * The family name loads asynchronously, so tests synchronise on it before reading members or
     * the menu.
     */
    private fun waitForName(family: Activity, name: String) =
        waitUntil { family.text(R.id.tv_family_name) == name }

    @Test
    fun `a user without a family creates one once name, invitation code and avatar are there`() {
        // This user belongs to no family, so the create and join entries are shown instead of
        // members.
        signIn("13800000003")
        val family = myFamily()
        waitUntil { family.findViewById<View>(R.id.tv_mine_family_create) != null }
        // The menu stays hidden while there is no family to manage.
        assertEquals(View.GONE, family.menu().visibility)
        // The start Intent is kept so that the create screen's result can be handed back to the
        // right request later.
        val (create, started) = family.openFrom(R.id.tv_mine_family_create)
        val send = create.view(R.id.btn_send)
        assertFalse(send.isEnabled)
        create.type(R.id.et_family_name, "老王家族")
        create.type(R.id.et_family_invitation, "123")
        // A name and a code are not enough: send stays disabled until an avatar is picked as well.
        assertFalse(send.isEnabled)
        pickPicture(create) { create.view(R.id.rl_family_avatar).performClick() }
        waitUntil { send.isEnabled }

        send.performClick()
        // A code that is no user's display code is rejected, and the create screen stays open for
        // another try.
        waitUntil { latestToast() == "邀请码无效" }
        assertFalse(create.isFinishing)
        // the invitation code is a user's display code (here the first seed user's)
        create.type(R.id.et_family_invitation, "100001")
        send.performClick()
        waitUntil { create.isFinishing }

        // The family screen loads the new family only when it receives the create screen's result,
        // which Robolectric does not pass on by itself.
        returnResult(create, family, started)
        waitForName(family, "老王家族")
        // This waits until the first row is bound to a member view before reading it.
        waitUntil { members(family).row(0).findViewById<View>(R.id.tvUserName) != null }
        assertEquals("老王", members(family).rows(1)[0].text(R.id.tvUserName))
        // The creator of a family becomes its leader.
        assertEquals("族长", members(family).rows(1)[0].text(R.id.tvMemberType))
    }

    @Test
    fun `a user finds a family on the rank, looks at its members and level, and joins`() {
        signIn("13800000003")
        val family = myFamily()
        waitUntil { family.findViewById<View>(R.id.tv_mine_family_add) != null }
        val rank = family.open(R.id.tv_mine_family_add)
        // The rank loads asynchronously; the first place is identified by its family name.
        waitUntil { rank.findViewById<android.widget.TextView>(R.id.tvFirstName)?.text?.toString() == "海豚家族" }
        // Tapping the first place's avatar opens that family's member page.
        val member = rank.open(R.id.ivFirstAvatar)
        waitUntil { member.text(R.id.tvFamilyName) == "海豚家族" }
        // The family has three members before the join.
        assertEquals(listOf("小海豚", "阿杰", "木子"),
            member.findViewById<RecyclerView>(R.id.rvFamily).rows(3).map { it.text(R.id.tvUserName) })

        member.view(R.id.tvLevel).performClick()
        val levelIntent = nextStarted(member)
        assertEquals(FamilyLevelActivity::class.java.name, levelIntent.component?.className)
        // The level screen is reached only through the recorded Intent, which is why its class is
        // checked first.
        val level = launch(levelIntent)
        waitUntil { level.text(R.id.tvCurrentLevel) == "1" }
        assertEquals("1", level.text(R.id.tvWaterCount))

        member.view(R.id.btnEnter).performClick()
        // Applying closes the member page and confirms by toast that the application was
        // submitted.
        waitUntil { member.isFinishing }
        assertEquals("申请已提交", latestToast())
        val again = myFamily()
        waitForName(again, "海豚家族")
        // The family now lists the joining user as well: 3 + 1 = 4 members.
        assertEquals(4, members(again).rows(4).size)
    }

    @Test
    fun `my family shows its level and members, and a member's room opens from the list`() {
        signIn("13800000000")
        val family = myFamily()
        waitForName(family, "海豚家族")
        assertEquals(View.VISIBLE, family.menu().visibility)
        // The count text reads members against the cap of 50.
        assertEquals("成员 3/50", family.text(R.id.tv_family_how))
        val rows = members(family).rows(3)
        // Rows are ordered by role: leader, manager, member.
        assertEquals(listOf("族长", "管理员", "成员"), rows.map { it.text(R.id.tvMemberType) })

        // A member row's find button opens that member's room.
        rows[1].findViewById<View>(R.id.ll_attention_find).performClick()
        val room = nextStarted(family)
        assertEquals(AnchorRoomActivity::class.java.name, room.component?.className)
    }

    @Test
    fun `the leader makes a member a manager, takes it back and puts a member out`() {
        signIn("13800000000")
        val family = myFamily()
        waitForName(family, "海豚家族")
        // A leader sees five menu entries; member management switches the list into edit mode with
        // per-row controls.
        assertEquals(listOf("家族设置", "成员管理", "编辑家族", "转让家族", "退出家族"), family.choose("成员管理"))
        var rows = members(family).rows(3)
        // The manage control is shown on an ordinary member's row in edit mode.
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.ll_attention_manage).visibility)

        rows[2].findViewById<View>(R.id.ll_attention_manage).performClick()
        // Promotion reloads the list, and the promoted row then shows the manager role.
        waitUntil { members(family).rows(3)[2].text(R.id.tvMemberType) == "管理员" }
        // still in edit mode after the reload: take the role back from 阿杰
        rows = members(family).rows(3)
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.ll_attention_manage).visibility)
        rows[1].findViewById<View>(R.id.ll_attention_manage).performClick()
        // The names are read across the current item count, so the helper keeps working after the
        // list shrinks.
        val names = { members(family).rows(members(family).adapter!!.itemCount).map { it.text(R.id.tvUserName) } }
        // After the demotion the former manager drops to the end, behind the newly promoted one.
        waitUntil { names() == listOf("小海豚", "木子", "阿杰") }
        assertEquals(listOf("族长", "管理员", "成员"), members(family).rows(3).map { it.text(R.id.tvMemberType) })

        members(family).rows(3)[2].findViewById<View>(R.id.tv_attention_kick).performClick()
        // Removing the last row takes the family from three members to two.
        waitUntil { names() == listOf("小海豚", "木子") }
        // The count text follows the removal: 2 of 50.
        assertEquals("成员 2/50", family.text(R.id.tv_family_how))
    }

    @Test
    fun `the leader puts a member in the water hall, and a second one finds it full`() {
        signIn("13800000000")
        val family = myFamily()
        waitForName(family, "海豚家族")
        family.choose("家族设置")
        val intent = nextStarted(family)
        assertEquals(FamilySetActivity::class.java.name, intent.component?.className)
        val set = launch(intent)
        // The settings screen first loads the family's rank, here 1.
        waitUntil { set.text(R.id.tv_set_rank) == "1" }
        val list = set.findViewById<RecyclerView>(R.id.rvCommon)
        // row 0 is the header; the leader has the most gift income this week
        var rows = list.rows(4)
        assertEquals("小海豚", rows[1].text(R.id.tv_set_room))
        // The leader's weekly flow is the 718 of gift income.
        assertEquals("718", rows[1].text(R.id.tv_set_flow))
        assertEquals("设为流水厅", rows[1].text(R.id.tv_set_set))

        rows[1].findViewById<View>(R.id.tv_set_set).performClick()
        // Setting a member as the flow hall flips that row's button to cancel.
        waitUntil { list.rows(4)[1].text(R.id.tv_set_set) == "取消流水厅" }
        list.rows(4)[2].findViewById<View>(R.id.tv_set_set).performClick()
        // The second request is refused because the family's current level allows only the one
        // hall already set.
        waitUntil { latestToast() == "水厅名额已满，提升家族等级可增加名额" }
        rows = list.rows(4)
        // The refused row keeps its original label.
        assertEquals("设为流水厅", rows[2].text(R.id.tv_set_set))
    }

    @Test
    fun `the leader renames the family with an SMS code, submit waits for phone, code and name`() {
        signIn("13800000000")
        val family = myFamily()
        waitForName(family, "海豚家族")
        family.choose("编辑家族")
        val started = nextStarted(family)
        val edit = launch(started)
        val send = edit.view(R.id.btn_send)
        // The rename form opens filled with the current name.
        assertEquals("海豚家族", edit.text(R.id.et_edit_name))
        edit.type(R.id.et_edit_phone, "1380000000")
        edit.type(R.id.et_edit_code, "1234")
        assertFalse(send.isEnabled)
        // A 10-digit phone keeps both the code button and send disabled.
        assertFalse(edit.view(R.id.tvGetCode).isEnabled)

        edit.type(R.id.et_edit_phone, "13800000000")
        edit.view(R.id.tvGetCode).performClick()
        // The SMS code is read back from the test server once the request has reached it.
        waitUntil { server.lastSmsCode("13800000000") != null }
        edit.type(R.id.et_edit_code, server.lastSmsCode("13800000000")!!)
        edit.type(R.id.et_edit_name, "海豚之家")
        // With an 11-digit phone, the server's code and a name, send becomes enabled.
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil { edit.isFinishing }

        returnResult(edit, family, started)
        // The new name shows only after the edit screen's result is handed back.
        waitForName(family, "海豚之家")
    }

    @Test
    fun `the leader cannot leave, hands the family over, and then leaves without a confirm`() {
        signIn("13800000000")
        val family = myFamily()
        waitForName(family, "海豚家族")
        family.choose("退出家族")
        // A leader cannot leave and is told to hand the family over first.
        waitUntil { latestToast() == "族长不能退出家族，请先转让家族" }

        family.choose("转让家族")
        val started = nextStarted(family)
        val transfer = launch(started)
        val send = transfer.view(R.id.btn_send)
        transfer.type(R.id.et_transfer_phone, "13800000000")
        transfer.view(R.id.tvGetCode).performClick()
        waitUntil { server.lastSmsCode("13800000000") != null }
        transfer.type(R.id.et_transfer_code, server.lastSmsCode("13800000000")!!)
        // Phone and code alone do not enable send; a target ID is also required.
        assertFalse(send.isEnabled)
        // the other's ID as the app shows it: the display code of 阿杰
        transfer.type(R.id.et_transfer_id, "100002")
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil { transfer.isFinishing }

        returnResult(transfer, family, started)
        // After the handover there is one leader and two ordinary members, so the manager role no
        // longer appears.
        waitUntil { members(family).rows(3).map { it.text(R.id.tvMemberType) } == listOf("族长", "成员", "成员") }
        // As an ordinary member, the menu offers only leaving, and choosing it takes effect at
        // once.
        assertEquals(listOf("退出家族"), family.choose("退出家族"))
        waitUntil { family.findViewById<View>(R.id.tv_mine_family_add) != null }
        // Without a family, the join entry returns and the title falls back to the generic label.
        assertEquals("我的家族", family.text(R.id.tv_family_name))
    }
}
