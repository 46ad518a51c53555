package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles load, expand and save requests one at a time on the IntentService worker thread; cancel
 * requests are acted on in onStartCommand on the main thread, so the fields it touches are
 * volatile.
 */
public class Audio619269_PlaylistManager extends IntentService {
    /**
     * Returns the prefix shared by the actions and broadcasts of this service.
     */
    public static String getActionPrefix() {
        return PKG + ".Audio619269.PlaylistManager.";
    }

    /**
     * Every action, broadcast, extra and preferences name below is built from this, so changing it
     * breaks any sender or receiver holding the old strings.
     */
    private static final String PKG = "com.welnora.nuk_project.nissasabyanalbumterbaru2019";
    /**
     * The prefix of the Action Intent Strings of this service.
     */
    public static final String AUDIO_619269_PREFIX = PKG + ".Audio619269.";

    /**
     * The Broadcast Action Intent String *prefix* of this service's {@link android.content.Intent}s.
     */
    public static final String BROADCAST_PREFIX = AUDIO_619269_PREFIX + "PlaylistManager.broadcast.";



    /**
     * Broadcast Action Intent String sent when a playlist was loaded.
     */
    public static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    /**
     * Broadcast Action Intent String sent when no playlist could be loaded.
     */
    public static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";



    /** The {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Playlist} currently held by this service. */
    private static Playlist		currentPlaylist;


    /** The {@link PlaylistStatus} at the time a {@link android.content.Intent} is broadcast. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** A {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Playlist.PlaylistLoader} that can be interrupted if necessary. */
    private volatile Playlist.PlaylistLoader playlistLoader;



    /**
     * The name given to the superclass names the worker thread.
     */
    public Audio619269_PlaylistManager() {
        super("Audio619269_PlaylistManager");
    }

