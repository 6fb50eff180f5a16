/*
 * A single-method callback for an artist tap, usable as a lambda.
 */
package listeners

import com.norbelia.music.player.model.Artist

fun interface ArtistClickListener {
    fun onArtistClicked(artist: Artist)
}
