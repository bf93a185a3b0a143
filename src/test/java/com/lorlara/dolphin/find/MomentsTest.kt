/*
 * Drives the moments screens under Robolectric: the find page's new, hot and friends tabs and its
 * age, sex and city filter, the picture viewer, posting a moment, and the detail, homepage and
 * my-moments lists. Each test reaches its screen by tapping through the UI, takes the intent of
 * the activity that tap started and launches it, then acts on list rows and waits until the
 * adapter data matches. The private extensions read a list's BaseQuickAdapter data and its refresh
 * layout. start keeps the ActivityController so a detail screen can be destroyed before the list
 * behind it is checked.
 */
package com.lorlara.dolphin.find

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.widget.imagewatcher.ImageWatcher
import com.lorlara.common.widget.ninegrid.NineGridView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.click
import com.lorlara.dolphin.entity.find.Comment
import com.lorlara.dolphin.entity.find.DynamicInfo
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.login.answerPicker
import com.lorlara.dolphin.login.pngFile
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.pickers
import com.lorlara.dolphin.shownPopup
import com.lorlara.dolphin.ui.find.DynamicFragment
import com.lorlara.dolphin.ui.find.FindFragment
import com.lorlara.dolphin.ui.mine.MineFragment
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The 4000dp height gives lists room to lay out many rows without scrolling, so rows deep in a
 * twelve-item list can be reached by position.
 */
@Config(qualifiers = "w400dp-h4000dp")
class MomentsTest : AppTest() {

    /**
     * Contents of the three moments the feed holds before any test posts. The set compares them
     * without fixing their order, which differs between the new and hot tabs.
     */
    private val seeds = setOf("今晚十点电台见～", "新学了一首歌，来房间听我唱", "求一起上分的队友")

    /**
     * This is the adapter's own data list, not a copy, so later reads see inserts and removals.
     * The cast throws if the list's adapter is not a BaseQuickAdapter.
     */
    @Suppress("UNCHECKED_CAST")
    private val RecyclerView.moments get() = (adapter as BaseQuickAdapter<DynamicInfo, *>).data

    private val DynamicFragment.list get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Requires the list's direct parent to be a SmartRefreshLayout; otherwise the cast throws.
     */
    private val RecyclerView.refresher get() = parent as com.scwang.smart.refresh.layout.SmartRefreshLayout

    /**
     * Selects a tab, then returns the list of that tab's page. Each tab has its own
     * DynamicFragment, so the page is matched by identity against fragmentList[index] rather than
     * by type alone.
     */
    private fun FindFragment.showTab(index: Int): RecyclerView {
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        return requireActivity().page<DynamicFragment> { it === fragmentList[index] }.list
    }

