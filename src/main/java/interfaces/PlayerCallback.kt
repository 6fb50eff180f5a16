/*
 * Extends PlaybackListener with the host calls for restoring playback, hiding the player, and
 * opening the queue or the sleep timer.
 */
package interfaces

import playback.PlaybackListener

/**
 * What the player (MusicPlayer, PlayerDialog) asks of its host.
 */
interface PlayerCallback : PlaybackListener {
    /** The playback service is bound: restore the last song and handle the start intent. */
    fun restorePlaybackState()

    /** Nothing is left to play. */
    fun hidePlayer()

    fun showQueue()

    fun openSleepTimer()
}
