/*
 * Drives the home tab through Robolectric. Each test starts from openHome or signIn, and some
 * first seed the stub server or NimCloud. Each click's recorded intent is then followed with
 * nextStarted, and the next screen is launched from it when the test goes on. Lists, headline
 * text, banners and popups load asynchronously, so every check on them is polled with waitUntil
 * instead of read once. Some polls also idle the main looper so animations and fragment
 * transactions can advance. openHotRooms and SearchActivity.search hold steps that several tests
 * share.
 */
package com.lorlara.dolphin.home

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fungo.banner.BannerView
import com.google.android.material.tabs.TabLayout
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.entity.home.History
import com.lorlara.dolphin.entity.home.HomeItem
import com.lorlara.dolphin.entity.home.HomeRoom
import com.lorlara.dolphin.entity.home.Navigation
import com.lorlara.dolphin.entity.home.Search
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.list
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.row
import com.lorlara.dolphin.rows
import com.lorlara.dolphin.text
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.ui.home.HomeRankActivity
import com.lorlara.dolphin.ui.home.HomeSecondActivity
import com.lorlara.dolphin.ui.home.HomeSecondCateActivity
import com.lorlara.dolphin.ui.home.HotRoom2Activity
import com.lorlara.dolphin.ui.home.SearchActivity
import com.lorlara.dolphin.ui.login.WebViewActivity
import com.lorlara.dolphin.ui.mine.FamilyMemberActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.HomeViewModel
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.standin.NimCloud
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Home tab jobs 9-13: the home page, a category, hot rooms by tag, search, rankings. */
class HomeTest : AppTest() {

