/*
 * Runs an audio player screen that lists a playlist in a RecyclerView and drives playback through
 * a bound AudioService. Commands go out as intents to the audio service, the playlist manager and
 * the cache service, and results come back through local broadcasts handled by three inner
 * receivers and through the two ServiceConnection callbacks. The playlist field is the shared
 * state: it is built from resources or loaded and expanded by Audio619274_PlaylistManager, handed
 * to the service, and drawn by the adapter, and most handlers first ask isPlayingCurrentPlaylist
 * whether the service's state applies to it. Shuffle and repeat modes are stored in
 * SharedPreferences and copied onto both the local and the service playlists. Bindings and
 * receivers are created in onStart and released in onStop, so they exist only between those two
 * calls.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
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
 * Audio player activity with track list and music controls.
 */
public class Audio619274
        extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.OnItemClickListener,
        PlaylistAdapter.OnItemContextMenuListener {
    private static boolean enabled = true;

    // Activity theme checker
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    // Generated R file ID for app's name, used to retrieve app name
    /*package*/ int appNameId = -1;  // -1 means not yet obtained

    // Context menu group IDs
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    /**
     * The ringtone, notification and alarm group values also serve as runtime-permission request
     * codes: requestSoundPermission passes the group as the code, and onRequestPermissionsResult
     * switches on the same constants to recover the sound type.
     */
    private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    /**
     * TRACK_INFO is the one group handled outside the action switch in onContextItemSelected; it
     * stores the item and opens the collecting-info dialog instead of running an action.
     */
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_NOW = 15;
    private static final int MENU_GROUP_AUDIO_PAUSE = 16;
    private static final int MENU_GROUP_AUDIO_STOP = 17;
    private static final int MENU_GROUP_REWIND = 18;
    private static final int MENU_GROUP_DELETE_FILE = 19;

    // Sound types passed to SetRingtoneService
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    /**
     * setRingtone sends one of these as the RINGTONE_TYPE extra, and getTypeLabel maps each to its
     * label for error toasts, throwing for any other value.
     */
    private static final int RINGTONE_TYPE_NOTIFICATION_SOUND = 2;
    private static final int RINGTONE_TYPE_ALARM = 4;

    // Dialog IDs
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    /**
     * Both IDs go through the managed-dialog calls showDialog, onCreateDialog and onPrepareDialog;
     * preparing the collecting dialog starts the info fetch, and the fetch result removes it and
     * opens the show dialog.
     */
    private static final int DIALOG_COLLECTING_TRACK_INFO = 3;

    // Request code for the write settings screen
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    // Pending permissions
    private int pendingPermissionGroup = -1;
    /**
     * With pendingPermissionGroup this remembers which sound action and which playlist position to
     * run after a permission prompt or the write-settings screen returns. Both at -1 means nothing
     * is pending; every accept, decline and cancel path sets them back to -1.
     */
    private int pendingPermissionItem = -1;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Message handler
    private final Handler handler = new Handler();

    // Toast message for shuffle/repeat changes
    private Toast toast = null;

    // Playlist file name
    private static final String PLAYLIST_FILENAME = "Audio619274_playlist.json";

    // Maximum age of a saved playlist before it's reloaded (one day)
    private static final long PLAYLIST_MAX_AGE = 86400000L;

    // User preferences
    private static final String PREFS_NAME = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioActivity";
    /**
     * Keys in the PREFS_NAME preferences file; the stored values are enum constant names written
     * by setRepeatMode and setShuffleMode and parsed back with valueOf.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String SHUFFLE_MODE = "PLAYLIST_MODE";

    // Colors for toolbar icons
    private int toolbarColor;
    /**
     * Both are overwritten by applyThemeColors: onIconColor tints active controls and text,
     * offIconColor tints the shuffle and repeat indicators when their mode is off.
     */
    private int onIconColor = 0xdfffffff;
    private int offIconColor = 0xdfffffff;

    // Options menu
    private MenuItem refreshMenuItem;
    /**
     * startProgressWhenReady is set when showRefreshItem runs before the options menu exists, so
     * onCreateOptionsMenu can start the progress view once the item is there. needRefreshAction
     * decides whether the refresh item is kept in the menu at all. Both survive recreation through
     * the saved-instance bundle.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

    // Orientation of device
    private int lastRotation = -1;

    // Options
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareShowAsAction = true;

    // UI data
    private String statusText;
    /**
     * True when the track resources can be expanded by the playlist manager. It picks between the
     * manager-driven load path and building the playlist straight from resources in onCreate, and
     * it gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    // Blink flag (used to blink current time display in pause mode)
    private boolean blinkVisible = false;

    // Playlist storage and auto-play state
    private Playlist playlist;
    /**
     * autoPlayTrack holds a track index taken from the launching intent, with -1 meaning none;
     * autoPlayPending asks for track 0 instead. Whichever of onServiceConnected or refreshList
     * first sees both a playlist and a connected service consumes the request, so playback is
     * started at most once per request.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;

    // Audio cache sync task
    private CacheSyncTask cacheTask;

    // Audio service references and synchronization
    private AudioService audioService;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so repeated onStart calls never register a receiver
     * twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBinding marks a bind request in flight. onStart skips binding while either flag is
     * set, and onStop unbinds when either is set, so a request whose connection has not arrived
     * yet is still released.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    // Local broadcast receivers
    private LocalBroadcastManager localBroadcastManager;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Inflated by onCreateDialog for the info dialog and kept so onPrepareDialog can fill this
     * same view and onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;

    /**
     * Non-null only after cacheConnection connects. Code that needs the cache either checks it or
     * falls back to starting AudioCacheService with an action intent.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private AudioCacheManager pendingPlaylistLoader;

    // Default cache file for this audio player
    private static final String AUDIO_CACHE_FILENAME = "Audio619274_cache.dat";

    // Progress update interval in milliseconds
    private static final int ONE_SECOND = 1000;

    // Visible elements
    private ImageButton playButton;
    /**
     * The play and pause buttons and the text views are looked up lazily and cached; onStop nulls
     * trackTitleView and seekBar so they are looked up again after a restart.
     */
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Saved instance state
    private boolean retainingInstance;

    // Track info to be shown in track info dialog
    int trackInfoScrollY;
    /**
     * Texts shown by onPrepareDialog for the info dialog. They are written to and read from the
     * instance-state bundle so the dialog shows the same content after recreation, and
     * trackInfoScrollY brings back its scroll position.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. A non-null value after a restore means a fetch was
     * under way at save time, which makes onCreate ask for a playlist with a maximum age of 0.
     */
    AudioItem gettingTrackInfoItem;

    // AsyncTask that gets info for a track
    TrackInfoTask infoTask;
    /**
     * Compared by hasNewHtml, so a stream URL recorded here is not queried for metadata again.
     * Declared volatile, so a write from any thread is seen by the next read.
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog is up; its OK button and cancel clear it. A true value at restore
     * also makes onCreate request a maximum playlist age of 0.
     */
    boolean showingTrackInfo;

    // Connection to the audio service
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a ServiceBinder or the cast throws; the reference it holds can
            // still yield null, which every later use of audioService checks for.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // Update UI
            updateSeekBar();

            // Update blinker state
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                // The paused blink is restored here because the receivers are unregistered between
                // onStop and onStart, so a pause that happened meanwhile produced no broadcast for
                // this screen.
                startBlinking();
            }

            // Keep playlist in sync with service
            if (playlist != null && audioService != null) {
                // When the service already holds a non-empty playlist that isSamePlaylist matches,
                // the activity adopts the service's object so both sides share one current index
                // and one set of modes. A different non-empty service playlist is left alone and
                // the local one is kept, while an empty or missing one is replaced with ours.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Use the service's copy of the playlist
                        playlist = servicePlaylist;

                        // Every path in this class that hands the service a playlist or starts a
                        // track sets startPosition to 0 and turns resume off the same way.
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);

                        // Keep adapter in sync
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Service doesn't have a playlist, so update it with ours
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);
                }

                // Play current track on start?
                if (autoPlayTrack >= 0) {
                    // An index from the intent takes priority over autoPlayPending. Both are
                    // cleared here, so a later refreshList call does not start the same request
                    // again.
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Update shuffle/repeat icons
            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService itself is set to null only in onDestroy.
            serviceBound = false;
        }
    };

    // Connection to the audio cache service
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The same binder cast as the audio connection. cacheBound was already set by onStart
            // from bindService's return value and is set again here.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;

            // Tell the cache service which cache files to use
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.switchCache(AUDIO_CACHE_FILENAME);

            // Check the cache records against the files and the player
            cacheTask = new CacheSyncTask();
            // The task reads the activity's playlist, services and recyclerView through this
            // field, so it must be assigned before execute.
            cacheTask.activity = Audio619274.this;
            // execute runs doInBackground on a worker thread and then onPostExecute back on the
            // main thread.
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The loader field is dropped together with the binding.
            cacheBound = false;
            pendingPlaylistLoader = null;
        }
    };

    // Blinks the current time display while paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // Each tick flips blinkVisible, so the current time alternates between shown and
                // hidden while BlinkTimer runs; with no time view the tick does nothing and the
                // flag keeps its value.
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and current play time while playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself every ONE_SECOND only while the service reports
            // playing, so it ends by itself after a pause or stop. updateSeekBar posts the first
            // run.
            if (audioService != null) {
                // Update seek bar and current time
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    // -1 means the service has no position. It is still passed to the bar, which
                    // clamps progress to its range, and the time text falls back to 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, ONE_SECOND);
                    }
                }
            }
        }
    };

    // Button click listeners
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist before the play request, so the TRACK_INDEX
                    // extra refers to it; with no playlist the index sent is 0.
                    audioService.setPlaylist(playlist);

                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
                    // The service handles the play action in its start command; the resulting
                    // state changes come back through AudioServiceReceiver.
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // If audio player service is playing this playlist, tell it to go to previous track
                if (isPlayingCurrentPlaylist()) {
                    // While the service is playing this playlist it changes track itself and
                    // reports the change through broadcasts, so the local playlist is not moved
                    // here.
                    final Intent previousIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(previousIntent);
                } else {
                    // Otherwise just move the current track of the loaded playlist
                    if (playlist != null) {
                        // Only the local current index moves; nothing plays until the user presses
                        // play, and the adapter redraw marks the new current row.
                        playlist.movePrevious();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                // If audio player service is playing this playlist, tell it to go to next track
                if (isPlayingCurrentPlaylist()) {
                    final Intent nextIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    // Otherwise just move the current track of the loaded playlist
                    if (playlist != null) {
                        playlist.moveNext(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Toggle shuffle mode
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    // A two-state toggle: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                    // SEQUENTIAL. The string passed along is shown as a toast.
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Toggle repeat mode
                switch (getRepeatMode()) {
                    // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; for
                    // example a tap while ALL_TRACKS is active turns repeat off.
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get broadcast manager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set custom toolbar title
        setToolbarTitle(R.string.Audio619274_activity_title);

        // Music controls are within regular view stub
        final ViewStub stub = findViewById(R.id.music_controls);
        // The stub is replaced by the music_controls layout. setInflatedId(View.NO_ID) keeps the
        // inflated root's own ID from the layout, which onToolbarSwatchReady later looks up; if
        // inflation returns nothing the stub is hidden.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View playControlsView = stub.inflate();
            if (playControlsView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // View buttons
        if (playButton == null) {
            // Every control button routes to onClick, which dispatches on the view ID; a button
            // missing from the layout is simply skipped.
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
        final ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Get reference to the RecyclerView
        recyclerView = findViewById(R.id.recycler);

        // Improve performance if we know changes in content won't change the layout size
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Get app's name
        if (appNameId == -1) {
            // -1 marks the ID as not yet looked up; the share paths pass it to
            // AppNameHelper.getAppName as the fallback text.
            appNameId = AppNameHelper.getAppNameResId(this);
        }

        // Restore state
        boolean isTracking = false;
        // These keys must match the ones written in onSaveInstanceState. A non-null
        // GettingTrackInfo parcel is the sign that an info fetch was under way, and it decides the
        // playlist age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            isTracking = gettingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // statusText is restored into the title view right away; setTrackTitle records it
            // again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Initialize playlist
        autoPlayPending = false;

        // Get some info from intent (such as what track to play on start)
        final Intent intent = getIntent();
        // A screen recreated from its saved state has had its auto-play track already.
        if (intent != null && savedInstanceState == null) {
            // A missing extra yields -1, which the auto-play checks treat as no request.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Load or build the playlist unless the playlist manager is already busy with it
        if (!Audio619274_PlaylistManager.isLoadingOrExpanding(this)) {
            // Determine if playlist is expandable
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio619274_track_types,
                    R.array.Audio619274_track_files);

            // An expandable playlist arrives asynchronously: loadPlaylist asks the manager, the
            // answer comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver,
            // and until then the playlist field of a new instance stays null.
            if (playlistExpandable) {
                // Load playlist, but skip update if it's not too old
                needRefreshAction = true;
                // While the info dialog is open or a fetch is pending the age sent is 0 instead of
                // PLAYLIST_MAX_AGE, which is 24 hours times 3600 seconds times 1000 ms, that is
                // 86,400,000 ms.
                final long maxAge = showingTrackInfo || isTracking ?
                        0 :  // keep it fresh when user is looking at track info
                        PLAYLIST_MAX_AGE;

                // Use Audio619274_PlaylistManager
                loadPlaylist(maxAge);
            } else {
                // Can't expand playlist, so build it from resources
                final Playlist.Expander expander = new Playlist.Expander(this);
                // The same folder startPlaylistExpand sets on its expander; the playlist carries a
                // folder that asset lookups and SetRingtoneService use.
                expander.folder = "Audio619274/playlist_3";
                final Playlist.Expander resourceExpander = expander.loadFromResources(this,
                        R.array.Audio619274_track_files,
                        R.array.Audio619274_track_titles,
                        R.array.Audio619274_track_descriptions,
                        R.array.Audio619274_track_types);
                // The modes come from getShuffleMode and getRepeatMode, which read preferences
                // first, so a rebuilt playlist keeps the user's choices.
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();

                // Show and populate the audio list
                refreshList();
            }
        } else {
            // Playlist is being loaded or expanded by the playlist manager
            if (savedInstanceState == null) {
                // On a fresh start while the manager is busy, expandability is recomputed so the
                // refresh item is offered; after a restore the saved flags are kept instead.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio619274_track_types,
                        R.array.Audio619274_track_files);
                needRefreshAction = playlistExpandable;
            }

            // The spinner is shown now, or deferred until the menu exists; a PLAYLIST_EXPANDED or
            // ERROR_EXPANDING broadcast hides it later.
            if (Audio619274_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Get audio controls ready
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Show ads
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, layout);

        // Set initial orientation
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Apply theme colors
        applyThemeColors(Color.WHITE /*textColor*/);
    }

    @Override
    public void onDelayedAdLoad() {
        // Repeats the content-ad request from onCreate when the parent reports a delayed ad load.
        super.onDelayedAdLoad();

        // Show ads
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, layout);
    }

    /**
     * Empty body; super is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Receiver for state and progress broadcasts sent by the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts while the service plays some other playlist, or while either side is
            // missing, are ignored entirely, so another player's state never changes these
            // controls.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.STATE");
                intent.getIntExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is null or isn't an AudioService.PlaybackState name;
                // the service must always send a valid name.
                AudioService.PlaybackState serviceState = AudioService.PlaybackState.valueOf(state);
                switch (serviceState) {
                    case Preparing:
                        // Preparing shows the pause button, stops any blink and zeroes the
                        // position, so the controls look active while the track loads.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // The bar is looked up again because onStop clears the cached reference.
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is blanked unless it already shows the no-track text;
                        // setTrackTitle also records the new value in statusText.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // updateSeekBar resets the range, time texts and buttons and restarts
                        // progressUpdater, which stops by itself once the service is no longer
                        // playing.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        // Paused shows the play button and makes the current time blink until
                        // another state arrives.
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // Update current track to show play/pause indicator
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Redrawing every row lets the adapter move its play or pause indicator to the
                // current track.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.POSITION_CHANGED".equals(action)) {
                // Update progress
                if (seekBar != null) {
                    // Moves the bar and time text only; play state and buttons are left as they
                    // are.
                    final int pos = intent.getIntExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
                }
            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // New "now playing" text, so update the track title
                final String text = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.NOW_PLAYING_TEXT");

                // Update or reset track title
                String title;
                // For example, text Song A while the service is stopped and statusText holds Song
                // B gives an empty title; an empty or missing text gives the no_track string.
                if (text != null && text.length() != 0) {
                    title = text;

                    // Clear the title if playback is stopped
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                } else {
                    // Set initial title
                    title = getString(R.string.no_track);
                }
                setTrackTitle(title);
            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.ERROR".equals(action)) {
                final String error = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ERROR_MESSAGE");
                // A missing error message leaves the title unchanged.
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Receiver for audio cache service broadcasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Empty body, so any broadcast delivered here changes nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get services player type from user's preferences
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service, which uses broadcasts to tell us about its status
        if (!serviceBound && !serviceBinding) {
            // The flag is set before bindService so another onStart before the connection arrives
            // does not bind twice; the START action and PLAYER_TYPE extra go with the bind intent.
            serviceBinding = true;
            final Intent serviceIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.audio.action.START",
                    null, this, AudioService.class);
            serviceIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Bound from the request on, so that onStop unbinds a connection still awaited.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register local broadcast receivers
        if (audioServiceReceiver == null) {
            // All these actions go to one AudioServiceReceiver, which dispatches on the action
            // string.
            IntentFilter audioServiceFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            // Result broadcasts from SetRingtoneService for a set sound or an error.
            IntentFilter setRingtoneFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Listens for the manager's loaded, not-loaded, saved, expanded and error broadcasts.
            IntentFilter playlistManagerFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // Update UI
        updateSeekBar();
    }

    /**
     * Receiver for broadcasts sent by the Audio619274 playlist manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Get the updated playlist, and update our ref as well as the service's
                boolean isPlaying = false;
                // isPlaying is true when the service has no playlist or its playlist
                // isSamePlaylist as the one about to be replaced; only then is the service
                // switched to the new object further down.
                if (audioService != null) {
                    // Was the service playing our old playlist?
                    isPlaying = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);
                }

                // Save current repeat and shuffle modes (from SharedPreferences or currently loaded playlist)
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // The modes are read before playlist is replaced, since getRepeatMode and
                // getShuffleMode fall back to the current playlist when no preference applies.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // Apply modes to loaded playlist, and make it the current playlist
                Playlist loadedPlaylist = Audio619274_PlaylistManager.getLoadedPlaylist();
                // A null loaded playlist leaves the list, the service and the icons unchanged.
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Give the service the new playlist, keeping its current track
                    syncServicePlaylist(playlist);
                    // refreshList also consumes any pending auto-play request now that a playlist
                    // exists.
                    refreshList();

                    // Update shuffle and repeat icons
                    updateModeIcons();

                    // Keep it fresh in internal storage
                    savePlaylist();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // Update UI
                    updateSeekBar();

                    // Update blinker state
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so expand it again
                startPlaylistExpand();
            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Get the updated playlist, and update our ref as well as the service's
                boolean isPlaying = false;
                // The same steps as PLAYLIST_LOADED, except that nothing is saved here, because
                // startPlaylistExpand already asked for SAVE_AFTER_EXPANDING, and the refresh
                // spinner is stopped afterwards whether or not a playlist came back.
                if (audioService != null) {
                    // Was the service playing our old playlist?
                    isPlaying = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);
                }

                // Save current repeat and shuffle modes (from SharedPreferences or currently loaded playlist)
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // Apply modes to loaded playlist, and make it the current playlist
                Playlist loadedPlaylist = Audio619274_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Give the service the new playlist, keeping its current track
                    syncServicePlaylist(playlist);
                    refreshList();

                    // Update shuffle and repeat icons
                    updateModeIcons();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Stop showing progress
                hideRefreshItem();
            } else if (!"com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Update UI based on error
                final String status = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.STATUS");
                // The STATUS extra carries a PlaylistStatus name and valueOf throws for any other
                // string. Only ERROR_EXPANDING changes the UI, by stopping the spinner; a
                // PLAYLIST_SAVED broadcast does not enter this branch.
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The list position is stored each time the screen leaves the foreground; refreshList
        // reads it back through restoreListScroll.
        saveListScroll();
        // onRetainCustomNonConfigurationInstance sets this flag and each pause clears it again.
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves state on shutdown.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save playlist (in background)
        if (playlistExpandable && !Audio619274_PlaylistManager.isSavingOrExpanding(this)) {
            // Only expandable playlists are saved here; a playlist built from resources is rebuilt
            // in onCreate instead, and no save is started while the manager is already saving or
            // expanding.
            savePlaylist();
        }

        // Stop cache sync task if it's running
        if (cacheTask != null) {
            // cancel(true) makes the loop in doInBackground stop at its next isCancelled check,
            // and onCancelled then runs instead of onPostExecute, so no redraw happens.
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // cacheBound was set from bindService's return value, so an accepted bind request is
        // released even if its connection never arrived.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Unbind from the service, also while its connection is still awaited or was lost
        if (serviceBound || serviceBinding) {
            // Both flags are reset together so the next onStart binds afresh.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Unregister local broadcast receivers
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so the setters and updateSeekBar look the views up again after a restart.
        trackTitleView = null;
        seekBar = null;

        // Collapses any refresh progress and clears the deferred flag, since the menu may be
        // rebuilt before the next broadcast.
        hideRefreshItem();
    }

    // Refreshes audio list view
    private void refreshList() {
        // Nothing happens before onCreate has set up the RecyclerView. The adapter is created on
        // first use and afterwards only given the new playlist, then the saved scroll position is
        // restored.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // Create adapter for the recycler view to use in populating it from the playlist
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio619274);
            recyclerView.setAdapter(adapter);
        } else {
            // List exists, so just give the adapter the playlist
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();

        // Auto-play?
        if (playlist != null && audioService != null) {
            // Auto-play runs only when the service is stopped, or paused on a different playlist,
            // so reopening the screen never interrupts what is playing. For example, with the
            // service paused on this same playlist and autoPlayTrack 2, nothing plays but the
            // request is still cleared.
            if (autoPlayTrack >= 0) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            // Reached from either request branch, so autoPlayPending is cleared even when the
            // service state prevented playback; with no service or no playlist the requests stay
            // for onServiceConnected.
            autoPlayPending = false;
        }
    }

    private void restoreListScroll() {
        // getPreferences is this activity's own preferences file, separate from the PREFS_NAME
        // file that holds the modes.
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // listIndex is the first fully visible row saved by saveListScroll, or 0 when nothing
            // was saved.
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListScroll() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, as with an empty list, and is stored as 0.
            if (index == -1) {
                index = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are stored before the screen
                    // moves on.
                    editor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Make Share item show as action if enabled
        if (shareShowAsAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Set up refresh action
        if (needRefreshAction) {
            // The refresh item is kept only when a refresh action is needed; if a refresh started
            // before the menu existed, its progress view is shown now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshItem();
            }
        } else {
            // With refreshMenuItem null, showRefreshItem only sets the deferred flag and
            // hideRefreshItem only clears it.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assume for now that we'll have to handle the choice
        boolean consumed = true;

        // Handle item selection
        switch (item.getItemId()) {
            // This item always answers with the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.refresh:
                // The scroll position is saved first so the rebuilt list can return to the same
                // row.
                saveListScroll();
                startPlaylistExpand();

                getEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.repeat_mode_off:
                // The repeat items act only with a playlist loaded; without one the item goes to
                // the parent.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    consumed = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    consumed = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    consumed = false;
                }
                break;

            case R.id.shuffle_mode_off:
                // These items change the mode but leave consumed false, so the parent's
                // onOptionsItemSelected also receives the item.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                consumed = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                consumed = false;
                break;

            case R.id.share:
                // Get title of currently playing audio, if possible
                String shareText = "";
                // The share text prefers what the service has loaded, which may come from another
                // playlist, then this playlist's current item, then the app name. For example,
                // now-playing text Tune with a remote link gives the listening_to text for Tune
                // followed by a space and the item's URI.
                if (audioService != null && audioService.isTrackLoaded()) {
                    // Get the currently playing audio track
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, trackTitle);
                    }

                    // Append the URL of remote audio
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasLink()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildListeningText(playlist.getCurrentItem());
                }

                // If user is not listening to anything, simply use the app's name
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            AppNameHelper.getAppName(this, appNameId));
                }

                // Create share intent and start the activity
                final Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(share);
                break;

            case R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            default:
                consumed = false;
                break;
        }

        // If we didn't do it, then let our parent do it
        if (!consumed) {
            return super.onOptionsItemSelected(item);
        }

        // Handled it ourselves
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Synchronize shuffle and repeat items with current mode
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null) {
                // The checked radio item is resynced every time the menu opens, because the
                // indicator buttons can change the modes in between.
                int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem mi = shuffleModeMenu.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                // OFF and any value without its own case map to the off item.
                int id = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem mi = repeatModeMenu.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isActivityReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the system write-settings screen: if the permission is now granted and an
        // action is pending, it continues with the storage-permission step; otherwise the pending
        // action is dropped. super runs in both cases.
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestSoundPermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Preserves instance state across rotations/reconfigurations.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Persist selected item and other UI state
        if (gettingTrackInfoItem != null) {
            // Written only while a fetch is under way; onCreate reads its presence as that signal.
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise no
        // offset is written and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Flags that the activity is being retained across a configuration change.
     *
     * @return the object returned by the parent
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // onPause clears this flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back from a stop, an expandable playlist checks the manager's last status:
        // EXPANDED starts a new expansion, SAVED loads the saved file with the one-day limit, and
        // any other status leaves the playlist as it is.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio619274_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Does local cleanup, then calls parent.
     */
    @Override
    public void onDestroy() {
        // Stop track info task
        if (infoTask != null) {
            // Any info fetch still running is cancelled and forgotten before the activity goes
            // away.
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackInfoItem = null;

        // Let go of audio service
        audioService = null;

        // Cascade
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request codes are the MENU_GROUP_SET values passed by requestSoundPermission, so
        // each case maps back to one sound type, and pendingPermissionItem supplies the playlist
        // position. An empty or denied result runs nothing; the pending state is cleared
        // afterwards on every path.
        switch (requestCode) {
            case MENU_GROUP_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RINGTONE_TYPE_RINGTONE);
                }
                break;

            case MENU_GROUP_SET_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RINGTONE_TYPE_NOTIFICATION_SOUND);
                }
                break;

            case MENU_GROUP_SET_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RINGTONE_TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Clear any pending actions
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * Sets view colors on startup or config change.
     *
     * @param textColor the icon color to apply, or -1 to take it from the toolbar theme
     */
    private void applyThemeColors(int textColor) {
        // -1 resolves the color from the toolbar theme; if that theme attribute does not resolve,
        // onIconColor keeps its previous value.
        if (textColor == -1) {
            int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                // Convert from theme ID to actual color value
                textColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, toolbarThemeId));
                onIconColor = textColor;
            }
        } else {
            onIconColor = textColor;
        }
        // offIconColor starts equal to onIconColor and is dimmed only when a toolbar theme
        // resolves.
        offIconColor = onIconColor;

        // Playlist off icon color (partially dimmed icons)
        int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            offIconColor = ThemeUtils.getDimmedColor(ThemeUtils.wrapTheme(this, toolbarThemeId), onIconColor);
        }

        // Play button
        ImageView iv = findViewById(R.id.play);
        if (iv != null) {
            // SRC_IN paints the tint through the icon's shape, replacing its own color while
            // keeping its alpha.
            iv.setColorFilter(onIconColor, PorterDuff.Mode.SRC_IN);
        }

        // Pause button
        iv = findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(onIconColor, PorterDuff.Mode.SRC_IN);
        }

        // Track title
        TextView tv = findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(onIconColor);
        }

        // Current time
        tv = findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(onIconColor);
        }

        // Prev button
        iv = findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(onIconColor, PorterDuff.Mode.SRC_IN);
        }

        // Next button
        iv = findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(onIconColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle indicator
        iv = findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            // The shuffle and repeat indicators start dimmed; updateShuffleIcon and
            // updateRepeatIcon then tint them by mode.
            iv.setColorFilter(offIconColor, PorterDuff.Mode.SRC_IN);
        }

        // Repeat indicator
        iv = findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(offIconColor, PorterDuff.Mode.SRC_IN);
        }

        // Total time
        tv = findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(onIconColor);
        }
    }

    /**
     * Called when toolbar background swatch is decoded (after app starts, and after config change).
     *
     * @param swatchPrimary the background color, or -1 if it wasn't set.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchPrimary, int swatchTitleText) {
        // -1 keeps the controls' current background; the title-text swatch goes straight to
        // applyThemeColors, where -1 likewise means take the color from the theme.
        if (swatchPrimary != -1) {
            toolbarColor = swatchPrimary;

            // Set music controls background to match toolbar color
            LinearLayout controlsLayout = findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }

        // Set icon colors
        applyThemeColors(swatchTitleText);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Adds the context menu items for a playlist item.
     *
     * @param menu the menu being initialized
     * @param position the position of the selected item
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Every entry's item ID is the playlist position, which onContextItemSelected reads back,
        // and the group picks the action. An invalid position adds no entries at all.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                // A null item at a valid position still gets the sound and share entries, only
                // without its title and the track-info entry.
                menu.setHeaderTitle(item.title);

                // Track info is always available
                menu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone
            if (ringtoneEnabled && hasCellularPhone()) {
                // A ringtone needs a phone; hasCellularPhone also counts a missing telephony
                // service as a phone.
                menu.add(MENU_GROUP_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }

            // Notification sound
            if (notificationSoundEnabled) {
                menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }

            // Alarm sound
            if (alarmSoundEnabled) {
                menu.add(MENU_GROUP_SET_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Share
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // -1 means the item carries no playlist position, so it is handed to the parent.
        final int position = item.getItemId();
        if (position != -1) {
            final int group = item.getGroupId();
            if (group != MENU_GROUP_TRACK_INFO) {
                Intent intent = null;
                switch (group) {
                    case MENU_GROUP_SET_RINGTONE:
                        if (ringtoneEnabled) {
                            // Each sound action first needs the write-settings permission, then
                            // requestSoundPermission checks the storage permission before
                            // setRingtone runs; the group and position travel as pending state
                            // across both prompts.
                            if (canWriteSettings()) {
                                requestSoundPermission(MENU_GROUP_SET_RINGTONE, position);
                            } else {
                                requestWriteSettingsPermission(MENU_GROUP_SET_RINGTONE, position);
                            }
                        }
                        break;

                    case MENU_GROUP_SET_NOTIFICATION_SOUND:
                        if (notificationSoundEnabled) {
                            if (canWriteSettings()) {
                                requestSoundPermission(MENU_GROUP_SET_NOTIFICATION_SOUND, position);
                            } else {
                                requestWriteSettingsPermission(MENU_GROUP_SET_NOTIFICATION_SOUND, position);
                            }
                        }
                        break;

                    case MENU_GROUP_SET_ALARM_SOUND:
                        if (alarmSoundEnabled) {
                            if (canWriteSettings()) {
                                requestSoundPermission(MENU_GROUP_SET_ALARM_SOUND, position);
                            } else {
                                requestWriteSettingsPermission(MENU_GROUP_SET_ALARM_SOUND, position);
                            }
                        }
                        break;

                    case MENU_GROUP_SHARE:
                        if (shareEnabled) {
                            // Builds the same listening text as the options-menu share, but for
                            // the chosen row; a missing playlist or item shows an error toast and
                            // no share is started.
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(position);
                                if (audioItem != null) {
                                    String shareText = buildListeningText(audioItem);
                                    if (shareText.length() == 0) {
                                        shareText = getString(R.string.listening_to,
                                                AppNameHelper.getAppName(this, appNameId));
                                    }
                                    intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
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
                        break;

                    case MENU_GROUP_DOWNLOAD_PLAY:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            // Only downloadable, non-live items qualify; anything else leaves the
                            // menu choice without effect.
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // A fresh request code keeps this PendingIntent distinct: the
                                // platform treats pending intents with the same code and matching
                                // intent as one and would hand back the earlier extras.
                                int requestCode = IdGenerator.nextId();

                                // Intent that plays the track once it's downloaded
                                final Intent autoPlayIntent = new Intent(
                                        "com.welnora.nuk_project.nissasabyanalbumterbaru2019.audio.action.PLAY", null,
                                        this, AudioService.class);
                                autoPlayIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX",
                                        position);
                                autoPlayIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE",
                                        0);
                                if (playlist != null) {
                                    autoPlayIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_ID",
                                            playlist.playlistId);
                                }
                                autoPlayIntent.putExtra(
                                        "com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audio619274_PlaylistManager.getPackagePrefix());
                                if (audioItem.title != null
                                        && !audioItem.title.isEmpty()) {
                                    autoPlayIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TITLE",
                                            audioItem.title);
                                }

                                // Load intent lets the service reload the playlist if needed
                                Intent loadIntent = Audio619274_PlaylistManager.createLoadIntent(this,
                                        PLAYLIST_FILENAME);
                                // The load intent gets its own request code for the same reason as
                                // the play intent.
                                PendingIntent loadPendingIntent = PendingIntent.getService(
                                        this,
                                        IdGenerator.nextId(),
                                        loadIntent, 0);
                                autoPlayIntent.putExtra(
                                        "com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_LOAD_INTENT",
                                        loadPendingIntent);

                                // Create the pending intent for the auto-play to use once it's downloaded
                                PendingIntent pendingIntent = PendingIntent.getService(
                                        this,
                                        requestCode,
                                        autoPlayIntent,
                                        0);
                                if (pendingIntent != null) {
                                    // With the cache bound the download is requested directly;
                                    // otherwise the same request goes out as a DOWNLOAD command
                                    // carrying the URI, the autoplay flag and the play
                                    // PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                                    } else {
                                        // Cache service is not bound, so send it a download command
                                        Intent cacheIntent = new Intent(
                                                "com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra(
                                                "com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI",
                                                audioItem.uri);
                                        cacheIntent.putExtra(
                                                "com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY",
                                                true);
                                        cacheIntent.putExtra(
                                                "com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY_INTENT",
                                                pendingIntent);
                                        startService(cacheIntent);
                                    }

                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;

                    case MENU_GROUP_DOWNLOAD:
                        // If cache service isn't bound, send it a download command
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    // No autoplay intent is attached on this path, so the file is
                                    // only stored.
                                    Intent cacheIntent = new Intent(
                                            "com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra(
                                            "com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI",
                                            audioItem.uri);
                                    cacheIntent.putExtra(
                                            "com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY",
                                            false);
                                    startService(cacheIntent);
                                } else {
                                    audioCacheService.requestDownload(audioItem.uri);
                                }
                            }
                        }
                        break;

                    case MENU_GROUP_CANCEL_DOWNLOAD:
                        // Cancelling needs a bound cache service; without one the choice is
                        // ignored.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;

                    case MENU_GROUP_PLAY:
                    // Both play groups start the track the same way as a tap on the row.
                    case MENU_GROUP_PLAY_NOW:
                        playTrack(position);
                        getEventName();
                        getActivityTitleForAnalytics();
                        break;

                    case MENU_GROUP_AUDIO_PAUSE:
                        // Pause if it's the current track of the playing playlist
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            // Pause and stop act only on the row that is current in the playlist
                            // the service is playing; other rows are ignored.
                            audioService.startPosition = 0;
                            audioService.setResumePlayback(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;

                    case MENU_GROUP_AUDIO_STOP:
                        // Stop if it's the current track of the playing playlist
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setResumePlayback(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;

                    case MENU_GROUP_REWIND: {
                        // For the track now playing, the service seeks to 0 and the cached
                        // progress is reset; for any other row only the cached progress is reset,
                        // and only with the cache bound. Either change redraws the list.
                        boolean changed = false;

                        if (playlist != null && audioService != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                // Rewind the track that's playing
                                audioService.startPosition = 0;
                                audioService.setResumePlayback(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                }
                                changed = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                changed = true;
                            }

                            if (changed) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }

                    case MENU_GROUP_DELETE_FILE:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // The delete goes straight to the bound cache service, or as a
                                // DELETE command when it is not bound.
                                if (audioCacheService == null) {
                                    Intent cacheIntent = new Intent(
                                            "com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra(
                                            "com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI",
                                            audioItem.uri);
                                    startService(cacheIntent);
                                } else {
                                    audioCacheService.deleteDownload(audioItem.uri);
                                }
                            }
                        }
                        break;

                    default:
                        // Unknown groups return the parent's answer instead of consuming the item.
                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                // Show dialog with track info
                AudioItem audioObj = playlist.getItem(position);
                // Preparing the collecting dialog reads gettingTrackInfoItem, so it must be set
                // before showDialog.
                if (audioObj != null) {
                    gettingTrackInfoItem = audioObj;
                    showDialog(DIALOG_COLLECTING_TRACK_INFO);
                }
            }

            // Consume it
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void savePlaylist() {
        final Intent saveIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.action.SAVE",
                null, this, Audio619274_PlaylistManager.class);
        saveIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist travels through the manager's static slot rather than the intent, which
        // carries only the file name, so the slot is filled before the SAVE request starts.
        Audio619274_PlaylistManager.setLoadedPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio619274_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Gives the service the new playlist, keeping the track it's playing current
    private void syncServicePlaylist(Playlist playlist) {
        // Moves the service onto the new playlist object while keeping the track it plays current.
        // If the service holds a playlist that is neither identical to the field nor
        // isSamePlaylist with the argument, it returns without touching the service. For example,
        // when the service's index is 3 but its current item sits at 5 in the new list, the new
        // list's index becomes 5.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // isIdenticalTo is checked against the activity's field, while isSamePlaylist
                // below is checked against the argument.
                if (!servicePlaylist.isIdenticalTo(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    // Match the new playlist's current track to the service's
                    int index = servicePlaylist.getCurrentIndex();
                    // An index of -1, or one whose item differs from the service's current item,
                    // cannot be trusted, so the item is searched by identity and then by URI.
                    if (index == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Current index isn't pointing to the track that's playing, so search for it
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = playlist.indexOf(audioItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            // With no current item the index stays -1, which isValidIndex rejects,
                            // so the new playlist keeps its own index.
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service had a playlist and the method
                // did not return above.
                playlist.playerState = audioService.getState();
            }

            // Give the service the new playlist
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Handles selection of a playlist item.
     * @param pos the item's position in the list
     */
    @Override
    public final void onPlaylistItemClick(final int pos) {
        // Omit header
        if (pos < 0) {
            return;
        }

        playTrack(pos);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The current index is set first, so the row changes even without a service; playback starts
     * only when the adapter has an item at that position and the service is connected.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item is read from the adapter, so trackIndex must be a position in the adapter's
        // list.
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumePlayback(false);

            // Start playing the track
            final Intent audioStartIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            audioStartIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", trackIndex);
            startService(audioStartIntent);

            // Force the track title view to be looked up again
            trackTitleView = null;

            // Update UI
            if (!serviceBound) {
                // When the connection is gone, the play intent itself is used to bind again and
                // onServiceConnected refreshes the controls; otherwise updateSeekBar refreshes
                // them now.
                serviceBinding = true;
                bindService(audioStartIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Checks whether a cached file is present in the cache folder
    private boolean cacheFileExists(String fileName) {
        // False when the cache service is not bound or the name is null or empty; the full path
        // comes from the cache service.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Reconciles cache records with files on disk and with the service's playback, off the main
     * thread, and reports whether anything changed. It reaches the activity's playlist and
     * services through the activity field set before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio619274 activity;

        @Override
        protected final Object doInBackground(final Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;

            if (playlist != null && activity.audioCacheService != null) {
                // Cache availability and download permission are read once per run.
                final boolean available = NetworkUtils.isCacheAvailable();
                final boolean downloadAllowed = NetworkUtils.isDownloadAllowed();

                if (activity.audioService != null) {
                    // Whether the service plays this playlist is decided once at the start;
                    // otherwise playingAudio is AudioItem.empty(), which isSameAs compares against
                    // each item.
                    boolean isPlayingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

                    // Item being played by the service, if any
                    AudioItem playingAudio = isPlayingThisPlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();

                    // Update all the items
                    int count = activity.playlist.size();
                    // The loop stops between items once the task is cancelled.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isPlaying = audioItem.isSameAs(playingAudio);

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked downloaded whose file is gone, or whose cache is
                                // unavailable, is marked not downloaded. A record not marked
                                // downloaded but with status DOWNLOADED is marked downloaded when
                                // its file exists and reset to NONE otherwise.
                                if (cacheItem.downloaded) {
                                    if (!(available && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
                                    if (available && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.Status.NONE);
                                    }
                                    changed = true;
                                }

                                // Get the actual cache state
                                CacheItem.Status state = cacheItem.status;

                                // Start downloading queued files
                                if (downloadAllowed && state == CacheItem.Status.QUEUED) {
                                    // Queued items are handed to requestDownload only when
                                    // downloads are allowed and the item is a downloadable,
                                    // non-live file.
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.requestDownload(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.Status.PLAYING || state == CacheItem.Status.STREAMING)
                                        && (!isPlayingThisPlaylist || !isPlaying)) {
                                    // A record still marked PLAYING or STREAMING for an item that
                                    // is not the one now playing is set to STOPPED.
                                    activity.audioCacheService.setStatus(uri, CacheItem.Status.STOPPED);
                                    changed = true;
                                }
                            }

                            // Update state of the item being played
                            if (isPlayingThisPlaylist && isPlaying) {
                                // The playing item's status follows the service: STREAMING or
                                // PLAYING while playing, PAUSED while paused; any other service
                                // state leaves it.
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setStatus(uri, activity.audioService.isStreaming() ?
                                            CacheItem.Status.STREAMING : CacheItem.Status.PLAYING);
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.Status.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Update all the items
                    int count = activity.playlist.size();
                    // Without a service only the downloaded flag and the DOWNLOADED status are
                    // reconciled; playback statuses are left untouched.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (available && activity.cacheFileExists(cacheItem.fileName)) {
                                        // continue skips the changed flag for records that already
                                        // match the disk.
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.Status.DOWNLOADED) {
                                        continue;
                                    }
                                    if (available && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.Status.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }

            // changed tells onPostExecute whether the list needs a redraw.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread; the redraw also needs the RecyclerView and its adapter.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // onPrepareDialog runs on every showDialog, while onCreateDialog runs once per dialog, so
        // the text is refilled each time the dialog opens.
        if (id == DIALOG_SHOW_TRACK_INFO) {
            // Each field below shows its heading, divider and text only when non-empty, and a null
            // or empty value hides all three; the title instead falls back to the
            // track_has_no_title string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    tv.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View commentsHeading = trackInfoView.findViewById(R.id.description_heading);
                View commentsLine = trackInfoView.findViewById(R.id.description_line);
                TextView commentsText = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (commentsHeading != null) {
                        commentsHeading.setVisibility(View.VISIBLE);
                    }
                    if (commentsLine != null) {
                        commentsLine.setVisibility(View.VISIBLE);
                    }
                    if (commentsText != null) {
                        commentsText.setText(trackInfoDescription);
                        commentsText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Delay scroll until the view is laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (commentsHeading != null) {
                        commentsHeading.setVisibility(View.GONE);
                    }
                    if (commentsLine != null) {
                        commentsLine.setVisibility(View.GONE);
                    }
                    if (commentsText != null) {
                        commentsText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_COLLECTING_TRACK_INFO) {
            // One fetch starts per showing of the progress dialog; the task is kept in infoTask so
            // a cancel can stop it.
            final AudioItem audioItem = gettingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    // Get stream metadata unless its page was bad last time
                    if (hasNewHtml(audioItem.uri)) {
                        gettingTrackInfoItem = audioItem;

                        // Callback for when metadata is available
                        ShoutcastInfoDownloader.DownloadListener callback = new TrackInfoDownloadListener(this, audioItem);

                        // Create async task to fetch metadata
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{audioItem.uri});
                    } else {
                        // A URL recorded as bad is not queried again; the dialog opens with empty
                        // stream info.
                        showTrackInfo(audioItem, ShoutcastInfo.empty());
                    }
                } else {
                    gettingTrackInfoItem = audioItem;

                    // Callback for when the tags are read
                    TrackInfoListener callback = new TrackInfoReadyListener(this, audioItem);

                    if (audioItem.isAsset()) {
                        // Create async task to read tags of the asset file
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String assetFilePathname = audioItem.uri;

                            // Look for file in the playlist's folder
                            String folder = playlist.folder;
                            // For example, folder Audio619274/playlist_3 and uri song.mp3 open
                            // Audio619274/playlist_3/song.mp3; a null or empty folder uses the uri
                            // alone.
                            assetFilePathname = (folder != null && !"".equals(folder)) ?
                                    folder + "/" + assetFilePathname :
                                    assetFilePathname;
                            // openFd throws IOException when the asset cannot be opened; the catch
                            // then shows the item's own info through ShowTrackInfoRunnable.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFilePathname)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        // Create async task to fetch metadata of the remote file
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        infoTask = remoteTask;
                        remoteTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                if (handler != null) {
                    // With no item the user is told that the info cannot be fetched.
                    handler.post(new UnableToGetTrackInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Clearing the task and item first marks the fetch as finished. All UI work is posted to
     * handler, which belongs to the thread that created the activity, so it runs on the main
     * thread whichever thread calls this.
     */
    void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info) {
        infoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog discards the progress dialog so the next request builds and
                    // prepares a fresh one.
                    removeDialog(DIALOG_COLLECTING_TRACK_INFO);

                    String shoutcastInfo = "";
                    // The info is compared with ShoutcastInfo.empty() by reference. For example,
                    // item Radio with song Tune gives the title Radio, two line separators, then
                    // Tune; a status of 0 shows the offline text and any other value the online
                    // text.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String nl = System.getProperty("line.separator");
                        trackInfoTitle = (info.getSongTitle().length() > 0 ?
                                audioItem.title + nl + nl + info.getSongTitle() :
                                audioItem.title);
                        shoutcastInfo = getString(info.status != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners,
                                        info.currentListeners, info.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners,
                                        info.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners,
                                        info.maxListeners) + nl +
                                getString(R.string.metadata_bitrate,
                                        info.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    // Artist, album and year are always blank on this path, so onPrepareDialog
                    // hides their rows.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    // New info always starts scrolled to the top.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO);

                    hasNewHtml(audioItem.uri);
                }
            });
        }
    }

    private void setTotalTime(String timeStr) {
        // Update total time UI
        if (totalTimeView == null) {
            // Looked up once and cached; a layout without the view makes this a no-op.
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }
    }

    private void setCurrentTime(String timeStr) {
        // Update current time UI
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlinking() {
        // Acts only when a time view exists, and forces it visible so a stop in the middle of a
        // blink does not leave the time hidden.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, because the receivers and
        // updateSeekBar compare against it and it is saved with the instance state.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private static String getEventName() {
        // Returns audio_event.
        return "Audio".toLowerCase() + "_event";
    }

    private void startPlaylistExpand() {
        // Start the playlist manager service to expand the playlist
        final Intent expandIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio619274_PlaylistManager.class);
        // The manager receives a playlist built by a bare expander through its static slot,
        // carrying the folder and the current modes, while the track resource arrays, the file
        // name and the save-after flag travel as extras.
        final Playlist.Expander expander = new Playlist.Expander(this);
        expander.folder = "Audio619274/playlist_3";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audio619274_PlaylistManager.setLoadedPlaylist(expander.build());
        expandIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio619274_track_files);
        expandIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio619274_track_titles);
        expandIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio619274_track_descriptions);
        expandIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio619274_track_types);
        expandIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        expandIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        // PLAYLIST_EXPANDED, or an ERROR broadcast with ERROR_EXPANDING, later stops the spinner
        // started below.
        startService(expandIntent);

        // Start showing progress
        showRefreshItem();
    }

    private void loadPlaylist(long maxAge) {
        // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
        // receiver start an expansion; maxAge goes in milliseconds under MAX_AGE_MILLISECS.
        final Intent loadIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.action.LOAD",
                null, this, Audio619274_PlaylistManager.class);
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(loadIntent);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both branches are empty, so results from SetRingtoneService arrive here but change
            // nothing.
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * The checks run in order: external storage mounted, a playlist, a valid item, a non-live
     * item, then a phone unless the type is notification or alarm, and the first failing check
     * shows its toast. For example, a notification sound on a device without a phone is set, while
     * a ringtone there shows the unable_to_set_ringtone_on_wifi toast.
     */
    private void setRingtone(int trackIndex, int type) {
        final boolean extStorageMounted = isExternalStorageMounted();
        if (extStorageMounted) {
            if (playlist != null) {
                AudioItem audioItem = (playlist.isValidIndex(trackIndex)) ?
                        playlist.getItem(trackIndex) : null;
                if (audioItem != null) {
                    if (!audioItem.type.isLiveStream()) {
                        if (hasCellularPhone() || type != RINGTONE_TYPE_RINGTONE) {
                            // Start service to set the sound from the audio file
                            final Intent ringtoneService = new Intent(this, SetRingtoneService.class);
                            ringtoneService.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            ringtoneService.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            ringtoneService.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(ringtoneService);
                        } else {
                            // Notify user: device has no phone to set a ringtone for
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Notify user: can't set sound from a live stream
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Notify user: could not get item to set ringtone from
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // Notify user: no playlist
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // Notify user: unable to set ringtone
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasCellularPhone() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports none.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private String getTypeLabel(int type) {
        int typeLabelId;
        switch (type) {
            case RINGTONE_TYPE_RINGTONE:
                typeLabelId = R.string.ringtone;
                break;
            case RINGTONE_TYPE_NOTIFICATION_SOUND:
                typeLabelId = R.string.notification_sound;
                break;
            case RINGTONE_TYPE_ALARM:
                typeLabelId = R.string.alarm_sound;
                break;
            default:
                // Only the three RINGTONE_TYPE values are accepted, and the callers in this class
                // pass no others.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(typeLabelId);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SHOW_TRACK_INFO:
                LayoutInflater li = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog fills this same view.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both OK and cancel clear showingTrackInfo, so later saves and
                                // restarts stop treating the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_COLLECTING_TRACK_INFO:
                // Progress dialog shown while track info is being fetched
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                // If user cancels, stop fetching track info
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // The fetch is stopped and the dialog removed only while a task is
                        // running; with infoTask already null the cancel just dismisses the
                        // dialog.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(DIALOG_COLLECTING_TRACK_INFO);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    private boolean hasNewHtml(String url) {
        // True for any non-null URL other than lastBadHtml; with lastBadHtml null every non-null
        // URL counts as new.
        return (url != null && !url.equals(lastBadHtml));
    }

    private boolean isPlayingCurrentPlaylist() {
        // Most UI updates depend on this: the service must exist, a playlist must be loaded, and
        // isSamePlaylist must match the two.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * For example, title Song, album Live, artist Band and no year give Song (Live, Band),
     * followed by a space and the URI when the item has a link; with no title the URI alone is
     * used. The result is always wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem audioItem) {
        String listeningTo = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);

                // Append album, artist and/or year
                if (haveAlbum || haveArtist || haveYear) {
                    title += " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist) {
                            title += ", " + artist;
                        }
                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else if (haveArtist) {
                        title += artist;
                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else if (haveYear) {
                        title += year;
                    }
                    title += ")";
                }

                // If this is remote audio, append URL
                if (audioItem.hasLink()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.uri;
                }
                listeningTo = title;
            } else {
                final String audioUrl = audioItem.uri;
                if (audioUrl != null && audioUrl.length() > 0) {
                    listeningTo = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, listeningTo);
    }

    private void requestSoundPermission(int group, int position) {
        // The action is stored first because both the rationale dialog and the system prompt
        // answer asynchronously; the request code is the group, so onRequestPermissionsResult can
        // tell the sound type. With the permission already held, setRingtone runs at once and the
        // pending state is cleared.
        pendingPermissionGroup = group;
        pendingPermissionItem = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // One listener serves both dialog buttons; only BUTTON_POSITIVE
                                // goes on to the system prompt.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User agreed, so request the permission
                                        ActivityCompat.requestPermissions(Audio619274.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionGroup);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Clear any pending actions
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                }
                            }
                        };
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        listener,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                // Clear any pending actions
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        group);
            }
        } else {
            switch (group) {
                case MENU_GROUP_SET_RINGTONE:
                    setRingtone(position, RINGTONE_TYPE_RINGTONE);
                    break;

                case MENU_GROUP_SET_NOTIFICATION_SOUND:
                    setRingtone(position, RINGTONE_TYPE_NOTIFICATION_SOUND);
                    break;

                case MENU_GROUP_SET_ALARM_SOUND:
                    setRingtone(position, RINGTONE_TYPE_ALARM);
                    break;

                default:
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    private void requestWriteSettingsPermission(int group, int position) {
        // After confirmation this opens the system write-settings page for this package;
        // onActivityResult picks the pending action up again under
        // REQUEST_WRITE_SETTINGS_PERMISSION. Declining or cancelling clears it.
        pendingPermissionGroup = group;
        pendingPermissionItem = position;
        DialogInterface.OnClickListener listener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.welnora.nuk_project.nissasabyanalbumterbaru2019"));
                            startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            // Clear any pending actions
                            pendingPermissionGroup = -1;
                            pendingPermissionItem = -1;
                            break;
                    }
                }
            };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clear any pending actions
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    private void showToast(String message) {
        // One Toast is reused and only its text changes, so quick mode toggles update the same
        // message instead of queueing several; null or empty messages show nothing.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Audio619274.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton iv = findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            // SHUFFLE tints the current drawable with the active color; any other mode restores
            // the shuffle drawable and dims it.
            switch (mode) {
                case SHUFFLE:
                    iv.setColorFilter(onIconColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:  // Sequential
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    iv.setColorFilter(offIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView iv = findViewById(R.id.indicator_repeat);
        if (iv != null) {
            // ALL_TRACKS and OFF share the repeat drawable and differ only in tint; ONE_TRACK
            // switches to the repeat-one drawable.
            switch (mode) {
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    iv.setColorFilter(onIconColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    iv.setColorFilter(onIconColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:  // Off
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(offIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String msg) {
        // The mode is applied to both playlists and SHUFFLE reshuffles each: the local one always,
        // the service's only when there is no local playlist or hasSameOrder reports a different
        // order. The choice is saved with commit, so getShuffleMode returns it from then on, also
        // after a restart.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ?
                audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);

        // Save the new setting in SharedPreferences
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(SHUFFLE_MODE, mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
        // Repeat reaches the service through its setRepeatMode call, then the local playlist, the
        // icon and the preferences, and is saved the same way as shuffle.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        // Save the new setting in SharedPreferences
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The mode comes from the preference first, then the playlist, then the service, and
        // SEQUENTIAL last.
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                mode = (audioService != null) ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                mode = (audioService != null) ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        // A missing key reads as SEQUENTIAL; a stored string that is not a ShuffleMode name makes
        // valueOf throw.
        return (prefs != null) ? Playlist.ShuffleMode.valueOf(prefs.getString(SHUFFLE_MODE,
                Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        // A missing key reads as OFF; a stored string that is not a RepeatMode name makes valueOf
        // throw.
        return (prefs != null) ? Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE,
                Playlist.RepeatMode.OFF.name())) : null;
    }

    private void showRefreshItem() {
        // With the menu built, the refresh item's action view is expanded now; otherwise
        // startProgressWhenReady is left set for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // The deferred flag is always cleared so a later menu creation does not start progress
        // again.
        startProgressWhenReady = false;
    }

    private boolean canWriteSettings() {
        final boolean canWriteSettings;
        // Settings.System.canWrite exists from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        } else {
            // Permission granted when app is installed
            canWriteSettings = true;
        }
        return canWriteSettings;
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Even a playing service shows the play button when it plays another playlist; for
        // example, with the service playing a different list and true passed in, play is visible
        // and pause hidden.
        isPlaying = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void updateSeekBar() {
        // The bar is looked up again on every call; the controls are then either synced to the
        // service's current track or reset when the service is not on this playlist.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    // The bar's range is the service's duration, in the same unit as the positions
                    // later passed to seekTo.
                    seekBar.setMax(audioService.getDuration());

                    // Show current track title in music controls
                    if (trackTitleView == null || statusText == null
                        || (statusText != null
                                && statusText.equals(getString(R.string.no_track)))) {
                        // The service's title is taken only when the title view has not been
                        // looked up yet, no title is recorded, or it shows the no-track text, so
                        // an error message from a broadcast stays.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Display correct progress for track
                    String timeStr = "0:00";
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        timeStr = TimeFormat.format(pos);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(timeStr);

                    // Display total time
                    String totalTimeStr = "0:00";
                    int totalTime = audioService.getDuration();
                    // A duration of -1 shows 0:00.
                    if (totalTime != -1) {
                        totalTimeStr = TimeFormat.format(totalTime);
                    }
                    setTotalTime(totalTimeStr);

                    // Start progress updater if playing
                    if (audioService.isPlaying()) {
                        // Starts the once-a-second updater, which keeps going only while the
                        // service plays.
                        seekBar.postDelayed(progressUpdater, ONE_SECOND);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each call; only user drags seek, and only while this
                // playlist is the service's, but the time text follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // If seek bar moved by user, seek to the new position
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Reset controls when not playing this playlist
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                // Stop blinking
                stopBlinking();

                // Keep audio list current
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
