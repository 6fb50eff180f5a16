package com.norbelia.music.player.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import interfaces.PlayerCallback
import playback.PlaybackController

/**
 * Binds PlayerService; once bound, its playback controller reports to the callback, which is told
 * to restore its state.
 */
class MusicPlayer(private val context: Context, private val callback: PlayerCallback) {
    private var service: PlayerService? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = (binder as PlayerService.PlayerBinder).getService()
            service!!.player.setListener(callback)
            callback.restorePlaybackState()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            callback.hidePlayer()
        }
    }

    init {
        context.bindService(Intent(context, PlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    fun getController(): PlaybackController? = service?.player

    fun release() {
        service?.player?.setListener(null)
        context.unbindService(connection)
    }
}
