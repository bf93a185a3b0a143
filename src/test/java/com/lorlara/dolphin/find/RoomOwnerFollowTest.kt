/*
 * A guest enters a room from the home page, follows the room owner with the room's follow button,
 * then opens the owner's card from the avatar. The card must show the owner as followed.
 */
package com.lorlara.dolphin.find

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.room.GUEST
import com.lorlara.dolphin.room.RoomTest
import com.lorlara.dolphin.room.enterRoomFromHome
import com.lorlara.dolphin.shownPopup
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Test

class RoomOwnerFollowTest : RoomTest() {

    @Test
    fun `the room owner followed from inside the room shows as followed on the owner's card`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        val follow = room.findViewById<ImageView>(R.id.ivFollow)
        // The guest does not follow the owner at the start.
        assertFalse(follow.isSelected)
        follow.performClick()
        waitUntil { follow.isSelected }

        room.findViewById<View>(R.id.ivAvatar).performClick()
        val card = shownPopup().contentView
        // The card fetches its state after opening, so the text is waited for rather than read at
        // once.
        waitUntil { card.findViewById<TextView>(R.id.tvFocusOn).text.toString() == "已关注" }
    }
}
