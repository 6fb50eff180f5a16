/*
 * Rows live in companion lists shared by every test in the process, so install must run before add
 * in each test. It empties the lists, registers this provider for the media authority, and creates
 * the PlayerService that bindService hands out. The app gets rows in insertion order, because
 * query ignores its sort argument. getType, insert and update do nothing.
 */
package com.norbelia.music.player

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore.Audio.AudioColumns
import androidx.test.core.app.ApplicationProvider
import com.norbelia.music.player.player.PlayerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The device's MediaStore audio table for tests: rows the test adds, queried by id, by all music or
 * by file path, and deleted by id. Also does the host's part of starting the player: registers
 * PlayerService for binding and gives the MediaPlayer shadow each song's length.
 */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // Null when the URI does not end in a number, as in a whole-table query, which then
        // matches every row.
        val id = uri.lastPathSegment?.toLongOrNull()
        val cursor = MatrixCursor(projection)
        // Any image URI returns the whole images table, whatever its id or selection.
        if ("images" in uri.pathSegments) {
            images.forEach { row -> cursor.addRow(projection!!.map { row[it] }) }
            return cursor
        }
        // Only a selection that begins with the DATA column name filters rows, comparing the path
        // with the first argument. Every other selection is ignored. A projection is required, and
        // a column missing from a row comes back as null.
        rows.filter { row ->
            (id == null || row[AudioColumns._ID] == id) &&
                (selection?.startsWith(AudioColumns.DATA) != true || row[AudioColumns.DATA] == args!![0])
        }.forEach { row -> cursor.addRow(projection!!.map { row[it] }) }
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        // The URI must end in a numeric id, or this throws. The result is 1 when a row with that
        // id was removed, otherwise 0.
        val id = uri.lastPathSegment!!.toLong()
        return if (rows.removeIf { it[AudioColumns._ID] == id }) 1 else 0
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val rows = mutableListOf<Map<String, Any?>>()
        /** The images table: _id and data (the file's path). */
        val images = mutableListOf<Map<String, Any?>>()
        lateinit var service: PlayerService

        fun install() {
            rows.clear()
            images.clear()
            Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
            val app = ApplicationProvider.getApplicationContext<App>()
            // A new service on each install, so no player state from an earlier test or earlier
            // simulated run carries over.
            service = Robolectric.buildService(PlayerService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, PlayerService::class.java), service.onBind(null)
            )
        }

        fun add(id: Long, title: String, artist: String, album: String, folder: String = "/music",
                dateAdded: Long = id, year: Int = 2000, duration: Long = 180_000) {
            // The song's path is folder/title.mp3, for example /music/Alpha.mp3. Each song is its
            // own album id, and dateAdded defaults to the id.
            val path = "$folder/$title.mp3"
            rows += mapOf(
                AudioColumns._ID to id, AudioColumns.TITLE to title, AudioColumns.ARTIST to artist,
                AudioColumns.ALBUM to album, AudioColumns.ALBUM_ARTIST to artist, AudioColumns.ALBUM_ID to id,
                AudioColumns.DURATION to duration, AudioColumns.SIZE to 3_000_000L, AudioColumns.DATA to path,
                AudioColumns.DISPLAY_NAME to "$title.mp3", AudioColumns.YEAR to year, AudioColumns.TRACK to 1,
                AudioColumns.DATE_ADDED to dateAdded, AudioColumns.GENRE to "Pop",
            )
            // Registers the path with the shadow player, with the song's duration and no
            // preparation delay, so playback of this path can be prepared.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(duration.toInt(), 0))
        }
    }
}
