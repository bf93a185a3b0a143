/*
 * Drives the profile editor and the pretty-ID screens with Robolectric. Each test opens the editor
 * from the Mine tab through editor(), acts on its views, and then checks either the screen or what
 * the server stored, which myProfile() reads back. The tests share the backend that AppTest
 * exposes as server, and that backend also records SMS codes so a test can type the one it sent.
 * Picker and date answers are fed in with answerPicker and pickDate. Activities the app starts are
 * launched by hand, and any result they return is delivered back with receiveResult.
 */
package com.lorlara.dolphin.mine

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.CodeByUser
import com.lorlara.dolphin.entity.mine.SendRecordData
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.list
import com.lorlara.dolphin.login.answerPicker
import com.lorlara.dolphin.login.pickDate
import com.lorlara.dolphin.login.pngFile
import com.lorlara.dolphin.login.startedForResult
import com.lorlara.dolphin.row
import com.lorlara.dolphin.rows
import com.lorlara.dolphin.text
import com.lorlara.dolphin.titleRight
import com.lorlara.dolphin.type
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 56 and 57: edit my profile; pick, give away and review pretty IDs. */
class EditProfileTest : AppTest() {

    /**
     * Waits until the nickname field shows the seeded account's name, so every test acts on a form
     * that is already filled from the server.
     */
    private fun editor(): Activity {
        val edit = mineTab().open(R.id.ivEdit)
        waitUntil { edit.text(R.id.et_mine_nickname) == "小海豚" }
        return edit
    }

    @Test
    fun `I change avatar, nickname, birthday, city and sign and the profile is saved`() {
        // Granted up front so that clicking the avatar goes straight to the image picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val edit = editor() as FragmentActivity
        // The view model is taken from the editor activity's own ViewModelProvider, so it is the
        // instance the screen uses and its uploaded avatar URL can be compared with what was
        // saved.
        val vm = ViewModelProvider(edit)[MineViewModel::class.java]
        edit.findViewById<View>(R.id.img_mine_avatar).performClick()
        answerPicker(edit, pngFile("me.png"))
        // The upload is asynchronous, so the test waits for the URL that the final assertion
        // expects as the saved avatar.
        waitUntil { vm.uploadAvatarLiveData.value != null }

        edit.type(R.id.et_mine_nickname, "海豚二号")
        edit.findViewById<View>(R.id.tv_mine_birth).performClick()
        pickDate(2001)
        // The city dialog is built from province data loaded in the background, so the city click
        // waits for that data.
        waitUntil { vm.provinceUIData != null }
        edit.findViewById<View>(R.id.tv_mine_city).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button is pressed without touching the wheels, so the dialog's initial
        // choice is kept, and the test expects that choice to be 北京市.
        waitUntil { edit.text(R.id.tv_mine_city) == "北京市" }
        edit.type(R.id.et_mine_sign, "新签名")
        edit.titleRight().performClick()
        // The editor finishes only after the save goes through, so isFinishing marks the end of
        // the round trip.
        waitUntil { edit.isFinishing }

        val saved = myProfile()
        assertEquals(listOf("海豚二号", "北京市", "新签名", vm.uploadAvatarLiveData.value),
            listOf(saved.name, saved.city, saved.sign, saved.avatar))
        // Only the year is checked, because pickDate is given only 2001.
        assertTrue(saved.birthday!!.startsWith("2001-"))
    }

    @Test
    fun `an empty nickname or no birthday is refused with the app's message`() {
        val edit = editor()
        // A nickname of only spaces must be refused like an empty one.
        edit.type(R.id.et_mine_nickname, "  ")
        edit.titleRight().performClick()
        assertEquals("昵称", latestToast())
        edit.type(R.id.et_mine_nickname, "海豚")
        // The birthday is cleared straight on the view, because the date picker offers no empty
        // choice.
        edit.findViewById<TextView>(R.id.tv_mine_birth).text = ""
        edit.titleRight().performClick()
        assertEquals("请选择生日", latestToast())
        // Neither refusal may close the screen or reach the server, so the stored name stays the
        // seeded one.
        assertFalse(edit.isFinishing)
        assertEquals("小海豚", myProfile().name)
    }

