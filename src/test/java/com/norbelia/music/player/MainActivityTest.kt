/*
 * Drives MainActivity through Robolectric against FakeMediaStore's songs. It checks the lists,
 * search, the sort menu items, the song row menu, the album and artist screens, settings and
 * permission prompts. Helpers wait with TestSupport.until and idle the main looper before reading
 * rows, because loading and layout happen after the call that starts them. Row lookups use
 * getChildAt, so they assume every row is laid out, which the small library allows.
 */
package com.norbelia.music.player

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.matcher.RootMatchers.isPlatformPopup
import androidx.test.espresso.matcher.ViewMatchers.withText
import app.AppState
import app.Settings2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.norbelia.music.player.activities.MusicDetailActivity
import com.norbelia.music.player.activities.SelectedAlbumActivity
import com.norbelia.music.player.activities.SelectedArtistActivity
import com.norbelia.music.player.activity.SplashActivity
import com.norbelia.music.player.model.SongItem
import com.norbelia.music.player.fragments.SongsFragment
import com.norbelia.total.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Runs before every test: a fresh store with three songs in two folders, Bravo and Alpha in
     * /music and Charlie in /downloads. They are added out of alphabetical order with dateAdded
     * 30, 10 and 20, so title order and date order differ.
     */
    @Before
    fun library() {
        FakeMediaStore.install()
        FakeMediaStore.add(1, "Bravo", "Ann", "First", dateAdded = 30)
        FakeMediaStore.add(2, "Alpha", "Ann", "First", dateAdded = 10)
        FakeMediaStore.add(3, "Charlie", "Bob", "Second", folder = "/downloads", dateAdded = 20)
    }

    private fun start(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup returns before the library loads, so the wait ends only once all three rows have
        // reached the adapter.
        TestSupport.until { list(main, R.id.x0).adapter?.itemCount == 3 }
        return main
    }

    private fun list(main: android.app.Activity, id: Int) = main.findViewById<RecyclerView>(id)

    /** The rows' first texts, as laid out now. */
    private fun titles(list: RecyclerView, textId: Int): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Waits until every item has a child view, so getChildAt covers the whole list below.
        TestSupport.until { list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId).text.toString() }
    }

    private fun menu(main: MainActivity, toolbar: Int, item: Int) {
        // Runs the menu item's action directly, as if it had been picked from the toolbar's menu.
        main.findViewById<Toolbar>(toolbar).menu.performIdentifierAction(item, 0)
    }

    /**
     * FragmentStateAdapter tags its fragments "f" plus the item id, so this finds the page whose
     * item id is 0.
     */
    private fun songsFragment(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("f0") as SongsFragment

    private fun rowMenu(main: MainActivity, row: Int, item: Int) {
        // Opens the row's overflow popup, then Espresso clicks the popup entry whose text is the
        // given string resource.
        list(main, R.id.x0).getChildAt(row).findViewById<View>(R.id.iv_more).performClick()
        onView(withText(item)).inRoot(isPlatformPopup()).perform(click())
    }

    @Test
    fun splashOpensTheMainScreenWithTheLibraryAndItsAlbumsAndArtists() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Only the splash's start request is checked. The test launches the target itself through
        // start().
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = start()
        val tabs = main.findViewById<TabLayout>(R.id.playerTabLayout)
        assertEquals(listOf("Songs", "Albums", "Artists", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf(true, false, false, false), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.icon != null })
        // The store returns rows as Bravo, Alpha, Charlie, so this alphabetical order comes from
        // the app's own sorting.
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), titles(list(main, R.id.x0), R.id.tv_title))
        // The extended button's text must be "3", the number of songs added.
        assertEquals("3", main.findViewById<ExtendedFloatingActionButton>(R.id.n0).text.toString())
        assertEquals(listOf("First", "Second"), titles(list(main, R.id.n), R.id.album_title))
        assertEquals(listOf("Ann", "Bob"), titles(list(main, R.id.p), R.id.artist_name))
    }

    @Test
    fun searchAndSortsChangeTheSongListAndAnEmptySearchRestoresIt() {
        val main = start()
        val songs = list(main, R.id.x0)
        // No album or artist contains "al", so only Alpha can match, and only if case is ignored.
        songsFragment(main).onQueryTextChange("al")
        assertEquals(listOf("Alpha"), titles(songs, R.id.tv_title))
        assertEquals("1", main.findViewById<ExtendedFloatingActionButton>(R.id.n0).text.toString())
        // Clearing the query must bring back the full list before the sort items are tried.
        songsFragment(main).onQueryTextChange("")
        // Each menu item is followed by its full expected order, and the last item returns the
        // list to alphabetical order.
        menu(main, R.id.k0, R.id.Y)
        assertEquals(listOf("Charlie", "Bravo", "Alpha"), titles(songs, R.id.tv_title))
        menu(main, R.id.k0, R.id.U)
        assertEquals(listOf("Alpha", "Charlie", "Bravo"), titles(songs, R.id.tv_title))
        menu(main, R.id.k0, R.id.V)
        assertEquals(listOf("Bravo", "Charlie", "Alpha"), titles(songs, R.id.tv_title))
        menu(main, R.id.k0, R.id.X)
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), titles(songs, R.id.tv_title))
    }

    @Test
    fun songRowMenuOpensDetailsSharesAndDeletes() {
        val main = start()
        // Row 0 is Alpha. Its details entry starts MusicDetailActivity with the song as a
        // Serializable extra, and that activity is then built from the same intent to check that
        // it opens.
        rowMenu(main, 0, R.string.more)
        val details = shadowOf(main).nextStartedActivity
        assertEquals(MusicDetailActivity::class.java.name, details.component!!.className)
        assertEquals("Alpha", (details.getSerializableExtra("music") as SongItem).title)
        Robolectric.buildActivity(MusicDetailActivity::class.java, details).setup()

        rowMenu(main, 0, R.string.share)
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)

        // The audio permission is granted before deleting. The confirmation dialog's positive
        // button then removes the song.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        rowMenu(main, 0, R.string.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.until { list(main, R.id.x0).adapter!!.itemCount == 2 }
        // Lists the ids no longer in the store. Only 2, Alpha's id, should be missing, so the
        // delete reached the store and removed nothing else.
        assertEquals(listOf(2L), listOf(1L, 2L, 3L).filter { id -> FakeMediaStore.rows.none { it["_id"] == id } })
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(main.application).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE })
        // the library lost it too: the shuffle count, and a search and its clearing
        assertEquals("2", main.findViewById<ExtendedFloatingActionButton>(R.id.n0).text.toString())
        // After this round trip the list must hold the two remaining songs in alphabetical order.
        songsFragment(main).onQueryTextChange("a")
        songsFragment(main).onQueryTextChange("")
        assertEquals(listOf("Bravo", "Charlie"), titles(list(main, R.id.x0), R.id.tv_title))
    }

    @Test
    fun albumAndArtistScreensShowTheirSongs() {
        val main = start()
        // Laying out the album rows first makes getChildAt(0) non-null. Row 0 is First, which
        // holds Alpha and Bravo; their order is not checked.
        titles(list(main, R.id.n), R.id.album_title)
        list(main, R.id.n).getChildAt(0).findViewById<View>(R.id.album_card).performClick()
        // The intent the click started is given to a new activity, so that activity receives the
        // same extras.
        val album = Robolectric.buildActivity(SelectedAlbumActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(setOf("Alpha", "Bravo"), titles(list(album, R.id.songList), R.id.tv_title).toSet())

        titles(list(main, R.id.p), R.id.artist_name)
        // Row 1 is Bob, whose single song Charlie is on the album Second.
        list(main, R.id.p).getChildAt(1).findViewById<View>(R.id.artist_card).performClick()
        val artist = Robolectric.buildActivity(SelectedArtistActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(listOf("Charlie"), titles(list(artist, R.id.songList), R.id.tv_title))
        assertEquals(listOf("Second"), titles(list(artist, R.id.albumList), R.id.album_name))
    }

    @Test
    fun settingsRowsDoTheirJobs() {
        val main = start()
        main.findViewById<View>(R.id.h0).performClick()
        assertEquals(main.getString(R.string.x), ShadowToast.getTextOfLatestToast())

        val accents = list(main, R.id.c)
        main.findViewById<View>(R.id.b).performClick()
        // Waits for the five accent rows after the click. Clicking the second row must store
        // accent_green.
        TestSupport.until { accents.childCount == 5 }
        accents.getChildAt(1).findViewById<View>(R.id.accent_button).performClick()
        assertEquals(R.color.accent_green, Settings2.getAccentColor(main))

        // the accent recreated the page; the night mode is saved and applied
        TestSupport.until { AppState.mainActivity !== main }
        // From here every lookup goes through AppState.mainActivity, because the instance held in
        // main has been replaced.
        AppState.mainActivity!!.findViewById<View>(R.id.d0).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, Settings2.getNightMode(main))
        // Checks both the stored setting and AppCompatDelegate's process-wide default.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // the icon follows the saved mode even when the effective mode stays
        fun nightIcon() = shadowOf(AppState.mainActivity!!.findViewById<android.widget.ImageView>(R.id.H).drawable).createdFromResId
        // nightIcon reads AppState on each call, because a click may recreate the activity. It
        // compares the resource id that the shadow drawable was created from.
        AppState.mainActivity!!.findViewById<View>(R.id.N).performClick()
        TestSupport.until { nightIcon() == R.drawable.p }
        AppState.mainActivity!!.findViewById<View>(R.id.s).performClick()
        TestSupport.until { nightIcon() == R.drawable.o }
    }

    @Test
    fun theDarkModeSwitchShowsTheStoredThemeAfterTheRecreate() {
        val main = start()
        // The click recreates the activity. The checked state is read from the new instance, so it
        // must come from the stored setting.
        main.findViewById<View>(R.id.j).performClick()
        TestSupport.until { AppState.mainActivity !== main }
        assertTrue(Settings2.isDarkMode(main))
        assertTrue(AppState.mainActivity!!.findViewById<android.widget.CompoundButton>(R.id.l).isChecked)
    }

    @Test
    fun theFolderDialogHidesAFolderFromTheLibrary() {
        val main = start()
        main.findViewById<View>(R.id.L).performClick()
        val folders = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.folderList)!!
        // Two folders, /music and /downloads, taken from the songs' paths.
        TestSupport.until { folders.childCount == 2 }
        val downloads = (0 until folders.childCount).map { folders.getChildAt(it).findViewById<android.widget.CheckBox>(R.id.folderCheckBox) }
            .single { it.text == "/downloads" }
        downloads.performClick()
        // Checking /downloads stores it as the only selected folder.
        assertEquals(listOf("/downloads"), Settings2.getSelectedFolders(main))
        // the library reloads from the toolbar's menu page
        menu(main, R.id.k0, R.id.b0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Idles so the next dialog is showing before its positive button is read.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The library is back to two songs, because Charlie in /downloads is left out.
        TestSupport.until { list(main, R.id.x0).adapter!!.itemCount == 2 }
    }

    @Test
    fun permissionButtonsAskAndHideOnceGranted() {
        // Built directly rather than through start(), so there is no wait on the rows. The
        // controller is kept for the lifecycle calls below.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The view may be created after setup returns, which is why the test waits for it.
        TestSupport.until { main.findViewById<View>(R.id.t) != null }
        val ask = main.findViewById<View>(R.id.t)
        assertEquals(View.VISIBLE, ask.visibility)
        ask.performClick()
        assertTrue(Manifest.permission.READ_MEDIA_AUDIO in shadowOf(main).lastRequestedPermission.requestedPermissions)
        main.findViewById<View>(R.id.F0).performClick()
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).nextStartedActivity.action)

        shadowOf(main.application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        // Both grants are in place before the pause and resume, so the check on resume must hide
        // both views.
        controller.pause().resume()
        assertEquals(View.GONE, ask.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.F0).visibility)
    }
}
