/*
 * Shows a list of SongItem rows in a RecyclerView and lets the user play, share, open more actions
 * for, or delete a song. Each view holder sends its row click to the MusicListener as the tail of
 * the list from that row, and sends its more button to a popup menu. Share and delete run inside
 * ActionHelper.execute, while more goes to SongMenuHelper. Delete asks for READ_MEDIA_AUDIO
 * through XXPermissions and then removes the MediaStore row. On success it drops the song from
 * this adapter's list and from MainViewModel, broadcasts a scan intent and shows a toast. Because
 * removeMusic casts the shared list to a mutable collection, the list passed in has to support
 * removal.
 */
package com.norbelia.music.player.adapter

import android.Manifest
import android.app.RecoverableSecurityException
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.norbelia.music.player.R
import com.norbelia.total.R as ResourceR
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.DialogUtils
import com.norbelia.total.utils.MemoryCache
import com.bumptech.glide.Glide
import com.hjq.permissions.XXPermissions
import app.Settings2
import toast.ToastUtils
import util.MusicUtil
import interfaces.MusicListener
import com.norbelia.music.player.model.SongItem
import com.norbelia.music.player.viewmodel.MainViewModel
import java.util.Locale
import helper.SongMenuHelper
import action.ActionHelper

/**
 * The activity hosts the popups, dialogs and permission requests, and it also scopes the
 * MainViewModel that deleteMusic updates.
 */
