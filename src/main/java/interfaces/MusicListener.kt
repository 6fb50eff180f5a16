/*
 * Declares the calls the library pages make on their host: replacing or extending the queue, an
 * empty-state action, and a confirmed library reload.
 */
package interfaces

import com.norbelia.music.player.model.SongItem

/**
 * What the library screens ask of the player's host (MainActivity).
 */
interface MusicListener {
    /** Replaces the queue with these songs and plays the first. */
    fun setPlaylist(newList: List<SongItem>)

    /** Adds these songs to the queue while playing, else plays them. */
    fun onMusicAdded(newList: List<SongItem>)

    fun onEmptyAction()

    /** Reloads the library after the user confirms. */
    fun onRefreshRequested()
}
