/*
 * Completes a MediaStore song delete after the system's consent screen returns, using the song
 * parked in MemoryCache under "delete_music".
 */
package helper

import android.app.Activity
import android.content.ContentUris
import android.provider.MediaStore
import com.norbelia.music.player.R
import com.norbelia.music.player.adapter.SongsAdapter
import com.norbelia.music.player.model.SongItem
import com.norbelia.total.utils.MemoryCache
import toast.ToastUtils

/**
 * Finishes a song delete that needed the user's consent (request code 1234): the song kept under
 * "delete_music" is deleted and leaves the list.
 */
object DeleteHelper {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, adapter: SongsAdapter) {
        if (requestCode != 1234) return
        // Without a cached song nothing happens, not even a toast; a refused consent only shows
        // the failure message.
        val music = MemoryCache.getObject("delete_music", SongItem::class.java) ?: return
        if (resultCode != Activity.RESULT_OK) {
            ToastUtils.show(R.string.delete_failed)
            return
        }
        // The row is removed by its MediaStore id before the list drops the song, and success is
        // shown only after both steps.
        activity.contentResolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.id), null, null)
        adapter.removeMusic(music)
        ToastUtils.show(R.string.delete_success)
    }
}
