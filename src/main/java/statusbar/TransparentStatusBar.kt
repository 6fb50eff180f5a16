/*
 * Makes a window draw behind the status bar and pads an optional root view so its content stays
 * below the bar.
 */
package statusbar

import android.graphics.Color
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * A see-through status bar over the page (or one of the given colour); rootView is padded by the
 * bar's height so its content stays below it.
 */
object TransparentStatusBar {
    fun setup(window: Window, rootView: View?, color: Int?) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = color ?: Color.TRANSPARENT
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
                view.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)
                insets
            }
        }
    }
}
