/*
 * Covers MineActivity, the personal homepage, both for the signed-in user and for another user.
 * The page helper sets the ViewPager2 tab and waits until a fragment of the wanted type has a
 * view, and list() reads that fragment's RecyclerView. longPressPhoto finds the ImageWatcher
 * overlay that a tile click adds to the content view and long-presses the page it shows. ownAlbum
 * opens the user's own homepage on tab 3 and waits for the album data. Server state is set up, and
 * checked afterwards, through fresh MineViewModel instances.
 */
package com.lorlara.dolphin.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.common.widget.imagewatcher.ImageWatcher
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.Photo
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.login.answerPicker
import com.lorlara.dolphin.login.pngFile
import com.lorlara.dolphin.login.startedForResult
import com.lorlara.dolphin.row
import com.lorlara.dolphin.rows
import com.lorlara.dolphin.text
import com.lorlara.dolphin.ui.mine.homepage.MineActivity
import com.lorlara.dolphin.ui.mine.homepage.PhotoFragment
import com.lorlara.dolphin.ui.mine.homepage.UserInfoFragment
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.lorlara.dolphin.waitUntil
import com.lorlara.dolphin.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 58 and 59: personal homepages and the photo album. */
class HomepageTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * ViewPager2 creates its fragments lazily, so the wait is needed before the lookup. The lookup
     * returns the first fragment of type T, which relies on the pager holding one fragment of each
     * type.
     */
    private inline fun <reified T : Fragment> Activity.page(index: Int): T {
        findViewById<ViewPager2>(R.id.viewPager).currentItem = index
        waitUntil { (this as FragmentActivity).supportFragmentManager.fragments.any { it is T && it.view != null } }
        return (this as FragmentActivity).supportFragmentManager.fragments.first { it is T } as T
    }

    private fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.recyclerView)

    /** Opens the picture viewer on a photo of the album and long-presses it there. */
    private fun Activity.longPressPhoto(album: RecyclerView, position: Int) {
        // A tile click opens the viewer as a child of android.R.id.content rather than as a new
        // activity.
        album.row(position).performClick()
        val content = findViewById<ViewGroup>(android.R.id.content)
        // The viewer's first child is a ViewPager2 whose first child is its inner RecyclerView;
        // row 0 there is the page that receives the long press.
        val watcher = (0 until content.childCount).map { content.getChildAt(it) }.first { it is ImageWatcher } as ViewGroup
        ((watcher.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView).row(0).performLongClick()
    }

    private fun ownAlbum(): Pair<Activity, RecyclerView> {
        val page = mineTab().open(R.id.tvMineHome)
        val album = page.page<PhotoFragment>(3).list()
        // The album can show a tile before the photos arrive, so waiting on photoLiveData ties the
        // list to the server's data.
        waitUntil { ViewModelProvider(page as FragmentActivity)[MineViewModel::class.java].photoLiveData.value != null }
        return page to album
    }

    @Test
    fun `my homepage shows my data and gifts, edits my hobbies and changes my cover by long press`() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val page = mineTab().open(R.id.tvMineHome)
        waitUntil { page.text(R.id.tvUserName) == "小海豚" }
        // The ID line is a prefix followed by the seeded account's display code.
        assertEquals("ID:100001", page.text(R.id.tvID))
        val info = page.page<UserInfoFragment>(0)
        // The info page's list is filled with two rows for the seeded account.
        waitUntil { info.list().rows<Any>().size == 2 }
        assertEquals("唱歌,旅行", info.requireView().findViewById<TextView>(R.id.tvHobby).text.toString())

        // Tapping the hobby line opens a popup with an input. Confirming replaces the hobbies with
        // the typed text rather than adding to them, as the expected text shows.
        info.requireView().findViewById<TextView>(R.id.tvHobby).performClick()
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<EditText>(R.id.etReason).setText("看电影")
        popup.contentView.findViewById<TextView>(R.id.btnConfirm).performClick()
        waitUntil { info.requireView().findViewById<TextView>(R.id.tvHobby).text.toString() == "看电影" }

        // A long press on one's own cover opens the picker. The wait passes only once the server
        // stores a path under /uploads/, so both the upload and the profile update ran.
        page.findViewById<android.view.View>(R.id.ivBg).performLongClick()
        answerPicker(page, pngFile("cover.png"))
        waitUntil { myProfile().bj_image!!.contains("/uploads/") }
    }

    @Test
    fun `I add photos to my album and delete one by long press after confirming`() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val (page, album) = ownAlbum()
        // An empty album holds one tile, the add tile, and clicking it opens the picker.
        assertEquals(1, album.adapter!!.itemCount)
        album.row(0).performClick()
        // Two files come back in one answer, so the list grows to three rows: two photos plus the
        // add tile.
        answerPicker(page, pngFile("a.png"), pngFile("b.png"))
        waitUntil { album.rows<Any>().size == 3 }

        // Long-pressing photo 0 in the viewer opens the delete confirmation popup.
        page.longPressPhoto(album, 0)
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val confirm = shadowOf(app).latestPopupWindow
        assertEquals("确定删除这张照片", confirm.contentView.findViewById<TextView>(R.id.tvContent).text.toString())
        confirm.contentView.findViewById<TextView>(R.id.tvConfirm).performClick()
        waitUntil { album.rows<Any>().size == 2 }
        // A fresh view model reads user 1001's photos, the signed-in account, from the server,
        // which proves the delete reached the server and not just the list.
        assertEquals(1, MineViewModel().run {
            getPhotoByUserId("1001")
            waitUntil { photoLiveData.value != null }
            photoLiveData.value!!.size
        })
    }

    @Test
    fun `the album holds at most nine photos`() {
        // signIn lets the view model calls below run before any screen is open.
        signIn()
        val vm = MineViewModel()
        // Eight photos are stored first, leaving one free slot out of nine.
        vm.updatePhoto((1..8).map { "${server.baseUrl()}/static/photo/$it.png" })
        waitUntil { vm.updateUserInfoData.value == true }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val (page, album) = ownAlbum()
        // Nine rows: eight photos plus the add tile.
        waitUntil { album.rows<Any>().size == 9 }
        album.row(8).performClick()
        val picker = page.startedForResult()
        // With one slot left, the picker is asked for a single image.
        assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(pngFile("9.png"))))
        // The data list grows to ten entries, nine photos plus the add entry, while the adapter
        // reports nine items. So once the album is full, the add tile is no longer shown.
        waitUntil { album.rows<Any>().size == 10 }
        assertEquals(9, album.adapter!!.itemCount)
        // The new upload is placed first in the list.
        assertTrue(album.rows<Photo>()[0].photo!!.contains("/uploads/"))
    }

    @Test
    fun `another user's homepage changes neither cover nor album`() {
        signIn()
        // One photo is stored beforehand so that the other user's album has a real photo to
        // long-press.
        MineViewModel().run {
            updatePhoto(listOf("${server.baseUrl()}/static/photo/1.png"))
            waitUntil { updateUserInfoData.value == true }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Signs in as a second account, then opens the first account's homepage.
        val home = mineTab("13800000001")
        MineActivity.start(home, "1001")
        val page = launch(nextStarted(home))
        waitUntil { page.text(R.id.tvUserName) == "小海豚" }
        page.findViewById<android.view.View>(R.id.ivBg).performLongClick()
        // Drains every activity started for a result and requires none with a non-negative request
        // code, so the cover long press started no picker.
        assertTrue(generateSequence { shadowOf(page).nextStartedActivityForResult }.none { it.requestCode >= 0 })

        val album = page.page<PhotoFragment>(3).list()
        // Waits for the photo itself, not just a tile. The count of one shows that another user's
        // album has no add tile.
        waitUntil { album.rows<Photo>().singleOrNull()?.photo != null }
        assertEquals(1, album.adapter!!.itemCount)
        val before = shadowOf(app).latestPopupWindow
        page.longPressPhoto(album, 0)
        val after = shadowOf(app).latestPopupWindow
        // Either no new popup appeared or it is not showing, so no delete was offered.
        assertTrue(after == before || !after.isShowing)
    }

    @Test
    fun `another user's album that cannot load opens its first tile empty in the viewer`() {
        signIn()
        val home = mineTab("13800000001")
        MineActivity.start(home, "1001")
        val page = launch(nextStarted(home))
        waitUntil { page.text(R.id.tvUserName) == "小海豚" }
        server.stop() // offline: the album keeps the tile it shows before its photos come
        page.page<PhotoFragment>(3).list().row(0).performClick()
        val content = page.findViewById<ViewGroup>(android.R.id.content)
        // The viewer still opens on the empty tile.
        assertTrue((0 until content.childCount).any { content.getChildAt(it) is ImageWatcher })
    }
}
