package com.norbelia.music.player.activities

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.Settings2
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norbelia.music.player.R
import interfaces.PlayerCallback
import playback.PlaybackController

/**
 * The full player: the current song with its cover (when covers are on), play/pause, previous,
 * next and a seek bar, refreshed twice a second while shown; queue and sleep timer go to the host.
 */
class PlayerDialog(
    private val activity: Activity,
    private val controller: PlaybackController?,
    private val callback: PlayerCallback,
) : BottomSheetDialog(activity) {
    private val handler = Handler(Looper.getMainLooper())
    private val title: TextView
    private val artist: TextView
    private val cover: ImageView
    private val playPause: ImageButton
    private val seekBar: SeekBar
    private var coverPath: String? = null

    private val ticker = object : Runnable {
        override fun run() {
            refresh()
            handler.postDelayed(this, 500)
        }
    }

    init {
        setContentView(R.layout.dialog_player)
        title = findViewById(R.id.player_title)!!
        artist = findViewById(R.id.player_artist)!!
        cover = findViewById(R.id.player_cover)!!
        playPause = findViewById(R.id.player_play_pause)!!
        seekBar = findViewById(R.id.player_seek)!!
        playPause.setOnClickListener { controller?.playPause(); refresh() }
        findViewById<View>(R.id.player_previous)!!.setOnClickListener { controller?.playPrevious() }
        findViewById<View>(R.id.player_next)!!.setOnClickListener { controller?.playNext() }
        findViewById<View>(R.id.player_queue)!!.setOnClickListener { callback.showQueue() }
        findViewById<View>(R.id.player_timer)!!.setOnClickListener { callback.openSleepTimer() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) controller?.seekTo(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    private fun refresh() {
        val song = controller?.currentMusic ?: return
        title.text = song.title
        artist.text = song.artist
        if (Settings2.isCoverEnabled(activity) && song.albumArt != coverPath) {
            coverPath = song.albumArt
            Glide.with(activity).load(song.albumArt).placeholder(R.drawable.default_cover).into(cover)
        }
        playPause.setImageResource(if (controller.isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
        seekBar.max = controller.duration
        seekBar.progress = controller.currentPosition
    }

    override fun onStart() {
        super.onStart()
        handler.post(ticker)
    }

    override fun onStop() {
        handler.removeCallbacks(ticker)
        super.onStop()
    }
}