    /**
     * Null until a PopupWindow has been shown in this test. The rank test reads the user card
     * through it.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    @Test
    fun `job 9 - the home page shows tags, rooms, services, headline and danmaku, refresh and load more`() {
        registerUsers(21) // 25 rooms: one page of 20 and a second of 5
        // Buying a headline before home opens means the first poll already finds one, whose buyer
        // shows as 老王.
        api("13800000003", "/api/broadcast/buyHeadline", "content" to "交个朋友", "price" to "100")
        // This message, sent before home opens, is what the danmaku count check further down
        // expects to find.
        NimCloud.sendChatRoomMessage("900000003", "1002", "大家晚上好", null)

        val home = openHome()
        val rooms = home.list(R.id.rvRoom)
        // The three lists load separately, so the test waits for exactly one page of 20 rooms plus
        // non-empty service and recommend rows before asserting on any of them.
        waitUntil {
            rooms.rows<HomeRoom>().size == 20 && home.list(R.id.rvService).rows<HomeItem>().isNotEmpty() &&
                home.list(R.id.rvRecommend).rows<HomeRoom>().isNotEmpty()
        }
        // The tag order is the server's, and the category test below relies on index 0 and index 1
        // being the first two tags.
        assertEquals(listOf("热门", "交友", "电台", "点唱", "游戏"), home.list(R.id.rvNavigation).rows<Navigation>().map { it.name })
        assertEquals(6, home.list(R.id.rvRecommend).rows<HomeRoom>().size)
        val services = home.list(R.id.rvService).rows<HomeItem>()
        assertEquals(5, services.size)
        assertEquals("更多", services.last().name)
        // The adapter ends with 更多 while the view model's list has no such entry, so that entry is
        // added only to what is shown, not to the shared data.
        assertTrue(ViewModelProvider(home)[HomeViewModel::class.java].homeItemListDate.value!!.none { it.name == "更多" })
        waitUntil { home.findViewById<TextView>(R.id.tvHomeTopName).text == "老王" }
        // A later purchase by another buyer only shows up on a following poll, hence the longer
        // wait after it.
        api("13800000002", "/api/broadcast/buyHeadline", "content" to "点歌", "price" to "200")
        waitUntil(7_000) { home.findViewById<TextView>(R.id.tvHomeTopName).text == "木子" } // the next 5 s tick
        waitUntil { home.findViewById<DanmakuView>(R.id.viewDanmaku).danmakuCount >= 1 }

        rooms.row(19) // the first page is on screen
        (rooms.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreToLoading()
        waitUntil { rooms.rows<HomeRoom>().size == 25 }
        // Rows 15 to 19 come from page one and rows 20 to 24 from page two, so matching titles
        // across that span shows the appended rows are bound at the right positions.
        assertEquals((15..24).map { rooms.rows<HomeRoom>()[it].name }, (15..24).map { rooms.row(it).text(R.id.tvRoomTitle) })
        home.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // autoRefresh plays the header animation before refreshing, so each try advances the
        // looper 100 ms. The refresh replaces the list, so it drops from 25 back to 20 instead of
        // growing.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rooms.rows<HomeRoom>().size == 20
        }
    }

    @Test
    fun `closing the home screen releases its danmaku`() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val danmaku = home.get().findViewById<DanmakuView>(R.id.viewDanmaku)
        waitUntil { danmaku.isPrepared }
        // isPrepared is true while home runs. Its turning false after destroy shows that the
        // activity's teardown releases the danmaku view.
        home.pause().stop().destroy()
        assertFalse(danmaku.isPrepared)
    }

    @Test
    fun `the headline keeps polling after one of its requests fails`() {
        api("13800000003", "/api/broadcast/buyHeadline", "content" to "交个朋友", "price" to "100")
        val home = openHome()
        waitUntil { home.findViewById<TextView>(R.id.tvHomeTopName).text == "老王" }
        // failOnePoll makes one headline request fail. The later purchase can only appear within 7
        // s if polling is scheduled again after that failure.
        failOnePoll()
        api("13800000002", "/api/broadcast/buyHeadline", "content" to "点歌", "price" to "200")
        waitUntil(7_000) { home.findViewById<TextView>(R.id.tvHomeTopName).text == "木子" }
    }

    @Test
    fun `job 10 - a tag opens its category with banner and rooms`() {
        val home = openHome()
        val tags = home.list(R.id.rvNavigation)
        waitUntil { tags.rows<Navigation>().isNotEmpty() }

        // Tag 0 (热门) opens HomeSecondActivity, while tag 1 opens HomeSecondCateActivity below.
        tags.tapRow(0)
        // The target class is asserted inside also, before launch, so a wrong route fails here
        // rather than at a later cast.
        val second = launch(nextStarted(home).also {
            assertEquals(HomeSecondActivity::class.java.name, it.component?.className)
        })
        waitUntil { second.list(R.id.rvRecommend).rows<HomeRoom>().size == 4 }
        val banner = second.findViewById<View>(R.id.bannerContainer) as androidx.cardview.widget.CardView
        // The banner is the CardView's first child, and a pageCount of 2 shows its data has
        // arrived.
        waitUntil { (banner.getChildAt(0) as BannerView<*>).pageCount == 2 }

        // tags still belongs to home, so the second tap's intent is read from home as well.
        tags.tapRow(1)
        val cate = launch(nextStarted(home).also {
            assertEquals(HomeSecondCateActivity::class.java.name, it.component?.className)
        })
        // Tag 1's category holds only 老王交友厅, and entering it carries the room id of 13800000003.
        waitUntil { cate.list(R.id.rvRoom).rows<HomeRoom>().map { it.name } == listOf("老王交友厅") }
        cate.list(R.id.rvRoom).tapRow(0)
        val room = nextStarted(cate)
        assertEquals(AnchorRoomActivity::class.java.name, room.component?.className)
        assertEquals(roomOf("13800000003"), room.getStringExtra("room_id"))
    }

    /** Home, then the hot rooms header's "全部": HotRoom2Activity with its five tag tabs. */
    private fun openHotRooms(): FragmentActivity {
        val home = openHome()
        val rooms = home.list(R.id.rvRoom)
        waitUntil { rooms.rows<HomeRoom>().isNotEmpty() }
        (rooms.adapter as BaseQuickAdapter<*, *>).headerLayout!!.findViewById<View>(R.id.tvAll).performClick()
        val hot = launch(nextStarted(home).also {
            assertEquals(HotRoom2Activity::class.java.name, it.component?.className)
        }) as FragmentActivity
        // Both job 11 tests start from here, once all five tag tabs exist.
        waitUntil { hot.findViewById<TabLayout>(R.id.tlHotRoomTag).tabCount == 5 }
        return hot
    }

    @Test
    fun `job 11 - all hot rooms by tag, and a banner opens its page`() {
        val hot = openHotRooms()
        val page = hot.findViewById<ViewPager>(R.id.vpHotRoomBody)
        // findViewById on the pager returns the first rvResult among the pages it has created, so
        // it can be null before any page exists.
        waitUntil { page.findViewById<RecyclerView>(R.id.rvResult)?.rows<HomeRoom>()?.size == 4 }

        val banner = hot.findViewById<androidx.cardview.widget.CardView>(R.id.bannerContainer).getChildAt(0) as BannerView<*>
        waitUntil { banner.pageCount == 2 }
        // A page click opens WebViewActivity on the banner link, which is the stub server's base
        // URL plus /page/user_agreement.
        banner.performPageClick()
        val web = nextStarted(hot)
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals(server.baseUrl() + "/page/user_agreement", web.getStringExtra("EXTRA_KEY"))
    }