    @Test
    fun `the feed lists new, hot and friends moments and its filter narrows them by age, sex and city`() {
        val find = openFind()
        val view = find.requireView()
        val new = find.showTab(0)
        // Waits for the first load, since the request finishes after the tab opens.
        waitUntil { new.moments.size == 3 }
        assertEquals(seeds, new.moments.map { it.content }.toSet())
        val friends = find.showTab(2)
        // Only one seeded moment comes from a friend, so the friends tab must hold exactly that
        // one.
        waitUntil { friends.moments.map { it.content } == listOf("求一起上分的队友") }
        val hot = find.showTab(1)
        waitUntil { hot.moments.size == 3 }
        // Back to the new tab, so the filter below acts on the list held in new.
        find.showTab(0)

        // men over 30
        view.click(R.id.ivExtMenu)
        // Row 4 of the age list is the over-30 choice, and radioRunner is the sex choice this test
        // treats as men.
        view.findViewById<RecyclerView>(R.id.rvAge).row(4).performClick()
        view.click(R.id.radioRunner)
        view.click(R.id.tvConfirm)
        waitUntil { new.moments.map { it.content } == listOf("求一起上分的队友") }
        // Confirming also collapses the filter menu.
        assertEquals(View.GONE, view.findViewById<View>(R.id.llExtMenu).visibility)
        // A pull-to-refresh must keep the filter, so the list still holds only the matching
        // moment.
        new.refresher.pull()
        assertEquals(listOf("求一起上分的队友"), new.moments.map { it.content })

        // women of 上海
        view.click(R.id.ivExtMenu)
        view.click(R.id.radioThird)
        waitUntil { find.viewModel.value.provinceUIData != null } // the city picker's data loads on its own thread
        view.click(R.id.tvCity)
        // getLatestDialog returns the most recently shown dialog; the cast fails if the city
        // picker is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first picker in the dialog is the province column.
        val provinces = pickers(dialog.window!!.decorView).first()
        // Sets the picker by position. indexOf yields -1 if the name is missing, which would not
        // select it.
        provinces.value = provinces.displayedValues.indexOf("上海市")
        dialog.tap(AlertDialog.BUTTON_POSITIVE)
        // The field joins province and city. For 上海 both have the same name, which gives the
        // doubled text.
        assertEquals("上海市上海市", view.findViewById<TextView>(R.id.tvCity).text.toString())
        view.click(R.id.tvConfirm)
        waitUntil { new.moments.map { it.content } == listOf("今晚十点电台见～") }

        // Reset drops every filter, so all three seeded moments come back.
        view.click(R.id.tvReset)
        waitUntil { new.moments.size == 3 }

        // a like from the shared feed counts
        val likes = new.moments[0].like
        new.row(0).click(R.id.txtLoveCount)
        // The count goes up by exactly one from whatever it was before the tap.
        waitUntil { new.moments[0].like == likes + 1 }

        // a sex picked and left by closing the menu is cleared with the rest when it opens again
        view.click(R.id.ivExtMenu)
        view.click(R.id.radioRunner)
        view.click(R.id.viewExtMenu)
        view.click(R.id.ivExtMenu)
        // radioChampion is the choice that is checked by default. The sex picked before the menu
        // was closed must not survive reopening.
        assertTrue(view.findViewById<RadioButton>(R.id.radioChampion).isChecked)
    }

