/*
 * Builds song intents and display strings: a share chooser that grants the receiver read access to
 * the audio URI, a media-scanner request for a file, and size and duration text in the default
 * locale.
 */
package util

import android.content.Intent
import android.net.Uri
import java.util.Locale

/**
 * formatSize divides by 1,048,576, so 3_000_000 bytes prints as 2.9 MB, with the locale's decimal
 * mark.
 */
object MusicUtil {
    /** The share sheet for one song's audio. */
    @JvmStatic
    fun createShareSongIntent(uri: Uri): Intent = Intent.createChooser(
        Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        null
    )

    /** Asks the media scanner to look at the file again (it was deleted). */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun createScanIntent(uri: Uri): Intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)

    /** "3.5 MB" style. */
    @JvmStatic
    fun formatSize(bytes: Long): String = String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0 * 1024.0))

    /** "3:05", or "1:02:05" from an hour on. */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        // Only whole seconds count: 185_999 ms gives 185 s and "3:05". 3_725_000 ms reaches the
        // hour form as "1:02:05", where the minutes wrap at 60.
        return if (seconds >= 3600) String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60)
    }
}
