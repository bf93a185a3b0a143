/*
 * Checks the Mine tab and the screens it opens: the summary and levels, the fans list, the
 * customer-service popup and settings. Each test goes through mineTab, which waits for the
 * summary, then reads views or opens a screen with open() and waits for that screen's own data.
 * The settings test also checks the IM notification config through NimCloud and the settings
 * stored by getSetting.
 */
package com.lorlara.dolphin.mine

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.extension.getSetting
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.FansData
import com.lorlara.dolphin.list
import com.lorlara.dolphin.login.register
import com.lorlara.dolphin.login.tap
import com.lorlara.dolphin.rows
import com.lorlara.dolphin.text
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs 55, 60, 62, 63: summary and levels, fans, customer service, settings. */
class MineTest : AppTest() {

    @Test
    fun `the mine tab shows my summary and its level tiles open my levels`() {
        // The expected values are those of the seeded default account.
        val home = mineTab()
        assertEquals("小海豚", home.text(R.id.tvUserName))
        assertEquals("ID:100001", home.text(R.id.tvID))
        assertEquals("2", home.text(R.id.tvFans))
        assertEquals("上海", home.text(R.id.tvLocation))
        assertTrue(home.findViewById<View>(R.id.tvConstellation).isShown)
        val charm = home.text(R.id.tvCharm)
        // The charm text is kept so the levels screen can be checked to show the same level.
        assertTrue(charm.startsWith("Lv."))

        val levels = home.open(R.id.viewCharmLevel)
        val pager = levels.findViewById<ViewPager2>(R.id.viewPager)
        // ViewPager2 builds pages lazily, so the wait covers both the three pages and the first
        // page's views.
        waitUntil { pager.adapter?.itemCount == 3 && levels.findViewById<View>(R.id.tv_level_left) != null }
        val tabs = levels.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("魅力等级", "财富等级", "在线等级"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(charm, levels.text(R.id.tv_level_left))
        assertTrue(levels.text(R.id.tv_level_info).startsWith("魅力排名"))
    }

    @Test
    fun `a profile with no star and no city hides the label row`() {
        // A newly registered account has neither a star sign nor a city.
        server.register("13900000021", "123456")
        val home = mineTab("13900000021")
        // The row is INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.viewLabel).visibility)
    }

    @Test
    fun `my fans are listed`() {
        val fans = mineTab().open(R.id.viewFans)
        val list = fans.list(R.id.rvCommon)
        waitUntil { list.rows<FansData>().size == 2 }
        // Compared as a set, so the order of the fans is not checked.
        assertEquals(setOf("阿杰", "木子"), list.rows<FansData>().map { it.name }.toSet())
    }

    @Test
    fun `customer service shows the configured contacts`() {
        val home = mineTab()
        home.tap(R.id.tvService)
        val app = RuntimeEnvironment.getApplication()
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val message = shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.tvDialogMessage)
        // The expected string fixes each contact line and the blank line after every one.
        assertEquals("客服QQ：10000\n\n客服电话：400-000-0000\n\n工作时间：每天 9:00-21:00\n\n", message.text.toString())
    }

    @Test
    fun `settings switch notifications through the IM, sound and vibrate only while on, and clear the cache`() {
        // A 4096-byte file in the cache dir that clearing the cache must delete.
        val junk = File(RuntimeEnvironment.getApplication().cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        val settings = mineTab().open(R.id.tvSetting)
        val notification = settings.findViewById<View>(R.id.viewNotification)
        val voice = settings.findViewById<View>(R.id.viewVoice)
        val vibrate = settings.findViewById<View>(R.id.viewVibrate)
        // All three toggles start on.
        assertTrue(notification.isSelected && voice.isSelected && vibrate.isSelected)

        // Turning notifications off also turns sound and vibrate off, and they cannot be turned on
        // while it is off; the IM config must follow, with ring off.
        notification.performClick()
        assertFalse(NimCloud.notificationEnabled())
        assertFalse(voice.isSelected || vibrate.isSelected)
        voice.performClick()
        vibrate.performClick()
        assertFalse(voice.isSelected || vibrate.isSelected)
        assertFalse(NimCloud.statusBarNotificationConfig().ring)

        // When notifications come back on, only sound is turned on again, so vibrate stays off in
        // both the IM config and the stored settings.
        notification.performClick()
        voice.performClick()
        assertTrue(NimCloud.notificationEnabled())
        assertTrue(NimCloud.statusBarNotificationConfig().ring)
        assertFalse(NimCloud.statusBarNotificationConfig().vibrate)
        val stored = settings.getSetting()
        assertTrue(stored.notification && stored.sound && !stored.vibrate)

        val before = settings.text(R.id.tvClearCache)
        settings.findViewById<View>(R.id.tvClearCache).performClick()
        // The size label must change once the cache is cleared.
        assertNotEquals(before, settings.text(R.id.tvClearCache))
        assertFalse(junk.exists())
    }
}
