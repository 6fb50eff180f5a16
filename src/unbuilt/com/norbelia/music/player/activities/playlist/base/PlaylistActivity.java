/*
 * Base screen for a playlist: a collapsing header with artwork, title, subtitle, two action
 * buttons and a floating button, above a track list or an empty view that are both inflated
 * lazily. onCreate binds the header views and reads the title from the launching intent, then
 * calls the subclass hooks setupButtons and loadPlaylist, in that order. A subclass hands its
 * tracks to showTracks, which picks the empty or filled state, builds the list through
 * setupRecycler, starts artwork loading in the background and fills the subtitle. Tracks returned
 * from a picker go to onTracksPicked, and shuffleAndPlay feeds the inherited playback queue.
 */
package com.norbelia.music.player.activities.playlist.base;

import theme.ThemeColors;
import theme.ThemeSettings;

import utils.DimenUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;
import com.norbelia.music.player.activities.base.ControllerActivity;
import com.norbelia.music.player.BackgroundExecutor;
import com.norbelia.music.player.views.AccentColorMaterialButton;
import com.norbelia.music.player.views.CustomToolbar;
import com.norbelia.music.player.views.MediaArtImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helpers.ArtProvider;

import tasks.LoadTracksTask;

import model.Track;

import navigation.NavClickListener;

public abstract class PlaylistActivity extends ControllerActivity {
    /**
     * Used as the start offset of both spans in buildEmptyText, so styling begins at the first
     * character.
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * Separator between the song count and the total time in the subtitle; BULLET leads the
     * subtitle and SPACE, a tab, follows the count.
     */
    private static final String DURATION = " \u25CF ";
    private static final String BULLET = "\u25CF ";
    private static final String SPACE = "\t";
    /**
     * Stays null unless onCreate finds a "playlist title" extra or setPlaylistTitle is called.
     */
    private String playlistTitle = null;
    private AppBarLayout appBar;
    private MaterialTextView titleView;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Milliseconds last shown in the subtitle, exposed through getLastDuration; set to 0 whenever
     * the empty state is shown.
     */
    private long lastDuration = 0;

    /**
     * Static so it can serve as the callback of the background artwork load in showTracks; a null
     * bitmap shows the themed placeholder rather than leaving the old image.
     */
    public static void setArtwork(PlaylistActivity playlistHost, Bitmap playlistArtwork) {
        MediaArtImageView appBarArt = playlistHost.findViewById(R.id.album_art);
        if (playlistArtwork != null) {
            appBarArt.setImageBitmap(playlistArtwork);
        } else {
            playlistHost.applyDefaultArt(appBarArt);
        }
    }

    /**
     * Picks the dark or light art background from the current theme setting, then asks ArtProvider
     * for the drawable for id -1L.
     */
    private void applyDefaultArt(@NonNull MediaArtImageView appBarArt) {
        appBarArt.setBackgroundColor(
                ThemeSettings.useDarkArtBackground() ? ThemeColors.darkArtBackground() : ThemeColors.artBackground());
        appBarArt.setImageDrawable(ArtProvider.getArtDrawable(this, -1L));
    }

    /**
     * Looks the button up under appBar, so it works only after onCreate has assigned appBar, which
     * is why setupButtons is the place to call it; a null listener leaves the button without a
     * click handler.
     */
    protected void setPrimaryButton(@NonNull String label, @DrawableRes int iconRes,
                                    @Nullable View.OnClickListener click) {
        AccentColorMaterialButton primary = appBar.findViewById(R.id.primary_action);
        primary.setText(label);
        primary.setIcon(ContextCompat.getDrawable(this, iconRes));
        primary.setOnClickListener(click);
    }

    protected void setSecondaryButton(@NonNull String label, @DrawableRes int iconRes,
                                      @Nullable View.OnClickListener click) {
        AccentColorMaterialButton secondary = appBar.findViewById(R.id.secondary_action);
        secondary.setText(label);
        secondary.setIcon(ContextCompat.getDrawable(this, iconRes));
        secondary.setOnClickListener(click);
    }

    protected void setFabAction(@DrawableRes int iconRes, @Nullable View.OnClickListener click) {
        FloatingActionButton fab = appBar.findViewById(R.id.fab);
        fab.setImageDrawable(ContextCompat.getDrawable(this, iconRes));
        fab.setOnClickListener(click);
        fab.setSupportImageTintList(ThemeColors.accentTint());
    }

    /**
     * Keeps the stored title and the toolbar in step; collapsingToolbar must already be bound, so
     * call this only after onCreate.
     */
    public void setPlaylistTitle(@Nullable String title) {
        playlistTitle = title;
        collapsingToolbar.setTitle(title);
    }

    /**
     * A null or empty list only switches to the empty state and returns, so setupRecycler, artwork
     * loading and a real subtitle run only when there is at least one track.
     */
    protected void showTracks(@Nullable List<Track> tracks) {
        boolean isEmpty = tracks == null || tracks.isEmpty();
        setEmptyState(isEmpty);
        if (isEmpty) {
            return;
        }
        RecyclerView view;
        // The list is inflated from its stub on the first non-empty call; an inflated ViewStub
        // removes itself, so later calls find null here and look the list up by R.id.recycler.
        ViewStub trackStub = findViewById(R.id.playlist_inflate);
        if (trackStub != null) {
            view = (RecyclerView) trackStub.inflate();
        } else {
            view = findViewById(R.id.recycler);
        }
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setupRecycler(view, tracks);
        BackgroundExecutor.execute(new LoadTracksTask(this, tracks), bitmap -> setArtwork(this, bitmap));
        // Example: 12 tracks of 225000 ms each give updateSubtitle(12, 2700000), shown as 45:00.
        updateSubtitle(tracks.size(), totalDuration(tracks));
    }

