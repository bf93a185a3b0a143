package com.lorlara.dolphin.family

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.pickers
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Home after sign-in, showing one of its tabs (R.id.tabHome, R.id.tabMine, ...). */
fun homeTab(tab: Int): HomeActivity {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<View>(tab).performClick()
    settle()
    return home
}

/** Runs the main looper a second on, so animations and posted work finish. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

fun Activity.view(id: Int): View = findViewById(id)

/** Clicks the view and starts the screen it opens, with the Intent that opened it. */
fun Activity.openFrom(id: Int): Pair<Activity, Intent> {
    findViewById<View>(id).performClick()
    val intent = nextStarted(this)
    return launch(intent) to intent
}

fun Activity.open(id: Int): Activity = openFrom(id).first

/** Lays the list out tall enough to hold every row (the test screen is small). */
private fun RecyclerView.layOutAll() {
    val width = if (width > 0) width else 1080
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(left, top, left + width, top + 20000)
}

/** The item view at an adapter position of a list, once laid out. */
fun RecyclerView.row(position: Int): View {
    waitUntil { (adapter?.itemCount ?: 0) > position && also { it.layOutAll() }.findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The rows of a list, once it has the given number. */
fun RecyclerView.rows(count: Int): List<View> {
    waitUntil {
        adapter?.itemCount == count && also { it.layOutAll() }.let { (0 until count).all { i -> findViewHolderForAdapterPosition(i) != null } }
    }
    return (0 until count).map { findViewHolderForAdapterPosition(it)!!.itemView }
}

/**
 * Taps [opener] until its picker dialog shows (a first tap may only load the options), then picks
 * option [index] and confirms it.
 */
fun pickOption(opener: View, index: Int) {
    waitUntil {
        if ((ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing != true) opener.performClick()
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true
    }
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    pickers(dialog.window!!.decorView).first().value = index
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    settle()
}

/** Answers the picture picker that [click] opens on [activity] with a small picture file. */
fun pickPicture(activity: Activity, click: () -> Unit) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    click()
    val picker = nextStarted(activity)
    val file = File.createTempFile("pick", ".png").apply {
        writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    }
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/** Hands the result a finished screen set back to the screen that started it for one. */
fun returnResult(from: Activity, to: Activity, started: Intent) {
    shadowOf(to).receiveResult(started, shadowOf(from).resultCode, shadowOf(from).resultIntent)
}
