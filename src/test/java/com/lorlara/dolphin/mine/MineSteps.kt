package com.lorlara.dolphin.mine

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.login.tap
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.waitUntil
import org.robolectric.Robolectric

/** Signs in and opens Home's Mine tab, once it shows the profile. */
fun AppTest.mineTab(phone: String = "13800000000"): HomeActivity {
    signIn(phone)
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.tap(R.id.tabMine)
    waitUntil { home.findViewById<TextView>(R.id.tvUserName)?.text?.isNotEmpty() == true }
    return home
}

/** Taps the view and starts the screen it opened, as Android would. */
fun Activity.open(id: Int): Activity {
    tap(id)
    return launch(nextStarted(this))
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.list(id: Int): RecyclerView = findViewById(id)

/** The data rows of a list (headers and footers left out). */
fun RecyclerView.rows(): List<Any?> = (adapter as BaseQuickAdapter<*, *>).data

/** The view of a data row, once laid out. */
fun RecyclerView.row(position: Int): View {
    val at = position + ((adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0)
    waitUntil {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(at) != null
    }
    return findViewHolderForAdapterPosition(at)!!.itemView
}

/** The right-hand button of the screen's title bar. */
fun Activity.titleRight(id: Int = R.id.titleBar): View = findViewById<TitleBar>(id).let { bar ->
    (0 until bar.childCount).map { bar.getChildAt(it) }
        .first { (it.layoutParams as FrameLayout.LayoutParams).gravity and Gravity.END == Gravity.END }
}
