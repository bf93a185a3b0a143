/*
 * Exercises the Find tab's entries under Robolectric: daily sign-in on a calendar, the week-star
 * and pretty-number ranks, fast match with greeting, people nearby in a list and on a map, the
 * location permission and room recommendation. Each test enters through openFind, which signs in
 * and shows the tab, and then uses the private open to click an entry and launch the screen it
 * starts. Screens built on fragments are reached with page, which waits until a fragment of the
 * wanted type has a view. Follows made in one screen are checked again on cards and on the nearby
 * list, so their order within a test matters.
 */
package com.lorlara.dolphin.find

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.CalendarView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.click
import com.lorlara.dolphin.entity.find.NearbyInfo
import com.lorlara.dolphin.entity.find.RankInfo
import com.lorlara.dolphin.entity.home.UserInfo
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.pickers
import com.lorlara.dolphin.rows
import com.lorlara.dolphin.shownPopup
import com.lorlara.dolphin.text
import com.lorlara.dolphin.ui.find.FindFragment
import com.lorlara.dolphin.ui.find.MapFragment
import com.lorlara.dolphin.ui.find.NearbyActivity
import com.lorlara.dolphin.ui.find.NearbyFragment
import com.lorlara.dolphin.ui.find.PrettyFragment
import com.lorlara.dolphin.ui.find.WeekRankFragment
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * The very tall screen lets lists lay out many rows without scrolling.
 */
@Config(qualifiers = "w400dp-h4000dp")
class FindTest : AppTest() {

    /**
     * These are the permissions the nearby screen checks; granting them up front avoids the
     * request flow.
     */
    private val location = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /** Taps an entry of the Find tab and opens the screen it starts. */
    private fun FindFragment.open(id: Int): FragmentActivity {
        requireView().click(id)
        // The result is typed as a FragmentActivity so callers can reach its fragments through
        // page.
        return launch(nextStarted(requireActivity())) as FragmentActivity
    }

    @Test
    fun `signing in marks today on the calendar and adds the server's gold, and a second sign-in is refused`() {
        val sign = openFind().open(R.id.tvSignIn)
        // Gold is 500 before today's sign-in.
        waitUntil { sign.text(R.id.tvGold) == "500" }
        val calendar = sign.findViewById<CalendarView>(R.id.calendarView)
        val today = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so 1 is added to match the header's month.
        assertEquals("${today.get(Calendar.YEAR)}年${today.get(Calendar.MONTH) + 1}月", sign.text(R.id.tvDate))
        // The scheme map is keyed by year, month and day, zero-padded to four, two and two digits.
        val key = String.format("%04d%02d%02d", calendar.curYear, calendar.curMonth, calendar.curDay)
        // Scheme "0" marks today as not yet signed.
        waitUntil { calendar.schemeDates[key]?.scheme == "0" }

        sign.findViewById<View>(R.id.tvConfirm).performClick()
        waitToast("签到成功")
        // A sign-in adds the server's 10 gold, 500 + 10 = 510, and flips today's scheme to "1".
        waitUntil { calendar.schemeDates[key]?.scheme == "1" && sign.text(R.id.tvGold) == "510" }
        assertEquals("已签到", sign.text(R.id.tvConfirm))
        // maxOf(1, …) keeps the bitmap at least 1×1, since createBitmap rejects a zero size;
        // drawing runs the calendar's rendering of the new scheme.
        val bitmap = Bitmap.createBitmap(maxOf(1, calendar.width), maxOf(1, calendar.height), Bitmap.Config.ARGB_8888)
        calendar.draw(Canvas(bitmap))

        sign.findViewById<View>(R.id.tvConfirm).performClick()
        waitToast("今天已经签到过了")
        // The refused second sign-in leaves the gold at 510.
        assertEquals("510", sign.text(R.id.tvGold))

        sign.findViewById<View>(R.id.ivLeft).performClick()
        // Calendar.add rolls the year back when the month goes below January, so the header check
        // holds at year ends.
        today.add(Calendar.MONTH, -1)
        assertEquals("${today.get(Calendar.YEAR)}年${today.get(Calendar.MONTH) + 1}月", sign.text(R.id.tvDate))
    }

