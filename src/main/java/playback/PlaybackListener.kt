/*
 * Receives PlaybackController's mode changes, each song once it starts, and progress as a whole
 * percentage.
 */
package playback

import com.norbelia.music.player.model.SongItem

/**
 * Told about playback as it changes.
 */
interface PlaybackListener {
    /** One of PlaybackController's PLAYING, PAUSED, STOPPED, RESUMED. */
    fun onPlayModeChanged(newMode: Int)

    fun showMusicInfo(music: SongItem)

    /** Position in percent of the song. */
    fun updateProgress(progress: Int)
}
