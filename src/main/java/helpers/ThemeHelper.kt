/*
 * Maps the saved theme setting to a style. Even indexes are the normal variant of an accent, and
 * odd indexes are its black variant.
 */
package helpers

import androidx.annotation.StyleRes
import com.norbelia.music.player.R

/**
 * The player's themes, by Settings2.getThemeSetting: one per accent, each in a normal and a dark
 * (black) variant.
 */
object ThemeHelper {
    private val themes = intArrayOf(
        R.style.Theme_Player_Blue, R.style.Theme_Player_Blue_Black,
        R.style.Theme_Player_Green, R.style.Theme_Player_Green_Black,
        R.style.Theme_Player_Orange, R.style.Theme_Player_Orange_Black,
        R.style.Theme_Player_Pink, R.style.Theme_Player_Pink_Black,
        R.style.Theme_Player_Purple, R.style.Theme_Player_Purple_Black,
    )

    /**
     * A setting of 3 gives Green_Black. A negative or too large setting falls back to the Blue
     * theme.
     */
    @JvmStatic
    @StyleRes
    fun getTheme(setting: Int): Int = themes.getOrElse(setting) { themes[0] }
}