    @Test
    fun `the week-star page ranks this week's receivers and senders with the rewards of each place`() {
        val rank = openFind().open(R.id.tvWeekRanking)
        // The receivers' and senders' lists both sit in the current week's fragment.
        val page = rank.page<WeekRankFragment>().requireView()
        val receivers = page.findViewById<RecyclerView>(R.id.recyclerView)
        val senders = page.findViewById<RecyclerView>(R.id.recyclerViewRank)
        waitUntil { receivers.rows<RankInfo>().size == 2 && senders.rows<RankInfo>().size == 2 }
        // Receivers are ordered by diamonds received, 198 before 60.
        assertEquals(listOf("小海豚" to "198", "木子" to "60"), receivers.rows<RankInfo>().map { it.user_info?.name to it.diamond })
        assertEquals(listOf("阿杰", "老王"), senders.rows<RankInfo>().map { it.user_info?.name })
        // the week's gifts and the pretty number come by their own requests
        waitUntil { page.text(R.id.tvGift2).isNotEmpty() && page.text(R.id.tvNumberPick).isNotEmpty() }
        assertEquals("玫瑰", page.text(R.id.tvGift1))
        assertEquals("钻戒", page.text(R.id.tvGift2))

        val rewards = page.findViewById<RecyclerView>(R.id.rvReward)
        // The first place's rewards are shown by default: two of them.
        waitUntil { rewards.rows<Any>().size == 2 }
        assertEquals("周星头像框", rewards.row(0).text(R.id.tvRewardName))
        page.click(R.id.radioRunner)
        // Switching to the runner-up shows that place's single reward.
        waitUntil { rewards.rows<Any>().size == 1 && rewards.row(0).text(R.id.tvRewardName) == "银色头像框" }

        receivers.row(0).click(R.id.ivAvatar)
        // A receiver's avatar opens that user's card as a popup.
        waitUntil { shownPopup().contentView.text(R.id.tvNickName) == "小海豚" }

        rank.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The match excludes the first page's view, so page returns last week's fragment and not
        // the current one.
        val last = rank.page<WeekRankFragment> { it.requireView() != page }.requireView()
        // A differing period proves that last week's data has loaded, not a copy of this week's.
        waitUntil { last.text(R.id.tvNumberPick).isNotEmpty() && last.text(R.id.tvPeriod) != page.text(R.id.tvPeriod) }
        assertTrue(last.findViewById<RecyclerView>(R.id.recyclerView).rows<RankInfo>().isEmpty())
    }

    @Test
    fun `fast match lists other people and greeting one opens the chat with that user`() {
        val match = openFind().open(R.id.tvSpeedMatch)
        val list = match.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.rows<UserInfo>().isNotEmpty() }
        assertEquals(View.GONE, match.findViewById<View>(R.id.tvMatch).visibility)
        // The list is compared as a set, so the order of matched people does not matter.
        assertEquals(setOf("阿杰", "木子", "老王"), list.rows<UserInfo>().map { it.name }.toSet())

        match.click(R.id.tvConfirm)
        // The match label shows at once on confirm, while the match frame appears only later.
        assertEquals(View.VISIBLE, match.findViewById<View>(R.id.tvMatch).visibility)
        waitUntil { match.findViewById<View>(R.id.frameMatch).visibility == View.VISIBLE }

