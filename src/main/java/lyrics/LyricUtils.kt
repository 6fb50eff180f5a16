/*
 * Finds a song's .lrc file and parses it into time-sorted lines. lineAt then searches those lines
 * by playback position.
 */
package lyrics

import java.io.File

/**
 * Lyrics in .lrc files beside the songs ("[mm:ss.xx]line").
 */
object LyricUtils {
    /**
     * Matches minutes and seconds, with an optional fraction after "." or ":". Tags without digits
     * match nothing, so their lines add no entries.
     */
    private val stamp = Regex("""\[(\d+):(\d+)(?:[.:](\d+))?]""")

    /** The .lrc file of the same name in the song's folder, or null. */
    @JvmStatic
    fun findLrcFile(songPath: String?): File? {
        if (songPath == null) return null
        val lrc = File(songPath.substringBeforeLast('.') + ".lrc")
        return if (lrc.isFile) lrc else null
    }

    /** The timed lines, by start time in milliseconds. */
    @JvmStatic
    fun parse(file: File): List<Pair<Long, String>> = file.readLines().flatMap { line ->
        val text = line.replace(stamp, "").trim()
        // Each stamp on a line yields its own entry with the same text.
        stamp.findAll(line).map { m ->
            val fraction = m.groupValues[3]
            // The fraction is read as thousandths after padding or cutting it to three digits.
            // "[01:02.45]" gives (60+2)*1000+450 = 62450, and "[00:01.5]" gives 1500.
            val millis = if (fraction.isEmpty()) 0 else fraction.padEnd(3, '0').take(3).toLong()
            (m.groupValues[1].toLong() * 60 + m.groupValues[2].toLong()) * 1000 + millis to text
        }.toList()
    }.sortedBy { it.first }

    /** The line sung at the position, "" before the first. */
    @JvmStatic
    fun lineAt(lines: List<Pair<Long, String>>, positionMillis: Long): String =
        lines.lastOrNull { it.first <= positionMillis }?.second ?: ""
}
