package com.lorlara.dolphin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.lorlara.stub.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The backend replacement for the tests, started once in-process on a free port of 127.0.0.1,
 * unless dolphin.baseUrl already points the app at one.
 */
object Backend {
    val server: StubServer? by lazy {
        if (System.getProperty("dolphin.baseUrl") != null) null
        else StubServer.start(0).also { System.setProperty("dolphin.baseUrl", it.baseUrl()) }
    }
}

/** Runs the main looper until the condition holds; network replies arrive on other threads. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The activity that this one started next, waited for. */
fun nextStarted(activity: Activity, timeoutMillis: Long = 10_000): Intent {
    var intent: Intent? = null
    waitUntil(timeoutMillis) { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
    return intent!!
}

/** Starts the activity that the intent names, as Android would. */
@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity {
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}
