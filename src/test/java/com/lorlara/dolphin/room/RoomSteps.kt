package com.lorlara.dolphin.room

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.widget.RoomFloatManager
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.apis.RoomApi
import com.lorlara.dolphin.entity.home.HomeRoom
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.row
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.ui.room.AnchorRoomFragment
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.standin.NimCloud
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sun.misc.Unsafe

/** Seed users (catalogue.json): each owns one room. */
const val OWNER = "13800000000"   // 小海豚, id 1001, room 小海豚的电台
const val GUEST = "13800000003"   // 老王, id 1004

/**
 * A room test: the backend's chat-room notices go to the in-process IM cloud (as the real server
 * posts them to the IM server), which knows the seed users' profiles.
 */
abstract class RoomTest : AppTest() {
    /**
     * The floating room bubble keeps its room api from the app's first start; tests share one
     * process, so it is pointed at this test's backend, as a fresh app start would.
     */
    @Before
    fun freshFloatApi() {
        val field = RoomFloatManager::class.java.getDeclaredField("roomApi")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), ApiFactory.create(RoomApi::class.java))
    }
}

/** Signs in, opens Mine and taps "my room". */
fun AppTest.enterMyRoom(phone: String = OWNER): AnchorRoomActivity {
    val home = openHome(phone)
    home.findViewById<View>(R.id.tabMine).performClick()
    waitUntil { home.findViewById<TextView>(R.id.tvUserName)?.text?.isNotEmpty() == true }
    home.findViewById<View>(R.id.myRoom).performClick()
    return joined(launch(nextStarted(home)) as AnchorRoomActivity)
}

/** Signs in and taps the room called [name] in the home screen's room list. */
fun AppTest.enterRoomFromHome(phone: String, name: String): AnchorRoomActivity {
    val home = openHome(phone)
    tapRoom(home, name)
    return joined(launch(nextStarted(home)) as AnchorRoomActivity)
}

/** Taps the home list's room called [name]. */
fun tapRoom(home: HomeActivity, name: String) {
    val list = home.findViewById<RecyclerView>(R.id.rvRoom)
    val adapter = list.adapter as BaseQuickAdapter<HomeRoom, *>
    var holder: RecyclerView.ViewHolder? = null
    waitUntil {
        val at = adapter.data.indexOfFirst { it.name == name } + adapter.headerLayoutCount
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        holder = if (at < adapter.headerLayoutCount) null else list.findViewHolderForAdapterPosition(at)
        holder != null
    }
    holder!!.itemView.performClick()
}

/**
 * Waits until the room's join reply and its seats have arrived (the name alone may come first, from
 * the room's info, before the reply that says whether I am seated).
 */
fun joined(room: AnchorRoomActivity): AnchorRoomActivity {
    val rooms = room.viewModel.value
    waitUntil {
        room.findViewById<TextView>(R.id.tvRoomName).text.isNotEmpty() &&
            rooms.joinRoomLiveData.value != null && rooms.allMileStatusListData.value != null
    }
    return room
}

val AnchorRoomActivity.fragment: AnchorRoomFragment get() = anchorRoomFragment

fun AnchorRoomActivity.view(id: Int): View = anchorRoomFragment.requireView().findViewById(id)

/** The seat view of seat [no] (1..8) in the seat grid. */
fun AnchorRoomActivity.seat(no: Int): View = (view(R.id.rvPit) as RecyclerView).row(no - 1)

/**
 * Taps seat [no] and waits until I ([me]) sit there with the room's audio joined. When the seat
 * refresh came before the server's answer, the room opened my seat's menu by itself: it is closed.
 */
fun AnchorRoomActivity.takeSeat(no: Int, me: String) {
    seat(no).performClick()
    sitting(no, me)
}

/** Waits until I sit on seat [no], then closes a "my seat" menu that opened by itself. */
fun AnchorRoomActivity.sitting(no: Int, me: String) {
    waitUntil { seatName(no) == me && fragment.isAttendance && NimCloud.avChannel() == wy_room_id }
    val sofa = fragment.mySofaWindow
    if (sofa.isShowing) sofa.contentView.findViewById<View>(R.id.tvShut).performClick()
    waitUntil { !sofa.isShowing }
}

/** The name shown on seat [no] (1..8). */
fun AnchorRoomActivity.seatName(no: Int): String = seat(no).findViewById<TextView>(R.id.tvNickname).text.toString()

/** Item [position] of the first page of a paged grid (a ViewPager2 whose pages are lists). */
fun pagedItem(pager: ViewPager2, position: Int): View =
    ((pager.getChildAt(0) as RecyclerView).row(0) as RecyclerView).row(position)

/** A view of the popup shown last, once it is there. */
fun <T : View> waitForView(id: Int): T {
    var view: T? = null
    waitUntil {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        view = popup?.takeIf { it.isShowing }?.contentView?.findViewById(id)
        view != null
    }
    return view!!
}

/** The room's settings screen, opened from the more menu (owner only). */
fun AppTest.openSettings(room: AnchorRoomActivity): Activity {
    room.findViewById<View>(R.id.ivMore).performClick()
    waitForView<View>(R.id.tvRoomSet).performClick()
    val set = launch(nextStarted(room))
    waitUntil { set.findViewById<TextView>(R.id.etRoomName).text.isNotEmpty() }
    return set
}

/** A room's fields as the server keeps them. */
fun AppTest.roomOnServer(wy: String): JsonObject =
    api(OWNER, "/api/room/roomInfo", "wy_room_id" to wy, get = true).getAsJsonObject("data").getAsJsonObject("room")
