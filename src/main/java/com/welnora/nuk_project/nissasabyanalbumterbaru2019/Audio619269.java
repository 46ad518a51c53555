/*
 * Drives an audio playlist screen. It lists the tracks in a RecyclerView, binds to a playback
 * service and an audio cache service, and keeps the controls, seek bar and title in step through
 * local broadcasts from those services and from a playlist manager service. The playlist is either
 * built at once from resource arrays or, when expandable, loaded or expanded by the manager, which
 * hands it back through a shared static slot and a broadcast. onStart binds and registers, while
 * onStop saves, cancels and unregisters, so handlers must cope with a null service. Shuffle and
 * repeat modes live in shared preferences and are mirrored into the playlists.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the adapter's row click and context menu listener and as the click listener for every
 * transport button, so all user input for the list and the controls enters through
 * onPlaylistItemClick, onCreateItemContextMenu, onContextItemSelected and onClick.
 */
public class Audio619269 extends AndromoActivity implements
        PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener, View.OnClickListener {

    private static boolean isUserPremium = true;

    // ============ Constants ============
    private static final String ACTION_PLAY = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.audio.action.PLAY";
    /**
     * Used as the action of the bind intent in onStart; the play intents built later take their
     * action from the bound service instead.
     */
    public static final String ACTION_START = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.audio.action.START";

    // The permission request codes for ringtone/notification/alarm options.
    private static final int REQUEST_RINGTONE = 1;
    /**
     * Each code serves both as the permission request code and as the pending sound type;
     * onRequestPermissionsResult and the granted branch of requestStorageThenSetRingtone map 1, 2
     * and 3 to the RingtoneManager ringtone, notification and alarm types.
     */
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;

    // ===== Toolbar dynamic tinting =====
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Holds the last swatch color from onToolbarSwatchReady, which is painted onto the music
     * controls panel.
     */
    private int toolbarColor;

    // Flag for whether the ringtone menu options should be enabled.
    private boolean ringtoneMenuEnabled = true;
    /**
     * These flags gate both the adding of the matching context menu items and the handling of
     * their selection, so turning one off hides the item and ignores stale selections.
     */
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;

    // Flag for whether the share menu options should be enabled.
    private boolean shareMenuEnabled = true;

    /**
     * Decides in onCreateOptionsMenu whether the share action is kept in the toolbar or removed
     * from the menu.
     */
    private boolean shareMenuVisible = true;

    // The application name resource ID, -1 until resolved.
    int appNameResId = -1;

    // Pending selection for ringtone/notification/alarm options.
    private int pendingRingtoneType = -1;
    /**
     * Together with pendingRingtoneType, remembers which sound type and track are waiting for a
     * permission answer; -1 in either means nothing is pending, and every permission or settings
     * result path resets both.
     */
    private int pendingRingtoneIndex = -1;

    // Player type selected in the preferences.
    private PlayerType playerType = PlayerType.STREAM;

    // The toast that's displayed with shuffle/repeat button.
    private Toast toast = null;

    // Default colors until the toolbar theme is applied.
    private int controlColor = 0xDFFFFFFF;
    /**
     * The tint for the shuffle and repeat icons in their off state; applyToolbarTheme derives it
     * from controlColor, dimmed when a toolbar theme resolves, while the on states use
     * controlColor itself.
     */
    private int indicatorColor = 0xDFFFFFFF;

    // Whether the playlist is external and needs to be loaded or expanded.
    private boolean playlistExpandable;

    // The cache service for managing the audio cache.
    private AudioCacheService cacheService;

    // Whether to automatically begin playing the selected track after loading the playlist.
    private boolean autoPlayPending;

    // Whether to automatically play a particular track from the playlist.
    private int autoPlayTrack = -1;

    // The audio service.
    private AudioService audioService;

    // Whether the service was requested to bind.
    private boolean serviceBindRequested = false;

    // Whether the service is bound.
    private boolean serviceBound = false;

    // Whether the audio cache service is bound.
    private boolean cacheBound;

    // The pending audio cache connection.
    private AudioCacheManager pendingConnection;

    // Whether the activity is retaining its configuration.
    private boolean retainingConfig;

    // The audio connection for connecting to the audio service.
    private ServiceConnection audioConnection = new ServiceConnection() {

        // Runs once the playback service binds: it stores the service, refreshes the seek bar,
        // resumes blinking for a paused track of this playlist, reconciles the activity's playlist
        // with the service's, then starts any pending auto-play and refreshes the shuffle and
        // repeat icons.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // Get the service from the binder.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();

            // Mark the activity as attached.
            serviceBound = true;

            // Called only after audioService is set, since updateSeekBar disables the controls and
            // shows the no-track title whenever the service is null.
            updateSeekBar();

            // A service reconnecting while paused on this playlist gets the blinking elapsed time
            // back, the same cue the Paused broadcast gives.
            if ( (audioService != null) && isCurrentPlaylistPlaying() &&
                    (audioService.getState() == AudioService.PlaybackState.Paused)) {

                // Resume the timer if paused.

                if (blinkTimer != null) {

                    blinkTimer.start();
                }
            }

            // If the playlist already exists...
            if ((Audio619269.this.playlist != null) && (audioService != null)) {

                // Get the playlist from the audio service.
                Playlist playlist = audioService.getPlaylist();

                // A service with no playlist, or an empty one, takes the activity's playlist and
                // starts from the top without resuming.
                if ((playlist == null) || (playlist.size() == 0)) {

                    // Set the playlist in the audio service.
                    audioService.setPlaylist(Audio619269.this.playlist);

                    // Reset so a later play starts at the beginning of the chosen track rather
                    // than at a stale offset.
                    audioService.startPosition = 0;

                    audioService.setResumePlayback(false);

                }
                else if (Audio619269.this.playlist.isSamePlaylist(playlist) == true) {

                    // Use the playlist from the existing service.
                    Audio619269.this.playlist = playlist;

                    // The service already plays the same playlist, so its instance is adopted; it
                    // carries the live current index and player state, and the adapter must point
                    // at the same object for the rows to show them.
                    audioService.startPosition = 0;

                    audioService.setResumePlayback(false);

                    // We need to synchronize the playlist in the adapter.
                    PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
                    // The adapter may not exist yet when the playlist is still being loaded by the
                    // manager.
                    if (adapter != null) {

                        adapter.setPlaylist(playlist);
                    }
                }

                // A track chosen from a notification wins over a plain auto-play request; both
                // flags are cleared afterwards so a later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {

                    playTrack(autoPlayTrack);

                    // Reset auto-play track.
                    autoPlayTrack = -1;

                    // Reset auto-play flag.
                    autoPlayPending = false;

                } else if (autoPlayPending) {

                    // Start playback from the beginning of the playlist.
                    playTrack(0);

                    // Reset flag.
                    autoPlayPending = false;
                }
            }

            // Initialize the shuffle mode icon.
            updateShuffleIcon(Audio619269.this.getShuffleMode());

            // Initialize the repeat mode icon.
            updateRepeatIcon(Audio619269.this.getRepeatMode());
        }

        // Only the bound flag is cleared; audioService keeps its reference until onDestroy nulls
        // it, so code that checks only for null may still call a disconnected service.
        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Mark the activity as detached.
            serviceBound = false;
        }
    };

    // The audio cache connection for connecting to the audio cache service.
    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Runs when the cache service binds: it merges the generic cache file and then switches to
        // this activity's own cache file before starting CacheSyncTask, so the sync checks the
        // records of the right file.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // Get the service from the binder.
            Audio619269.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();

            // Mark the activity as attached.
            Audio619269.this.cacheBound = true;

            // Set the cache file name.
            cacheService.mergeAndDelete("audio_cache.dat");

            // Load the previous cache from the filesystem.
            cacheService.switchCache("Audio619269_cache.dat");

            // Check the cache records against the files and the player.
            cacheTask = new CacheSyncTask(Audio619269.this);
            // Kept in cacheTask so onStop can cancel it before unbinding the cache service.
            cacheTask.execute();
        }

        // Clearing cacheBound here means onStop will not unbind again after the system dropped the
        // connection.
        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Mark the activity as detached.
            Audio619269.this.cacheBound = false;

            // Reset the pending connection.
            Audio619269.this.pendingConnection = null;
        }
    };

    // The audio cache broadcast receiver class.
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    // The audio service broadcast receiver class.
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Handles playback broadcasts from the service; every event is dropped unless the service
         * holds this activity's playlist, which also covers a null service or playlist.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Actions are compared one by one below; any action not listed falls through without
            // effect.
            String action = intent.getAction();

            if (isCurrentPlaylistPlaying() == false) {

                // Ignore the event as it's not from our playlist.
                return;
            }

            // valueOf throws IllegalArgumentException for a missing or unknown state name, so the
            // STATE extra must always carry an AudioService.PlaybackState constant name.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.STATE_CHANGED".equals(action)) {

                String state = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.STATE");
                intent.getIntExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for a missing or unknown state name, so
                // the STATE extra must always carry an AudioService.PlaybackState constant name.
                switch (AudioService.PlaybackState.valueOf(state)) {

                    // Preparing a track shows its title, the pause button and an elapsed time
                    // reset to zero, and stops any blink left from a pause.
                    case Preparing: {

                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        // Passing true shows the pause button only because
                        // isCurrentPlaylistPlaying already held at the top of onReceive.
                        updatePlayPauseButtons(true);

                        stopBlink();

                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                    }
                    break;

                    // Playing reloads duration, position and title through updateSeekBar, which
                    // also starts the one-second position polling.
                    case Playing: {

                        updateSeekBar();

                        updatePlayPauseButtons(true);

                        stopBlink();
                    }
                    break;

                    // Paused swaps back to the play button and makes the elapsed time blink until
                    // a later state stops it.
                    case Paused: {

                        updatePlayPauseButtons(false);

                        // Start blinking the timer.
                        if ((blinkTimer != null)) {
                            blinkTimer.start();
                        }
                    }
                    break;

                    // progressBar is nulled in onStop and looked up again here, since the receiver
                    // can run before updateSeekBar has restored it.
                    case Stopped: {

                        // Normal stop case.

                        if (progressBar == null)
                            progressBar = findViewById(R.id.seekbar);

                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                        // The play button returns and the blink stops, so a stop after a pause
                        // leaves the elapsed time visible at 0:00.
                        updatePlayPauseButtons(false);

                        stopBlink();

                        // Clear the status.
                        if ((statusText != null) &&
                                (statusText.equals(getString(R.string.no_track)) == false)) {

                            // The title is blanked rather than set to the no-track text; a title
                            // that already shows the no-track text is left alone.
                            setTrackTitle("");
                        }
                    }
                    break;

                    default:
                        break;
                }

                // Update the playlist view.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                // Rows are redrawn after every state change so each row's playing or paused look
                // follows the service.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.POSITION_CHANGED".equals(action)) {

                // Update the track position.

                if (progressBar != null) {

                    // The position uses the same units as the seek bar maximum, which
                    // updateSeekBar sets from getDuration, and TimeFormat turns it into the
                    // elapsed time text.
                    int position = intent.getIntExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.SEEK_POSITION", 0);

                    progressBar.setProgress(position);

                    setCurrentTime(TimeFormat.format(position));
                }

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String nowPlayingText = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.NOW_PLAYING_TEXT");
                // A null or empty now-playing text shows the no-track string instead of an empty
                // title.
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {

                    if (audioService != null) {

                        AudioService.PlaybackState state = audioService.getState();

                        // While stopped, a real title that is showing is replaced by an empty
                        // title, so the broadcast cannot bring back a title after a stop.
                        if ((state == AudioService.PlaybackState.Stopped) &&
                                (statusText != null) &&
                                (statusText.equals(getString(R.string.no_track)) == false) ) {

                            nowPlayingText = "";
                        }
                    }

                    setTrackTitle(nowPlayingText);

                } else {

                    setTrackTitle(getString(R.string.no_track));
                }

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.TRACK_CHANGED".equals(action)) {

                // no implementation.

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.ERROR".equals(action)) {

                // Errors are shown in place of the title; a null message leaves the title
                // unchanged.
                String message = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ERROR_MESSAGE");
                if (message != null)
                    setTrackTitle(message);
            }
        }
    }

    // The set ringtone broadcast receiver class.
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_SET".equals(action)) {

                // no implementation.

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.ERROR".equals(action)) {

                // no implementation.
            }
        }
    }

    // The playlist manager broadcast receiver class.
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Handles the playlist manager's results: a loaded or expanded playlist replaces the
         * activity's one and is handed to the service, a missing saved playlist triggers an
         * expansion, and an expansion error stops the refresh animation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before the playlist field is replaced, so it asks whether the service
                // had no playlist or was on the old one.
                boolean currentService = false;
                if ( (audioService != null) &&
                        ( (audioService.getPlaylist() == null) ||
                                (audioService.getPlaylist().isSamePlaylist(playlist) == true)
                        ) ) {

                    currentService = true;
                }

                // Save repeat and shuffle modes if any.
                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                // Modes are read before the swap because getRepeatMode and getShuffleMode fall
                // back to the current playlist when the preferences are unavailable.
                Playlist.ShuffleMode currentPlaylistMode = getShuffleMode();

                // Get the playlist from the manager.
                Playlist playlist = Audio619269_PlaylistManager.getCurrentPlaylist();

                // A null result from the manager leaves the old playlist, the adapter and the
                // service untouched.
                if (playlist != null) {

                    // Set the new playlist instance as the current playlist.
                    Audio619269.this.playlist = playlist;

                    // Set the user-selected repeat mode from the preferences.
                    Audio619269.this.playlist.repeatMode = currentRepeatMode;

                    // Set the user-selected shuffle mode from the preferences.
                    Audio619269.this.playlist.shuffleMode = currentPlaylistMode;

                    // Give the audio service the new playlist.
                    syncServicePlaylist(Audio619269.this.playlist);

                    // Update the UI.
                    refreshPlaylistAdapter();

                    updateShuffleIcon(Audio619269.this.getShuffleMode());

                    updateRepeatIcon(Audio619269.this.getRepeatMode());

                    // Save the playlist.
                    savePlaylist();

                    // When the service had no playlist or was on the old one, it receives the new
                    // instance again and its start position is reset.
                    if (currentService == true) {

                        // Give the audio service the new playlist.
                        audioService.setPlaylist(Audio619269.this.playlist);

                        audioService.startPosition = 0;
                    }

                    // Update the timer.
                    updateSeekBar();

                    // Resumes the blinking elapsed time when the new playlist belongs to a paused
                    // service.
                    if ((audioService != null) && isCurrentPlaylistPlaying() &&
                            (audioService.getState() == AudioService.PlaybackState.Paused)) {

                        if (blinkTimer != null) {

                            blinkTimer.start();
                        }
                    }

                }

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // Expand the playlist.
                expandPlaylist();

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same check as for a loaded playlist, made before the field is replaced by the
                // expanded one.
                boolean currentService = false;
                if ( (audioService != null) &&
                        ( (audioService.getPlaylist() == null) ||
                                (audioService.getPlaylist().isSamePlaylist(playlist) == true)
                        ) ) {

                    currentService = true;
                }

                // Replace the current playlist with the expanded version.
                // Save repeat and shuffle modes if any.
                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                Playlist.ShuffleMode currentPlaylistMode = getShuffleMode();

                // Get the playlist from the manager.
                Playlist playlist = Audio619269_PlaylistManager.getCurrentPlaylist();

                // Unlike the loaded case, the expanded playlist is not saved here; expandPlaylist
                // asks the manager to save after expanding.
                if (playlist != null) {

                    // Set the new playlist instance as the current playlist.
                    Audio619269.this.playlist = playlist;

                    // Set the user-selected repeat mode from the preferences.
                    Audio619269.this.playlist.repeatMode = currentRepeatMode;

                    // Set the user-selected shuffle mode from the preferences.
                    Audio619269.this.playlist.shuffleMode = currentPlaylistMode;

                    // Give the audio service the new playlist.
                    syncServicePlaylist(Audio619269.this.playlist);

                    // Update the UI.
                    refreshPlaylistAdapter();

                    updateShuffleIcon(Audio619269.this.getShuffleMode());

                    updateRepeatIcon(Audio619269.this.getRepeatMode());

                    // Hands the expanded instance to the service when it had no playlist or was on
                    // the old one.
                    if (currentService == true) {

                        // Give the audio service the new playlist.
                        audioService.setPlaylist(Audio619269.this.playlist);

                        audioService.startPosition = 0;
                    }

                }

                // Stop the refresh icon animation.
                stopRefreshAnimation();

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.ERROR".equals(action)) {

                // The status extra uses the manager's extra prefix, not the broadcast prefix;
                // valueOf throws for an unknown status name.
                String status = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.STATUS");
                if (status != null) {

                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {

                        // Only an expansion error needs the refresh animation stopped; other
                        // statuses are ignored.
                        case ERROR_EXPANDING:

                            // Stop the refresh icon animation.
                            stopRefreshAnimation();

                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    // The broadcast receivers for this activity.
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop, so
     * a non-null field means the receiver is registered.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;

    // The blink visibility flag.
    private boolean blinkVisible = false;

    // The blink timer that toggles the current time view.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each tick flips the elapsed time between shown and hidden; with blinkVisible starting
        // false the first tick hides it, and stopBlink shows the view without resetting the flag.
        @Override
        public void run() {

            if (currentTimeView != null) {

                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // The playlist.
    private Playlist playlist;

    // The synchronize cache task.
    private CacheSyncTask cacheTask;

    // The playlist view (RecyclerView).
    protected RecyclerView playlistView;
    /**
     * Used by saveListScroll and restoreListScroll to read and set the first visible row.
     */
    protected LinearLayoutManager layoutManager;

    // The refresh menu item.
    private MenuItem refreshMenuItem;

    // The seek bar.
    private SeekBar progressBar;

    // The current time text view.
    private TextView currentTimeView;

    // The total time text view.
    private TextView totalTimeView;

    // The track title text view.
    private TextView trackTitleView;

    /**
     * Both buttons are looked up lazily; updatePlayPauseButtons keeps exactly one of them visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The last text given to setTrackTitle; it survives recreation through the saved state and is
     * compared against the no-track string to decide whether the title needs refreshing.
     */
    private String statusText;

    // The progress updater runnable.
    private final Handler handler = new Handler();
    /**
     * Polls the service once per second and reposts itself on the seek bar only while the service
     * is playing, so the loop ends on its own after a pause or stop and also stops when
     * progressBar or audioService is null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            if (audioService != null) {

                if (progressBar != null) {

                    int position = audioService.getCurrentPosition();

                    // -1 means the position is unknown; the bar receives -1 anyway, which
                    // ProgressBar clamps to its minimum, and the text shows 0:00.
                    if (position != -1) {

                        progressBar.setProgress(position);

                        setCurrentTime(TimeFormat.format(position));

                    } else {

                        progressBar.setProgress(position);

                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying() == true) {

                        progressBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    // The starting rotation.
    private int lastRotation = -1;

    // The audio track info dialog.
    private View trackInfoView;

    /**
     * These fields hold the text shown by track info dialog id 2; fillTrackInfo sets them,
     * onPrepareDialog reads them, and onSaveInstanceState keeps them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // The last HTML with a bad response.
    volatile String lastBadHtml;

    // Previous scroll Y location to restore when re-showing after change in rotation.
    int trackInfoScrollY;

    // The audio item being used for retrieving track info.
    AudioItem pendingTrackInfoItem;

    // The background task for getting track info.
    TrackInfoTask trackInfoTask;

    // Flag for displaying the progress animation in the action bar menu.
    private boolean progressPending;

    // Whether the refresh menu item is needed.
    private boolean refreshPending;

    // Tracks whether we're currently showing any form of track information.
    boolean showingTrackInfo;

    // ================================================================
    // Invoked when the activity is first created.
    // ================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Sets up the controls and list, restores dialog and refresh state from a saved bundle,
        // reads any auto-play track from the intent, then picks the playlist source: the manager
        // when it is busy, a load when the playlist is expandable, or resource arrays otherwise.
        super.onCreate(savedInstanceState);

        // Initialize the broadcast receiver manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set the title.
        setToolbarTitle(R.string.Audio619269_activity_title);

        // The music controls come from a ViewStub; a layout without the stub skips this step and
        // the button lookups below find nothing.
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {

            // Inflate the music controls layout.
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID (-1) keeps the id declared inside the inflated layout instead of replacing it.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {

                // Inflating failed so hide the view.
                stub.setVisibility(View.GONE);
            }
        }

        // Each button registers this activity as its click listener; onClick tells them apart by
        // view id.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Set up the previous button.
        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        // Set up the next button.
        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        // Set up the shuffle button.
        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        // Set up the repeat button.
        ImageButton repeatButton = findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // A playlist view is required.
        playlistView = findViewById(R.id.recycler);

        // Set to fixed size for performance.
        playlistView.setHasFixedSize(true);

        // The layout manager is kept in a field because saving and restoring the scroll position
        // read it.
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        // These locals, not the fields, steer the load below: a dialog showing or a track info
        // request pending from before recreation changes the maximum age passed to the manager.
        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;

        // Resolve the application name resource.
        if (appNameResId == -1) {

            // Resolved once and reused when share text falls back to the app name.
            appNameResId = AppNameHelper.getAppNameResId(this);
        }

        // If the activity is being reloaded...
        if (savedInstanceState != null) {

            // Get the state of the track info flag.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;

            // Get the last bad HTML.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // Load any pending track info task parameters.
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track info request was running when the state was
            // saved.
            if (this.pendingTrackInfoItem != null) {

                gettingTrackInfo = true;
            }

            // Get the track info fields from the saved state.
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");

            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            // Get the scroll Y value.
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Get the status string.
            this.statusText = savedInstanceState.getString("StatusText");

            // Restores the title right away so it does not flash empty before the service
            // reconnects.
            if (this.statusText != null) {

                setTrackTitle(this.statusText);
            }

            // Get the state of the refresh menu.
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            // Get the menu visibility flag.
            this.refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");

            // Get the playlist expandable flag.
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If the user selected a track notification to begin auto-playing.
        // A screen recreated from its saved state has had its auto-play track already.
        Intent intent = getIntent();
        // A screen recreated from its saved state has had its auto-play track already.
        if ((intent != null) && (savedInstanceState == null)) {

            // Get the auto-play track number.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        // No auto-play pending by default.
        autoPlayPending = false;

        // With the manager idle the playlist source is chosen now; while it is loading or
        // expanding, the result arrives later through PlaylistManagerReceiver.
        if (Audio619269_PlaylistManager.isLoadingOrExpanding(this) == false) {

            // Determine the playlist type.
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio619269_track_types, R.array.Audio619269_track_files);

            // An expandable playlist keeps the refresh action in the options menu and asks the
            // manager for the saved playlist.
            if (this.playlistExpandable == true) {

                // Read in onCreateOptionsMenu to keep the refresh item and remember it for
                // animation.
                refreshPending = true;

                // If no track info is showing and no track info being acquired...
                if ((showingTrackInfo == false) && (gettingTrackInfo == false)) {

                    // Load the playlist if it is older than 24 hours.
                    startPlaylistLoad(86400000L);

                } else {

                    // With track info involved the load is asked with a maximum age of 0 ms
                    // instead of 86400000 ms (24 hours).
                    startPlaylistLoad(0L);
                }

            } else {

                // Build the playlist from the resources.
                Playlist.Expander builder = new Playlist.Expander(this);
                // The folder is joined with each track uri to form asset paths, as in
                // onPrepareDialog, and is passed to the ringtone service.
                builder.folder = "Audio619269/playlist_2";
                // Builds the playlist straight from the four resource arrays, indexed in parallel
                // per track.
                Playlist.Expander resourceBuilder = builder.loadFromResources(this, R.array.Audio619269_track_files,
                        R.array.Audio619269_track_titles, R.array.Audio619269_track_descriptions,
                        R.array.Audio619269_track_types);
                // Shuffle and repeat come from the preferences so the new playlist starts in the
                // user's chosen modes.
                resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                // The field is set before refreshPlaylistAdapter, which reads it to build the
                // adapter.
                playlist = resourceBuilder.build();

                refreshPlaylistAdapter();
            }

        } else {

            // If the activity is not being reloaded...
            if (savedInstanceState == null) {

                // Determine the playlist type.
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio619269_track_types, R.array.Audio619269_track_files);

                // Only a fresh start decides expandability here; a recreated activity already
                // restored both flags from its bundle.
                refreshPending = this.playlistExpandable;
            }

            // Display the refresh icon until the manager provides the playlist.
            if (Audio619269_PlaylistManager.isExpanding(this) == true) {

                // Start the refresh animation on the action bar menu item.
                startRefreshAnimation();
            }
        }

        // Set the control stream to music.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initialize the ads.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));

        // Save the starting rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation at creation is stored in lastRotation.
        if (display != null) {

            lastRotation = display.getRotation();
        }

        // -1 tells applyToolbarTheme to take the control color from the toolbar theme rather than
        // from a swatch.
        applyToolbarTheme(-1);
    }

    // ================================================================
    // Invoked when the activity is stopped.
    // ================================================================
    @Override
    public void onStop() {

        // Tears down in an order that keeps callbacks away from a stopped screen: save, cancel the
        // cache sync, unbind both services, unregister all receivers, drop cached views and stop
        // the refresh animation.
        super.onStop();

        // If the playlist is expandable...
        if ((playlistExpandable == true) && (Audio619269_PlaylistManager.isSavingOrExpanding(this) == false) ) {

            // Save the playlist to cache.
            savePlaylist();
        }

        // cancel(true) lets doInBackground stop at its next isCancelled check, and onPostExecute
        // skips the list refresh for a cancelled task.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinds only while bound or still awaiting the connection, since onStart sets cacheBound
        // from the bindService result.
        if (cacheBound == true) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Detach from the audio service.
        if ((serviceBound == true) || (serviceBindRequested == true)) {

            // A requested bind is unbound, even if its connection is still awaited or was lost;
            // serviceBindRequested is reset too so onStart binds again.
            unbindService(audioConnection);
            // A requested bind is unbound, even if its connection is still awaited or was lost;
            // serviceBindRequested is reset too so onStart binds again.
            serviceBound = false;
            serviceBindRequested = false;
        }

        // Unregister the audio broadcast receiver.
        if (audioServiceReceiver != null) {
            // Each receiver is nulled after unregistering so onStart creates and registers a fresh
            // one.
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister the set ringtone broadcast receiver.
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister the playlist manager broadcast receiver.
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped here; setTrackTitle and updateSeekBar look them up again on
        // next use.
        trackTitleView = null;
        progressBar = null;

        // Stop the refresh animation if any.
        stopRefreshAnimation();
    }

    // ================================================================
    // Invoked before the activity is destroyed.
    // ================================================================
    @Override
    public void onDestroy() {

        // A running track info request is cancelled so its listener cannot post a dialog to a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);

            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        // Dropping the service reference keeps a late callback from reaching the unbound service
        // through this activity.
        audioService = null;

        super.onDestroy();
    }

    // ================================================================
    // Invoked when the activity is restarted.
    // ================================================================
    @Override
    protected void onRestart() {

        // On return to the screen, an expandable playlist is refreshed according to the manager's
        // stored status.
        super.onRestart();

        // Fixed playlists built from resources need no refresh.
        if (playlistExpandable) {

            AdLoader.refresh();

            // EXPANDED starts a new expansion and skips the load; SAVED reloads when the saved
            // copy is older than 24 hours; other statuses do nothing.
            PlaylistStatus status = Audio619269_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {

                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {

                startPlaylistLoad(86400000L);
            }
        }
    }

    // ================================================================
    // Invoked when the activity must restore its instance state.
    // ================================================================
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    // ================================================================
    // Invoked when the activity must save its instance state.
    // ================================================================
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Stores the track info fields, dialog flags, refresh state and status text so onCreate
        // can rebuild the screen after recreation.
        super.onSaveInstanceState(savedInstanceState);

        // Stored only while a request is pending; onCreate treats its presence as a request in
        // progress.
        if (pendingTrackInfoItem != null) {

            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        // Save the last bad HTML.
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        // Save the show track info dialog flag.
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the dialog only while it is showing; otherwise the last
        // stored value is kept.
        if (showingTrackInfo == true) {

            // If the info dialog is showing...
            if (trackInfoView != null) {

                // Get the scroll Y value in the saved state.
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    this.trackInfoScrollY = scrollView.getScrollY();

                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        // Save the track info text fields.
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // Save the refresh animation state.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);

        savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);

        // Restored in onCreate so a recreated activity knows the playlist type without asking
        // again.
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the status text.
        savedInstanceState.putString("StatusText", statusText);
    }

    // ================================================================
    // Invoked when the activity must resume.
    // ================================================================
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        // The list position, player state and current track are saved on every pause so
        // restoreListScroll can return there.
        super.onPause();

        // Save the list scroll position.
        saveListScroll();

        retainingConfig = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        // Marks that the activity is retaining an instance across a configuration change; onPause
        // clears the flag.
        retainingConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    // ================================================================
    // Invoked when the activity must start.
    // ================================================================
    @Override
    public void onStart() {

        // Binds the playback and cache services unless already bound or requested, registers the
        // three broadcast receivers, then refreshes the seek bar.
        super.onStart();

        // Load the player type from the preferences.
        playerType = PodcastPreferences.getPlayerType(this);

        // If the service isn't bound and no bind has been requested...
        if ((serviceBound == false) && (serviceBindRequested == false)) {

            // Set before binding so neither a second onStart nor playTrack binds again while the
            // connection is still awaited.
            serviceBindRequested = true;

            Intent intent = new Intent(ACTION_START, null, this, AudioService.class);
            // Player type 0 is sent in every intent built here for the service.
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheBound == false) {
            // Bound from the request on, so that onStop unbinds a connection still awaited.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // If the service broadcast receiver doesn't exist...
        if (audioServiceReceiver == null) {

            // The service events to listen for.
            IntentFilter audioIntentFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the broadcast receiver instance.
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {

                // Register to receive intents
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioIntentFilter);
            }
        }

        // If the ringtone broadcast receiver doesn't exist...
        if (ringtoneReceiver == null) {

            // The service events to listen for.
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the broadcast receiver instance.
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {

                // Register to receive intents
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        // If the playlist manager broadcast receiver doesn't exist...
        if (playlistReceiver == null) {

            // The service events to listen for.
            IntentFilter playlistIntentFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the broadcast receiver instance.
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {

                // Register to receive intents
                localBroadcastManager.registerReceiver(playlistReceiver, playlistIntentFilter);
            }
        }

        // Brings the controls in line with the service, or shows the idle state when the service
        // has not bound yet.
        updateSeekBar();

    }

    @Override
    protected void onUserLeaveHint() {
    }

    // ================================================================
    // Invoked when the options menu is created.
    // ================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Get a menu inflator.
        MenuInflater menuInflater = getMenuInflater();

        // Set the menu content.
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // Get the share menu item.
        if (shareMenuVisible == true) {

            // When visible, the share item is forced onto the toolbar with its share icon.
            MenuItem actionItem = menu.findItem(R.id.share);
            if (actionItem != null) {

                actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (actionItem != null) {

                    actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    // The icon is set in code, overriding any icon from the menu resource.
                    actionItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        } else {

            // Remove the action from the menu.
            menu.removeItem(R.id.share);
        }

        // Get the refresh menu item.
        if (refreshPending == true) {

            // Save the menu item for animating the icon.
            refreshMenuItem = menu.findItem(R.id.refresh);

            // A refresh animation asked for before the menu existed was only recorded in
            // progressPending; it can start now that refreshMenuItem is known.
            if (progressPending == true) {

                // Can now animate the icon.
                startRefreshAnimation();
            }

        } else {

            // Dropping the item reference makes startRefreshAnimation record the request instead
            // of animating a removed item.
            refreshMenuItem = null;

            // Remove the action from the menu.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    // ================================================================
    // Invoked when an options menu item is selected.
    // Returns "false" to allow normal menu processing to proceed, "true" to consume it here.
    // ================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for items consumed here; the shuffle items leave result false, so they also
        // reach the parent's handler.
        boolean result = false;

        // Get the resource ID of the selected menu item.
        int itemId = item.getItemId();

        switch (itemId) {

            // The shuffle items do not check for a playlist; setShuffleMode copes with a null
            // playlist and service.
            case R.id.shuffle_mode_on:

                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);

                break;

            case R.id.shuffle_mode_off:

                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);

                break;

            case R.id.repeat_mode_off:

                // Repeat changes are applied only when a playlist exists; otherwise the parent
                // gets the item.
                if (playlist != null) {

                    setRepeatMode(Playlist.RepeatMode.OFF, null);

                    result = true;
                }

                break;

            case R.id.repeat_mode_single:

                if (playlist != null) {

                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);

                    result = true;
                }

                break;

            case R.id.repeat_mode_all:

                if (playlist != null) {

                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);

                    result = true;
                }

                break;

            // Share text comes from the service's now-playing title and link when a track is
            // loaded, else from the playlist's current item, else from the app name.
            case R.id.share: {

                // Handle the track share selection.
                String statusText = "";

                // If the audio is prepared...
                if ((audioService != null) && (audioService.isTrackLoaded() == true)) {

                    // A title equal to the no-track string is not announced.
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) &&
                            (title.equals(getString(R.string.no_track)) == false)
                            ) {

                        // Build the announcement text.
                        statusText = getString(R.string.listening_to, title);
                    }

                    // The link is appended after a space; with no usable title the text is the
                    // link alone.
                    AudioItem trackItem = audioService.getCurrentItem();
                    if ((trackItem != null) &&
                            (trackItem.hasLink() == true) ) {

                        if (statusText.length() > 0) {

                            statusText += " ";
                        }

                        statusText += trackItem.uri;
                    }

                    // If the playlist exists and has a current track...
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {

                    // buildNowPlayingText already wraps the text in the listening_to string.
                    AudioItem currentItem = playlist.getCurrentItem();

                    statusText = buildNowPlayingText(currentItem);
                }

                // Reached when no track is loaded and no current track exists, or the loaded track
                // gave neither title nor link.
                if (statusText.length() == 0) {

                    // No media is playing so announce from this activity.
                    statusText = getString(R.string.listening_to, AppNameHelper.getAppName(this, appNameResId));
                }

                // Build an announcement text intent.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // A plain text ACTION_SEND lets the user pick the app that receives the text.
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
                startActivity(intent);

                result = true;
            }
            break;

            // This item only shows a message; it is consumed here.
            case R.id.goto_current_track:

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;

                break;

            // Stopping goes through startService with the service's own stop action.
            case R.id.stop:

                if (audioService != null) {

                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                result = true;
                break;

            // Manual refresh saves the scroll position first so the expanded playlist can restore
            // it.
            case R.id.refresh: {

                // Save the current scroll position.
                saveListScroll();

                expandPlaylist();

                buildEventName();
                getActivityTitleForAnalytics();
            }
            result = true;
            break;
        }

        // Items not handled above, or repeat items with no playlist, are passed on to the parent.
        if (result == false) {
            // Pass it on to the parent to handle the item.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // ================================================================
    // Invoked when the options menu is about to be shown.
    // ================================================================
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Set the checkbox for the shuffle mode.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        // Checks the submenu entry that matches the current shuffle and repeat modes each time the
        // menu opens.
        if (shuffleItem != null) {

            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {

                int resId;

                // Any mode other than SEQUENTIAL checks the shuffle-on entry.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    resId = R.id.shuffle_mode_off;
                } else {
                    resId = R.id.shuffle_mode_on;
                }

                MenuItem modeItem = shuffleMenu.findItem(resId);
                if (modeItem != null) {

                    modeItem.setChecked(true);
                }
            }
        }

        // Set the checkbox for the repeat mode.
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {

            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {

                int resId;

                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {

                    // An unknown repeat mode is shown as off.
                    default:
                    case OFF:

                        resId = R.id.repeat_mode_off;

                        break;

                    case ONE_TRACK:

                        resId = R.id.repeat_mode_single;

                        break;

                    case ALL_TRACKS:

                        resId = R.id.repeat_mode_all;

                        break;
                }

                MenuItem modeItem = repeatMenu.findItem(resId);
                if (modeItem != null) {

                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // ================================================================
    // Invoked to prepare a dialog for display.
    // ================================================================
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // Dialog id 2 is the track info display, filled from the stored fields; id 3 is the
        // progress dialog whose preparation starts the info request for pendingTrackInfoItem.
        super.onPrepareDialog(id, dialog);

        switch (id) {

            // The fields are shown only while the dialog is flagged as showing and its view was
            // inflated in onCreateDialog.
            case 2: {

                // If we need to show previous track info...
                if (showingTrackInfo == true) {

                    // If the view was created...
                    if (trackInfoView != null) {

                        // Set the title.
                        TextView titleView = trackInfoView.findViewById(R.id.title_text);
                        if (titleView != null) {

                            // An empty or null stored title shows the no-title string.
                            String title = getString(R.string.track_has_no_title);
                            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {

                                title = trackInfoTitle;
                            }
                            titleView.setText(title);
                        }

                        // Set the artist if any.
                        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistView = trackInfoView.findViewById(R.id.artist_text);
                        // Each optional field follows the same rule: with text, its heading,
                        // divider line and text are shown; empty or null hides all three.
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {

                            if (artistHeadingView != null)
                                artistHeadingView.setVisibility(View.VISIBLE);

                            if (artistLineView != null)
                                artistLineView.setVisibility(View.VISIBLE);

                            if (artistView != null) {

                                artistView.setText(trackInfoArtist);

                                artistView.setVisibility(View.VISIBLE);
                            }

                        } else {

                            if (artistHeadingView != null)
                                artistHeadingView.setVisibility(View.GONE);

                            if (artistLineView != null)
                                artistLineView.setVisibility(View.GONE);

                            if (artistView != null)
                                artistView.setVisibility(View.GONE);
                        }

                        // Set the album if any.
                        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                        View albumLineView = trackInfoView.findViewById(R.id.album_line);
                        TextView albumView = trackInfoView.findViewById(R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {

                            if (albumHeadingView != null)
                                albumHeadingView.setVisibility(View.VISIBLE);

                            if (albumLineView != null)
                                albumLineView.setVisibility(View.VISIBLE);

                            if (albumView != null) {

                                albumView.setText(trackInfoAlbum);

                                albumView.setVisibility(View.VISIBLE);
                            }

                        } else {

                            if (albumHeadingView != null)
                                albumHeadingView.setVisibility(View.GONE);

                            if (albumLineView != null)
                                albumLineView.setVisibility(View.GONE);

                            if (albumView != null)
                                albumView.setVisibility(View.GONE);
                        }

                        // Set the year if any.
                        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                        View yearLineView = trackInfoView.findViewById(R.id.year_line);
                        TextView yearView = trackInfoView.findViewById(R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {

                            if (yearHeadingView != null)
                                yearHeadingView.setVisibility(View.VISIBLE);

                            if (yearLineView != null)
                                yearLineView.setVisibility(View.VISIBLE);

                            if (yearView != null) {

                                yearView.setText(trackInfoYear);

                                yearView.setVisibility(View.VISIBLE);
                            }

                        } else {

                            if (yearHeadingView != null)
                                yearHeadingView.setVisibility(View.GONE);

                            if (yearLineView != null)
                                yearLineView.setVisibility(View.GONE);

                            if (yearView != null)
                                yearView.setVisibility(View.GONE);
                        }

                        // Set the Shoutcast info if any.
                        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastView = trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {

                            if (shoutcastHeadingView != null)
                                shoutcastHeadingView.setVisibility(View.VISIBLE);

                            if (shoutcastLineView != null)
                                shoutcastLineView.setVisibility(View.VISIBLE);

                            if (shoutcastView != null) {

                                shoutcastView.setText(trackInfoShoutcast);

                                shoutcastView.setVisibility(View.VISIBLE);
                            }

                        } else {

                            if (shoutcastHeadingView != null)
                                shoutcastHeadingView.setVisibility(View.GONE);

                            if (shoutcastLineView != null)
                                shoutcastLineView.setVisibility(View.GONE);

                            if (shoutcastView != null)
                                shoutcastView.setVisibility(View.GONE);
                        }

                        // Set the scroll view description if any.
                        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionView = trackInfoView.findViewById(R.id.description_text);
                        // The description is the only field inside the scroll view, so its scroll
                        // offset is restored here.
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {

                            if (descriptionHeadingView != null)
                                descriptionHeadingView.setVisibility(View.VISIBLE);

                            if (descriptionLineView != null)
                                descriptionLineView.setVisibility(View.VISIBLE);

                            // If the dialog contains a text view...
                            if (descriptionView != null) {

                                descriptionView.setText(trackInfoDescription);

                                descriptionView.setVisibility(View.VISIBLE);

                                ScrollView descriptionScrollView = trackInfoView.findViewById(R.id.scrollview);
                                if (descriptionScrollView != null) {

                                    final ScrollView scrollView = descriptionScrollView;
                                    // Posting defers the scroll until after the layout pass
                                    // triggered by the new text, and reads trackInfoScrollY at run
                                    // time.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Scroll to the saved location.
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }

                        } else {

                            if (descriptionHeadingView != null)
                                descriptionHeadingView.setVisibility(View.GONE);

                            if (descriptionLineView != null)
                                descriptionLineView.setVisibility(View.GONE);

                            if (descriptionView != null)
                                descriptionView.setVisibility(View.GONE);
                        }
                    }
                }

            }
            break;

            // Starts the info request that the progress dialog waits for: a stream fetch for live
            // streams, an asset read for bundled files, or a remote read for other items.
            case 3: {

                // Set by the track info context item (group 6) just before showDialog(3).
                final AudioItem item = pendingTrackInfoItem;

                // If we have an item to get info for...
                if (item != null) {

                    // A live stream whose uri equals lastBadHtml skips the network and shows empty
                    // stream info at once.
                    if (item.type.isLiveStream() == true) {

                        // Is this different from the last bad URL?
                        if (isDifferentFromLastHtml(item.uri) == true) {

                            // The item stays pending until showTrackInfoFor clears it or the
                            // dialog is cancelled.
                            pendingTrackInfoItem = item;

                            // The listener receives the activity and the item, so the result can
                            // be shown for that item.
                            ShoutcastInfoDownloader.DownloadListener listener = new Audio619269StreamInfoListener(this, item);

                            StreamInfoTask task = new StreamInfoTask(listener);
                            trackInfoTask = task;

                            task.execute(new String[]{item.uri});

                        } else {

                            showTrackInfoFor(item, ShoutcastInfo.empty());
                        }

                    } else {

                        // Non-stream items use a file info listener, fed either from an asset
                        // descriptor or from the remote uri.
                        pendingTrackInfoItem = item;

                        TrackInfoListener listener = new Audio619269FileInfoListener(this, item);

                        // Assets are opened from the app package; other items are read from their
                        // uri.
                        if (item.isAsset()) {

                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;

                            try {
                                String filename = item.uri;
                                // The asset path joins the playlist folder and the uri: uri
                                // "track.mp3" with folder "Audio619269/playlist_2" opens
                                // "Audio619269/playlist_2/track.mp3".
                                String parentFolder = playlist.folder;
                                if ((parentFolder != null) && ("".equals(parentFolder) == false))
                                    filename = parentFolder + "/" + filename;

                                // openFd throws IOException when the asset cannot be opened, which
                                // leads to the error runnable below.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});

                            } catch (IOException ex) {

                                ex.printStackTrace();

                                if (handler != null) {

                                    // The error is reported through the handler so the progress
                                    // dialog can be replaced outside this callback.
                                    handler.post(new Audio619269InfoErrorRunnable(this, item));
                                }
                            }

                        } else {

                            // Remote items are read from their uri in the background.
                            RemoteInfoTask task = new RemoteInfoTask(listener);
                            trackInfoTask = task;

                            task.execute(new String[]{item.uri});
                        }
                    }

                } else {

                    // With no pending item, the no-info runnable is posted so the progress dialog
                    // does not stay open.
                    if (handler != null) {

                        handler.post(new Audio619269NoInfoRunnable(this));
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    // ================================================================
    // Invoked when a dialog is created.
    // ================================================================
    @Override
    protected Dialog onCreateDialog(int id) {

        // Creates the two managed dialogs; onPrepareDialog fills them each time they are shown.
        Dialog dialog;

        switch (id) {

            // The inflated view is kept in trackInfoView for onPrepareDialog and for saving the
            // scroll offset.
            case 2: {

                // Track info dialog view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).
                        setCancelable(true).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Both OK and cancel clear the showing flag, so a later recreation
                            // does not reopen the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Close the dialog.
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                // Close the dialog.
                                showingTrackInfo = false;
                            }
                        }).
                        create();
            }
            break;

            case 3: {

                // Show getting track info dialog box.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                // Indeterminate because the request reports no progress.
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // Cancelling the progress dialog stops the request and drops the pending
                        // item; with no task running nothing is done.
                        if (trackInfoTask != null) {

                            trackInfoTask.cancel(true);
                            trackInfoTask = null;

                            pendingTrackInfoItem = null;

                            // removeDialog discards the managed dialog instead of keeping it for
                            // reuse.
                            removeDialog(3);
                        }
                    }
                });
            }
            break;

            default:

                // Unknown ids go to the parent.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    // ================================================================
    // Invoked when an item in the context menu for this activity is selected.
    // ================================================================
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu item id is the playlist position and the group id picks the action, as set up
        // in onCreateItemContextMenu.
        boolean result = true;

        int index = item.getItemId();
        // An id of -1 carries no position, so the parent handles it.
        if (index != -1) {

            // Groups 1 to 4 and 6 come from onCreateItemContextMenu; the other group ids are
            // handled in the nested switch under default.
            switch (item.getGroupId()) {

                // Setting a sound needs write access to system settings and to storage; when
                // settings are already writable only the storage permission is checked, otherwise
                // the settings screen is opened first.
                case 1: {

                    // The context menu ringtone item has been selected.
                    if (ringtoneMenuEnabled == true) {

                        // If the settings can be written to...
                        if (canWriteSettings() == true) {

                            // Request storage access then initiate set ringtone.
                            requestStorageThenSetRingtone(REQUEST_RINGTONE, index);

                        } else {

                            // Request WRITE_SETTINGS access then initiate set ringtone.
                            requestWriteSettingsThenSetRingtone(REQUEST_RINGTONE, index);
                        }
                    }

                }
                break;

                case 2: {

                    // The context menu notification item has been selected.
                    if (notificationMenuEnabled == true) {

                        // If the settings can be written to...
                        if (canWriteSettings() == true) {

                            // Request storage access then initiate set ringtone.
                            requestStorageThenSetRingtone(REQUEST_NOTIFICATION, index);

                        } else {

                            // Request WRITE_SETTINGS access then initiate set ringtone.
                            requestWriteSettingsThenSetRingtone(REQUEST_NOTIFICATION, index);
                        }
                    }

                }
                break;

                case 3: {

                    // The context menu alarm item has been selected.
                    if (alarmMenuEnabled == true) {

                        // If the settings can be written to...
                        if (canWriteSettings() == true) {

                            // Request storage access then initiate set ringtone.
                            requestStorageThenSetRingtone(REQUEST_ALARM, index);

                        } else {

                            // Request WRITE_SETTINGS access then initiate set ringtone.
                            requestWriteSettingsThenSetRingtone(REQUEST_ALARM, index);
                        }
                    }
                }
                break;

                // Sharing a row builds its text from that row's item, not from what is playing.
                case 4: {

                    if (shareMenuEnabled == true) {

                        // Handle a track share selection.

                        String statusText = "";
                        Intent intent = null;

                        // If the playlist is valid...
                        if (playlist != null) {

                            // Get the selected audio item.
                            AudioItem audioItem = playlist.getItem(index);
                            // An invalid position yields null and shows an error instead of
                            // sharing.
                            if (audioItem != null) {

                                // Build the text.
                                statusText = buildNowPlayingText(audioItem);

                                // buildNowPlayingText wraps even an empty description in
                                // listening_to, so in practice this fallback sees non-empty text.
                                if (statusText.length() == 0) {

                                    // No media is playing so announce from this activity.
                                    statusText = getString(R.string.listening_to, AppNameHelper.getAppName(this, appNameResId));
                                }

                                // Build an announcement text intent.
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);

                            } else {

                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }

                        } else {

                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {

                            startActivity(intent);
                        }
                    }

                }
                break;

                default: {

                    // The same group id is switched on again to reach the cache and playback
                    // actions.
                    switch (item.getGroupId()) {

                        // Groups 14 and 15 both start the selected track.
                        case 14:
                        case 15: {

                            // Play the selected track.
                            playTrack(index);

                            buildEventName();
                            getActivityTitleForAnalytics();
                        }
                        break;

                        // Downloads only downloadable non-stream items, without auto-play; with no
                        // bound cache service a DOWNLOAD intent starts the service instead.
                        case 12: {

                            // Download the selected track.
                            if (playlist != null) {

                                // Get the selected audio item.
                                AudioItem audioItem = playlist.getItem(index);
                                // Live streams are never downloaded, even when marked
                                // downloadable.
                                if ((audioItem != null) && (audioItem.isDownloadable()) && (audioItem.type.isLiveStream() == false)) {

                                    // If there is no cache service use the intent instead...
                                    if (cacheService == null) {

                                        Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD",
                                                null, this.getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", audioItem.uri);
                                        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", false);

                                        startService(intent);

                                    } else {

                                        cacheService.requestDownload(audioItem.uri);
                                    }
                                }
                            }
                        }
                        break;

                        // Cancelling a download needs the bound cache service; without it nothing
                        // happens.
                        case 13: {

                            // Remove the selected track from the audio cache.
                            if ((playlist != null) && (cacheService != null)) {

                                // Get the selected audio item.
                                AudioItem audioItem = playlist.getItem(index);
                                if (audioItem != null) {

                                    cacheService.cancelDownload(audioItem.uri);
                                }
                            }
                        }
                        break;

                        // Downloads a track and plays it once cached: the play intent is wrapped
                        // in a PendingIntent and given to the cache service, directly or through a
                        // DOWNLOAD intent.
                        case 11: {

                            // Download and autoplay the selected track.
                            if (playlist != null) {

                                // Get the selected audio item.
                                AudioItem audioItem = playlist.getItem(index);
                                if ((audioItem != null) && (audioItem.isDownloadable()) && (audioItem.type.isLiveStream() == false)) {

                                    // A fresh request code per PendingIntent keeps this one from
                                    // being matched to and reused for an earlier one with the same
                                    // intent.
                                    int requestCode = IdGenerator.nextId();

                                    // Create player service intent.
                                    String title = audioItem.title;

                                    // The play intent carries the track index, the playlist id and
                                    // the manager's action prefix.
                                    Intent playerIntent = new Intent(ACTION_PLAY, null, this, AudioService.class);
                                    playerIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", index);
                                    playerIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);

                                    if (playlist != null) {

                                        playerIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_ID", playlist.playlistId);
                                    }

                                    // The manager prefix travels with the play intent alongside
                                    // the playlist id.
                                    playerIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_MANAGER_PREFIX", Audio619269_PlaylistManager.getActionPrefix());

                                    if ((title != null) && (title.isEmpty() == false)) {
                                        playerIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TITLE", title);
                                    }

                                    // Save the intent to reload the playlist manager if the playlist is lost.
                                    Intent playlistLoadIntent = Audio619269_PlaylistManager.createLoadIntent(this, "Audio619269_playlist.json");

                                    // The service also receives a PendingIntent that reloads the
                                    // saved playlist file, with its own request code so it stays
                                    // separate from the play intent.
                                    playerIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.nextId(), playlistLoadIntent, 0));

                                    // Flags 0 returns an existing matching PendingIntent or
                                    // creates a new one.
                                    PendingIntent pi = PendingIntent.getService(this, requestCode, playerIntent, 0);
                                    // A null PendingIntent shows an error instead of starting a
                                    // download.
                                    if (pi != null) {

                                        // If the cache service exists...
                                        if (cacheService != null) {

                                            cacheService.download(audioItem.uri, false, true, pi);

                                        } else {

                                            // Initiate the download with the cache service.
                                            Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD",
                                                    null, this.getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", audioItem.uri);

                                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", true);

                                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY_INTENT", pi);

                                            startService(intent);
                                        }

                                        buildEventName();
                                        getActivityTitleForAnalytics();

                                    } else {

                                        // Unable to start service.
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        break;

                        // Pausing applies only to the track that is current in the same playlist
                        // the service holds.
                        case 16: {

                            // Handle a pause selection of the current track.
                            if ((audioService != null) && (playlist != null) &&
                                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(index)) {

                                audioService.startPosition = 0;

                                audioService.setResumePlayback(false);

                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                        break;

                        // Stopping has the same guard as pausing: same playlist and current index.
                        case 17: {

                            // Handle a stop selection of the current track.
                            if ((audioService != null) && (playlist != null) &&
                                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(index)) {

                                audioService.startPosition = 0;

                                audioService.setResumePlayback(false);

                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                        break;

                        // Erasing resets the cache progress for the track; when it is the current
                        // track of the service's playlist, playback is also rewound to 0.
                        case 18: {

                            // Handle an erase audio cache item request.
                            if ((audioService != null) && (playlist != null)) {

                                // The list is redrawn only when a progress record was actually
                                // reset.
                                boolean deleted = false;

                                // If the current track of the current playlist is selected...
                                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {

                                    audioService.startPosition = 0;

                                    audioService.setResumePlayback(false);

                                    // Rewinds the loaded track so playback matches the reset
                                    // progress.
                                    audioService.seekTo(0);

                                    if (cacheService != null) {

                                        cacheService.setProgress(playlist.getUri(index), 0);
                                    }

                                    deleted = true;

                                } else if (cacheService != null) {

                                    // Any other track needs the bound cache service for its
                                    // progress to be reset.
                                    cacheService.setProgress(playlist.getUri(index), 0);

                                    deleted = true;
                                }

                                // Redrawing shows the reset progress in the rows.
                                if (deleted == true) {

                                    // Update the UI.
                                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }

                        }
                        break;

                        // Deletes the cached file of the selected track, through the bound service
                        // or a DELETE intent when unbound.
                        case 19: {

                            // Delete the cached file of the selected track.
                            if (playlist != null) {

                                // Get the selected audio item.
                                AudioItem audioItem = playlist.getItem(index);
                                if (audioItem != null) {

                                    // If there is no cache service use the intent instead...
                                    if (cacheService == null) {

                                        Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DELETE",
                                                null, this.getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", audioItem.uri);
                                        startService(intent);

                                    } else {

                                        cacheService.deleteDownload(audioItem.uri);
                                    }
                                }
                            }

                        }
                        break;

                        // Group ids not handled here go to the parent.
                        default: {

                            result = super.onContextItemSelected(item);
                        }
                        break;
                    }

                }
                break;

                // Track info stores the selected item and shows the progress dialog;
                // onPrepareDialog case 3 then starts the request.
                case 6: {

                    // Handle track info query.
                    if (playlist != null) {

                        // Get the item that was selected.
                        AudioItem audioItem = playlist.getItem(index);
                        // An invalid position yields null and nothing is shown.
                        if (audioItem != null) {

                            pendingTrackInfoItem = audioItem;

                            showDialog(3);
                        }
                    }
                }
                break;
            }

        } else {

            result = super.onContextItemSelected(item);
        }

        return result;
    }

    // ================================================================
    // Invoked when a playlist item has been selected.
    // ================================================================
    @Override
    public void onPlaylistItemClick(int position) {

        // A negative position, such as RecyclerView's NO_POSITION (-1), is ignored.
        if (position < 0) {

            return;
        }

        // A row tap starts that track at once.
        playTrack(position);

        buildEventName();
        getActivityTitleForAnalytics();
    }

    // ================================================================
    // Invoked when a context menu is being built for a playlist item.
    // ================================================================
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {

        // Items are added only for a valid position; each uses the position as its id so
        // onContextItemSelected can find the track.
        if ((playlist != null) && (playlist.isValidIndex(position) == true) ) {

            AudioItem item = playlist.getItem(position);
            if (item != null) {

                menu.setHeaderTitle(item.title);

                // Track info is offered only when an item exists at the position.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);

            } else {

                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item needs a phone-capable device; notification and alarm sounds do
            // not.
            if ((ringtoneMenuEnabled == true) && (isPhoneCapable() == true)) {

                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled == true) {

                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled == true) {

                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled == true) {

                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // ================================================================
    // Get the activity title for analytics tracking.
    // ================================================================
    @Override
    protected String getActivityTitleForAnalytics() {

        // The same title string is set on the toolbar in onCreate.
        String title = getString(R.string.Audio619269_activity_title);
        return title;
    }

    // ================================================================
    // Get the type of activity for analytics tracking.
    // ================================================================
    @Override
    protected String getActivityTypeForAnalytics() {

        String activityType = "Audio";

        return activityType;
    }

    private static String buildEventName() {

        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    // ================================================================
    // Get the class names for parent activities from the resources.
    // ================================================================
    @Override
    public String[] getParentClassNamesArray() {

        // The parent activity classes come from a string array resource.
        String[] parentClassesArray = getResources().getStringArray(R.array.activity_000_classes);
        return parentClassesArray;
    }

    // ================================================================
    // Invoked when the back button is pressed.
    // ================================================================
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    // ================================================================
    // Returns whether this is a detail activity.
    // ================================================================
    @Override
    protected boolean isDetailActivity() {

        boolean isDetail = false;
        return isDetail;
    }

    // ================================================================
    // Set the default content layout.
    // ================================================================
    @Override
    protected void setContentView() {

        // Sets the layout that holds the music controls stub, the recycler and the ad container
        // used in onCreate.
        setContentView(R.layout.audio_main);

    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        // Loads the content ad again into the same container as in onCreate.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    // ================================================================
    // Invoked when a toolbar color swatch is available.
    // ================================================================
    @Override
    protected void onToolbarSwatchReady(int normalColor, int textColor) {

        // If a color is set...
        if (normalColor != -1) {

            // -1 means no swatch color, so the panel keeps its current background.
            toolbarColor = normalColor;

            // Color the music controls panel.
            LinearLayout controlsLayoutView = findViewById(R.id.music_controls);
            if (controlsLayoutView != null) {

                controlsLayoutView.setBackgroundColor(toolbarColor);
            }
        }

        // The text color is passed on, so a swatch text color of -1 falls back to the theme.
        applyToolbarTheme(textColor);
    }

    // ================================================================
    // Apply the custom toolbar theme.
    // ================================================================
    private void applyToolbarTheme(int textColor) {

        // If no color is set...
        if (textColor == -1) {

            // With no color given, the control color is taken from the toolbar theme's text color;
            // if the theme attribute does not resolve, controlColor keeps its previous value.
            int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {

                // Compute the control color from the theme color.
                textColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, themeResId));
                // Recorded here so updateRepeatIcon and updateShuffleIcon use the same color
                // later.
                controlColor = textColor;
            }

        } else {

            controlColor = textColor;
        }

        // Get the indicator tint color based on the toolbar's theme if specified.
        indicatorColor = controlColor;

        // The indicator color starts equal to the control color and is dimmed only when a toolbar
        // theme resolves.
        int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {

            indicatorColor = ThemeUtils.getDimmedColor(ThemeUtils.wrapTheme(this, themeResId), controlColor);
        }

        ImageView playView = findViewById(R.id.play);
        if (playView != null) {

            // SRC_IN tints the icon's shape with the color and keeps its transparency.
            playView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = findViewById(R.id.pause);
        if (pauseView != null) {

            pauseView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }

        TextView nowPlayingView = findViewById(R.id.track_title);
        if (nowPlayingView != null) {

            nowPlayingView.setTextColor(controlColor);
        }

        TextView currentTimeView = findViewById(R.id.time_current);
        if (currentTimeView != null) {

            currentTimeView.setTextColor(controlColor);
        }

        ImageView prevView = findViewById(R.id.prev);
        if (prevView != null) {

            prevView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextView = findViewById(R.id.next);
        if (nextView != null) {

            nextView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleView = findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {

            // Shuffle and repeat start in the dimmed color; their update methods switch to the
            // control color when a mode is on.
            shuffleView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = findViewById(R.id.indicator_repeat);
        if (repeatView != null) {

            repeatView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeView = findViewById(R.id.time_total);
        if (totalTimeView != null) {

            totalTimeView.setTextColor(controlColor);
        }
    }

    // ================================================================
    // Returns true to enable full window coloring, false to prevent it.
    // ================================================================
    @Override
    protected boolean getHandleCustomWindowColor() {

        boolean handleColors = false;

        return handleColors;
    }

    // ================================================================
    // Returns true if the toolbar should be used in this activity, false to not use the toolbar.
    // ================================================================
    @Override
    protected boolean isToolbarEnabled() {

        boolean enabled = true;

        return enabled;
    }

    // ================================================================
    // Returns whether parent activities are reachable depending on the theme.
    // ================================================================
    @Override
    protected boolean isParentReachable() {

        boolean parentReachable = navigationHelper.isActivityReachable(this, "material");

        return parentReachable;
    }

    // ================= PLAYER UI STATE =================

    private void setTrackTitle(String text) {

        // The text is recorded even when the view is absent, so it can be saved and compared
        // later.
        statusText = text;

        // The view is looked up again after onStop or playTrack cleared the cached reference.
        if (trackTitleView == null)
            trackTitleView = findViewById(R.id.track_title);

        if (trackTitleView != null) {

            trackTitleView.setText(text);
        }
    }

    private void setCurrentTime(String text) {

        // Same lazy lookup as setTrackTitle; does nothing if the layout lacks the view.
        if (currentTimeView == null)
            currentTimeView = findViewById(R.id.time_current);

        if (currentTimeView != null) {

            currentTimeView.setText(text);
        }
    }

    /**
     * Shows the total time with the same lazy view lookup as the elapsed time.
     */
    private void setTotalTime(String text) {

        if (totalTimeView == null)
            totalTimeView = findViewById(R.id.time_total);

        if (totalTimeView != null) {

            totalTimeView.setText(text);
        }
    }

    private boolean isPhoneCapable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A device that yields no TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE
        // says otherwise.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void setRingtone(int index, int ringtoneType) {

        // Hands a track to SetRingtoneService only when external storage is mounted, the index is
        // valid, the item is not a live stream, and, for the ringtone type, the device is
        // phone-capable; each failure shows its own message.
        boolean status = isExternalStorageMounted();
        if (status == true) {

            if (playlist != null) {

                // Get the selected item object.
                AudioItem item = null;
                // An index from a stale menu is checked first so getItem is not called out of
                // range.
                if (playlist.isValidIndex(index)) {

                    item = playlist.getItem(index);
                }

                if (item != null) {

                    // Live streams cannot be set as ringtones.
                    if (item.type.isLiveStream() == true) {

                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();

                    } else {

                        // Notification and alarm sounds are allowed on any device; only the
                        // ringtone type needs telephony.
                        if ((isPhoneCapable() == true) ||
                                (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {

                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.AUDIO_ITEM", item);

                            // The folder lets the service locate bundled asset tracks, as in the
                            // asset path built for track info.
                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);

                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(intent);

                        } else {

                            // Alert the user that setting the ringtone on a non-telephony device is not possible.
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }

                } else {

                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {

                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {

            // Alert the user to the error.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display string for the messages in setRingtone.
     */
    private String getRingtoneTypeLabel(int type) {

        String label;

        switch (type) {

            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                // Throws for any other type; the callers here pass only the three types above.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }

    // ================================================================
    // Ringtones
    // ================================================================
    private void requestStorageThenSetRingtone(int type, int index) {

        // The pending values are stored first because the permission answer arrives later in
        // onRequestPermissionsResult, which reads them.
        pendingRingtoneType = type;
        pendingRingtoneIndex = index;

        // Without storage permission the user sees a rationale dialog when the system advises one,
        // otherwise the system request directly.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The rationale dialog's OK starts the system request; its cancel, back press or any
            // other button drops the pending values.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending type doubles as the request code, so the result
                                // callback knows which sound to set.
                                ActivityCompat.requestPermissions(Audio619269.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                pendingRingtoneType = -1;
                                pendingRingtoneIndex = -1;

                                break;

                            default:

                                pendingRingtoneType = -1;
                                pendingRingtoneIndex = -1;

                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        pendingRingtoneType = -1;
                        pendingRingtoneIndex = -1;
                    }
                });

            } else {

                // The type is the request code, as in the rationale path.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }

        } else {

            // The permission has been granted.
            switch (type) {

                // With permission already held the sound is set at once and the pending values are
                // cleared.
                case REQUEST_RINGTONE:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case REQUEST_NOTIFICATION:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case REQUEST_ALARM:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            // Cleared here too, since no permission result will follow.
            pendingRingtoneType = -1;
            pendingRingtoneIndex = -1;
        }
    }

    private void requestWriteSettingsThenSetRingtone(int type, int index) {

        // Opens the system screen for changing system settings for this package after a
        // confirmation; the answer comes to onActivityResult with request code 50.
        pendingRingtoneType = type;
        pendingRingtoneIndex = index;

        // Display a dialog to the user to provide rationale for WRITE_SETTINGS request.
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:

                        // The data uri names this app's package so the settings screen opens for
                        // it.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.welnora.nuk_project.nissasabyanalbumterbaru2019"));
                        // 50 is matched in onActivityResult.
                        startActivityForResult(intent, 50);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE: {

                        pendingRingtoneType = -1;
                        pendingRingtoneIndex = -1;
                    }
                    break;

                    default: {

                        pendingRingtoneType = -1;
                        pendingRingtoneIndex = -1;
                    }
                    break;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                pendingRingtoneType = -1;
                pendingRingtoneIndex = -1;
            }
        });
    }

    // ================================================================
    // Invoked when the user has responded to the permission request.
    // ================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Sets the pending sound when the first permission was granted; an empty result array
        // means the request was cancelled.
        switch (requestCode) {

            case REQUEST_RINGTONE: {

                // If request is canceled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {

                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;

            case REQUEST_NOTIFICATION: {

                // If request is canceled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;

            case REQUEST_ALARM: {

                // If request is canceled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default: {

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }

        // Cleared after every result, including codes passed to the parent, so a pending sound is
        // never reused.
        pendingRingtoneType = -1;
        pendingRingtoneIndex = -1;
    }

    /**
     * Below API 23 no grant is needed and the answer is true.
     */
    private boolean canWriteSettings() {

        boolean result = true;

        // The WRITE_SETTINGS permission must be granted on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }

        return result;
    }

    // ================================================================
    // Invoked when an activity started for a result returns.
    // ================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        // Returning from the settings screen resumes the pending sound only if write access is now
        // granted.
        if (requestCode == 50) {

            // Check whether the user granted WRITE_SETTINGS access.
            if (canWriteSettings() == true) {

                // Continues into the storage check, which may ask for that permission next.
                if ((pendingRingtoneType != -1) && (pendingRingtoneIndex != -1)) {

                    requestStorageThenSetRingtone(pendingRingtoneType, pendingRingtoneIndex);
                }

            } else {

                // User did not grant WRITE_SETTINGS access.
                pendingRingtoneType = -1;
                pendingRingtoneIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    // ================================================================
    private boolean isDifferentFromLastHtml(String source) {

        // Compares the uri with lastBadHtml: null gives false, and any other uri gives true unless
        // it equals lastBadHtml, so a null lastBadHtml makes every non-null uri different.
        boolean status = false;

        if (source == null) {

            return false;
        }

        if (source.equals(lastBadHtml) == false) {

            status = true;
        }

        return status;
    }

    // ================================================================
    private static boolean isExternalStorageMounted() {

        // Only MEDIA_MOUNTED counts; read-only and other states give false.
        boolean status = false;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            status = true;
        }

        return status;
    }

    // ================================================================
    private void startRefreshAnimation() {

        // When the refresh item is not known yet, the request is kept in progressPending for
        // onCreateOptionsMenu to replay.
        boolean pending = true;

        if (refreshMenuItem != null) {

            MenuItemCompat.expandActionView(refreshMenuItem);

            pending = false;
        }

        // false once the animation has started, so a later menu rebuild does not start it twice.
        progressPending = pending;
    }

    // ================================================================
    private void stopRefreshAnimation() {

        // Collapsing the action view ends the animation; the pending flag is cleared in either
        // case.
        if (refreshMenuItem != null) {

            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressPending = false;
    }

    // ================================================================
    private void updatePlayPauseButtons(boolean started) {

        // The pause button shows only when the caller reports playback and the service holds this
        // playlist; otherwise the play button shows.
        boolean isPlaying = started && isCurrentPlaylistPlaying();

        if (playButton == null)
            playButton = findViewById(R.id.play);

        if (playButton != null) {

            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);

        if (pauseButton != null) {

            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    // ================================================================
    private void updateSeekBar() {

        // The seek bar is looked up on every call, replacing any cached reference.
        progressBar = findViewById(R.id.seekbar);
        if (progressBar != null) {

            // Enabled if the audio service is playing this playlist.
            if ((audioService != null) && (isCurrentPlaylistPlaying())) {

                // Enabled only while the service holds this playlist; otherwise the else branch
                // resets everything to the idle look.
                progressBar.setEnabled(true);

                // If the media is prepared.
                if (audioService.isTrackLoaded()) {

                    // The maximum is the duration, so progress values from the service fall in the
                    // same range.
                    progressBar.setMax(audioService.getDuration());

                    // If the title isn't set or needs to be initialized...
                    if ((trackTitleView == null) ||
                            (statusText == null) ||
                            (statusText.equals(getString(R.string.no_track)) == true) ) {

                        // The title is refreshed from the service when the view is not cached, no
                        // title was set, or it shows the no-track text.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // If the media has reported its position.
                    int position = audioService.getCurrentPosition();
                    // -1 means the position is unknown, which shows as zero.
                    if (position != -1) {

                        progressBar.setProgress(position);

                        setCurrentTime(TimeFormat.format(position));

                    } else {

                        progressBar.setProgress(0);

                        setCurrentTime("0:00");
                    }

                    // If the audio length is known...
                    int length = audioService.getDuration();
                    // -1 means the length is unknown, shown as 0:00.
                    if (length != -1) {

                        String text = TimeFormat.format(length);
                        setTotalTime(text);

                    } else {

                        setTotalTime("0:00");
                    }

                    // If audio is currently playing...
                    if (audioService.isPlaying() == true) {

                        // Starts the one-second polling loop, which stops itself once playback
                        // stops.
                        progressBar.postDelayed(progressUpdater, 1000);
                    }

                } else {

                    // A track not yet loaded shows an empty bar.
                    progressBar.setProgress(0);
                }

                // A new listener is set on every update; only drags by the user seek, and only
                // while the service holds this playlist.
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Programmatic setProgress calls from polling and broadcasts arrive with
                        // fromUser false and are ignored.
                        if (fromUser == true) {

                            if (audioService != null) {

                                if (isCurrentPlaylistPlaying()) {

                                    audioService.seekTo(progress);
                                }

                                // The time text follows the drag even when the seek is not sent.
                                String currentAsText = TimeFormat.format(progress);
                                setCurrentTime(currentAsText);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Playback state decides which of play or pause is shown.
                boolean isPlaying = audioService.isPlaying();

                updatePlayPauseButtons(isPlaying);

            } else {

                // The idle state: disabled bar at zero, play button, 0:00 times, no-track title,
                // no blink, and rows redrawn.
                progressBar.setEnabled(false);

                progressBar.setProgress(0);

                updatePlayPauseButtons(false);

                String time = "0:00";
                setCurrentTime(time);

                setTotalTime(time);

                setTrackTitle(getString(R.string.no_track));

                stopBlink();

                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // ================================================================
    private void startPlaylistLoad(long maxAgeMillis) {

        // Load the playlist if it is older than the given age.
        Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.action.LOAD",
                null, this, Audio619269_PlaylistManager.class);
        // The manager loads this file only if it is older than the given age, as the intent extra
        // name says; 86400000 ms is 24 hours.
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", "Audio619269_playlist.json");
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    // ================================================================
    private void expandPlaylist() {

        // Asks the manager to expand the playlist from the resource arrays and save it afterwards;
        // the result arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING status.
        Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio619269_PlaylistManager.class);

        // Give the manager an empty playlist with the current settings.
        Playlist.Expander builder = new Playlist.Expander(this);
        // The seed carries the same folder and modes as the playlist built in onCreate.
        builder.folder = "Audio619269/playlist_2";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // The seed is placed in the manager's shared slot before the service starts, so the
        // expansion works on it.
        Audio619269_PlaylistManager.setCurrentPlaylist(builder.build());

        // The arrays are passed by resource id, indexed in parallel per track.
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio619269_track_files);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio619269_track_titles);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio619269_track_descriptions);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio619269_track_types);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME",
                "Audio619269_playlist.json");
        // Saving after expanding writes the result to the same file that startPlaylistLoad reads.
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);

        // The animation is stopped by PLAYLIST_EXPANDED or an expansion error broadcast.
        startRefreshAnimation();
    }

    // ================================================================
    private void savePlaylist() {

        // The manager saves whatever is in its shared slot, so the slot is set to this playlist
        // before the service starts.
        Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619269.PlaylistManager.action.SAVE",
                null, this, Audio619269_PlaylistManager.class);
        intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", "Audio619269_playlist.json");
        Audio619269_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // ================================================================
    // Gives the playlist to the audio service, keeping the current track if the service
    // already plays the same playlist.
    // ================================================================
    private void syncServicePlaylist(Playlist newPlaylist) {

        // If the service exists and there is a playlist...
        if ((audioService != null) && (newPlaylist != null)) {

            // Get the playlist already used by the service.
            Playlist currentPlaylist = audioService.getPlaylist();

            // With no service playlist the new one is handed over as is; otherwise the service's
            // current track is first carried into it.
            if (currentPlaylist != null) {

                Playlist.ensureInitialized();

                // If the service playlist is not the current playlist instance...
                if (currentPlaylist.isIdenticalTo(playlist) == false) {

                    // If the playlists differ, leave the service alone.
                    if (currentPlaylist.isSamePlaylist(newPlaylist) == false) {

                        return;
                    }

                    // Find the index of the track that's playing/paused in the service.
                    int currentTrackIndex = currentPlaylist.getCurrentIndex();
                    // When the service's own index is missing or no longer points at the item it
                    // plays, the playing item is looked up in the new playlist, first as an item
                    // and then by uri; e.g. a service on "b.mp3" found at index 3 in the new list
                    // yields index 3.
                    if ( (currentTrackIndex == -1) ||
                            (AudioItem.areSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem()) == false)) {

                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {

                            // Get the index of the current track in the new playlist.
                            currentTrackIndex = newPlaylist.indexOf(currentItem);
                            // Falls back to matching by uri when the item itself is not found.
                            if (currentTrackIndex == -1) {

                                currentTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }

                        } else {

                            currentTrackIndex = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        // Set the new index.
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }

                // Save the player state from the service.
                newPlaylist.playerState = audioService.getState();
            }

            // Give the audio service the new playlist.
            audioService.setPlaylist(newPlaylist);
            // The start position is reset so playback does not resume at a stale offset.
            audioService.startPosition = 0;
        }
    }

    // ================================================================
    private boolean isCachedFileAvailable(String fileName) {

        // True only with a bound cache service, a non-empty name and an existing file at the
        // service's cache path.
        return (cacheService != null) && (fileName != null) && (fileName.length() > 0) &&
                new File(cacheService.getCacheFilePath(fileName)).exists();
    }

    // ================================================================
    final class CacheSyncTask extends AsyncTask {
        /**
         * Reconciles the cache records with the files on disk and with the player, off the main
         * thread; it reads the activity's fields directly and reports through onPostExecute
         * whether any record changed.
         */
        Audio619269 activity;

        private CacheSyncTask(Audio619269 activity) {

            this.activity = activity;
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            // The playlist is read once to check for null; the loops below read activity.playlist
            // again.
            Playlist currentPlaylist = activity.playlist;

            boolean updated = false;

            // If the playlist and audio cache are available...
            if ((currentPlaylist != null) && (activity.cacheService != null)) {

                // Both checks are taken once per run and used for every item.
                boolean networksAvailable = NetworkUtils.isCacheAvailable();
                boolean queueAvailable = NetworkUtils.isDownloadAllowed();

                // With a service, player states are synced too; without one, only the file checks
                // in the else branch run.
                if (activity.audioService != null) {

                    // Whether the playlist is loaded in the service.
                    boolean loaded = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

                    // When the service is on another playlist, an empty item stands in so no row
                    // matches as current.
                    AudioItem currentItem;
                    if (loaded == true) {

                        currentItem = activity.audioService.getCurrentItem();

                    } else {

                        currentItem = AudioItem.empty();
                    }

                    int playlistCount = activity.playlist.size();

                    for (int counter = 0; (counter < playlistCount); counter++) {

                        // Cancellation is checked once per item, so onStop stops the loop at the
                        // next item.
                        if (isCancelled() == true) {

                            break;
                        }

                        AudioItem playlistItem = activity.playlist.getItem(counter);
                        if (playlistItem == null) {
                            continue;
                        }

                        String filename = playlistItem.uri;

                        // Marks the row the player has loaded, used below for the status updates.
                        boolean isCurrentItem = playlistItem.isSameAs(currentItem);

                        // If the item is currently in the cache index...
                        if (activity.cacheService.contains(filename) == true) {

                            // Get the cache item.
                            CacheItem item = activity.cacheService.getItem(filename);

                            // A record marked downloaded loses the mark when the check fails or
                            // the file is gone from the cache path.
                            if (item.downloaded) {

                                // If the cached file is no longer available...
                                if ((networksAvailable && activity.isCachedFileAvailable(item.fileName)) == false) {

                                    activity.cacheService.setDownloaded(filename, false);

                                    updated = true;
                                }

                            } else if (item.status == CacheItem.Status.DOWNLOADED) {

                                // A DOWNLOADED status without the mark gets the mark back if the
                                // file exists; otherwise the status becomes NONE.
                                if (networksAvailable && activity.isCachedFileAvailable(item.fileName)) {

                                    activity.cacheService.setDownloaded(filename, true);

                                } else {

                                    activity.cacheService.setStatus(filename, CacheItem.Status.NONE);
                                }

                                updated = true;
                            }

                            // The status is read from the record fetched before the updates above.
                            CacheItem.Status state = item.status;

                            // If queueing of downloads is allowed and the item is queued...
                            if ((queueAvailable == true) && (state == CacheItem.Status.QUEUED)) {

                                // Queued items are sent for download only when allowed and only
                                // for downloadable non-streams.
                                if ((playlistItem.isDownloadable() == true) && (playlistItem.type.isLiveStream() == false)) {

                                    activity.cacheService.requestDownload(playlistItem.uri);
                                }

                            } else if (((state == CacheItem.Status.PLAYING) || (state == CacheItem.Status.STREAMING)) &&
                                    ((loaded == false) || (isCurrentItem == false))) {

                                // A playing or streaming status on a record that is not the
                                // player's current item is stale, so it becomes STOPPED.
                                activity.cacheService.setStatus(filename, CacheItem.Status.STOPPED);

                                updated = true;
                            }
                        }

                        // If this is the item loaded in the player...
                        if ((loaded == true) && (isCurrentItem == true)) {

                            // If the player is playing...
                            if (activity.audioService.isPlaying() == true) {

                                // The loaded item's status follows the player: STREAMING or
                                // PLAYING while playing, PAUSED while paused, unchanged when
                                // stopped.
                                if (activity.audioService.isStreaming() == true) {

                                    activity.cacheService.setStatus(filename, CacheItem.Status.STREAMING);

                                } else {

                                    activity.cacheService.setStatus(filename, CacheItem.Status.PLAYING);
                                }

                                updated = true;

                            } else if (activity.audioService.isPaused() == true) {

                                activity.cacheService.setStatus(filename, CacheItem.Status.PAUSED);

                                updated = true;
                            }
                        }
                    }

                } else {

                    // Without a service only the downloaded mark and the file existence are
                    // reconciled.
                    int playlistCount = activity.playlist.size();

                    for (int counter = 0; (counter < playlistCount); counter++) {

                        if (isCancelled() == true) {

                            break;
                        }

                        AudioItem playlistItem = activity.playlist.getItem(counter);
                        if (playlistItem == null) {
                            continue;
                        }

                        String filename = playlistItem.uri;

                        if (activity.cacheService.contains(filename) == true) {

                            // Get the cache item.
                            CacheItem item = activity.cacheService.getItem(filename);

                            if (item.downloaded) {

                                // If the cached file is no longer available...
                                if ((networksAvailable && activity.isCachedFileAvailable(item.fileName)) == false) {

                                    activity.cacheService.setDownloaded(filename, false);

                                    updated = true;
                                }

                            } else if (item.status == CacheItem.Status.DOWNLOADED) {

                                if (networksAvailable && activity.isCachedFileAvailable(item.fileName)) {

                                    activity.cacheService.setDownloaded(filename, true);

                                } else {

                                    activity.cacheService.setStatus(filename, CacheItem.Status.NONE);
                                }

                                updated = true;
                            }
                        }
                    }
                }

            } else if (activity.playlist != null) {

                AudioCacheService service = activity.cacheService;
            }

            // The boolean is boxed into the Object result for onPostExecute.
            return updated;
        }

        @Override
        protected final void onPostExecute(Object obj) {

            // Runs on the main thread, so the adapter can be notified here.
            Boolean updated = (Boolean) obj;

            // A task cancelled by onStop does not touch the list.
            if (isCancelled() == false) {

                // If any items have been updated and the playlist view exists...
                if ((updated == true) && (activity.playlistView != null)) {

                    // Update the UI.
                    RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    // ================================================================
    private void refreshPlaylistAdapter() {

        // If the playlist view does not exist yet...
        if (playlistView == null) {

            // Nothing to refresh.
            return;
        }

        // Reset the adapter with the current playlist.
        if (playlistView.getAdapter() == null) {

            // The first call creates the adapter with this activity as its click, context menu and
            // further listener; later calls only swap the playlist.
            playlistView.setAdapter(new PlaylistAdapter(this, this, this,
                    this.playlist, R.layout.audio_list_row_audio619269));

        } else {

            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        // The saved scroll position is reapplied after each change of playlist.
        restoreListScroll();

        // If the playlist exists and the service is available...
        if (((playlist != null) && (audioService != null))) {

            // If there was an auto-play track selected by the notification...
            if (autoPlayTrack >= 0) {

                // If the service is stopped, or paused on another playlist...
                boolean loaded = playlist.isSamePlaylist(audioService.getPlaylist());
                // The notification's track is played only when the service is stopped, or paused
                // on another playlist, so it never interrupts this playlist's own playback.
                if ((audioService.isStopped() == true) ||
                        ((audioService.isPaused() == true) && (loaded == false))
                        ) {

                    // Start playing at the selected track index.
                    playTrack(autoPlayTrack);
                }

                // Reset auto-play track.
                autoPlayTrack = -1;

            } else {

                // Without a notification track, playback starts only when auto-play is pending.
                if (autoPlayPending == false) {

                    return;
                }

                // The first track starts under the same rule as the notification track.
                boolean loaded = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped() == true) ||
                        ((audioService.isPaused() == true) && (loaded == false))
                        ) {

                    // Start playing at the first track.
                    playTrack(0);
                }
            }

            // The pending flag is cleared whether or not playback started.
            autoPlayPending = false;
        }
    }

    // ================================================================
    private void playTrack(int index) {

        // Set the playlist track index.
        if (playlist != null) {

            // The current index is set even when the track cannot be played, so the list still
            // marks the selection.
            playlist.setCurrentIndex(index);
        }

        // Get the item at the specified index.
        AudioItem item = null;
        // The item is taken from the adapter, so an index past its end plays nothing.
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        if (adapter != null) {

            item = (AudioItem)adapter.getItem(index);
        }

        if (item != null) {

            if (audioService != null) {

                // Give the playlist to the player service.
                audioService.setPlaylist(playlist);

                // Start at the beginning of the track and do not resume an old position.
                audioService.startPosition = 0;

                audioService.setResumePlayback(false);

                // Start the music service with the specified track in the playlist.
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                // The play action comes from the service and carries the track index.
                playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", index);

                startService(playIntent);

                // Forces a fresh view lookup for the title when the next update arrives.
                trackTitleView = null;

                // An unbound service is bound with the same intent; once bound, the seek bar is
                // refreshed right away.
                if (serviceBound == false) {
                    serviceBindRequested = true;

                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);

                } else {

                    updateSeekBar();
                }
            }
        }
    }

    // ================================================================
    private String buildNowPlayingText(AudioItem item) {

        // Builds the text for a track as title plus the known parts in brackets, then the link if
        // any, all wrapped in the listening_to string; e.g. title "Song", album "A", artist "B",
        // no year gives "Song (A, B)"; only a year "1999" gives "Song (1999)".
        String nowPlayingText = "";

        if (item != null) {

            String title = item.title;
            // Without a title the uri is used, if any; a null item or an empty uri leaves the text
            // empty before wrapping.
            if ((title != null) && (title.length() > 0)) {

                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = false;
                if ((album != null) && (album.length() > 0)) {
                    hasAlbum = true;
                }
                boolean hasArtist = false;
                if ((artist != null) && (artist.length() > 0)) {
                    hasArtist = true;
                }
                boolean hasYear = false;
                if ((year != null) && (year.length() > 0)) {
                    hasYear = true;
                }

                // Brackets appear only when at least one of album, artist or year is non-empty.
                if ((hasAlbum == true) || (hasArtist == true) || (hasYear == true)) {

                    // The order inside the brackets is album, artist, year, separated by ", ".
                    nowPlayingText = title + " (";

                    if (hasAlbum == true) {
                        nowPlayingText += album;

                        if (hasArtist == true) {
                            nowPlayingText += ", " + artist;
                        }

                        if (hasYear == true) {
                            nowPlayingText += ", " + year;
                        }

                    } else {

                        if (hasArtist == true) {
                            nowPlayingText += artist;

                            if (hasYear == true) {
                                nowPlayingText += ", " + year;
                            }

                        } else if (hasYear == true) {
                            nowPlayingText += year;
                        }
                    }

                    nowPlayingText += ")";

                } else {
                    // A title with no other parts is used bare.
                    nowPlayingText = title;
                }

                // Append the link of the item if it has one.
                if (item.hasLink() == true) {

                    // A space separates the link from text before it.
                    if (nowPlayingText.length() > 0) {

                        nowPlayingText += " ";
                    }

                    nowPlayingText += item.uri;
                }

            } else {

                String name = item.uri;
                if ((name != null) && (name.length() > 0)) {

                    nowPlayingText = item.uri;
                }
            }
        }

        // Every result, even an empty one, is wrapped in the listening_to string.
        String status = getString(R.string.listening_to, nowPlayingText);

        return status;
    }

    // ================================================================
    // Fills the track info fields from the item and the stream info if any.
    // ================================================================
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {

        // Fills the info dialog fields from the item, adding stream details when stream info was
        // fetched; artist, album and year are always left empty here.
        String shoutcast;

        // Compared with != against what empty() returns, so only fetched info adds stream details.
        if ((info != null) && (info != ShoutcastInfo.empty())) {

            // The system line separator is used between the lines of the stream details.
            String separator = System.getProperty("line.separator");

            // With a song title the dialog title reads the item title, a blank line, then the song
            // title, e.g. "Radio", blank line, "Tune".
            trackInfoTitle = (info.getSongTitle().length() > 0)
                    ? item.title + separator + separator + info.getSongTitle()
                    : item.title;

            // A non-zero status reads as online, zero as offline; listener counts, peak, maximum
            // and bitrate follow on separate lines.
            shoutcast = new StringBuilder()
                    .append(getString(info.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate)))
                    .toString();

        } else {

            // Without stream info the stream section stays empty and onPrepareDialog hides it.
            trackInfoTitle = item.title;
            shoutcast = "";
        }

        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    // ================================================================
    // Shows the track info dialog for the item.
    // ================================================================
    void showTrackInfoFor(final AudioItem item, final ShoutcastInfo info) {

        // Cleared at once so a cancel of the progress dialog does not try to stop a finished
        // request.
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        // The dialog switch is posted to the main thread, since callers may run elsewhere.
        if (handler != null) {

            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The progress dialog is removed before the info dialog is shown.
                    removeDialog(3);

                    fillTrackInfo(item, info);

                    // New content starts at the top.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(2);

                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    // ================================================================
    // Returns the user's preferred repeat mode from the preferences.
    // ================================================================
    private Playlist.RepeatMode loadSavedRepeatMode() {

        // Reads the repeat mode from the shared preferences, defaulting to OFF; valueOf throws if
        // a stored name is not a RepeatMode constant.
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return repeatMode;
    }

    // ================================================================
    // Returns the user's preferred shuffle mode from the preferences.
    // ================================================================
    private Playlist.ShuffleMode loadSavedShuffleMode() {

        // Same as the repeat reader, defaulting to SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return shuffleMode;
    }

    // ================================================================
    // Returns the repeat mode from the preferences, the playlist or the player service.
    // ================================================================
    private Playlist.RepeatMode getRepeatMode() {

        // The stored preference wins; the playlist, the service and OFF are used only when
        // getPrefs returns null.
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {

            if (playlist != null) {

                repeatMode = playlist.repeatMode;

            } else if (audioService != null) {

                repeatMode = audioService.getRepeatMode();

            } else {

                // Use a default value.
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * OFF shows the repeat icon in the dimmed indicator color; ALL_TRACKS and ONE_TRACK end with
     * the control color, and ONE_TRACK also swaps in the repeat-one icon.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {

        ImageView repeatButton = findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {

            final int selectedColor = controlColor;

            // Update the UI.
            switch (repeatMode) {

                default:
                case OFF: {

                    Drawable icon = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);

                    repeatButton.setImageDrawable(icon);

                    repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);

                    // Returns early so the off state keeps the dimmed tint instead of the final
                    // control color.
                    return;
                }

                case ALL_TRACKS: {

                    Drawable icon = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);

                    repeatButton.setImageDrawable(icon);

                    int buttonId = R.attr.colorPrimary;

                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, buttonId));

                }
                break;

                case ONE_TRACK: {

                    Drawable icon = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);

                    repeatButton.setImageDrawable(icon);
                }
                break;
            }

            // Applied to both on states, after any tint set in their cases.
            repeatButton.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        }
    }

    // ================================================================
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String singleInfo) {

        // If there is a player service instance...
        if (audioService != null) {

            // Give the repeat mode to the audio service.
            audioService.setRepeatMode(repeatMode);
        }

        // The mode goes to the service, the playlist, the icon and the preferences, so each reader
        // sees the same value.
        if (playlist != null) {

            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        // Update the repeat mode in the preferences.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next getRepeatMode reads the new value.
                prefsEditor.commit();
            }
        }

        // The toast is shown only for button taps; menu selections pass null.
        if ((singleInfo != null) && (singleInfo.length() > 0)) {
            showToast(singleInfo);
        }
    }

    // ================================================================
    // Returns the shuffle mode from the preferences, the playlist or the player service.
    // ================================================================
    private Playlist.ShuffleMode getShuffleMode() {

        // Same precedence as getRepeatMode: preference first, then playlist, service and
        // SEQUENTIAL only without preferences.
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {

            if (playlist != null) {

                shuffleMode = playlist.shuffleMode;

            } else if (audioService != null) {

                shuffleMode = audioService.getShuffleMode();

            } else {

                // Use a default value.
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * SEQUENTIAL shows the dimmed indicator color; any other mode ends with the control color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {

        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {

            final int selectedColor = controlColor;

            switch (shuffleMode) {

                default:
                case SEQUENTIAL: {

                    // Reset the shuffle mode button image to indicate sequential mode.
                    Drawable icon = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);

                    shuffleButton.setImageDrawable(icon);

                    shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);

                    // Returns before the final tint so sequential mode stays dimmed.
                    return;
                }

                case SHUFFLE: {

                    // Highlight the button to indicate shuffle mode.

                }
                break;
            }

            shuffleButton.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        }
    }

    // ================================================================
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String shuffleInfo) {

        // If the playlist exists...
        if (playlist != null) {

            // Switching on shuffle reorders the activity's playlist at once.
            playlist.shuffleMode = shuffleMode;

            // Rebuild the track order for shuffle mode.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {

                playlist.shuffle();
            }
        }

        // If there is a player service instance...
        Playlist currentPlaylist = null;
        if (audioService != null) {

            currentPlaylist = audioService.getPlaylist();
        }

        // The service's playlist gets the mode too, and is reshuffled only when it is not the same
        // order as the one just shuffled, so a shared instance is not shuffled twice.
        if (currentPlaylist != null) {

            currentPlaylist.shuffleMode = shuffleMode;

            // If the service playlist's track order is not the one being worked on here...
            if ((shuffleMode == Playlist.ShuffleMode.SHUFFLE) &&
                    ((playlist == null) || (currentPlaylist.hasSameOrder(playlist) == false)) ) {

                // Rebuild the service playlist's track order.
                currentPlaylist.shuffle();
            }
        }

        // Icon and preference are updated even without a playlist or service.
        updateShuffleIcon(shuffleMode);

        // Update the shuffle mode in the preferences.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // Stored under PLAYLIST_MODE, the key loadSavedShuffleMode reads.
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }

        if ((shuffleInfo != null) && (shuffleInfo.length() > 0)) {
            showToast(shuffleInfo);
        }
    }

    // ================================================================
    // Restores the last playlist scroll position from the preferences.
    // ================================================================
    private void restoreListScroll() {

        // Reads the stored row index from this activity's own preferences and scrolls to it; with
        // nothing stored it scrolls to row 0.
        int selectedPosition = 0;

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {

            selectedPosition = prefs.getInt("listIndex", 0);

            // If the layout manager exists...
            if (layoutManager != null) {

                // Directly scroll to the specified index position.
                layoutManager.scrollToPosition(selectedPosition);
            }
        }
    }

    // ================================================================
    // Saves this activity's current scroll position to the preferences.
    // ================================================================
    private void saveListScroll() {

        // If the layout manager exists...
        if (layoutManager != null) {

            // -1 means no row is fully visible, which is stored as 0.
            int selectedPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (selectedPosition == -1)
                selectedPosition = 0;

            // getPreferences keeps these values apart from the shared mode preferences used by
            // getPrefs.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", selectedPosition);

                    if (playlist != null) {
                        // The player state name and current index are stored beside the scroll
                        // position.
                        prefsEditor.putString("playerState", playlist.playerState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    prefsEditor.commit();
                }
            }
        }
    }

    // ================================================================
    private void showToast(String info) {

        // A single toast is reused so repeated taps replace its text instead of stacking messages.
        if ((info != null) && (info.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                // Override any previous message.
                toast.setText(info);
                toast.show();
            }
        }
    }

    // ================================================================
    private void stopBlink() {

        // Works only once currentTimeView has been found; before that the timer is left running.
        if ((blinkTimer != null) && (currentTimeView != null)) {

            blinkTimer.stop();

            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // ================================================================
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {

        // The same listener receives OK and Cancel and tells them apart by button; back press goes
        // to the cancel listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message).
                setPositiveButton(android.R.string.ok, clickListener).
                setNegativeButton(android.R.string.cancel, clickListener).
                setOnCancelListener(cancelListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // ================================================================
    private SharedPreferences getPrefs() {

        // A named preferences file for the repeat and shuffle modes, separate from this activity's
        // scroll preferences.
        return getSharedPreferences("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioActivity", MODE_PRIVATE);
    }

    // ================================================================
    private boolean isCurrentPlaylistPlaying() {

        // True whenever the service holds the same playlist, whether it is playing, paused or
        // stopped.
        boolean isCurrentPlaying = false;

        if ((audioService != null) &&
                (playlist != null)) {

            isCurrentPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return isCurrentPlaying;
    }

    // ================================================================
    @Override
    public void onClick(View view) {

        // Routes the control buttons by view id; each branch returns so only one action runs per
        // click.
        if (view != null) {

            int resId = view.getId();

            // Play hands over this playlist and starts its current track, or index 0 when there is
            // no playlist.
            if (resId == R.id.play) {

                if (audioService != null) {

                    audioService.setPlaylist(playlist);

                    audioService.startPosition = 0;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int current = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", current);
                    playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
                    startService(playIntent);

                    buildEventName();
                    getActivityTitleForAnalytics();
                }
                return;
            }

            // Pause and stop are sent to the service only when it is bound.
            if (resId == R.id.pause) {

                if (audioService != null) {

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return;
            }

            if (resId == R.id.stop) {

                if (audioService != null) {

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return;
            }

            // With the service on this playlist the previous action goes to the service; otherwise
            // only the selection moves and the rows are redrawn.
            if (resId == R.id.prev) {

                if (isCurrentPlaylistPlaying() == true) {

                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);

                    return;
                }

                // If a playlist exists...
                if (playlist != null) {

                    // Select the previous track.
                    playlist.movePrevious();

                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Next follows the same rule as previous, moving the local selection as a manual
            // advance.
            if (resId == R.id.next) {

                if (isCurrentPlaylistPlaying() == true) {

                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);

                    return;
                }

                // If a playlist exists...
                if (playlist != null) {

                    // Select the next track.
                    playlist.moveNext(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Toggles between sequential and shuffle, with a toast naming the new state.
            if (resId == R.id.indicator_shuffle) {

                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {

                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));

                } else {

                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

                return;
            }

            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            if (resId == R.id.indicator_repeat) {

                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {

                    case OFF:

                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));

                        break;

                    case ONE_TRACK:

                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));

                        break;

                    case ALL_TRACKS:

                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));

                        break;

                    default:
                        break;
                }
            }
        }
    }
}