    @Test
    fun `job 11 - another tag tab lists that tag's rooms, and the tabs follow the pager`() {
        val hot = openHotRooms()
        val tabs = hot.findViewById<TabLayout>(R.id.tlHotRoomTag)
        val pager = hot.findViewById<ViewPager>(R.id.vpHotRoomBody)
        tabs.getTabAt(1)!!.select() // 交友
        // select() moves the pager at once, so currentItem can be checked without waiting.
        assertEquals(1, pager.currentItem)
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The pager keeps fragments for several pages, so every fragment is searched for the
            // list that holds tag 1's only room. The 100 ms idle on each try lets the page's
            // transaction and load run.
            hot.supportFragmentManager.fragments.any {
                it.view?.findViewById<RecyclerView>(R.id.rvResult)?.rows<HomeRoom>()?.map { it.name } == listOf("老王交友厅")
            }
        }
        pager.currentItem = 3
        // This is the reverse link: setting the pager selects the matching tab.
        assertEquals(3, tabs.selectedTabPosition)
    }

    private fun SearchActivity.search(key: String) {
        findViewById<EditText>(R.id.etSearch).apply {
            setText(key)
            // onEditorAction with IME_ACTION_SEARCH runs the field's editor action as the
            // keyboard's search key would, so no button is clicked.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
    }

    @Test
    fun `job 12 - search a room by owner name and enter it`() {
        val home = openHome()
        home.findViewById<View>(R.id.tvSearch).performClick()
        val search = launch(nextStarted(home)) as SearchActivity
        // Searching by the owner name 阿杰 finds one room, and entering it carries the room id of
        // 13800000001.
        search.search("阿杰")
        val results = search.list(R.id.rvSearch)
        waitUntil { results.rows<Search>().size == 1 }
        assertEquals("阿杰开黑房", results.rows<Search>()[0].name)
        results.tapRow(0)
        assertEquals(roomOf("13800000001"), nextStarted(search).getStringExtra("room_id"))
    }

    @Test
    fun `a repeated search key stays one history entry, newest first`() {
        signIn()
        val first = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        waitUntil { first.viewModel.value.historyLiveData.value != null } // the stored keys have loaded
        // The searches run after the stored keys have arrived, so they do not race that load.
        first.search("阿杰")
        first.search("木子")
        // The repeated 阿杰 moves to the front instead of adding a second entry, so three searches
        // leave two keys.
        first.search("阿杰")
        // A new SearchActivity reads the history back, which shows the keys were stored and not
        // just kept in the first screen.
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val history = again.list(R.id.rvHistory)
        waitUntil { history.rows<History>().isNotEmpty() }
        assertEquals(listOf("阿杰", "木子"), history.rows<History>().map { it.searchKey })
    }

    @Test
    fun `job 13 - rankings - charm podium opens a user card, family row opens the family`() {
        val home = openHome()
        home.findViewById<View>(R.id.tvRank).performClick()
        val rank = launch(nextStarted(home).also {
            assertEquals(HomeRankActivity::class.java.name, it.component?.className)
        }) as FragmentActivity
        // The safe call covers the time before the ranking fragment's view exists.
        waitUntil { rank.findViewById<TextView>(R.id.tvFirstName)?.text == "小海豚" }
        assertEquals("木子", rank.findViewById<TextView>(R.id.tvSecondName).text)
        rank.findViewById<View>(R.id.ivFirstAvatar).performClick()
        // The card shows before its nickname is filled, so the two are waited for separately.
        waitUntil { popup()?.isShowing == true }
        waitUntil { popup()!!.contentView.findViewById<TextView>(R.id.tvNickName).text == "小海豚" }
        popup()!!.dismiss()

        // Tab 3's family ranking sits in nested fragments, so each fragment's child fragments are
        // searched.
        rank.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        var family: View? = null
        waitUntil {
            family = rank.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .firstOrNull { it.isResumed && it.view?.findViewById<TextView>(R.id.tvFirstName)?.text == "海豚家族" }?.view
            family != null
        }
        family!!.findViewById<View>(R.id.ivFirstAvatar).performClick()
        val members = nextStarted(rank)
        assertEquals(FamilyMemberActivity::class.java.name, members.component?.className)
        assertTrue(members.getStringExtra("EXTRA_KEY")!!.isNotEmpty())
    }
}
