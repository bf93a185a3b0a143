/*
 * Tests the in-room music player, the device song scan and the tuner's sound effects. Results are
 * checked through NimCloud's audio mixing state, the LitePal database or events on an AV chat
 * observer. Each test first seats the guest through seated, because the music controls refuse a
 * user who is off the seats. The later helper advances the main looper's clock so that delayed
 * progress and playback work runs. Song files are real files in the app's files dir, and
 * DeviceSongs serves them as media store rows from a companion list set before the provider is
 * built.
 */
package com.lorlara.dolphin.room

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.LocalMusic
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.row
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.AVChatStateObserver
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/** Jobs 33-35: background music on a seat, local songs for the playlist, sound effects. */
class RoomMusicTest : RoomTest() {

    /** A song file on the device (its bytes only need to exist for the audio device). */
    private fun song(name: String): File =
        File(RuntimeEnvironment.getApplication().filesDir, "$name.mp3").apply { writeBytes(ByteArray(64_000)) }

    /**
     * Checks the refusal before seating, then takes seat 1, so every caller starts seated with
     * that toast already verified.
     */
    private fun seated(): AnchorRoomActivity {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        room.view(R.id.ivMusicList).performClick()
        assertEquals("请先上麦再操作", latestToast())
        room.takeSeat(1, "老王")
        return room
    }

    /**
     * Robolectric's paused main looper does not advance on its own; idleFor moves its clock
     * forward and runs tasks posted within that span.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun `job 33 - on a seat the player plays, pauses, resumes and stops an added song, not seated is refused`() {
        val path = song("晚风").path
        // The record is saved with isAdd "1" so the song is already in the playlist when the
        // player opens.
        LocalMusic().apply { name = "晚风"; singer = "歌手"; this.path = path; isAdd = "1" }.save()
        val room = seated()
        room.view(R.id.ivRoomMusic).performClick()
        val control = waitForView<View>(R.id.ivControl)
        control.performClick()
        // One click both starts mixing and hands over the saved path.
        assertEquals("playing", NimCloud.avMixingState())
        assertEquals(path, NimCloud.avMixingPath())
        later(2)
        // After two seconds of looper time the progress bar must have moved and the control must
        // be selected.
        waitUntil { waitForView<SeekBar>(R.id.sbProgress).progress > 0 && control.isSelected }
        // Each further click toggles between paused and playing in NimCloud's mixing state;
        // closing the player returns it to idle.
        control.performClick()
        assertEquals("paused", NimCloud.avMixingState())
        control.performClick()
        assertEquals("playing", NimCloud.avMixingState())
        waitForView<View>(R.id.ivClose).performClick()
        assertEquals("idle", NimCloud.avMixingState())
    }

    /** The device's media store finds these songs. */
    private fun deviceSongs(vararg names: String) {
        // Each row follows the column order of DeviceSongs.query: id counting from 1, name,
        // artist, file path, duration 4000, size 64000 and album id 1; song writes the file again,
        // so the path is valid.
        DeviceSongs.rows = names.mapIndexed { i, n -> arrayOf<Any>(i + 1L, n, "歌手", song(n).path, 4000, 64_000L, 1L) }
        // Registers the provider under the "media" authority, the one MediaStore's audio uris use,
        // so the app's scan reads these rows.
        Robolectric.buildContentProvider(DeviceSongs::class.java).create("media")
    }

    @Test
    fun `job 34 - songs found on the device are added to the playlist once`() {
        val room = seated()
        deviceSongs("晚风", "夜曲")
        room.view(R.id.ivMusicList).performClick()
        room.view(R.id.tvPlayer).performClick()
        var player = launch(nextStarted(room))
        var list = player.findViewById<RecyclerView>(R.id.rvMusic)
        waitUntil { list.adapter!!.itemCount == 2 }
        // Adding the first song hides its add button.
        list.row(0).findViewById<View>(R.id.ivMusicAdd).performClick()
        waitUntil { list.row(0).findViewById<View>(R.id.ivMusicAdd).visibility == View.GONE }
        player.findViewById<View>(R.id.ivBack).performClick()

        // The same two songs are served on a second scan. The database must still hold two records
        // with only the first marked added, so a rescan neither duplicates records nor resets the
        // flag.
        deviceSongs("晚风", "夜曲") // scanned again
        room.view(R.id.tvPlayer).performClick()
        player = launch(nextStarted(room))
        list = player.findViewById(R.id.rvMusic)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(2, LitePal.findAll(LocalMusic::class.java).size)
        assertEquals(listOf("晚风"), LitePal.where("isAdd = ?", "1").find(LocalMusic::class.java).map { it.name })
    }

    @Test
    fun `job 35 - a sound effect from the tuner is loaded from the app's files and played in the room`() {
        val events = mutableListOf<String>()
        // Implements the observer as a dynamic proxy. equals, hashCode and toString answer by
        // identity, and every onAudioEffect call is logged as its name and arguments joined by
        // colons. Methods returning a primitive boolean get true, and all others get null.
        val observer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AVChatStateObserver::class.java)) { me, m, args ->
            when {
                m.name == "equals" -> me === args[0]
                m.name == "hashCode" -> System.identityHashCode(me)
                m.name == "toString" -> "effects"
                else -> {
                    if (m.name.startsWith("onAudioEffect")) events.add("${m.name}:${args.joinToString(":")}")
                    if (m.returnType == Boolean::class.javaPrimitiveType) true else null
                }
            }
        } as AVChatStateObserver
        // Registered before entering the room so that no effect event is missed.
        AVChatManager.getInstance().observeAVChatState(observer, true)
        val room = seated()
        room.view(R.id.tvTuner).performClick()
        val sounds = waitForView<RecyclerView>(R.id.rvSound)
        // The tuner lists 10 sounds.
        waitUntil { sounds.adapter!!.itemCount == 10 }
        sounds.row(0).performClick() // 乌鸦
        // Clicking the first sound preloads effect 0, logged with NimCloud's preload ok code;
        // after two seconds of looper time its play event reports completion.
        waitUntil { events.contains("onAudioEffectPreload:0:${NimCloud.AV_EFFECT_PRELOAD_OK}") }
        later(2)
        waitUntil { events.contains("onAudioEffectPlayEvent:0:${NimCloud.AV_EFFECT_PLAY_COMPLETE}") }
    }
}

/** The media store of the test device: audio rows as MediaStore gives them. */
class DeviceSongs : ContentProvider() {
    /**
     * Held in the companion and shared by all provider instances, so every query reads whatever
     * deviceSongs set last.
     */
    companion object {
        var rows: List<Array<Any>> = emptyList()
    }

    override fun onCreate() = true
    /**
     * Ignores the uri, projection, selection, arguments and sort, and returns every row under the
     * same seven audio columns, so the app sees the whole list whatever it asks.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.ALBUM_ID)).apply { rows.forEach { addRow(it) } }

    /**
     * The provider is read only: type is null, insert returns null, and delete and update report 0
     * rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
