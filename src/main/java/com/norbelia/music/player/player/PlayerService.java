/*
 * Long-running playback host that owns the PlaybackController and wires system inputs to it.
 * onCreate builds the player first, then the media session, audio focus and the optional floating
 * lyric service, because the session and focus callbacks call into the player. Bound clients reach
 * this instance through PlayerBinder. Media buttons arrive through onStartCommand into the session
 * callback and handleKeyEvent, and focus changes pause or resume playback using the
 * pausedByFocusLoss flag. onDestroy releases the player, session and focus in turn and clears the
 * player reference.
 */
package com.norbelia.music.player.player;

import app.Settings2;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.norbelia.total.utils.AGLogger;

import playback.PlaybackController;

public class PlayerService extends Service {
    private boolean running = false;
    /**
     * A single binder instance, returned by every onBind call.
     */
    private final IBinder binder = new PlayerBinder();
    private PowerManager.WakeLock wakeLock;
    private PlaybackController player;
    private MediaNotifier mediaNotifier;
    private MediaSessionCompat mediaSession;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * True only while playback is paused because focus was lost; any focus gain clears it.
     */
    private boolean pausedByFocusLoss = false;

    /**
     * Local binder: a client in the same process casts the IBinder from onBind to this type and
     * calls getService to use the service's methods directly.
     */
    class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
    /**
     * Starts the lyric overlay only when the user setting is on and overlay permission is already
     * granted; otherwise it does nothing and does not ask for the permission.
     */
    private void  startFloatingLyric(){
        if (Settings2.isFloatingLyricEnabled(this)) {
            if (Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(this, FloatingLyricService.class);
                startService(intent);
            }
        }
    }

    private void requestAudioFocus(){
        this.audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Permanent and transient focus loss both pause playback. Regaining focus resumes only
        // what a focus loss paused, not a pause the user made.
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                AGLogger.INSTANCE.i("PlayerService", "Audio focus change: " + focusChange);
                // Other focus changes, such as a transient loss where ducking is allowed, match no
                // case and leave playback untouched.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (player.isPlaying()) {
                            player.pause();
                            pausedByFocusLoss = true;
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (player.isPlaying()) {
                            player.pause();
                            pausedByFocusLoss = true;
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (player != null && !player.isPlaying() && pausedByFocusLoss) {
                            player.resume();
                        }
                        pausedByFocusLoss = false;
                        break;
                }
            }
        };

        // Asks for long-term focus on the music stream and registers the listener above to receive
        // later changes.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    /**
     * Names the androidx MediaButtonReceiver by its class string and wraps a media-button
     * broadcast in an immutable PendingIntent, since Android 12 and later reject pending intents
     * without a mutability flag. mediaCallback is non-null here because field initializers run
     * before onCreate calls this method.
     */
    private void setupMediaSession() {
        ComponentName mbrComp = new ComponentName(this.getPackageName(), "androidx.media.session.MediaButtonReceiver");
        Intent mbrIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mbrIntent.setComponent(mbrComp);
        PendingIntent mbrPendingIntent = PendingIntent.getBroadcast(
                this, 0, mbrIntent,
                PendingIntent.FLAG_IMMUTABLE
        );
        mediaSession = new MediaSessionCompat(this, "com.norbelia.music.playerlite.MediaSession", mbrComp, mbrPendingIntent);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(mediaCallback);
        mediaSession.setMediaButtonReceiver(mbrPendingIntent);
        mediaSession.setActive(true);
    }
    /**
     * Handles only key-down events from a media-button intent and returns true when a key was
     * acted on; key-up events and unlisted keys return false. Play, pause, play-pause and the
     * headset hook all map to the one toggle, stop and close pause playback, and rewind seeks to
     * the start.
     */
    private boolean handleKeyEvent(Intent data) {
        if (data == null) {
            return false;
        }
        KeyEvent event = data.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.playPause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                    player.pause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    player.playNext();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    player.playPrevious();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    player.seekTo(0);
                    return true;
            }
        }
        return false;
    }
    /**
     * Transport controls map onto the player; onPlay, onPause and onStop each call the same
     * playPause toggle rather than setting a fixed state.
     */
    private final MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPrepare() {
            super.onPrepare();
        }

        @Override
        public void onPlay() {
            player.playPause();
        }

        @Override
        public void onPause() {
            player.playPause();
        }

        @Override
        public void onSkipToPrevious() {
            player.playPrevious();
        }

        @Override
        public void onStop() {
            player.playPause();
        }

        @Override
        public void onSeekTo(long pos) {
            // The long position is narrowed to int before seeking.
            player.seekTo((int) pos);
        }

        @Override
        public void onRewind() {
            player.seekTo(0);
        }

        @Override
        public void onSkipToNext() {
            player.playNext();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // 处理媒体按钮事件
            return handleKeyEvent(mediaButtonEvent);
        }
    };
    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }
    /**
     * Creates a notifier when none is held, so a caller gets one even before onCreate or after
     * onDestroy has cleared the field.
     */
    public MediaNotifier getMediaNotifier() {
        if (null == mediaNotifier) {
            mediaNotifier = new MediaNotifier(this);
        }

        return mediaNotifier;
    }

    public PlaybackController getPlayer() {
        return player;
    }
    /**
     * On API 31 and later, a refused foreground start is logged and the method returns normally,
     * so the service keeps running without foreground status.
     */
    public void startForegroundCompat(int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                startForeground(id, notification);
            } catch (ForegroundServiceStartNotAllowedException e) {
                AGLogger.e("PlayerService", "startForeground", e);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 or newer, catch a ForegroundServiceStartNotAllowedException
            // being thrown in case the service is started while the app is in the background.
            try {
                startForeground(id, notification);
            } catch (ForegroundServiceStartNotAllowedException e) {
                AGLogger.e("PlayerService", "startForeground", e);
            }
        }
        else {
            // In versions prior to Android 12, just start the service in the foreground
            // without needing to catch a ForegroundServiceStartNotAllowedException being
            // thrown in the case the service is started while in the background.
            startForeground(id, notification);
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The null checks leave an existing player, notifier or wake lock in place and build only what
     * is missing.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (player == null) {
            player = new PlaybackController(this);
            player.init();
        }

        if (mediaNotifier == null) {
            mediaNotifier = new MediaNotifier(this);
        }

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // With reference counting off, a single release frees the lock however many times it
            // was acquired.
            wakeLock.setReferenceCounted(false);
        }
        setupMediaSession();
        requestAudioFocus();
        startFloatingLyric();
    }

    @Override
    public void onDestroy() {
        // The player is stopped and released before the reference is dropped, and the media
        // session released. Focus is abandoned with the same listener it was requested with.
        running = false;
        if (player != null) {
            player.stop();
            player.release();
        }
        mediaNotifier = null;
        player = null;
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A media button from the notification reaches the session; other start commands only
        // refresh the notification while playing and never start playback.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        if (player != null) {
            if (player.isPlaying()) {
                player.updateNotification();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start request arrives.
        return START_NOT_STICKY;
    }
}
