/*
 * Opens MusicDetailActivity for a song, passing the SongItem itself under the "music" extra for
 * that page to read back.
 */
package helper

import android.app.Activity
import android.content.Intent
import com.norbelia.music.player.activities.MusicDetailActivity
import com.norbelia.music.player.model.SongItem

object SongMenuHelper {
    /** The song's details page. */
    fun onMoreAction(activity: Activity, music: SongItem) {
        activity.startActivity(Intent(activity, MusicDetailActivity::class.java).putExtra("music", music))
    }
}
