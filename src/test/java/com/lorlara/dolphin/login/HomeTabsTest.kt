package com.lorlara.dolphin.login

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.waitUntil
import org.junit.Test
import org.robolectric.Robolectric

class HomeTabsTest : AppTest() {

    private fun shownList(root: View, id: Int): RecyclerView? = when {
        !root.isShown -> null
        root.id == id && root is RecyclerView -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shownList(root.getChildAt(it), id) }
        else -> null
    }

    @Test
    fun `home shows its four tabs with the server's data`() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val root = home.findViewById<View>(R.id.homeContainer)
        waitUntil { (shownList(root, R.id.rvRoom)?.adapter?.itemCount ?: 0) > 0 }
        waitUntil { (shownList(root, R.id.rvNavigation)?.adapter?.itemCount ?: 0) > 0 }

        home.findViewById<View>(R.id.tabFind).performClick()
        waitUntil { (shownList(root, R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }

        home.findViewById<View>(R.id.tabMessage).performClick()
        waitUntil { home.findViewById<View>(R.id.viewNotification)?.isShown == true && shownList(root, R.id.recyclerView) == null }

        home.findViewById<View>(R.id.tabMine).performClick()
        waitUntil { home.findViewById<TextView>(R.id.tvUserName)?.let { it.isShown && it.text == "小海豚" } == true }
    }
}