    /**
     * The empty layout is also a stub, inflated only the first time the empty state is needed.
     */
    protected void setEmptyState(boolean isEmpty) {
        ViewStub emptyStub = findViewById(R.id.empty_view_inflate);
        if (isEmpty) {
            if (emptyStub != null) {
                emptyStub.inflate();
            }
            MaterialTextView emptyView = findViewById(R.id.empty);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(buildEmptyText());
            MediaArtImageView appBarArt = findViewById(R.id.album_art);
            applyDefaultArt(appBarArt);
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // Flags of 0 keep the header expanded and fixed while there is nothing to scroll.
            params.setScrollFlags(0);
            collapsingToolbar.setLayoutParams(params);
            updateSubtitle(0, 0);
        } else {
            // The empty view exists only if its stub was inflated earlier, exactly when the stub
            // can no longer be found; while the stub is still present there is nothing to hide.
            if (emptyStub == null) {
                MaterialTextView emptyView = findViewById(R.id.empty);
                emptyView.setVisibility(View.GONE);
            }
            MediaArtImageView appBarArt = findViewById(R.id.album_art);
            appBarArt.resetArt();
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // scroll | exit until collapsed | enter always collapsed | snap
            params.setScrollFlags(27);
            collapsingToolbar.setLayoutParams(params);
        }
    }

    /**
     * Does nothing for null or empty input. Shuffling a copy leaves the caller's list, such as the
     * adapter's own, in its order; the queue then starts at the first shuffled track.
     */
    protected void shuffleAndPlay(@Nullable List<Track> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        List<Track> shuffled = new ArrayList<>(tracks);
        Collections.shuffle(shuffled);
        playbackQueue.setTracks(shuffled, 0);
        controls.play();
        Toast.makeText(this, getString(R.string.shuffling_all_message),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a subtitle of the form ● count, tab, songs label, ● time; the millisecond total is
     * cut to whole seconds for formatElapsedTime, so 0 shows as 00:00 and 2700000 as 45:00.
     */
    protected void updateSubtitle(int songCount, long totalDuration) {
        lastDuration = totalDuration;
        String songCountText = BULLET + songCount + SPACE +
                getString(R.string.header_songs) + DURATION
                + DateUtils.formatElapsedTime(lastDuration / 1000);
        titleView.setText(songCountText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 120 goes further; anything else, a null intent
        // or a missing "picked_tracks" extra ends here after the superclass has seen it.
        if (resultCode != Activity.RESULT_OK || requestCode != 120) {
            return;
        }
        if (data == null) {
            return;
        }
        Serializable serializable = data.getSerializableExtra("picked_tracks");
        if (serializable == null) {
            return;
        }
        // The extra is cast unchecked to a track list; an empty list is dropped, so onTracksPicked
        // always gets at least one track.
        ArrayList<Track> pickedTracks = (ArrayList<Track>) serializable;
        if (pickedTracks.size() > 0) {
            onTracksPicked(pickedTracks);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        appBar = findViewById(R.id.header);
        titleView = findViewById(R.id.list_info);

        if (getIntent().getExtras() != null) {
            playlistTitle = getIntent().getExtras().getString(
                    "playlist title");
        }
        collapsingToolbar = appBar.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(playlistTitle);

        CustomToolbar toolbar = findViewById(R.id.playlist_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavClickListener(this, 2));
        setupButtons();
        loadPlaylist();
    }

    /**
     * Sums each track's duration into a long; an empty list gives 0. The result is treated as
     * milliseconds by updateSubtitle.
     */
    protected long totalDuration(@NonNull List<Track> tracks) {
        long total = 0;
        for (Track track : tracks) {
            total += track.getDuration();
        }
        return total;
    }

    /**
     * Only the text before the first line break of the no_media string gets the primary text color
     * and a 20 dp size; both spans are inclusive at each end, so text inserted at their edges
     * takes the same style.
     */
    protected SpannableString buildEmptyText() {
        String fullText = getString(R.string.no_media);
        SpannableString styledText = new SpannableString(fullText);
        int breakPoint = fullText.indexOf("\n");
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(ThemeColors.primaryText());
        styledText.setSpan(colorSpan, DEFAULT_FLAG, breakPoint,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan =
                new AbsoluteSizeSpan(DimenUtils.dpToPx(this, 20f));
        styledText.setSpan(sizeSpan, DEFAULT_FLAG, breakPoint,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return styledText;
    }

    /**
     * Called once from onCreate after the header is bound, to fill the buttons through
     * setPrimaryButton, setSecondaryButton and setFabAction.
     */
    protected abstract void setupButtons();

    /**
     * Called from showTracks with a non-empty list and the inflated list view, to attach an
     * adapter for those tracks.
     */
    protected abstract void setupRecycler(@NonNull RecyclerView recycler,
                                          @NonNull List<Track> tracks);

    /**
     * Hook for tracks returned from the picker; the default ignores them.
     */
    protected void onTracksPicked(@NonNull List<Track> tracks) {
    }

    @Nullable
    public String getPlaylistTitle() {
        return playlistTitle;
    }

    protected long getLastDuration() {
        return lastDuration;
    }

    /**
     * Last step of onCreate, when every view that showTracks needs is already bound.
     */
    protected abstract void loadPlaylist();
}