class SongsAdapter(
    val listener: MusicListener,
    private val musicList: List<SongItem>,
    val activity: FragmentActivity
) :
    RecyclerView.Adapter<SongsAdapter.MyViewHolder?>() {

    /**
     * Every AGLogger call in this adapter uses this as its log tag.
     */
    private val tag = SongsAdapter::class.java.simpleName

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once when the holder is created, and onBindViewHolder loads album art with Glide
         * only when this is true.
         */
        val tablet: Boolean

        val cover: ImageView
        val duration: TextView

        val title: TextView
        val subtitle: TextView

        init {
            tablet = Settings2.isTablet(itemView.context)

            cover = itemView.findViewById(R.id.iv_cover)
            title = itemView.findViewById(R.id.tv_title)
            subtitle = itemView.findViewById(R.id.tv_subtitle)
            duration = itemView.findViewById(R.id.tv_duration)
            // The listeners are set once per holder rather than in onBindViewHolder, so they read
            // absoluteAdapterPosition at click time instead of a position captured when the row
            // was bound.
            itemView.findViewById<View>(R.id.song_item).setOnClickListener { v ->
                playFrom(
                    this,
                    v
                )
            }
            itemView.findViewById<View>(R.id.iv_more)
                .setOnClickListener { v -> showMenu(this, v) }
        }

        // Plays the list starting at the clicked song
        private fun playFrom(holder: MyViewHolder, view: View?) {
            // Queues the clicked song and every song after it, e.g. clicking position 3 of 10
            // plays items 3 to 9 (seven songs).
            // A stale position (NO_POSITION, -1) plays nothing.
            if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            listener.setPlaylist(musicList.subList(holder.absoluteAdapterPosition, musicList.size))
        }

        private fun showMenu(holder: MyViewHolder, view: View) {
            AGLogger.d(
                tag,
                "music:absoluteAdapterPosition " + holder.absoluteAdapterPosition
            )
            // getOrNull gives null for NO_POSITION (-1) or an index past the end, so no menu opens
            // for a row that is no longer in the list.
            val music = musicList.getOrNull(holder.absoluteAdapterPosition) ?: return
            AGLogger.d(
                tag,
                "music:$music"
            )
            val popup = PopupMenu(activity, view)
            popup.menuInflater.inflate(R.menu.menu_song, popup.menu)
            // The song is captured when the menu opens, so the chosen item acts on that song even
            // if the list changes while the menu is showing.
            popup.setOnMenuItemClickListener { onMenuItemClick(music, it) }
            popup.show()
        }

        private fun onMenuItemClick(
            music: SongItem,
            it: MenuItem
        ): Boolean {
            if (it.itemId == R.id.action_delete) {
                // This check only picks the dialog text, because the permission request runs on
                // confirm whether or not the permission is already granted.
                val isAudioGranted = XXPermissions.isGranted(
                    activity,
                    Manifest.permission.READ_MEDIA_AUDIO
                )
                ActionHelper.execute(
                    activity
                ) {
                    // For example, when the permission is not granted the dialog shows
                    // confirm_delete_request_permission, which warns the user that a permission
                    // prompt will follow.
                    val content = if (isAudioGranted) {
                        R.string.confirm_delete
                    } else {
                        R.string.confirm_delete_request_permission
                    }
                    DialogUtils.showConfirmDialog(
                        activity,
                        content,
                        ResourceR.drawable.ic_delete,
                        onConfirm = {
                            XXPermissions.with(activity)
                                .permission(Manifest.permission.READ_MEDIA_AUDIO)
                                .request { permissions, all: Boolean ->
                                    deleteMusic(music, 1234, permissions, all)
                                }
                        },
                        onCancel = {

                        }
                    )
                }

                return true
            } else if (it.itemId == R.id.action_more) {
                SongMenuHelper.onMoreAction(
                    activity,
                    music
                )
                return true
            } else if (it.itemId == R.id.action_share) {
                ActionHelper.execute(
                    activity
                ) {
                    // Builds the song's MediaStore audio URI from its id, so id 42 becomes the
                    // external audio content URI with /42 appended.
                    val uri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        music.id
                    )
                    activity.startActivity(
                        MusicUtil.createShareSongIntent(
                            uri
                        )
                    )
                }
                return true
            }
            // Returning false leaves any unknown menu item unhandled.
            return false
        }
    }

    override fun getItemCount(): Int {
        return musicList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // RecyclerView supplies a position between 0 and getItemCount() minus 1.
        val music = musicList[position]
        holder.title.text = music.title
        holder.subtitle.text = String.format(Locale.getDefault(), "%s • %s", music.artist, music.album)
        // A duration of -1 hides the whole line, so the file size is hidden along with the
        // duration.
        if (music.duration == -1L) {
            holder.duration.visibility = View.GONE
        } else {
            holder.duration.visibility = View.VISIBLE
            holder.duration.text = String.format(
                Locale.getDefault(), "%s • %s",
                MusicUtil.formatSize(music.size),
                MusicUtil.formatDuration(music.duration)
            )
        }

        // Tablet rows with non-empty art load through Glide, and any row with empty art gets the
        // default cover. A phone row with non-empty art matches neither branch, so this method
        // does not set its cover.
        if (holder.tablet && music.albumArt != "") {
            Glide.with(holder.cover.context)
                .load(music.albumArt)
                .placeholder(R.drawable.default_cover)
                .into(holder.cover)
        } else if (music.albumArt == "") {
            holder.cover.setImageResource(R.drawable.default_cover)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Passing attachToRoot as false is needed because RecyclerView attaches the row view
        // itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_song, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Collection.remove drops only the first element equal to music, and notifyDataSetChanged then
     * rebinds every visible row. deleteMusic calls this only after the system reports at least one
     * deleted row.
     */
    fun removeMusic(music: SongItem) {
        AGLogger.d(tag, "music  musicList " + musicList.size)
        AGLogger.d(
            tag,
            "music  musicList $music"
        )
        (musicList as MutableCollection<SongItem>).remove(music)
        AGLogger.d(tag, "music  musicList " + musicList.size)
        notifyDataSetChanged()

    }

    private fun deleteMusic(
        music: SongItem,
        requestCode: Int,
        permissions: MutableList<String>,
        isAll: Boolean
    ) {
        // The request callback's isAll is false unless every requested permission was granted, and
        // in that case nothing is deleted and the user sees permission_denied.
        if (isAll) {
            val deleteUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                music.id
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Deleting another app's file may require the user's consent
                try {
                    // delete returns the number of rows removed. Only a positive count updates the
                    // list, the ViewModel, the scan broadcast and the toast, so a count of 0
                    // changes nothing on this path.
                    if (activity.contentResolver.delete(deleteUri, null, null) > 0) {
                        removeMusic(music)
                        ViewModelProvider(activity)[MainViewModel::class.java].removeSong(music)
                        activity.sendBroadcast(MusicUtil.createScanIntent(deleteUri))
                        ToastUtils.show(R.string.delete_success)
                    }
                } catch (securityException: RecoverableSecurityException) {
                    // The exception carries the system's consent prompt. The song is stored in
                    // MemoryCache under "delete_music" and is also passed in the fill-in intent,
                    // so whatever handles the result for requestCode can find the song again. This
                    // method does not retry the delete after consent.
                    val intentSender =
                        securityException.userAction.actionIntent.intentSender
                    MemoryCache.put("delete_music", music)

                    val requests = Intent()
                    requests.putExtra("music", music)
                    ActivityCompat.startIntentSenderForResult(
                        activity,
                        intentSender,
                        requestCode,
                        requests,
                        0,
                        0,
                        0,
                        null
                    )
                }
            } else if (activity.contentResolver
                    .delete(
                        deleteUri,
                        "_id = ?",
                        arrayOf(music.id.toString())
                    ) > 0
            ) {
                removeMusic(music)
                ViewModelProvider(activity)[MainViewModel::class.java].removeSong(music)
                activity.sendBroadcast(MusicUtil.createScanIntent(deleteUri))
                ToastUtils.show(R.string.delete_success)
                val requests = Intent()
                requests.putExtra("music", music)
                // Nothing answers this bare intent; the removal above is already done.
                try {
                    activity.startActivityForResult(
                        requests, requestCode
                    )
                } catch (e: ActivityNotFoundException) {
                    AGLogger.e(tag, "no result screen", e)
                }

            } else {
                // Reached only when the pre-Q delete removed no rows.
                ToastUtils.show(R.string.delete_failed)
            }
        } else {
            ToastUtils.show(R.string.permission_denied)
        }
    }
}
