package app

import com.norbelia.music.player.MainActivity
import com.norbelia.music.player.R

/**
 * Process-wide state of the player's UI.
 */
object AppState {
    /** The running main screen, which owns playback; the album and artist screens play through it. */
    @JvmField
    var mainActivity: MainActivity? = null

    @JvmField
    val tabTitles = intArrayOf(R.string.songs, R.string.albums, R.string.artists, R.string.settings)

    /** Shown on the selected tab only. */
    @JvmField
    val tabIcons = intArrayOf(R.drawable.ic_songs, R.drawable.ic_albums, R.drawable.ic_artists, R.drawable.ic_settings)
}
