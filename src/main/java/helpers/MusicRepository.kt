/*
 * Reads songs from Android's MediaStore audio table and turns each cursor row into a SongItem.
 * Both loadMusic and getMusicFromUri go through query, which asks for the fixed projection and
 * maps each row with toSong. A null cursor from the resolver yields an empty list, and the cursor
 * is closed after reading.
 */
package helpers

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore.Audio.AudioColumns
import android.provider.MediaStore.Audio.Media
import com.norbelia.music.player.model.SongItem
import java.io.File

/**
 * The device's songs, from MediaStore.
 */
object MusicRepository {
    private val albumArt = Uri.parse("content://media/external/audio/albumart")

    /**
     * GENRE is requested only from Android 11 (API 30) on. On older systems the column is absent,
     * and toSong leaves genre null.
     */
    private val projection = listOfNotNull(
        AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.ALBUM_ARTIST,
        AudioColumns.ALBUM_ID, AudioColumns.DURATION, AudioColumns.SIZE, AudioColumns.DATA, AudioColumns.DISPLAY_NAME,
        AudioColumns.YEAR, AudioColumns.TRACK, AudioColumns.DATE_ADDED,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) AudioColumns.GENRE else null,
    ).toTypedArray()

    /**
     * Rows whose IS_MUSIC flag is 0 are left out. The remaining rows keep whatever order the
     * provider returns.
     */
    @JvmStatic
    fun loadMusic(context: Context): MutableList<SongItem> =
        query(context.contentResolver, Media.EXTERNAL_CONTENT_URI, "${AudioColumns.IS_MUSIC} != 0", null)

    /**
     * The library's song for a file opened from another app (a MediaStore or file URI), or null
     * when MediaStore does not hold it.
     */
    @JvmStatic
    fun getMusicFromUri(context: Context, uri: Uri): SongItem? = when {
        // A MediaStore URI already names its row, so it is queried directly. A file URI is matched
        // by its path against the DATA column, and any other scheme yields null.
        uri.authority == "media" -> query(context.contentResolver, uri, null, null)
        uri.scheme == ContentResolver.SCHEME_FILE ->
            query(context.contentResolver, Media.EXTERNAL_CONTENT_URI, "${AudioColumns.DATA} = ?", arrayOf(uri.path))
        else -> emptyList()
    }.firstOrNull()

    private fun query(resolver: ContentResolver, uri: Uri, selection: String?, args: Array<String?>?): MutableList<SongItem> {
        val songs = ArrayList<SongItem>()
        resolver.query(uri, projection, selection, args, null)?.use { cursor ->
            while (cursor.moveToNext()) songs += cursor.toSong()
        }
        return songs
    }

    /**
     * A column missing from the cursor gives null instead of an error from getString.
     */
    private fun Cursor.text(column: String): String? = getColumnIndex(column).let { if (it < 0) null else getString(it) }

    private fun Cursor.number(column: String): Long? = getColumnIndex(column).let { if (it < 0 || isNull(it)) null else getLong(it) }

    private fun Cursor.toSong() = SongItem().also {
        // The id is the only required value; a null id makes the non-null assertion throw.
        it.id = number(AudioColumns._ID)!!
        it.path = text(AudioColumns.DATA) ?: ""
        // Names fall back in a chain: without DISPLAY_NAME the path's file name is used, and
        // without TITLE that display name is used.
        it.displayName = text(AudioColumns.DISPLAY_NAME) ?: File(it.path).name
        it.title = text(AudioColumns.TITLE) ?: it.displayName
        it.artist = text(AudioColumns.ARTIST)
        it.album = text(AudioColumns.ALBUM)
        it.albumArtist = text(AudioColumns.ALBUM_ARTIST) ?: it.artist
        it.duration = number(AudioColumns.DURATION) ?: -1
        it.size = number(AudioColumns.SIZE) ?: 0
        it.folder = File(it.path).parent ?: ""
        it.albumArt = number(AudioColumns.ALBUM_ID)?.let { album -> ContentUris.withAppendedId(albumArt, album).toString() } ?: ""
        it.genre = text(AudioColumns.GENRE)
        it.year = (number(AudioColumns.YEAR) ?: 0).toInt()
        it.track = (number(AudioColumns.TRACK) ?: 0).toInt()
        it.dateAdded = number(AudioColumns.DATE_ADDED) ?: 0
    }
}
