/*
 * Opens the theme, debug and youth-mode screens from their settings-menu intents under Robolectric
 * and checks what each one shows and keeps. Each test waits for app start-up first. The theme and
 * youth tests then destroy the first screen and build a fresh one, to show that the choice
 * outlived that instance.
 */
package com.norbelia.total.activity

import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.AppState
import app.Settings2
import com.norbelia.music.player.App
import com.norbelia.total.R
import com.norbelia.total.TestSupport
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ThemeDebugYouthTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun started() = TestSupport.awaitStartUp()

    /**
     * Returns the activity controller rather than the activity, so a test can later pause, stop
     * and destroy it.
     */
    private fun <T : android.app.Activity> open(label: Int, page: Class<T>) =
        Robolectric.buildActivity(page, TestSupport.openFromSettingsMenu(label)).setup()

    @Test
    fun themeWarnsOnceAndTheChoiceIsSavedAndApplied() {
        // The first visit is expected to show a warning dialog; pressing its positive button
        // accepts it.
        val first = open(R.string.menu_theme, AGThemeComposeActivity::class.java)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The music screen's current instance is kept so that its replacement can be detected by
        // reference.
        val main = AppState.mainActivity
        compose.onNodeWithText("accent_green").performClick()
        // Polled, since saving happens only after Compose processes the click; waitForIdle runs
        // pending work before each check.
        TestSupport.until { compose.waitForIdle(); Settings2.getAccentColor(app) == R.color.accent_green }
        TestSupport.until { AppState.mainActivity !== main }  // the music screen recreated with it

        // opened again: no warning, the saved choice is marked
        val warning = ShadowDialog.getLatestDialog()
        // The first screen is destroyed before the second is built, and the second is built
        // without the menu intent.
        first.pause().stop().destroy()
        Robolectric.buildActivity(AGThemeComposeActivity::class.java).setup()
        // The same dialog object as before means the second visit showed no new warning.
        assertSame(warning, ShadowDialog.getLatestDialog())
        // In the unmerged tree, the parent of the colour's text node holds exactly one selectable
        // child, and that child must be selected; filterToOne fails on zero or several.
        compose.onNodeWithText("accent_green", useUnmergedTree = true).onParent().onChildren().filterToOne(isSelectable()).assertIsSelected()
    }

    @Test
    fun debugScreenShowsTheFrameworksFacts() {
        // The custom server URL and the device ID are set before the screen is built, so it shows
        // these values.
        ServerUrlConfig.setCustomUrl(app, "http://127.0.0.1:9")
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5a2c91f0e4b7d388")
        open(R.string.menu_debug, AGDebugActivity::class.java)
        compose.onNodeWithText("server: http://127.0.0.1:9").assertExists()
        compose.onNodeWithText("device: 5a2c91f0e4b7d388").assertExists()
        compose.onNodeWithText("version: 1.0 (1)").assertExists()
        // The expected crash line is built from the same AGFileUtils call, so it matches whatever
        // directory that call gives.
        compose.onNodeWithText("crash: " + com.norbelia.total.utils.AGFileUtils.getCrashDir(app)).assertExists()
    }

    @Test
    fun youthModeTogglesAndStaysAfterARestart() {
        val first = open(R.string.menu_youth_mode, YouthModActivity::class.java)
        compose.onNodeWithText(app.getString(R.string.youth_mode_off)).assertExists()
        compose.onNodeWithText(app.getString(R.string.youth_mode_turn_on)).performClick()
        compose.onNodeWithText(app.getString(R.string.youth_mode_on)).assertExists()

        // Destroying the first screen and building another shows that the state is stored beyond
        // the activity instance.
        first.pause().stop().destroy()
        Robolectric.buildActivity(YouthModActivity::class.java).setup()
        compose.onNodeWithText(app.getString(R.string.youth_mode_on)).assertExists()
    }
}
