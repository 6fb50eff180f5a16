/*
 * Holds helpers shared by the Robolectric tests: a polling wait that keeps the main looper moving,
 * navigation from the settings menu to a page and through the material gallery, a session reset,
 * and a JUnit rule that points the app at a fresh ApiServer. until underlies the rest.
 * awaitStartUp waits through it for the crash handler that start-up installs, ApiServerRule.before
 * calls awaitStartUp before it sets the URL, and tests use until while background network work
 * finishes.
 */
package com.norbelia.total

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.norbelia.music.player.FakeMediaStore
import com.norbelia.music.player.MainActivity
import com.norbelia.total.common.ApiConstant
import com.norbelia.total.utils.UserSession
import com.norbelia.total.image.material.activity.MaterialGalleryActivity
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import org.junit.rules.ExternalResource
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import com.norbelia.total.net.retrofit.exception.MyCrashHandler
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import java.time.Duration

/**
 * Waits for work the app does off the main thread, idling the main looper meanwhile.
 */
object TestSupport {
    fun until(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        // done is checked before the first round, so a condition that already holds returns at
        // once. Each round advances the looper clock 10 ms and then sleeps 10 ms of real time, so
        // posted callbacks run while background threads get time.
        while (!done()) {
            // The deadline is wall-clock time: with the default of 10_000, the first check after
            // ten real seconds throws IllegalStateException with the message "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Picks the page labelled label on the settings tab's menu page; answers the screen it starts. */
    fun openFromSettingsMenu(label: Int): Intent {
        // install comes first so the main activity is built against the fake media store.
        FakeMediaStore.install()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Toolbar>(R.id.C0).menu.performIdentifierAction(R.id.l0, 0)
        // The menu action's result is read back as the newest dialog; the cast fails if that is
        // not an AlertDialog.
        val page = ShadowDialog.getLatestDialog() as AlertDialog
        val labels = (0 until page.listView.count).map { page.listView.getItemAtPosition(it) }
        // The item must equal the label's string exactly; otherwise indexOf gives -1.
        page.listView.performItemClick(null, labels.indexOf(main.getString(label)), 0)
        // The page's intent comes from the shadow's record of started activities, since nothing
        // really starts.
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Checks rows in the gallery that page started, confirming a multiple pick, and hands the
     * gallery's answer back to page; answers the gallery.
     */
    fun pickInGallery(page: Activity, vararg rows: Int): ActivityController<MaterialGalleryActivity> {
        // The gallery is built from the exact intent that page started for a result, so the reply
        // can be matched to that request.
        val request = shadowOf(page).nextStartedActivityForResult.intent
        val gallery = Robolectric.buildActivity(MaterialGalleryActivity::class.java, request).setup()
        // The layout is read by position: child 1 is the list whose rows are clicked, and child 0
        // is clicked only when it is visible.
        val content = gallery.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        rows.forEach { (content.getChildAt(1) as ListView).performItemClick(null, it, 0) }
        content.getChildAt(0).takeIf { it.visibility == View.VISIBLE }?.performClick()
        // The gallery's result intent is delivered to page as RESULT_OK through its shadow, since
        // activities do not pass results to each other here.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, shadowOf(gallery.get()).resultIntent)
        return gallery
    }

    /** Nobody signed in: the session and its token, both kept across the tests of a class, are cleared. */
    fun signOut() {
        UserSession.signedIn(null)
        ApiConstant.TOKEN = ""
    }

    /** AGBase.init's background set-up (log stream, crash handler) has run. */
    fun awaitStartUp() = until { Thread.getDefaultUncaughtExceptionHandler() is MyCrashHandler }
}

/** The stand-in API server for one test, with the app's base URL pointed at it; closed after the test. */
class ApiServerRule : ExternalResource() {
    lateinit var server: ApiServer
        private set

    override fun before() {
        TestSupport.awaitStartUp()
        server = ApiServer()
        // Requests made after this go to the server's URL; after() closes the server but leaves
        // the URL set, and the next test's rule sets it again.
        ServerUrlConfig.setCustomUrl(ApplicationProvider.getApplicationContext(), server.url())
    }

    override fun after() = server.close()
}
