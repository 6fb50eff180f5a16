/*
 * Checks playback through the real PlayerService that FakeMediaStore installs. It covers starting
 * songs from the list, the mini player and notification, media keys and audio focus, the player
 * and queue dialogs, the sleep timer, restoring the last song, opening files from other apps and
 * the floating lyric. Time moves only when idle advances the main looper's clock, so every wait
 * for playback, timers or lyrics is an idle of a set length. Assertions read controller, the
 * service's player, wherever the screen is not the subject.
 */
package com.norbelia.music.player

import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.norbelia.music.player.activities.PlayerDialog
import com.norbelia.music.player.activities.queue.QueueItemCallback
import com.norbelia.music.player.adapter.QueueAdapter
import com.norbelia.music.player.player.FloatingLyricService
import com.norbelia.music.player.player.PlayerService
import com.norbelia.total.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @Before
    fun library() {
        // dateAdded equals each song's id, and the rows list alphabetically as Alpha, Bravo and
        // Charlie at rows 0 to 2.
        FakeMediaStore.install()
        FakeMediaStore.add(1, "Alpha", "Ann", "First")
        FakeMediaStore.add(2, "Bravo", "Ann", "First")
        FakeMediaStore.add(3, "Charlie", "Bob", "Second")
    }

    /**
     * A getter, so after a reinstall it reads the new service's player, not the old one.
     */
    private val controller get() = FakeMediaStore.service.player

    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Set by start, so a test can deliver new intents to the last screen it started or destroy it.
     */
    private lateinit var screen: org.robolectric.android.controller.ActivityController<MainActivity>

    private fun start(intent: Intent? = null): MainActivity {
        screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = screen.get()
        val songs = main.findViewById<RecyclerView>(R.id.x0)
        // Waits for child views as well as items, because tapSong reaches rows through getChildAt.
        TestSupport.until { songs.adapter?.itemCount == 3 && songs.childCount == 3 }
        return main
    }

    private fun tapSong(main: MainActivity, row: Int) {
        main.findViewById<RecyclerView>(R.id.x0).getChildAt(row).findViewById<View>(R.id.song_item).performClick()
        // Idles so the start of playback from the click has run before the caller asserts.
        idle()
    }

    private fun text(main: android.app.Activity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun tappingASongPlaysFromItAndTheMiniPlayerFollows() {
        val main = start()
        // Row 1 is Bravo. The queue holds Bravo and the song after it, Charlie, but not Alpha
        // above it.
        tapSong(main, 1)
        assertTrue(controller.isPlaying)
        assertEquals("Bravo", controller.currentMusic.title)
        assertEquals(listOf("Bravo", "Charlie"), controller.queue.songs.map { it.title })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.player_layou2).visibility)
        assertEquals("Bravo", text(main, R.id.miniPlayerTitle))
        // The mini player's second line joins the artist and the album with a bullet.
        assertEquals("Ann • First", text(main, R.id.miniPlayerArtist))
        val notification = shadowOf(FakeMediaStore.service).lastForegroundNotification
        // android.title is the key of the notification's title extra.
        assertEquals("Bravo", notification.extras.getString("android.title"))
        // tapping it brings the running screen up with the player dialog
        val tapped = shadowOf(notification.contentIntent).savedIntent
        // The content intent targets MainActivity. Delivering it with newIntent reaches the
        // running screen, and 600 ms of looper time pass before the PlayerDialog is expected.
        assertEquals(MainActivity::class.java.name, tapped.component!!.className)
        screen.newIntent(tapped)
        idle(600)
        assertTrue(ShadowDialog.getLatestDialog() is PlayerDialog)

        // Ten seconds of looper time let the shadow player advance, so the progress bar must have
        // moved off zero.
        idle(10_000)
        assertTrue(main.findViewById<com.google.android.material.progressindicator.LinearProgressIndicator>(R.id.progressBar).progress > 0)
        main.findViewById<View>(R.id.miniPlayerPlayPause).performClick()
        assertFalse(controller.isPlaying)
        main.findViewById<View>(R.id.miniPlayerPlayPause).performClick()
        assertTrue(controller.isPlaying)
    }

    @Test
    fun mediaKeysSkipAndToggleAndLosingFocusPauses() {
        val main = start()
        // Playback starts from Alpha at row 0, so next and previous can be checked in both
        // directions.
        tapSong(main, 0)
        // the media session's callback, as the system hands it a headset's key
        val session = PlayerService::class.java.getDeclaredField("mediaCallback").apply { isAccessible = true }
            .get(FakeMediaStore.service) as MediaSessionCompat.Callback
        // Sends a single key-down event to the session callback, then idles so its effect has run.
        // The callback is read by the private field's name, so renaming mediaCallback breaks this
        // test.
        fun key(code: Int) = session.onMediaButtonEvent(
            Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, code))
        ).also { idle() }
        key(KeyEvent.KEYCODE_MEDIA_NEXT)
        assertEquals("Bravo", controller.currentMusic.title)
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        assertEquals("Alpha", controller.currentMusic.title)
        // HEADSETHOOK toggles playback: the first press pauses and the second resumes.
        key(KeyEvent.KEYCODE_HEADSETHOOK)
        assertFalse(controller.isPlaying)
        key(KeyEvent.KEYCODE_HEADSETHOOK)
        assertTrue(controller.isPlaying)

        // The listener passed with the last focus request lets the test act as the system.
        val focus = shadowOf(main.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(controller.isPlaying)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(controller.isPlaying)
        // a pause by hand stays through a brief loss of focus
        key(KeyEvent.KEYCODE_HEADSETHOOK)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(controller.isPlaying)
        // Playback is resumed first, so the permanent LOSS below has something to pause. No regain
        // follows the loss.
        key(KeyEvent.KEYCODE_HEADSETHOOK)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(controller.isPlaying)

        // the media session leaves with the service
        val mediaSession = FakeMediaStore.service.mediaSession
        // onDestroy is called directly, without the rest of the service lifecycle.
        FakeMediaStore.service.onDestroy()
        assertFalse(mediaSession.isActive)
    }

    /**
     * Both helpers idle after clicking, so the click's effects have landed before the assertions.
     */
    private fun click(dialog: android.app.Dialog, id: Int) {
        dialog.findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun playerDialogButtonsAndTheQueueDialog() {
        val main = start()
        tapSong(main, 0)
        main.findViewById<View>(R.id.miniPlayerLayout).performClick()
        idle()
        val player = ShadowDialog.getLatestDialog() as PlayerDialog
        // Row 0, Alpha, is playing, so the dialog opens on Alpha.
        assertEquals("Alpha", player.findViewById<TextView>(R.id.player_title)!!.text.toString())
        click(player, R.id.player_next)
        assertEquals("Bravo", controller.currentMusic.title)
        click(player, R.id.player_previous)
        assertEquals("Alpha", controller.currentMusic.title)
        click(player, R.id.player_play_pause)
        assertFalse(controller.isPlaying)
        // Playback is resumed before the queue dialog opens.
        click(player, R.id.player_play_pause)

        click(player, R.id.player_queue)
        val queue = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.queueList)!!
        // There are three rows because starting at row 0 queued the whole list. Row 0 is the
        // current song.
        TestSupport.until { queue.childCount == 3 }
        assertEquals("Now playing", queue.getChildAt(0).findViewById<TextView>(R.id.queue_song_detail).text.toString())
        // a drag of the first row down one place moves it in the queue, the current song with it
        QueueItemCallback(queue.adapter as QueueAdapter).onMove(queue, queue.getChildViewHolder(queue.getChildAt(0)), queue.getChildViewHolder(queue.getChildAt(1)))
        // onMove is called on the callback directly instead of through a real drag. Alpha moves to
        // index 1 and stays the current song.
        assertEquals(listOf("Bravo", "Alpha", "Charlie"), controller.queue.songs.map { it.title })
        assertEquals("Alpha", controller.currentMusic.title)
        idle()
        // Row 2 is Charlie, which is not the current song, and its action removes it from the
        // queue.
        queue.getChildAt(2).findViewById<View>(R.id.queue_action).performClick()
        assertEquals(listOf("Bravo", "Alpha"), controller.queue.songs.map { it.title })
        idle()
        // Row 1 is Alpha, the current song, and its action leaves the queue unchanged.
        queue.getChildAt(1).findViewById<View>(R.id.queue_action).performClick()
        assertEquals(listOf("Bravo", "Alpha"), controller.queue.songs.map { it.title })
    }

    @Test
    fun sleepTimerFromPresetOrTypedMinutesCountsDownAndPausesAtTheEnd() {
        val main = start()
        tapSong(main, 0)
        main.findViewById<View>(R.id.miniPlayerLayout).performClick()
        idle()
        val player = ShadowDialog.getLatestDialog()
        // The timer button first leads to an AlertDialog, which confirm() accepts, and then to the
        // timer dialog.
        click(player, R.id.player_timer)
        confirm()
        val timer = ShadowDialog.getLatestDialog()
        // Adding with no minutes typed sets the input layout's error instead of starting a timer.
        click(timer, R.id.add_button)
        assertEquals("Please enter minutes for the timer", timer.findViewById<TextInputLayout>(R.id.minutes_layout)!!.error.toString())
        val presets = timer.findViewById<RecyclerView>(R.id.preset_list)!!
        TestSupport.until { presets.childCount > 0 }
        // The first preset is picked and then added, which closes the dialog.
        presets.getChildAt(0).findViewById<View>(R.id.duration_button).performClick()
        click(timer, R.id.add_button)
        assertFalse(timer.isShowing)

        // After 2 s the remaining time is just under five minutes, for example 0:04:58, which the
        // pattern below accepts.
        idle(2_000)
        click(player, R.id.player_timer)
        confirm()
        val display = ShadowDialog.getLatestDialog()
        assertTrue(display.findViewById<TextView>(R.id.sleep_timer_remaining)!!.text.matches(Regex("0:04:5\\d")))
        // Stopping the timer must keep playback going through the five minutes idled next.
        click(display, R.id.stop_timer_button)
        idle(5 * 60_000)
        assertTrue(controller.isPlaying)

        click(player, R.id.player_timer)
        confirm()
        val typed = ShadowDialog.getLatestDialog()
        // A value beyond Int's maximum, 2,147,483,647, is refused with the same error as an empty
        // field.
        typed.findViewById<TextView>(R.id.minutes_input)!!.text = "99999999999"
        click(typed, R.id.add_button)
        assertEquals("Please enter minutes for the timer", typed.findViewById<TextInputLayout>(R.id.minutes_layout)!!.error.toString())
        typed.findViewById<TextView>(R.id.minutes_input)!!.text = "1"
        click(typed, R.id.add_button)
        // A one-minute timer with one second to spare, so playback must be paused by then.
        idle(61_000)
        assertFalse(controller.isPlaying)
    }

    @Test
    fun theLastSongComesBackPausedAndAFileOpenedFromAnotherAppPlays() {
        val main = start()
        tapSong(main, 1)
        // Bravo is left paused at 30 s, which is the state the next start should restore.
        controller.seekTo(30_000)
        idle()
        main.findViewById<View>(R.id.miniPlayerPlayPause).performClick()

        // the next start: a new process, its service fresh
        FakeMediaStore.install()
        FakeMediaStore.add(1, "Alpha", "Ann", "First")
        FakeMediaStore.add(2, "Bravo", "Ann", "First")
        FakeMediaStore.add(3, "Charlie", "Bob", "Second")
        val app = main.application
        start()
        // on a device the service connects after the library loaded
        shadowOf(app).boundServiceConnections.last()
            .onServiceConnected(ComponentName(app, PlayerService::class.java), FakeMediaStore.service.onBind(null))
        idle()
        assertEquals("Bravo", controller.currentMusic.title)
        // Compares whole seconds, so 30_040 ms counts as 30_000.
        assertEquals(30_000, controller.currentPosition / 1000 * 1000)
        assertFalse(controller.isPlaying)

        // The URI ends in 3, so FakeMediaStore's query by id returns Charlie's row. The song then
        // plays instead of being restored paused.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/audio/media/3")))
        idle()
        assertEquals("Charlie", controller.currentMusic.title)
        assertTrue(controller.isPlaying)
        // a second file while it runs: singleTask hands it to the same screen
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/audio/media/1")))
        idle()
        assertEquals("Alpha", controller.currentMusic.title)

        // a file outside the library plays on a player of its own, released with the screen
        val players = mutableListOf<ShadowMediaPlayer>()
        // The create listener collects every MediaPlayer made from here on, so the test can find
        // the one for the outside file.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val outside = Uri.parse("file:///downloads/Echo.mp3")
        // Gives the shadow player a 60 s length for this URI, which is not in the store.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, outside), ShadowMediaPlayer.MediaInfo(60_000, 0))
        screen.newIntent(Intent(Intent.ACTION_VIEW, outside))
        val echo = players.single { it.dataSource == DataSource.toDataSource(app, outside) }
        assertEquals(ShadowMediaPlayer.State.STARTED, echo.state)
        // Destroying the screen must release that player and leave it in the END state.
        screen.destroy()
        assertEquals(ShadowMediaPlayer.State.END, echo.state)
    }

    @Test
    fun floatingLyricShowsTheCurrentLineAndHidesWithThePlayer() {
        // A temporary folder holds Delta.lrc next to the song's path, folder/Delta.mp3, with lines
        // stamped at 0 s and 5 s.
        val folder = java.nio.file.Files.createTempDirectory("songs").toFile()
        java.io.File(folder, "Delta.lrc").writeText("[00:00.00]first line\n[00:05.00]second line\n")
        // Set before install, because the FloatingLyricService start is expected from the service
        // that install creates.
        ShadowSettings.setCanDrawOverlays(true)
        FakeMediaStore.install()
        FakeMediaStore.add(4, "Delta", "Dee", "Third", folder = folder.path)
        val started = shadowOf(FakeMediaStore.service.application).nextStartedService
        assertEquals(FloatingLyricService::class.java.name, started.component!!.className)
        // The service is built by hand from the recorded intent, because Robolectric only records
        // start requests. Its private lyricView is read by name.
        val lyric = Robolectric.buildService(FloatingLyricService::class.java, started).create().get()
        val view = FloatingLyricService::class.java.getDeclaredField("lyricView").apply { isAccessible = true }.get(lyric) as TextView

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only Delta is in this store, so the list has a single row.
        TestSupport.until { main.findViewById<RecyclerView>(R.id.x0).childCount == 1 }
        tapSong(main, 0)
        // Six seconds pass the 5 s stamp, so the second line shows.
        idle(6_000)
        assertEquals("second line", view.text.toString())
        // The hide action is sent as an app broadcast, and the lyric view must then be GONE.
        main.sendBroadcast(Intent(FloatingLyricService.ACTION_HIDE))
        idle()
        assertEquals(View.GONE, view.visibility)
    }
}
