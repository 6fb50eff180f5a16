package com.norbelia.music.player.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import com.norbelia.music.player.MainActivity
import com.norbelia.music.player.R
import com.norbelia.music.player.model.SongItem

/**
 * The media notification of PlayerService: previous, play/pause and next act through the media
 * session; the service stays in the foreground while playing.
 */
class MediaNotifier(private val service: PlayerService) {
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, service.getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    private fun action(icon: Int, title: Int, action: Long) = NotificationCompat.Action(
        icon, service.getString(title), MediaButtonReceiver.buildMediaButtonPendingIntent(service, action)
    )

    fun update(song: SongItem?, playing: Boolean) {
        if (song == null) return
        val open = PendingIntent.getActivity(
            service, 0, Intent(service, MainActivity::class.java).setAction("com.example.music.playerlite.SHOW_PLAYER_DIALOG"),
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(service, CHANNEL)
            .setSmallIcon(R.drawable.ic_songs)
            .setContentTitle(song.title)
            .setContentText(song.artist)
            .setContentIntent(open)
            .setOngoing(playing)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(action(R.drawable.ic_previous, R.string.previous, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
            .addAction(
                if (playing) action(R.drawable.ic_pause, R.string.pause, PlaybackStateCompat.ACTION_PAUSE)
                else action(R.drawable.ic_play, R.string.play, PlaybackStateCompat.ACTION_PLAY)
            )
            .addAction(action(R.drawable.ic_next, R.string.next, PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
            .setStyle(MediaStyle().setMediaSession(service.mediaSession.sessionToken).setShowActionsInCompactView(0, 1, 2))
            .build()
        if (playing) {
            service.startForegroundCompat(NOTIFICATION_ID, notification)
        } else {
            ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_DETACH)
            if (NotificationManagerCompat.from(service).areNotificationsEnabled()) {
                service.getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, notification)
            }
        }
    }

    companion object {
        private const val CHANNEL = "playback"
        const val NOTIFICATION_ID = 2
    }
}
