package com.lorlara.dolphin.login

import android.app.Activity
import android.content.ClipData
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import com.lorlara.dolphin.pickers
import com.lorlara.dolphin.viewmodel.LoginViewModel
import com.lorlara.dolphin.waitUntil
import com.lorlara.stub.server.StubServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Registers a phone through the app's LoginViewModel with the code the server made. */
fun StubServer.register(phone: String, password: String) {
    val vm = LoginViewModel()
    vm.sendCode(phone)
    waitUntil { lastSmsCode(phone) != null }
    vm.register(phone, password, lastSmsCode(phone)!!)
    waitUntil { vm.registerSuccessLiveData.value == true }
}

/** Picks a date in the open PickerView dialog: the year column set, the rest as shown; then submit. */
fun pickDate(year: Int) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    pickers(dialog.window!!.decorView).first().value = year
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** A small PNG file in the app's cache, as a gallery item. */
fun pngFile(name: String): File {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Answers the system picker that the activity (or its fragment) opened for a result, as it does: the files' URIs. */
fun answerPicker(activity: Activity, vararg files: File) {
    val started = activity.startedForResult()
    val data = Intent().setData(Uri.fromFile(files[0]))
    if (files.size > 1) {
        data.clipData = ClipData.newRawUri("", Uri.fromFile(files[0])).apply {
            files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) }
        }
    }
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data)
}

/** Clicks the view once it shows (fragments come in through transactions run on the main looper). */
fun Activity.tap(id: Int) {
    waitUntil { findViewById<View>(id)?.isShown == true }
    findViewById<View>(id).performClick()
}

/** The Intent this activity (or one of its fragments) started for a result, waited for. */
fun Activity.startedForResult(): Intent {
    var started: Intent? = null
    waitUntil { shadowOf(this).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 }?.also { started = it.intent } != null }
    return started!!
}
