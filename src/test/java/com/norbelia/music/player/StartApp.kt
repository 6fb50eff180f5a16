/*
 * Drives the app the way a launch does, from the splash activity into the activity it starts, with
 * three songs in FakeMediaStore and a per-test API server. The @Before hook fills the media store
 * before each test. Both tests go through launch(): one prints every visible text on the window,
 * and the other draws the decor view into a PNG when the native graphics runtime is on the
 * classpath.
 */
package com.norbelia.music.player

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norbelia.music.player.activity.SplashActivity
import com.norbelia.total.ApiServerRule
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as a user does (README: mvn -B test -Dtest=StartApp): the launcher, then the
 * main screen, printing what it shows; with Robolectric's native graphics, also a screenshot in
 * target/screenshots. The host's part only: a MediaStore with a few songs, the bound playback
 * service, and the API server the base URL setting points at.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val server = ApiServerRule()

    @Before
    fun host() {
        // install runs before the adds, so the three songs are in place before launch() builds any
        // activity.
        FakeMediaStore.install()
        FakeMediaStore.add(1, "Morning Light", "Ann Lee", "Seasons", year = 2019)
        FakeMediaStore.add(2, "Blue River", "Ann Lee", "Seasons", year = 2019)
        FakeMediaStore.add(3, "City Nights", "The Owls", "Neon", folder = "/music/owls", year = 2021)
    }

    private fun launch(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The main activity is built from the intent the splash screen started, so it gets
        // whatever extras splash put on it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Advancing the looper clock one second runs work posted with delays up to that second, so
        // the screen can fill in before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return main
    }

    private fun texts(view: View): List<String> = when {
        // A view that isn't shown or has no visible area yields nothing, and the recursion stops
        // there, so its children are skipped too.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun firstScreen() {
        val main = launch()
        println("First screen: " + main.javaClass.simpleName)
        texts(main.window.decorView).forEach { println("  $it") }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun screenshot() {
        // Only two cases are mapped: aarch64 or arm64 gives aarch64, and any other architecture
        // falls back to x86_64.
        val arch = if (System.getProperty("os.arch").matches(Regex("aarch64|arm64"))) "aarch64" else "x86_64"
        // Without the native runtime library for this architecture, the test is skipped rather
        // than failed.
        assumeTrue(javaClass.classLoader!!.getResource("native/linux/$arch/librobolectric-nativeruntime.so") != null)
        val root = launch().window.decorView
        // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
        // height is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/main.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $out")
    }
}
