/*
 * Drives one MediaPlayer over a QueueManager. Commands pick a song from the queue, play prepares
 * it synchronously, and every state change goes through changeMode, which tells the listener,
 * refreshes the service's notification and restarts the progress ticker. init must run first,
 * because it creates the player. The prepared flag guards the player's queries, and a finished
 * song starts the next one, wrapping round the queue.
 */
package playback;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.norbelia.music.player.model.SongItem;
import com.norbelia.music.player.player.PlayerService;
import com.norbelia.total.utils.AGLogger;

import java.util.List;

import player.QueueManager;

/**
 * Plays the queue on one MediaPlayer for PlayerService, telling its listener about each change.
 */
public class PlaybackController {
    /**
     * These values are passed to onPlayModeChanged. RESUMED means the same song goes on after a
     * pause, while PLAYING means a song has just started.
     */
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;
    public static final int RESUMED = 3;

    private static final String TAG = "PlaybackController";
    private final PlayerService service;
    private final QueueManager queue = new QueueManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept so that removeCallbacks can cancel exactly the ticks posted
     * earlier.
     */
    private final Runnable progressTicker = this::tickProgress;
    private MediaPlayer player;
    private boolean prepared = false;
    private PlaybackListener listener;

    public PlaybackController(PlayerService service) {
        this.service = service;
    }

    public void init() {
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnCompletionListener(mp -> playNext());
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public QueueManager getQueue() {
        return queue;
    }

    /** Replaces the queue and plays its first song. */
    public void setQueue(List<SongItem> songs) {
        queue.setSongs(songs);
        play(queue.getCurrentSong());
    }

    public void addToQueue(List<SongItem> songs) {
        queue.addSongs(songs);
    }

    /** Plays the song from the queue, or alone when the queue does not hold it. */
    public void playMusic(SongItem song) {
        // Matching uses SongItem's equals. When no match is found, the previous queue is
        // discarded.
        int index = queue.getSongs().indexOf(song);
        if (index < 0) {
            queue.setSongs(java.util.Collections.singletonList(song));
        } else {
            queue.setPosition(index);
        }
        play(song);
    }

    private void play(SongItem song) {
        if (song == null) {
            return;
        }
        try {
            // reset returns the player to the idle state that setDataSource requires, whatever
            // state the previous song left it in.
            player.reset();
            prepared = false;
            player.setDataSource(song.path);
            player.prepare();
            prepared = true;
            player.start();
        } catch (Exception e) {
            AGLogger.e(TAG, "cannot play " + song.path, e);
            // If setDataSource or prepare throws, prepared stays false and the listener and
            // notification are not told. Position and duration then read 0, and resume retries
            // this song from its start.
            return;
        }
        if (listener != null) {
            listener.showMusicInfo(song);
        }
        changeMode(PLAYING);
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public SongItem getCurrentMusic() {
        return queue.getCurrentSong();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void playPause() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            changeMode(PAUSED);
        }
    }

    /** Goes on with the current song; one not yet prepared starts from its beginning. */
    public void resume() {
        if (!prepared) {
            play(queue.getCurrentSong());
        } else if (!player.isPlaying()) {
            player.start();
            changeMode(RESUMED);
        }
    }

    public void playNext() {
        play(queue.next());
    }

    public void playPrevious() {
        play(queue.previous());
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            // The tick sends the new percentage at once instead of waiting up to 500 ms for the
            // next scheduled one.
            tickProgress();
        }
    }

    /**
     * After stop the player must be prepared again, so prepared is cleared and the next resume
     * replays the current song from its start.
     */
    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
            changeMode(STOPPED);
        }
    }

    public void release() {
        // Pending ticks are removed first so that none run against the released player.
        handler.removeCallbacks(progressTicker);
        player.release();
    }

    public void updateNotification() {
        service.getMediaNotifier().update(getCurrentMusic(), isPlaying());
    }

    private void changeMode(int mode) {
        if (listener != null) {
            listener.onPlayModeChanged(mode);
        }
        updateNotification();
        tickProgress();
    }

    private void tickProgress() {
        handler.removeCallbacks(progressTicker);
        int duration = getDuration();
        if (listener != null && duration > 0) {
            // 100L makes the product a long; as an int, 100 times a position above 21,474,836 ms
            // would overflow. A position of 30,000 ms in a 120,000 ms song gives 25.
            listener.updateProgress((int) (100L * getCurrentPosition() / duration));
        }
        if (isPlaying()) {
            // Only a playing song reschedules the tick, so after a pause or stop the call made
            // through changeMode ends the chain.
            handler.postDelayed(progressTicker, 500);
        }
    }
}