    /**
     * Private, so load intents come only from createLoadIntent; expand, save and cancel actions
     * are private as well.
     */
    private static final String
        ACTION_LOAD = AUDIO_619269_PREFIX + "PlaylistManager.action.LOAD";
    /**
     * Creates an {@link android.content.Intent} that makes this service load the
     * {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Playlist} stored in the given file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit component, so only this service receives the intent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio619269_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 skips the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a playlist from the given file; returns null if it is missing, stale or could not be read.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in a field so onStartCommand and onDestroy can mark it cancelled while load runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                long startTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Age of the stored playlist at the start of this load, e.g. start 1,000,000
                    // and timestamp 400,000 give 600,000 ms, fresh under the one-day default of
                    // 86,400,000.
                    long elapsed = startTime - playlistLoader.timestamp;
                    // If there is a staleness threshold, then perform freshness check
                    if ((maxAge <= 0) || ((elapsed >= 0) && (elapsed <= maxAge))) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // Missing file and read failure get separate statuses so listeners can tell them
                // apart through EXTRA_STATUS.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null also when the loader was cancelled, when the status stays LOADING from the caller,
        // or failed, when it is ERROR_LOADING.
        return playlist;
    }

    /**
     * Reads the {@link PlaylistStatus} stored in this service's private
     * {@link android.content.SharedPreferences}.
     */
    static PlaylistStatus readStatus(ContextWrapper preferencesContext) {
        // Missing preferences or key read as UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = preferencesContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(KEY_STATUS)) {
            // valueOf throws if the stored name is not a PlaylistStatus constant.
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /**
     * {@link android.content.Intent} String Key to obtain the name of the {@link PlaylistStatus}.
     */
    public static final String EXTRA_STATUS = PKG + ".PlaylistManager.extra.STATUS";


    /**
     * Preferences file private to this app, holding only the last status.
     */
    private static final String PREFERENCES_NAME = AUDIO_619269_PREFIX + "PlaylistManager";

    private static final String KEY_STATUS	= "STATUS";



    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Saves the given playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        // An empty or null filename is rejected before any status goes to SAVING.
        if ((playlistToSave == null) ||
                (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING stops onDestroy from cancelling this loader while the file is written.
        setStatus(PlaylistStatus.SAVING);
        playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
        if (playlistLoader == null) {
            return;
        }

        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException ioe) {
            // Unable to write to the file for some reason :(
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    /**
     * Sets the current status and stores it in the shared preferences.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Written to memory for broadcasts and to preferences so other components can poll it
        // through readStatus.
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }

    /**
     * {@link android.content.Intent} String Constant to obtain the file name of a {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Playlist}
     * as a String.
     */
    public static final String EXTRA_FILENAME = PKG + ".PlaylistManager.extra.FILENAME";


    /**
     * Broadcast Action Intent String sent when a playlist was saved.
     */
    public static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Broadcasts an {@link android.content.Intent} to notify that a {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Playlist} was successfully
     * saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }



    /** This service's instance of the LocalBroadcastManager for notifying Activities. */
    private LocalBroadcastManager localBroadcastManager;


    /**
     * Saves the given key and the name of the given {@link PlaylistStatus} as a key-value pair
     * in this service's private {@link android.content.SharedPreferences}.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit is synchronous, so the status is on disk before the next step; this runs
                // on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an {@link android.content.Intent} reporting an error, together with the current status.
     */
    private void broadcastError(String fileName, String playlistID) {
        Intent broadcast = new Intent();
        broadcast.setAction(ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read the failure cause from this extra, so setStatus must come before each
        // broadcastError call.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistID != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * {@link android.content.Intent} String Key to obtain a {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Playlist}'s ID as a
     * String.
     */
    public static final String EXTRA_PLAYLIST_ID = PKG + ".PlaylistManager.extra.PLAYLIST_ID";


    public static final String ERROR = BROADCAST_PREFIX + "ERROR";


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * {@link android.content.Intent} String Constant to obtain the length of time a {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Playlist} will
     * be considered Fresh in milliseconds as a long integer
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = PKG + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Default length of Freshness of a loaded playlist, one day in milliseconds. */
    private static final int USE_DEFAULT_MAX_AGE_MILLIS = 24*60*60*1000;

    /**
     * @param preferencesContext a {@link android.content.ContextWrapper} through which the {@link android.content.SharedPreferences}
     *            object storing the {@link PlaylistStatus} value can be opened.
     * @return whether the stored status is {@link PlaylistStatus#EXPANDING}
     */
    static boolean isExpanding(ContextWrapper preferencesContext) {
        return (readStatus(preferencesContext) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper preferencesContext) {
        PlaylistStatus status = readStatus(preferencesContext);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper preferencesContext) {
        PlaylistStatus status = readStatus(preferencesContext);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled; all broadcasts depend on it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish so the file is not left half written.
        if ((status != PlaylistStatus.SAVING) &&
                (playlistLoader != null) &&
                (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    private volatile Playlist.Expander playlistExpander;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Intents from createLoadIntent carry 0, so the one-day default applies only to
                // intents without this extra.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, USE_DEFAULT_MAX_AGE_MILLIS);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation wins over a loaded playlist: no PLAYLIST_LOADED is sent even if
                    // loading finished.
                    if (expandCancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) ||
                            ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before broadcasting so receivers calling getCurrentPlaylist see
                        // the new playlist.
                        Audio619269_PlaylistManager.setCurrentPlaylist(playlist);
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(Audio619269_PlaylistManager.EXTRA_STATUS, status.name());
                        broadcast.putExtra(Audio619269_PlaylistManager.EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio619269_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    String playlistID = playlist.playlistId;
                    Playlist expandedPlaylist = null;
                    // A missing resource id defaults to 0, for which getStringArray throws
                    // Resources.NotFoundException.
                    int filesID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String expandedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(expandedPlaylistFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (expandCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.playlistId);
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so a cancel request can stop addTracks while it
                            // runs.
                            playlistExpander = new Playlist.Expander(playlist.playlistId,
                                                                     playlist.ownerClassName);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesID);
                                String[] titles = resources.getStringArray(titlesID);
                                String[] descriptions = resources.getStringArray(descriptionsID);
                                String[] trackTypes = resources.getStringArray(trackTypesID);
                                playlistExpander.folder = playlist.folder;
                                playlistExpander.expandMode = playlist.expandMode;
                                playlistExpander.shuffleMode = playlist.shuffleMode;
                                playlistExpander.repeatMode = playlist.repeatMode;
                                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes)
                                                                      .build();
                            }
                        }
                    }
                    // Checked after building, so a cancel during addTracks discards the result.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Passes the playlist as it was before expanding, not expandedPlaylist.
                        AudioService.onPlaylistExpanded(playlist);
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        Audio619269_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.playlistId);
                        localBroadcastManager.sendBroadcast(broadcast);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, expandedPlaylistFilename);
                        }
                    }
                    // A cancel seen before expanding was reported above.
                    else if (!expandCancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again or ERROR_SAVING if its inputs are invalid.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio619269_PlaylistManager.getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here, cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so it can reach work already
        // running on the worker thread.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // Never reset, so every later load or expand handled by this instance is reported as
            // cancelled.
            expandCancelled = true;
            if (playlistLoader != null) {
                playlistLoader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stops the service after the queued intents are dropped; onDestroy then also cancels
            // pending work.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private static final String ACTION_EXPAND = AUDIO_619269_PREFIX + "PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = AUDIO_619269_PREFIX + "PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = AUDIO_619269_PREFIX + "PlaylistManager.action.CANCEL";

    private volatile boolean expandCancelled;

    /** The Broadcast Action Intent String sent when a playlist was expanded. */
    public static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";



    /**
     * {@link android.content.Intent} String Constant to obtain the {@code R.array} String-array ID of
     * the files to add as an Integer.
     */
    public static final String
            EXTRA_FILES_RES_ID = PKG + ".PlaylistManager.extra.FILES_RES_ID";

    /**
     * {@link android.content.Intent} String Constant to obtain the {@code R.array} String-array ID of
     * the titles to add as an Integer.
     */
    public static final String
            EXTRA_TITLES_RES_ID = PKG + ".PlaylistManager.extra.TITLES_RES_ID";


    /**
     * {@link android.content.Intent} String Constant to obtain the {@code R.array} String-array ID of
     * the descriptions to add as an Integer.
     */
    public static final String
            EXTRA_DESCRIPTIONS_RES_ID = PKG + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * {@link android.content.Intent} String Constant to obtain the {@code R.array} String-array ID of
     * the track types to add as an Integer.
     */
    public static final String
            EXTRA_TRACK_TYPES_RES_ID = PKG + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * {@link android.content.Intent} String Constant to obtain whether an expanded
     * {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Playlist} should be saved afterwards as a boolean.
     */
    public static final String
            EXTRA_SAVE_AFTER_EXPANDING = PKG + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

}
