/*
 * Holds the fixed lists of accent colours and sleep timer lengths, and an in-memory flag for the
 * about message.
 */
package prefs

import com.norbelia.music.player.R

/**
 * The choices the settings and the sleep timer offer.
 */
object PresetValues {
    /**
     * The order matches ThemeHelper's theme pairs: blue, green, orange, pink, purple.
     */
    @JvmField
    val accentColors: List<Int> = listOf(
        R.color.accent_blue, R.color.accent_green, R.color.accent_orange, R.color.accent_pink, R.color.accent_purple,
    )

    /** Sleep timer presets, in minutes. */
    @JvmField
    val sleepDurations: List<Int> = listOf(5, 10, 15, 30, 45, 60, 90)

    /** Whether the about message was shown since the app started. */
    var aboutShown = false
        private set

    fun notifyAboutShown() {
        aboutShown = true
    }
}
