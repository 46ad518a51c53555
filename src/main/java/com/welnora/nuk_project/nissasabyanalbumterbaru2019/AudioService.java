/*
 * Drives playback from start commands and from bound screens. A PLAY request resolves its
 * playlist, waiting for a manager to load it when needed. play then builds a fresh MediaPlayer and
 * prepares it asynchronously, onPrepared starts it, and onCompletion asks the playlist for the
 * next track. Each state change is written onto the playlist and broadcast locally with the player
 * type. A stop remembers the track's uri and position, so a later play can resume there when
 * resumePlayback is set.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of its playlist with MediaPlayer (a downloaded track from its file in the
 * download cache), moving on when a track completes as the repeat mode says, and tells the screens
 * through local broadcasts. Bound by the screens; started with the play, pause, stop, previous and
 * next actions.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String PREFIX = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PREFIX + "extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    /** The playlist managers' extra that names the playlist they loaded. */
    private static final String EXTRA_MANAGER_PLAYLIST_ID = PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
    private static final String CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 1;

    /** The playlist a manager loaded last, which a play request may be waiting for. */
    private static volatile Playlist loadedPlaylist;

    /** Where (ms) the next track starts playing. */
    public int startPosition;
    /**
     * resumePlayback, stoppedUri and stoppedPosition work together. stop records the uri and
     * position, and play starts at that position only when the flag is set and the uri matches.
     */
    private boolean resumePlayback;
    private String stoppedUri;
    private int stoppedPosition;

    /**
     * The playlist being played. It is set by a PLAY request, by a waiting receiver or by a bound
     * screen through setPlaylist.
     */
    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    /**
     * The player type sent with each STATE_CHANGED broadcast. It is set on binding and by PLAY
     * requests that carry it.
     */
    private int playerType;
    private LocalBroadcastManager broadcastManager;
    /**
     * At most one receiver waits for a playlist at a time, because a newer wait unregisters the
     * older one.
     */
    private BroadcastReceiver playlistLoadedReceiver;

    /** Called by a playlist manager (on its worker thread) with the playlist it loaded. */
    public static void onPlaylistLoaded(Playlist playlist) {
        // The field is volatile, so the main thread sees a playlist written on the manager's
        // worker thread.
        loadedPlaylist = playlist;
    }

    /** Called by a playlist manager with the playlist it expanded: a loaded copy of it is out of date. */
    public static void onPlaylistExpanded(Playlist playlist) {
        Playlist loaded = loadedPlaylist;
        // Clearing the copy makes a later request for that playlist wait for a fresh load instead
        // of using the out-of-date copy.
        if (loaded != null && loaded.isSamePlaylist(playlist)) {
            loadedPlaylist = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Channels exist from API 26 on, and the playing notification is posted on this channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind overwrites the player type, which is 0 when the intent has none.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing. START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            playRequested(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // From the first track (without repeating all) the current one starts again.
            if (playlist != null && (playlist.movePrevious() || playlist.getCurrentItem() != null)) {
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_NEXT.equals(action)) {
            // When moveNext returns false, nothing changes and the current track is left as it is.
            if (playlist != null && playlist.moveNext(Playlist.AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (playlistLoadedReceiver != null) {
            broadcastManager.unregisterReceiver(playlistLoadedReceiver);
        }
        super.onDestroy();
    }

    /**
     * Plays the track the intent names. A request for a playlist the service does not hold waits
     * until that playlist's manager has loaded it; a paused track resumes.
     */
    private void playRequested(Intent intent) {
        // Keeps the earlier player type when the request carries none. An index of -1 means no
        // track was named.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        final int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // A null playlist id means the held playlist. A different id first tries the copy a
        // manager loaded last, and the request waits only when that copy is another playlist.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.playlistId))) {
            Playlist loaded = loadedPlaylist;
            if (loaded == null || !playlistId.equals(loaded.playlistId)) {
                awaitPlaylist(intent, playlistId, index);
                return;
            }
            playlist = loaded;
        }
        if (playlist == null) {
            return;
        }
        // A paused track resumes on the same player without preparing again. Asking for another
        // index starts that track from scratch.
        if (state == PlaybackState.Paused && (index == -1 || index == playlist.getCurrentIndex())) {
            player.start();
            setState(PlaybackState.Playing);
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            // With no index named, the current track plays. A current index of -1 becomes 0, so a
            // fresh playlist starts at its first track.
            play(index == -1 ? Math.max(playlist.getCurrentIndex(), 0) : index);
        }
    }

    private void awaitPlaylist(Intent intent, final String playlistId, final int index) {
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        String managerPrefix = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
        // Without both the load intent and the manager prefix the request cannot be met, so it is
        // dropped.
        if (loadIntent == null || managerPrefix == null) {
            return;
        }
        if (playlistLoadedReceiver != null) {
            broadcastManager.unregisterReceiver(playlistLoadedReceiver);
        }
        playlistLoadedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcast) {
                Playlist loaded = loadedPlaylist;
                // Both checks are needed. The broadcast must name this playlist, and the static
                // copy must still be that playlist, since onPlaylistExpanded may have cleared it
                // or a later load replaced it.
                if (playlistId.equals(broadcast.getStringExtra(EXTRA_MANAGER_PLAYLIST_ID))
                        && loaded != null && playlistId.equals(loaded.playlistId)) {
                    broadcastManager.unregisterReceiver(this);
                    playlistLoadedReceiver = null;
                    playlist = loaded;
                    // The receiver is unregistered first, so this request plays once. With no
                    // index named, the playlist starts at 0.
                    play(index == -1 ? 0 : index);
                }
            }
        };
        IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before the load intent is sent, so a load that finishes at
        // once is not missed.
        broadcastManager.registerReceiver(playlistLoadedReceiver, filter);
        try {
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled load intent can never lead to an answer, so the wait is undone.
            broadcastManager.unregisterReceiver(playlistLoadedReceiver);
            playlistLoadedReceiver = null;
        }
    }

    /** Starts preparing the playlist's track at index. */
    private void play(int index) {
        AudioItem item = playlist.getItem(index);
        // When the playlist has no item at index, nothing changes.
        if (item == null) {
            return;
        }
        int start = startPosition;
        // Example: stopped at 42000 ms on a uri with resume on, replaying that uri starts at
        // 42000. Any other uri starts at startPosition.
        if (resumePlayback && item.uri.equals(stoppedUri)) {
            start = stoppedPosition;
        }
        // Stored because onPrepared seeks to startPosition later. It keeps its value for following
        // tracks until a completion resets it.
        startPosition = start;
        // The old player is released before the new one is made, so only one player exists at a
        // time.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = item;
        // Falls back to the uri when the title is null or empty. This text titles the notification
        // and appears in the error message.
        nowPlayingText = item.title != null && item.title.length() > 0 ? item.title : item.uri;
        broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
        broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", nowPlayingText));

        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // For folder music and uri a.mp3 the asset opened is music/a.mp3. With no folder,
                // the uri is the whole asset path.
                String path = playlist.folder == null ? item.uri : playlist.folder + "/" + item.uri;
                try (AssetFileDescriptor fd = getAssets().openFd(path)) {
                    // The offset and length limit playback to the track's bytes inside the asset
                    // file, and the descriptor is closed once setDataSource has it.
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                // A copy already in the download cache is played from its file; otherwise the uri
                // is streamed.
                String downloaded = AudioCacheService.getDownloadedFilePath(item.uri);
                player.setDataSource(downloaded != null ? downloaded : item.uri);
            }
            // The state is Preparing before prepareAsync, so isTrackLoaded stays false and
            // position queries return -1 until onPrepared.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only a positive start position seeks; 0 plays from the beginning.
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        mp.start();
        setState(PlaybackState.Playing);
        // Playing posts the notification and keeps the service in the foreground; pause, stop and
        // fail remove it.
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reset so the next track starts at its beginning, not at the position the first track was
        // started from.
        startPosition = 0;
        // The playlist decides from its repeat mode whether there is a next track. If there is
        // none, stop runs and records the finished track's position.
        if (playlist != null && playlist.moveNext(Playlist.AdvanceReason.TRACK_COMPLETED)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void fail() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        stopForeground(true);
        // The message names the failed track with nowPlayingText.
        broadcast(new Intent(PREFIX + "broadcast.ERROR")
                .putExtra(PREFIX + "extra.ERROR_MESSAGE", getString(R.string.error_playing_track, nowPlayingText)));
    }

    private void pause() {
        // Does nothing unless a track is playing, so a track that is still preparing cannot be
        // paused.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
            stopForeground(true);
        }
    }

    private void stop() {
        // The position is read before the player is released. With no loaded track, the earlier
        // stopped uri and position stay.
        if (isTrackLoaded()) {
            stoppedUri = currentItem.uri;
            stoppedPosition = player.getCurrentPosition();
        }
        releasePlayer();
        setState(PlaybackState.Stopped);
        stopForeground(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // The playlist carries the state too, so whoever holds the playlist can read it
            // without the service.
            playlist.playerState = newState;
        }
        broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void broadcast(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, so receivers must list that category in their
        // filters.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    /** The playing notification; a tap reopens the screen of the playlist. */
    private Notification buildNotification() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(nowPlayingText).setOngoing(true);
        // Without an owner class the notification has no tap action.
        if (playlist.ownerClassName != null) {
            Intent open = new Intent().setClassName(this, playlist.ownerClassName)
                    .putExtra("AutoPlayTrack", playlist.getCurrentIndex()).putExtra("fromNotification", true);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    public PlaybackState getState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Whether the next track starts where the track last stopped, instead of at startPosition. */
    public void setResumePlayback(boolean resume) {
        resumePlayback = resume;
    }

    /** Whether a track is prepared, so that its position and duration can be read. */
    public boolean isTrackLoaded() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** The position in ms, -1 when no track is loaded. */
    public int getCurrentPosition() {
        // Guarded because the player is null or unprepared in the Stopped and Preparing states.
        return isTrackLoaded() ? player.getCurrentPosition() : -1;
    }

    /** The duration in ms, -1 when no track is loaded or it has none. */
    public int getDuration() {
        return isTrackLoaded() ? player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Whether a live stream is playing or about to. */
    public boolean isStreaming() {
        // True while preparing, playing or paused, for a track whose type is a live stream.
        return currentItem != null && currentItem.type.isLiveStream() && state != PlaybackState.Stopped;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public void seekTo(int positionMs) {
        if (isTrackLoaded()) {
            player.seekTo(positionMs);
            // Screens learn of the seek by broadcast. Without a loaded track the seek is ignored
            // and nothing is sent.
            broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", positionMs));
        }
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        // With no playlist the mode is dropped, and getRepeatMode then reports OFF.
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        // These action strings let bound screens build intents that onStartCommand understands.
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }
}
