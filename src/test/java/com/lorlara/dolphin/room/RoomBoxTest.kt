/*
 * Tests the treasure box in the owner's own room and the room's share menu. Opening the box once
 * is checked on both sides: the server's balance and backpack, and the box window's diamond count.
 * After that, each popup reached from the box window (records, rules, luck rank, jackpot) is
 * opened, checked once its list or text has loaded, and dismissed before the next one is opened.
 */
package com.lorlara.dolphin.room

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.diamonds
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 36-37: treasure boxes and sharing a room. */
class RoomBoxTest : RoomTest() {

    @Test
    fun `job 36 - a box is opened for diamonds, its win, records, rules, luck rank and jackpot show`() {
        // enterMyRoom comes from RoomTest and enters the owner's room.
        val room = enterMyRoom()
        room.view(R.id.ivFindingNemo).performClick()
        val nemo = room.fragment.findingNemoWindow
        waitUntil { nemo.isShowing }
        val diamond = nemo.contentView.findViewById<TextView>(R.id.tvDiamond)
        assertEquals("10000", diamond.text)
        assertEquals("开1次", nemo.contentView.findViewById<TextView>(R.id.tvTurnOne).text)
        nemo.contentView.findViewById<View>(R.id.tvTurnOne).performClick()
        waitUntil { room.fragment.obtainPopupWindow.isShowing }
        // One opening takes the owner from 10000 to 9980 diamonds on the server; the popup's count
        // is waited on separately.
        assertEquals("9980", diamonds(OWNER))
        waitUntil { diamond.text == "9980" }
        // The prize goes into the owner's backpack: across its entries, the counts add up to one
        // item.
        val bag = api(OWNER, "/api/room/roomGiftBackpack", get = true).getAsJsonArray("data")
        assertEquals(1, bag.sumOf { it.asJsonObject.get("num").asInt })

        // The win popup is closed so that it does not cover the records popup.
        room.fragment.obtainPopupWindow.dismiss()
        nemo.contentView.findViewById<View>(R.id.ivSprinkler).performClick() // records
        val records = waitForView<RecyclerView>(R.id.rvRecord)
        // One box opened gives one record.
        waitUntil { records.adapter!!.itemCount == 1 }
        room.fragment.drawRecordPopupWindow.dismiss()

        nemo.contentView.findViewById<View>(R.id.ivPlain).performClick() // rules
        waitUntil { waitForView<TextView>(R.id.tvRule).text.contains("宝箱") }
        room.fragment.boxRulePopupWindow.dismiss()

        nemo.contentView.findViewById<View>(R.id.ivTrophy).performClick() // luck rank
        val lucky = waitForView<View>(R.id.pager)
        // The luck list sits inside a pager page that may not be attached yet, hence the safe
        // calls.
        waitUntil { lucky.findViewById<RecyclerView>(R.id.rvLucky)?.adapter?.itemCount == 1 }
        room.fragment.luckyDrawPopupWindow.dismiss()

        nemo.contentView.findViewById<View>(R.id.ivJackpot).performClick()
        val jackpot = waitForView<RecyclerView>(R.id.rvJackpotList)
        // The jackpot list is expected to load five entries.
        waitUntil { jackpot.adapter!!.itemCount == 5 }
    }

    @Test
    fun `job 37 - sharing a room without WeChat or QQ installed gives the app's messages`() {
        val room = enterMyRoom()
        room.findViewById<View>(R.id.ivShare).performClick()
        // No WeChat or QQ app is installed under Robolectric, so each share ends in the app's own
        // toast.
        waitForView<View>(R.id.tvWx).performClick()
        waitUntil { latestToast() == "您还没有安装微信" }
        // The share popup must be closed before the share button is tapped again for QQ.
        waitUntil { !room.popupShare.isShowing }
        room.findViewById<View>(R.id.ivShare).performClick()
        waitForView<View>(R.id.tvQQ).performClick()
        waitUntil { latestToast() == "请先安装QQ" }
    }
}
