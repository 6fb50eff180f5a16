/*
 * Shows a read-only detail screen for one song that arrives through the launching intent. onCreate
 * reads the serialized SongItem under the "music" extra, resolves two color resources and passes
 * everything to MusicDetail. MusicDetail builds a Scaffold with a top bar and a scrolling body,
 * and the body draws the cover art followed by a fixed sequence of label/value rows through
 * TextDetail. Duration and date-added go through the two formatting helpers first, and missing
 * text values fall back to "Unknown".
 */
package com.norbelia.music.player.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.compose.rememberAsyncImagePainter
import com.norbelia.music.player.R
import com.norbelia.music.player.model.SongItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MusicDetailActivity : ComponentActivity() {

    private val tag = "MusicDetailActivity"

    @Composable
    fun MusicDetail(music: SongItem, backgroundColor: Color, contentColor: Color) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The Scaffold hands its inner padding to the content so the first rows start below
            // the top bar instead of underneath it.
            Scaffold(
                topBar = { MusicDetailTopBar(music, backgroundColor, contentColor) },
                content = { paddingValues ->
                    MusicDetailContent(music, backgroundColor, contentColor, paddingValues)
                })
        }
    }

    @Composable
    private fun MusicDetailContent(
        song: SongItem, backgroundColor: Color, contentColor: Color, paddingValues: PaddingValues
    ) {

        // Used only to look up the localized row labels from string resources.
        val context = LocalContext.current

        // Modifier order matters here: padding is applied before background, so the inset area
        // reserved for the top bar is not painted with backgroundColor, and scrolling wraps
        // everything below it.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(paddingValues)
                .background(backgroundColor)
                .fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {

            // A null albumArt draws no image at all, an empty string draws the bundled
            // placeholder, and any other value is loaded asynchronously by Coil.
            song.albumArt?.let { cover ->
                if (cover != "") {
                    // size comes before padding, so the 16dp padding sits inside the 250dp box and
                    // leaves a 218dp drawing area.
                    Image(
                        painter = rememberAsyncImagePainter(cover),
                        contentDescription = null,
                        modifier = Modifier
                            .size(250.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(16.dp)
                    )
                } else {
                    // Empty cover path: show the bundled placeholder
                    Image(
                        painter = painterResource(id = R.drawable.default_cover),
                        contentDescription = null,
                        modifier = Modifier
                            .size(250.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(16.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            TextDetail(
                context.getString(R.string.title), song.title, contentColor
            )
            TextDetail(
                context.getString(R.string.artist), song.artist, contentColor
            )
            TextDetail(
                context.getString(R.string.album_artist), song.albumArtist, contentColor
            )
            TextDetail(
                context.getString(R.string.display_name), song.displayName, contentColor
            )
            TextDetail(
                context.getString(R.string.genre), song.genre, contentColor
            )
            TextDetail(
                context.getString(R.string.album), song.album, contentColor
            )
            // year and track are converted with toString here rather than passed as nullable
            // strings, so TextDetail's "Unknown" fallback does not apply to them.
            TextDetail(
                context.getString(R.string.year), song.year.toString(), contentColor
            )
            TextDetail(
                context.getString(R.string.track), song.track.toString(), contentColor
            )
            // Duration is stored in milliseconds and rendered as a clock string by
            // durationToFormattedTime.
            TextDetail(
                context.getString(R.string.duration), durationToFormattedTime(song.duration), contentColor
            )
            // dateAdded is treated as seconds since the epoch and converted by timestampToDate.
            TextDetail(
                context.getString(R.string.date_added), timestampToDate(song.dateAdded), contentColor
            )
        }
    }

    @Composable
    private fun MusicDetailTopBar(
        music: SongItem,
        backgroundColor: Color,
        contentColor: Color
    ) {
        // The back arrow calls finish(), which closes this activity and returns to the screen that
        // launched it.
        TopAppBar(title = {
            Text(
                text = music.title ?: "Unknown",
                color = contentColor,
                style = MaterialTheme.typography.h6
            )
        }, navigationIcon = {
            IconButton(onClick = { finish() }) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null,
                    tint = contentColor
                )
            }
        }, backgroundColor = backgroundColor)
    }

    /**
     * @param title 标题
     * @param value 值
     */
    @Composable
    fun TextDetail(
        title: String, value: String?, color: Color
    ) {
        // The bold label and its value share one row, and top alignment keeps the label level with
        // the first line of a value that wraps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(8.dp),
                color = color,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.subtitle1,
            )
            Text(
                text = value ?: "Unknown",
                modifier = Modifier.padding(8.dp),
                color = color,
                style = MaterialTheme.typography.body1
            )
        }
    }

    @Composable
    fun durationToFormattedTime(durationInMillis: Long?): String {
        // A null duration returns early, so the arithmetic below only runs on real values.
        if (durationInMillis == null) return "Unknown"

        // Integer division drops the leftover milliseconds. For 3725499 ms this gives 3725 s, then
        // hours 1, minutes 2, seconds 5.
        val duration = durationInMillis / 1000
        val hours = duration / 3600
        val minutes = (duration % 3600) / 60
        val seconds = duration % 60

        // The hours field is shown only when nonzero. 3725 s becomes "01:02:05", while 185000 ms
        // gives 185 s and becomes "03:05".
        return if (hours > 0) {
            // String.format without an explicit locale uses the device default locale for the
            // digits.
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    @Composable
    fun timestampToDate(timestamp: Long?): String {
        // A null timestamp returns "Unknown" before any formatting is attempted.
        if (timestamp == null) return "Unknown"

        // Timestamp is in seconds
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        // Date expects milliseconds, so the seconds value is multiplied by 1000; for example, 1000
        // s becomes 1,000,000 ms. The output uses the device's default time zone.
        return dateFormat.format(Date(timestamp * 1000))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launching component must put a SongItem under the "music" key before starting this
        // activity.
        val music = intent.getSerializableExtra("music") as SongItem
        // Both colors are resolved once as ARGB ints and are then wrapped in Compose Color values
        // for the UI.
        val backgroundColor = ContextCompat.getColor(this, R.color.detail_background)
        val contentColor = ContextCompat.getColor(this, R.color.detail_text)

        setContent {
            MusicDetail(music, Color(backgroundColor), Color(contentColor))
        }
    }

}
