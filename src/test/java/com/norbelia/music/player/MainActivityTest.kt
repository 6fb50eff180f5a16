package com.norbelia.music.player

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.norbelia.music.player.activity.SplashActivity
import com.norbelia.total.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun library() {
        FakeMediaStore.install()
        FakeMediaStore.add(1, "Bravo", "Ann", "First")
        FakeMediaStore.add(2, "Alpha", "Ann", "First")
        FakeMediaStore.add(3, "Charlie", "Bob", "Second")
    }

    @Test
    fun splashOpensTheMainScreenWithTheLibrary() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestSupport.until { main.findViewById<RecyclerView>(R.id.x0)?.adapter?.itemCount == 3 }
        val tabs = main.findViewById<TabLayout>(R.id.playerTabLayout)
        assertEquals(listOf("Songs", "Albums", "Artists", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("3", main.findViewById<ExtendedFloatingActionButton>(R.id.n0).text.toString())
    }
}
