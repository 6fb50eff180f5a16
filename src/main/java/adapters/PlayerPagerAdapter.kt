package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norbelia.music.player.MainActivity
import com.norbelia.music.player.fragments.AlbumsFragment
import com.norbelia.music.player.fragments.ArtistsFragment
import com.norbelia.music.player.fragments.SettingsFragment
import com.norbelia.music.player.fragments.SongsFragment
import interfaces.MusicListener

/**
 * The main screen's tabs: songs, albums, artists, settings.
 */
class PlayerPagerAdapter(private val activity: FragmentActivity, private val listener: MusicListener) :
    FragmentStateAdapter(activity) {

    override fun getItemCount() = 4

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> SongsFragment.newInstance(listener)
        1 -> AlbumsFragment.newInstance()
        2 -> ArtistsFragment.newInstance()
        else -> SettingsFragment.newInstance()
    }

    /** A result for the songs tab (a delete the user consented to). */
    fun handleActivityResult(mainActivity: MainActivity, requestCode: Int, resultCode: Int) {
        // FragmentStateAdapter tags its fragments "f" + item id
        (activity.supportFragmentManager.findFragmentByTag("f0") as? SongsFragment)
            ?.handleActivityResult(mainActivity, requestCode, resultCode)
    }
}
