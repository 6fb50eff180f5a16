package app

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import prefs.PresetValues

/**
 * The player's settings, kept in one SharedPreferences file.
 */
object Settings2 {
    private fun prefs(context: Context) = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** The last song's id and position in milliseconds, or null before anything was played. */
    @JvmStatic
    fun getLastPlayed(context: Context): Pair<Long, Long>? {
        val prefs = prefs(context)
        if (!prefs.contains("last_song")) return null
        return Pair(prefs.getLong("last_song", 0), prefs.getLong("last_position", 0))
    }

    @JvmStatic
    fun saveLastPlayed(context: Context, songId: Long, position: Int) {
        prefs(context).edit().putLong("last_song", songId).putLong("last_position", position.toLong()).apply()
    }

    /** Index of ThemeHelper's themes: the accent's place in the presets, twice, plus one in dark mode. */
    @JvmStatic
    fun getThemeSetting(context: Context): Int =
        PresetValues.accentColors.indexOf(getAccentColor(context)).coerceAtLeast(0) * 2 + if (isDarkMode(context)) 1 else 0

    @JvmStatic
    fun getNightMode(context: Context): Int = prefs(context).getInt("night_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @JvmStatic
    fun setNightMode(context: Context, mode: Int) {
        prefs(context).edit().putInt("night_mode", mode).apply()
    }

    /** Dark mode: black backgrounds instead of the night theme's grey. */
    @JvmStatic
    fun isDarkMode(context: Context): Boolean = prefs(context).getBoolean("dark_mode", false)

    @JvmStatic
    fun setDarkMode(context: Context, dark: Boolean) {
        prefs(context).edit().putBoolean("dark_mode", dark).apply()
    }

    /** A colour resource of PresetValues.accentColors. */
    @JvmStatic
    fun getAccentColor(context: Context): Int = prefs(context).getInt("accent", PresetValues.accentColors[0])

    @JvmStatic
    fun setAccentColor(context: Context, color: Int) {
        prefs(context).edit().putInt("accent", color).apply()
    }

    @JvmStatic
    fun isCoverEnabled(context: Context): Boolean = prefs(context).getBoolean("covers", true)

    @JvmStatic
    fun isFloatingLyricEnabled(context: Context): Boolean = prefs(context).getBoolean("floating_lyric", true)

    /** Folders whose songs the library leaves out. */
    @JvmStatic
    fun getSelectedFolders(context: Context): MutableList<String> =
        ArrayList(prefs(context).getStringSet("hidden_folders", emptySet())!!)

    @JvmStatic
    fun saveFolders(context: Context, folders: List<String>) {
        prefs(context).edit().putStringSet("hidden_folders", HashSet(folders)).apply()
    }

    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
