/*
 * A single-method callback for an album tap, usable as a lambda.
 */
package listeners

import com.norbelia.music.player.model.Album

fun interface AlbumClickListener {
    fun onAlbumClicked(album: Album)
}