        val who = list.rows<UserInfo>()[0]
        list.row(0).click(R.id.tvGreet)
        val chat = nextStarted(match)
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        // The chat's session is the greeted user's id.
        assertEquals(who.id, chat.getStringExtra("sessionId"))
        launch(chat)
    }

    @Test
    fun `people nearby are listed by distance and shown on the map, and a follow there sticks`() {
        // Granting before opening means the nearby screen finds the permissions already held and
        // requests none.
        grant(*location)
        val find = openFind()
        find.requireView().click(R.id.tvNearby)
        // The controller is kept so that the screen can be destroyed at the end.
        val screen = Robolectric.buildActivity(NearbyActivity::class.java, nextStarted(find.requireActivity())).setup()
        val nearby = screen.get()
        val list = nearby.page<NearbyFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.rows<NearbyInfo>().size == 3 }
        // Three people, ordered by distance.
        assertEquals(listOf("木子", "老王", "阿杰"), list.rows<NearbyInfo>().map { it.user_info?.name })
        val followed = list.row(2).findViewById<TextView>(R.id.tvFollow)
        assertEquals("已关注", followed.text.toString())
        // A row that is already followed shows the followed label and cannot be tapped again.
        assertFalse(followed.isEnabled)

        list.row(0).click(R.id.tvFollow)
        waitUntil { list.row(0).text(R.id.tvFollow) == "已关注" }
        // Following disables the button just as on an already-followed row.
        assertFalse(list.row(0).findViewById<View>(R.id.tvFollow).isEnabled)

        nearby.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val map = nearby.page<MapFragment>().requireView().findViewById<MapView>(R.id.mapView).map
        // every location fix adds a marker per user (the map stands on the same users twice)
        waitUntil { map.mapScreenMarkers.map { (it.`object` as NearbyInfo).user_id }.toSet().size == 3 }
        // The camera is centred on the expected latitude to within 1e-6.
        assertEquals(39.9087, map.cameraPosition.target.latitude, 1e-6)
        map.performMarkerClick(map.mapScreenMarkers.first { (it.`object` as NearbyInfo).user_info?.name == "木子" })
        val card = shownPopup()
        // The card shows the follow made in the list a moment earlier.
        waitUntil { card.contentView.text(R.id.tvNickName) == "木子" && card.contentView.text(R.id.tvFocusOn) == "已关注" }

        // leaving the screen lets the map go (the map view's onDestroy clears its markers)
        card.dismiss()
        screen.pause().stop().destroy()
        assertTrue(map.mapScreenMarkers.isEmpty())
    }

    @Test
    fun `people nearby need the location permission`() {
        // Location is not granted here, so the nearby screen requests it.
        val nearby = openFind().open(R.id.tvNearby)
        nearby.page<NearbyFragment>()
        answerPermissions(nearby, granted = false)
        // A refusal is answered only with a toast.
        waitToast("请开启权限,否则无法正常使用")
    }

    @Test
    fun `the pretty-number contest ranks this week and last, and a follow from it or a card shows on the card and nearby after`() {
        val find = openFind()
        val pretty = find.open(R.id.tvRushList)
        val page = pretty.page<PrettyFragment>().requireView()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.rows<RankInfo>().size == 2 }
        // Ordered by diamonds: 580 before 198.
        assertEquals(listOf("老王" to "580", "阿杰" to "198"), list.rows<RankInfo>().map { it.user_info?.name to it.diamond })
        assertTrue(page.text(R.id.tvNumber).isNotEmpty())
        // Only the presence of "~" in the rules text is checked.
        assertTrue(page.text(R.id.tvRules).contains("~"))

        // row 0 is the rules header
        list.row(1).click(R.id.tvFollow)
        // The card opened right after the follow already shows it.
        list.row(1).click(R.id.ivHeader)
        val card = shownPopup()
        waitUntil { card.contentView.text(R.id.tvNickName) == "老王" && card.contentView.text(R.id.tvFocusOn) == "已关注" }

        pretty.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val previous = pretty.page<PrettyFragment> { it.requireView() != page }.requireView()
        waitUntil { previous.text(R.id.tvNumber).isNotEmpty() }
        // Last week's ranking is empty.
        assertTrue(previous.findViewById<RecyclerView>(R.id.recyclerView).rows<RankInfo>().isEmpty())

        // 木子 followed from her card
        val match = find.open(R.id.tvSpeedMatch)
        val people = match.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { people.rows<UserInfo>().size == 3 }
        people.row(people.rows<UserInfo>().indexOfFirst { it.name == "木子" }).click(R.id.ivAvatar)
        val her = shownPopup().contentView
        // She starts unfollowed on her card.
        waitUntil { her.text(R.id.tvNickName) == "木子" && her.text(R.id.tvFocusOn) == "关注" }
        her.click(R.id.tvFocusOn)
        // Following from the card closes it.
        waitUntil { !shownPopupOrNull() }

        grant(*location)
        val nearby = find.open(R.id.tvNearby)
        val near = nearby.page<NearbyFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { near.rows<NearbyInfo>().size == 3 }
        // All three nearby users are now followed: one from the pretty list, one from her card,
        // and the third who was followed already.
        assertEquals(listOf(1, 1, 1), near.rows<NearbyInfo>().map { it.is_follow })
    }

    /**
     * True only while the latest popup window is showing; false when there is none.
     */
    private fun shownPopupOrNull() =
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true

    @Test
    fun `a room recommendation slot is booked after seeing who else asked, and the room's flow, gifts and rating show`() {
        val recommend = openFind().open(R.id.tvRecommend)
        // Funds start at 718 and the recommendation count at 0.
        waitUntil { recommend.text(R.id.tvFunds) == "718" }
        assertEquals("0", recommend.text(R.id.tvRecommend))

        recommend.click(R.id.btnApply)
        // Applying without a time is refused with a toast.
        assertEquals("请选择推荐时间", latestToast())

        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // The slot runs from 10 to 12 tomorrow, so it lies in the future.
        pickHour(recommend, R.id.tvStartTime, tomorrow, 10)
        pickHour(recommend, R.id.tvEndTime, tomorrow, 12)
        recommend.click(R.id.btnApply)
        val popup = shownPopup()
        // No other room has asked for this slot.
        assertEquals("说明：该时间段已有0个房间申请", popup.contentView.text(R.id.tvTips))
        popup.contentView.click(R.id.tvConfirm)
        // Confirming books the slot, raising the count from 0 to 1.
        waitUntil { recommend.text(R.id.tvRecommend) == "1" }

        recommend.click(R.id.viewRecord)
        val record = launch(nextStarted(recommend))
        val records = record.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { records.rows<Any>().size == 1 }

        recommend.click(R.id.viewFunds)
        val amount = launch(nextStarted(recommend))
        val days = amount.findViewById<RecyclerView>(R.id.recyclerView)
        // The funds screen lists seven days, and the first holds the 718 of income.
        waitUntil { days.rows<Any>().size == 7 }
        assertEquals("718", days.row(0).text(R.id.tvAmount))
        days.row(0).performClick()
        val gifts = launch(nextStarted(amount)).findViewById<RecyclerView>(R.id.recyclerView)
        // A day's detail lists its two gifts.
        waitUntil { gifts.rows<Any>().size == 2 }

        recommend.click(R.id.viewRating)
        val rating = launch(nextStarted(recommend))
        val rooms = rating.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rooms.rows<Any>().size == 2 }
        // The rating screen heads its level with next week's grade.
        assertTrue(rating.text(R.id.tvLevel).startsWith("下周评级："))
    }

    /** Opens the hour picker behind the field and picks the day and hour. */
    private fun pickHour(activity: Activity, field: Int, day: Calendar, hour: Int) {
        activity.click(field)
        // The field's click shows an AlertDialog whose pickers hold the date and hour.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val columns = pickers(dialog.window!!.decorView)
        columns[0].value = day.get(Calendar.YEAR)
        // The month column is 1-based while Calendar.MONTH is 0-based.
        columns[1].value = day.get(Calendar.MONTH) + 1
        columns[2].value = day.get(Calendar.DAY_OF_MONTH)
        columns[3].value = hour
        // The confirm click arrives through the main looper, which tap runs before returning.
        dialog.tap(AlertDialog.BUTTON_POSITIVE)
    }
}