    @Test
    fun `a picture of a moment opens in the viewer and a long press saves that one, once storage is allowed`() {
        // Posts, as another user, a moment whose two pictures are sent as repeated images[]
        // fields, so it becomes the newest in the feed.
        api(
            "13800000002", "/api/moment/publish", "content" to "看看我的新照片",
            "images[]" to "/static/moment/a.png", "images[]" to "/static/moment/b.png"
        )
        val find = openFind()
        val new = find.showTab(0)
        waitUntil { new.moments.firstOrNull()?.content == "看看我的新照片" }
        val grid = new.row(0).findViewById<NineGridView>(R.id.nineGridView)
        assertEquals(2, grid.childCount)
        // Taps the second of the two cells, so the viewer opens at position 1.
        grid.getChildAt(1).performClick()

        val activity = find.requireActivity()
        // The viewer is added straight into the activity's content view. single() fails if none or
        // more than one is present.
        val watcher = activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<ImageWatcher>().single()
        assertTrue(watcher.isShowing)
        assertEquals(1, watcher.currentPosition)
        // The viewer's first child is its ViewPager2, whose first child is the RecyclerView
        // holding one row per picture. Row 1 is the picture that was tapped.
        val picture = ((watcher.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView).row(1)

        picture.performLongClick()
        // The storage request is refused, so nothing is saved and only the toast appears.
        answerPermissions(activity, granted = false)
        waitToast("请开启权限,否则无法正常使用")

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        picture.performLongClick()
        waitToast("图片已保存")
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()!!
        // Exactly one file in Downloads shows that only the long-pressed picture was saved, not
        // the whole moment. listFiles() returns null if the folder does not exist.
        assertEquals(1, saved.size)
    }

    @Test
    fun `a moment with text, at most 8 pictures and the place is posted and comes first in the feed`() {
        // Grants location, phone, network and storage up front, so the publish screen can fill in
        // the place without asking.
        grant(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val find = openFind()
        find.requireView().click(R.id.ivEdit)
        val publish = launch(nextStarted(find.requireActivity()))
        val location = publish.findViewById<TextView>(R.id.tvLocation)
        // The place text is filled in asynchronously after the screen opens.
        waitUntil { location.text.toString() == "北京市北京市天安门" }

        publish.click(R.id.tvPublish)
        // Publishing with no text is refused at once with a toast, without any wait.
        assertEquals("请填写心情", latestToast())

        publish.findViewById<EditText>(R.id.etPublish).setText("周末去爬山")
        val pictures = publish.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 opens the picture picker.
        pictures.row(0).performClick()
        answerPicker(publish, *Array(9) { pngFile("p${it + 1}.png") })
        waitUntil { (pictures.adapter as BaseQuickAdapter<*, *>).data.size == 10 }
        // Nine pictures are picked. The adapter holds ten entries, but itemCount reports only 8,
        // so no more than eight are shown.
        assertEquals(8, pictures.adapter!!.itemCount)

        publish.click(R.id.tvPublish)
        waitToast("发布成功")
        // A successful post closes the publish screen.
        assertTrue(publish.isFinishing)

        val new = find.showTab(0)
        waitUntil { new.moments.isNotEmpty() }
        // The refresh brings in the new post. The assertions run right after the pull, and the
        // post must come first with its text, place and eight pictures.
        new.refresher.pull()
        assertEquals("周末去爬山", new.moments[0].content)
        assertEquals("北京市北京市天安门", new.moments[0].address)
        assertEquals(8, new.moments[0].images!!.size)
    }

    /** Home, the Mine tab, then "我的主页" and its moments tab. */
    private fun openMyHomepageMoments(): Pair<Activity, RecyclerView> {
        val home = openHome()
        home.findViewById<View>(R.id.tabMine).performClick()
        home.page<MineFragment>().requireView().click(R.id.tvMineHome)
        val homepage = launch(nextStarted(home)) as androidx.fragment.app.FragmentActivity
        // Tab 2 is the homepage's moments tab.
        homepage.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val list = homepage.page<DynamicFragment>().list
        // Waits for the first page of moments to load.
        waitUntil { list.moments.isNotEmpty() }
        return homepage to list
    }

    @Test
    fun `a moment is commented and liked, its comment liked and deleted, then the moment deleted, and the list follows`() {
        val (homepage, list) = openMyHomepageMoments()
        // On the signed-in user's homepage, only that user's seeded moment is listed.
        assertEquals(listOf("今晚十点电台见～"), list.moments.map { it.content })
        list.row(0).performClick()
        // Built through start, so the controller can destroy this detail screen later.
        val (controller, detail) = start(nextStarted(homepage))
        val comments = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter's live list, so the waits below see comments being added and removed.
        @Suppress("UNCHECKED_CAST") val data = (comments.adapter as BaseQuickAdapter<Comment, *>).data

        detail.click(R.id.frameComment)
        val send = shownPopup().contentView
        // A comment of only spaces is not sent, and the input popup stays open.
        send.findViewById<EditText>(R.id.etComment).setText("   ")
        send.click(R.id.ivSend)
        assertTrue(shownPopup().isShowing)
        send.findViewById<EditText>(R.id.etComment).setText("说得好")
        send.click(R.id.ivSend)
        waitUntil { data.map { it.comment } == listOf("说得好") }
        // The comment counter follows the list, going from nothing to 1.
        assertEquals("1", detail.findViewById<TextView>(R.id.tvComment).text.toString())

        val like = detail.findViewById<TextView>(R.id.tvLike)
        like.performClick()
        // A liked moment shows count 1 and is marked selected.
        waitUntil { like.text.toString() == "1" && like.isSelected }

        comments.row(0).click(R.id.tvLike)
        waitUntil { comments.row(0).findViewById<TextView>(R.id.tvLike).text.toString() == "1" }

        comments.row(0).click(R.id.tvDelete)
        // Cancelling the delete popup keeps the comment; the size is checked without waiting.
        shownPopup().contentView.click(R.id.tvCancel)
        assertEquals(1, data.size)
        comments.row(0).click(R.id.tvDelete)
        shownPopup().contentView.click(R.id.tvConfirm)
        waitUntil { data.isEmpty() }
        // After the delete, the counter drops back to 0.
        assertEquals("0", detail.findViewById<TextView>(R.id.tvComment).text.toString())

        detail.onBackPressed()
        // Destroys the detail screen. The homepage list must then show the like it got and the
        // comment count back at 0.
        controller.pause().stop().destroy()
        waitUntil { list.moments[0].like == 1 }
        assertEquals(0, list.moments[0].comment)

        list.row(0).performClick()
        val again = start(nextStarted(homepage)).second
        // A second detail screen on the same moment deletes the moment itself, and the list behind
        // it must empty.
        again.click(R.id.ivDelete)
        shownPopup().contentView.click(R.id.tvConfirm)
        waitToast("删除成功")
        waitUntil { list.moments.isEmpty() }
    }

    @Test
    fun `a moment deleted from its detail leaves my list, also one before the last page loaded`() {
        // Eleven posts as the signed-in user plus the seeded one make twelve, which is more than
        // the first page of ten.
        repeat(11) { api("13800000000", "/api/moment/publish", "content" to "第${it + 1}条") }
        val (homepage, list) = openMyHomepageMoments()
        waitUntil { list.moments.size == 10 }
        (list.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreToLoading() // the list's end reached
        waitUntil { list.moments.size == 12 }
        // Opens a row's detail and confirms deleting its moment from there.
        fun deleteFromDetail(position: Int) {
            list.row(position).performClick()
            start(nextStarted(homepage)).second.click(R.id.ivDelete)
            shownPopup().contentView.click(R.id.tvConfirm)
        }
        // The content is captured first, because the delete shifts every later index.
        val gone = list.moments[5].content
        deleteFromDetail(5)
        waitToast("删除成功")
        // Twelve becomes eleven, and the deleted content must be gone.
        waitUntil { list.moments.size == 11 }
        assertFalse(list.moments.any { it.content == gone })
        // the list still follows the next change
        deleteFromDetail(0)
        waitUntil { list.moments.size == 10 }
    }

    @Test
    fun `my moments list only mine, a like counts, and a delete waits for the confirm tap`() {
        val home = openHome()
        home.findViewById<View>(R.id.tabMine).performClick()
        // Opens the user's own moments list from the Mine tab.
        home.page<MineFragment>().requireView().click(R.id.tvMyDynamic)
        val mine = launch(nextStarted(home))
        val list = mine.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.moments.isNotEmpty() }
        assertEquals(listOf("今晚十点电台见～"), list.moments.map { it.content })

        // The like count of row 0 goes from 0 to 1.
        list.row(0).click(R.id.moods_like_count)
        waitUntil { list.row(0).findViewById<TextView>(R.id.moods_like_count).text.toString() == "1" }

        list.row(0).click(R.id.btn_moods_delete)
        val popup = shownPopup()
        // The delete asks for confirmation first.
        assertEquals("确定删除该动态？", popup.contentView.findViewById<TextView>(R.id.tvContent).text.toString())
        popup.contentView.click(R.id.tvCancel)
        // The size is checked only after the popup has closed, so a cancelled delete removes
        // nothing.
        popup.waitClosed()
        assertEquals(1, list.moments.size)
        list.row(0).click(R.id.btn_moods_delete)
        shownPopup().contentView.click(R.id.tvConfirm)
        waitUntil { list.moments.isEmpty() }
    }

    @Test
    fun `a moment of my second page deleted in its details leaves my moments`() {
        // Same setup as the homepage test, twelve moments across two pages, but on the my-moments
        // list.
        repeat(11) { api("13800000000", "/api/moment/publish", "content" to "第${it}条") }
        val home = openHome()
        home.findViewById<View>(R.id.tabMine).performClick()
        home.page<MineFragment>().requireView().click(R.id.tvMyDynamic)
        val mine = launch(nextStarted(home))
        val list = mine.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.moments.size == 10 }
        (list.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreToLoading()
        waitUntil { list.moments.size == 12 }
        // row 5 (of the second page), then row 0: each delete leaves the list
        for ((position, left) in listOf(5 to 11, 0 to 10)) {
            // Keeps the item itself, so its absence can be checked after the indexes shift.
            val gone = list.moments[position]
            list.row(position).performClick()
            start(nextStarted(mine)).second.click(R.id.ivDelete)
            shownPopup().contentView.click(R.id.tvConfirm)
            waitUntil { list.moments.size == left }
            assertTrue(gone !in list.moments)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Pair<ActivityController<Activity>, Activity> {
        // Loads the activity class named in the intent. This throws if the intent has no component
        // or the class does not exist.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs the activity through create, start and resume, so it is ready for clicks.
        val controller = Robolectric.buildActivity(type, intent).setup()
        return controller to controller.get()
    }
}