    @Test
    fun `a pretty ID is picked for my profile, given away with an SMS code and listed in the records`() {
        val edit = editor()
        edit.findViewById<View>(R.id.tv_mine_id).performClick()
        // Tapping the ID starts a picker for a result; startedForResult returns that intent, and
        // launch runs it as its own activity.
        val picker = edit.startedForResult()
        val ids = launch(picker)
        val list = ids.list(R.id.rvCommon)
        // The seeded account owns two codes, listed in this order.
        waitUntil { list.rows<Any>().size == 2 }
        assertEquals(listOf("100001", "666888"), list.rows<CodeByUser>().map { it.code })

        // Choosing row 1 finishes the picker with a result, and receiveResult hands its code and
        // intent to the editor, which then shows 666888.
        list.row(1).performClick()
        assertTrue(ids.isFinishing)
        shadowOf(edit).receiveResult(picker, shadowOf(ids).resultCode, shadowOf(ids).resultIntent)
        assertEquals("666888", edit.text(R.id.tv_mine_id))

        // The same tap now starts a screen without asking for a result, so open() launches it; it
        // lists the same two codes.
        val giveAway = edit.open(R.id.tv_mine_id)
        val codes = giveAway.list(R.id.rvCommon)
        waitUntil { codes.rows<Any>().size == 2 }
        // Row 1 holds 666888, and its send button opens the transfer form for that code.
        codes.row(1).findViewById<View>(R.id.tv_send_send).performClick()
        val send = launch(shadowOf(giveAway).nextStartedActivity)
        assertEquals("666888", send.text(R.id.tv_send_id))
        send.type(R.id.et_send_recipient_id, "1002")
        send.type(R.id.et_send_phone, "13800000000")
        send.findViewById<View>(R.id.tvGetCode).performClick()
        // The code is read from the server's record for this phone, so the test never has to know
        // it in advance.
        waitUntil { server.lastSmsCode("13800000000") != null }
        send.type(R.id.et_send_code, server.lastSmsCode("13800000000")!!)
        send.findViewById<View>(R.id.btn_send).performClick()
        // The send form finishes only when the transfer succeeds.
        waitUntil { send.isFinishing }

        giveAway.titleRight().performClick()
        val records = launch(shadowOf(giveAway).nextStartedActivity).list(R.id.rvCommon)
        waitUntil { records.rows<Any>().size == 1 }
        val record = records.rows<SendRecordData>()[0]
        // The code is compared as a string and recipient_id as the Int 1002, so a change in the
        // type of either field fails the list equality.
        assertEquals(listOf("666888", 1002), listOf(record.room_code.code.toString(), record.recipient_id))
    }

    @Test
    fun `giving away is enabled only with recipient, full phone and code, and a wrong code is refused`() {
        val ids = editor().open(R.id.tv_mine_id)
        val list = ids.list(R.id.rvCommon)
        waitUntil { list.rows<Any>().size == 2 }
        list.row(1).findViewById<View>(R.id.tv_send_send).performClick()
        val send = launch(shadowOf(ids).nextStartedActivity)
        val button = send.findViewById<View>(R.id.btn_send)
        // With all fields empty, both send and get-code start disabled.
        assertFalse(button.isEnabled || send.findViewById<View>(R.id.tvGetCode).isEnabled)
        send.type(R.id.et_send_recipient_id, "1002")
        // This number has ten digits, one short of a full phone number, so neither button may
        // enable.
        send.type(R.id.et_send_phone, "1380000000")
        assertFalse(button.isEnabled || send.findViewById<View>(R.id.tvGetCode).isEnabled)
        send.type(R.id.et_send_phone, "13800000000")
        send.findViewById<View>(R.id.tvGetCode).performClick()
        waitUntil { server.lastSmsCode("13800000000") != null }
        // Having a code sent is not enough: send also needs the code field to be filled.
        assertFalse(button.isEnabled)
        // Appending 9 makes a code that differs from the one sent, yet filled fields alone enable
        // the button; the code is only checked when send is pressed.
        send.type(R.id.et_send_code, server.lastSmsCode("13800000000") + "9")
        assertTrue(button.isEnabled)
        // Clearing the recipient disables send again, so the rule is checked again on every edit.
        send.type(R.id.et_send_recipient_id, "")
        assertFalse(button.isEnabled)
        send.type(R.id.et_send_recipient_id, "1002")
        button.performClick()
        waitUntil { latestToast() == "验证码错误" }
        // A refused code leaves the form open.
        assertFalse(send.isFinishing)
    }
}
