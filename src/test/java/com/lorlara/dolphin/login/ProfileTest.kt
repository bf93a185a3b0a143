/*
 * Tests the profile screen that a new account meets on its first login. Its submit button turns on
 * only once nickname, sex, birthday and an avatar are all set. The avatar may come from a preset,
 * the gallery or the camera. firstLogin registers through the server helper, logs in and launches
 * the screen that login starts. The tests then drive that screen with taps, the date picker and
 * fed picker results, and read uploads from the activity's LoginViewModel.
 */
package com.lorlara.dolphin.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.FragmentActivity
import com.lorlara.common.extension.getUserInfo
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.ui.login.LoginActivity
import com.lorlara.dolphin.viewmodel.LoginViewModel
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** Job 6: completing the profile after the first login. */
class ProfileTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** A new user's first login, which opens the profile screen. */
    private fun firstLogin(phone: String): Activity {
        server.register(phone, "abc123")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etMobile).setText(phone)
        login.findViewById<EditText>(R.id.etPassword).setText("abc123")
        login.findViewById<View>(R.id.btnLogin).performClick()
        return launch(nextStarted(login))
    }

    /**
     * The profile screen's submit button reuses the btnLogin id.
     */
    private fun Activity.done() = findViewById<View>(R.id.btnLogin)

    @Test
    fun `a first login completes nickname, sex, birthday and a preset avatar, then goes home`() {
        val profile = firstLogin("13900000011")
        assertFalse(profile.done().isEnabled)
        profile.findViewById<EditText>(R.id.etNickname).setText("新朋友")
        profile.findViewById<View>(R.id.viewGenderFemale).performClick()
        profile.findViewById<View>(R.id.tvBirthday).performClick()
        pickDate(1999)
        // pickDate sets only the year, so only the 1999- prefix is checked.
        assertTrue(profile.findViewById<TextView>(R.id.tvBirthday).text.startsWith("1999-"))
        // With nickname, sex and birthday set the button is still off, so the avatar is needed
        // too.
        assertFalse(profile.done().isEnabled)

        profile.tap(R.id.ivAvatar)
        profile.tap(R.id.ivFemale2)
        waitUntil { profile.done().isShown && profile.done().isEnabled }
        profile.findViewById<EditText>(R.id.etNickname).setText("")
        // Clearing the nickname turns the button off again, so the check is made on each edit, not
        // just once.
        assertFalse(profile.done().isEnabled)
        profile.findViewById<EditText>(R.id.etNickname).setText("新朋友")
        profile.done().performClick()

        val home = nextStarted(profile)
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(true, app.getUserInfo()?.info)
        // A fresh sign-in still reports info as true and the new name, so the profile was stored
        // on the server and not only locally.
        signIn("13900000011", "abc123")
        assertEquals(true, app.getUserInfo()?.info)
        assertEquals("新朋友", app.getUserInfo()?.user?.name)
    }

    @Test
    fun `the avatar comes from the gallery or the camera and is served back as uploaded`() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = firstLogin("13900000012") as FragmentActivity
        // The activity-scoped LoginViewModel, whose uploadAvatarLiveData both uploads are read
        // from.
        val uploaded = ViewModelProvider(profile)[LoginViewModel::class.java].uploadAvatarLiveData

        profile.tap(R.id.ivAvatar)
        val picked = pngFile("picked.png")
        profile.tap(R.id.ivGallery)
        answerPicker(profile, picked)
        waitUntil { uploaded.value != null }
        // Fetching the URL held by the view model must give back the picked file's bytes.
        assertArrayEquals(picked.readBytes(), URL(uploaded.value).readBytes())

        // Registering a resolver lets the capture intent resolve to an activity in Robolectric's
        // package manager.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        profile.tap(R.id.ivAvatar)
        profile.tap(R.id.ivCapture)
        val camera = profile.startedForResult()
        val output = camera.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The test writes the photo itself, as the camera app would, at the EXTRA_OUTPUT name
        // inside the external Pictures directory.
        val photo = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        pngFile("shot.png").copyTo(photo)
        // The gallery upload has already set the value, so before lets the wait tell when the
        // second upload lands.
        val before = uploaded.value
        // The camera result carries no data, so the app must read the file it named itself.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null)
        waitUntil { uploaded.value != before }
        assertArrayEquals(photo.readBytes(), URL(uploaded.value).readBytes())
        assertTrue(profile.findViewById<View>(R.id.etNickname).isShown)
    }
}
