/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. Each step records a
 * PlaylistStatus both in a field and in a private SharedPreferences file, so the static readStatus
 * and is… helpers can query progress from other components without a service instance. A
 * successful load stores its result in the static lastPlaylist, a later expand reads it and
 * replaces it with the expanded list, and a save writes out whatever it holds; expanding therefore
 * needs a prior load or a setLoadedPlaylist call. Cancel intents skip the queue in onStartCommand
 * and stop the current loader or expander from the main thread.
 */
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

public class Audio619274_PlaylistManager extends IntentService {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int; used as the maximum age when a
     * load intent carries no age extra.
     */
    private static final int EXPIRATION_ONE_DAY_MSECS = 24 * 60 * 60 * 1000;

    /**
     * Name of the SharedPreferences file that holds the status, and the base of getPackagePrefix.
     */
    private static final String PREFS = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final String ACTION_LOAD = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.action.CANCEL";
    private static final String EXTRA_PREFIX = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String BROADCAST_PREFIX = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274.PlaylistManager.broadcast.";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
     * broadcastError copies its name into every error intent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader for a load or the one wrapping a playlist for a save, so onStartCommand and
     * onDestroy can cancel whichever is current.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.Expander expander;
    /**
     * Set only in onStartCommand; the worker checks it between steps rather than being
     * interrupted.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so the last loaded or expanded playlist outlives this service instance and is
     * visible through getLoadedPlaylist.
     */
    private static Playlist lastPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audio619274_PlaylistManager() {
        super("Audio619274_PlaylistManager");
    }

    /**
     * A maximum age of 0 disables the staleness check in loadPlaylist, so a load started through
     * this intent accepts the file however old it is.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio619274_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the file loads and is fresh; NOT_FOUND, STALE, ERROR_LOADING
     * and cancellation all yield null, with the reason left in status.
     */
    private Playlist loadPlaylist(String fileName, long forceReloadAfterMsecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                // A cancelled load leaves the status at LOADING and a failed one sets
                // ERROR_LOADING; both return null. The caller then broadcasts either NOT_LOADED or
                // a cancellation error.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (playlistFile.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long loadedTime = playlistFile.timestamp;
                    long previouslyLoadedAge = now - loadedTime;
                    // A non-positive limit always accepts the file; otherwise the age must lie in
                    // [0, limit]. With the one-day default, a file stamped 2 hours ago (age
                    // 7,200,000) is FRESH, 25 hours ago (90,000,000) is STALE, and a timestamp
                    // ahead of the clock gives a negative age, which also counts as STALE.
                    if (forceReloadAfterMsecs <= 0 || !(previouslyLoadedAge < 0 || previouslyLoadedAge > forceReloadAfterMsecs)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status rather than the field, so callers need only a Context; an absent
     * key gives UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_STATUS)) {
            // Enum valueOf throws IllegalArgumentException if the stored text is not a constant
            // name.
            status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Returns the preferences file name followed by a dot.
     */
    public static String getPackagePrefix() {
        return PREFS + '.';
    }

    /**
     * Lets callers seed the playlist that later expand and save intents act on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name is reported as ERROR_SAVING without touching
     * storage; otherwise status moves SAVING → SAVED or ERROR_SAVING, and each ending is
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces playlistFile, so during a save onDestroy sees the saver and, because status
            // is SAVING, leaves it running.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Updates the field and the preferences together, keeping the instance view and the static
     * readers in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The status extra is taken from the field, so each caller must call setStatus before this to
     * report the right reason.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return lastPlaylist;
    }

    /**
     * The three helpers below compare the persisted status, so they reflect the last step of any
     * service instance, including one that has already stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is delivered, so every broadcast helper can rely on this
        // being set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader is left alone so the file is not cut short; otherwise a pending
        // or running load is marked cancelled and any expansion stopped.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before validation, so other components see the load in
                // progress at once; the branches below overwrite it.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the age extra the file may be at most one day old.
                long forceReloadAfterMsecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, EXPIRATION_ONE_DAY_MSECS);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist playlist = loadPlaylist(fileName, forceReloadAfterMsecs);
                    // Any of the three cancel signals turns the result into CANCELLED_LOADING;
                    // expander can remain from an earlier expand in this instance, so its
                    // cancelled state also counts here.
                    if (!cancelRequested
                            && (playlistFile == null || !playlistFile.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist == null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing loaded, for example
                            // NOT_FOUND, STALE or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        } else {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // lastPlaylist is set before sending, so a receiver that calls
                                // getLoadedPlaylist gets this playlist.
                                lastPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist kept by the last load, expand or
                // setLoadedPlaylist call.
                final Playlist playlist = lastPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist.playlistId;
                    // Each of the four resource ids must name a string array; an absent extra
                    // gives 0, which getStringArray rejects with Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this test; savePlaylist then reports ERROR_SAVING
                    // for it.
                    final boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist expandedPlaylist;
                    // A cancel seen before any work skips expansion and is reported at once.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.playlistId);
                        expandedPlaylist = null;
                    } else if (playlist == null) {
                        expandedPlaylist = null;
                    } else {
                        final Resources res = getResources();
                        if (res == null) {
                            expandedPlaylist = null;
                        } else {
                            expander = new Playlist.Expander(
                                    playlist.playlistId, playlist.ownerClassName);
                            if (expander == null) {
                                expandedPlaylist = null;
                            } else {
                                final String[] fileList = res.getStringArray(filesResId);
                                final String[] titleList = res.getStringArray(titlesResId);
                                final String[] descriptionList = res.getStringArray(descriptionsResId);
                                final String[] trackTypeList = res.getStringArray(trackTypesResId);
                                // The expander takes the folder and the expand, shuffle and repeat
                                // modes from the source playlist, so the expanded list keeps those
                                // settings.
                                expander.folder = playlist.folder;
                                expander.expandMode = playlist.expandMode;
                                expander.shuffleMode = playlist.shuffleMode;
                                expander.repeatMode = playlist.repeatMode;
                                expandedPlaylist = expander.expand(fileList, titleList, descriptionList, trackTypeList)
                                        .build();
                            }
                        }
                    }
                    // Cancellation during expand takes priority over any result it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // lastPlaylist now holds the expanded list, so a later expand or save
                            // works on it.
                            lastPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.playlistId);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so status ends as SAVED or
                        // ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else if (!cancelRequested) {
                        // A cancel seen before expanding was reported above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again or replaces it with ERROR_SAVING when the
                // playlist or file name is missing.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = lastPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before it joins the
        // queue, so a cancel reaches the work already running on the worker thread; the volatile
        // fields make the flag and states visible there.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;
            if (playlistFile != null) {
                playlistFile.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf ends the service, which leads to onDestroy and its own cancellation of any
            // pending or running work.
            stopSelf();
        }
        // The superclass still queues the intent, so a cancel also reaches onHandleIntent, where
        // it is ignored.
        return super.onStartCommand(intent, flags, startId);
    }
}
