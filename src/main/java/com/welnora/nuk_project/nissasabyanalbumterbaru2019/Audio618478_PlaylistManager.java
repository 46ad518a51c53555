/*
 * Runs as an IntentService that loads a playlist from a named file with an optional age limit,
 * expands the current playlist from four string-array resources, and saves it, reporting each
 * outcome as a local broadcast. onHandleIntent takes queued intents one at a time on the service's
 * worker thread, while onStartCommand sees every intent first on the main thread, so a cancel can
 * flag cancelRequested and the active loader or expander at once; that is why those fields are
 * volatile. Every status change goes through setStatus into both the status field and shared
 * preferences, so the static helpers can report progress from the stored value. The loaded or
 * expanded playlist lives in the static currentPlaylist, which expansion and saving both read.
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

public class Audio618478_PlaylistManager extends IntentService {
  /*
   * Intent actions and extras
   */
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  private static final String ACTION_PREFIX =
    "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.";

  private static final String EXTRA_PREFIX =
    "com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.";

  /**
   * 24 hours, as 24 × 60 × 60 × 1000 = 86400000 ms; used only when a load intent carries no
   * max-age extra, since createLoadIntent always sets that extra to 0.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECONDS = 86400000L;

  private static final String ACTION_LOAD_PLAYLIST          =
    ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND_PLAYLIST        =
    ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE_PLAYLIST          =
    ACTION_PREFIX + "action.SAVE";

  // Broadcast actions and extras.
  private static final String BROADCAST_PLAYLIST_LOADED     =
    ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
    ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_ERROR               =
    ACTION_PREFIX + "broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_EXPANDED   =
    ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED      =
    ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

  /**
   * Intercepted in onStartCommand, so it takes effect while an earlier intent is still running on
   * the worker thread.
   */
  private static final String CANCEL_SAVE_OR_LOAD_PLAYLIST  =
    ACTION_PREFIX + "action.CANCEL";

  private static final String EXTRA_FILES_RES_ID            =
    EXTRA_PREFIX + "extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID           =
    EXTRA_PREFIX + "extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID     =
    EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID      =
    EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECONDS    =
    EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILENAME                =
    EXTRA_PREFIX + "extra.FILENAME";
  private static final String EXTRA_STATUS                  =
    EXTRA_PREFIX + "extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID             =
    EXTRA_PREFIX + "extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING    =
    EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

  /**
   * Shared preferences file that holds the playlist status.
   */
  private static final String PREFS_NAME   =
    "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager";

  /**
   * Its value is a PlaylistStatus name, turned back into the enum with valueOf in getStoredStatus.
   */
  private static final String PREF_STATUS  = "STATUS";

  /**
   * The current Playlist.
   */
  private static Playlist   currentPlaylist;


  /**
   * Written on the worker thread and read in onDestroy on the main thread; volatile makes the
   * latest value visible there.
   */
  private volatile PlaylistStatus status    = PlaylistStatus.UNKNOWN;

  /**
   * Replaced by every load and by every save, so after a save it refers to the loader that wrote
   * the file, which onDestroy checks.
   */
  private volatile Playlist.PlaylistLoader loader;

  private volatile Playlist.Expander       expander;

  /**
   * Set by a cancel intent in onStartCommand and read on the worker thread; this class only ever
   * sets it to true, so it stays set for the rest of this service instance.
   */
  private volatile boolean  cancelRequested;

  private LocalBroadcastManager   localBroadcastManager;


  /**
   * A max age of 0 switches off the freshness test in loadPlaylist, so a playlist loaded through
   * this intent is accepted however old it is.
   */
  static Intent createLoadIntent(final Context context,
                                 final String  filename)
  {
    Intent loadIntent = new Intent(ACTION_LOAD_PLAYLIST,
                                   null,
                                   context,
                                   Audio618478_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_FILENAME, filename);
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);  // i.e., don't check!
    return loadIntent;
  }


  /**
   * Loads the playlist stored in the given "file", but only if it's fresh
   * enough.
   *
   * @param filename the name of the "file" that stores the playlist
   * @param maxAgeMilliseconds the maximum age (in milliseconds) of the
   *          playlist; 0 or less means no limit
   * @return the loaded playlist, or null if it wasn't loaded or is stale
   */
  private Playlist loadPlaylist(final String filename,
                                final long   maxAgeMilliseconds)
  {
    Playlist pl           = null;
    PlaylistStatus tmpStatus = null;

    // Create the Playlist loader.
    loader = new Playlist.PlaylistLoader();

    if (loader != null) {
      try {
        // The time is taken before the load, so the time spent reading the file does not count
        // toward the playlist's age.
        final long timeLoading = System.currentTimeMillis();

        // Load the file.
        loader.load(this, filename);

        if (!loader.isCancelled() && !loader.hasFailed()) {
          // Example: with maxAgeMilliseconds 86400000 and a timestamp 172800000 ms before
          // timeLoading, the age exceeds the limit, so the status becomes STALE and null is
          // returned; a timestamp later than timeLoading gives a negative age and is also STALE.
          final long ageMilliseconds = timeLoading - loader.timestamp;

          // Check whether the file is fresh enough. The assumption is
          // that if no maximum age is given, then there is no limit to
          // how old the file may be.
          if ((maxAgeMilliseconds > 0L) &&
              ((ageMilliseconds < 0L) || (ageMilliseconds > maxAgeMilliseconds)))
          {
            tmpStatus = PlaylistStatus.STALE;
          }
          else {
            pl = loader.getPlaylist(this);
            // FRESH is stored before AudioService is told, so a stored status read during that
            // call already shows FRESH.
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(pl);
          }
        }
        else if (loader.hasFailed()) {
          tmpStatus = PlaylistStatus.ERROR_LOADING;
        }
      }
      catch (FileNotFoundException e) {
        // This catch has to come before the IOException one, because FileNotFoundException is a
        // subclass of IOException and the reversed order does not compile.
        tmpStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e) {
        e.printStackTrace();
        tmpStatus = PlaylistStatus.ERROR_LOADING;
      }

      // On success the status is already FRESH, and a failed load is ERROR_LOADING. On cancel or
      // interrupt no status is set here, and onHandleIntent decides what to report.
      if (tmpStatus != null) {
        setStatus(tmpStatus);
      }
    }

    return pl;
  }


  /**
   * Reads the status persisted by setStatus and falls back to UNKNOWN when none was ever stored; a
   * stored string that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStoredStatus(final ContextWrapper cw)
  {
    PlaylistStatus pl = PlaylistStatus.UNKNOWN;

    // Get the shared preferences.
    SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME,
                                                      Context.MODE_PRIVATE);

    if ((prefs != null) && prefs.contains(PREF_STATUS)) {
      pl = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                                                  PlaylistStatus.UNKNOWN.name()));
    }

    return pl;
  }


  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }


  static void setCurrentPlaylist(final Playlist pl) {
    currentPlaylist = pl;
  }


  /**
   * These checks read the stored value rather than the status field, so any component holding a
   * ContextWrapper can call them without a service instance.
   */
  static boolean isExpanding(final ContextWrapper cw) {
    return (getStoredStatus(cw) == PlaylistStatus.EXPANDING);
  }


  static boolean isLoadingOrExpanding(final ContextWrapper cw) {
    PlaylistStatus status = getStoredStatus(cw);
    return ((status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING));
  }


  static boolean isSavingOrExpanding(final ContextWrapper cw) {
    PlaylistStatus status = getStoredStatus(cw);
    return ((status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING));
  }


  /**
   * The broadcast manager must exist before onHandleIntent broadcasts anything; onCreate runs
   * before any intent is delivered.
   */
  @Override
  public void onCreate() {
    super.onCreate();

    // Obtain a reference to the local broadcast manager.
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }


  /**
   * Called on the main thread for every intent before it is queued, so a cancel reaches the
   * running loader or expander at once instead of waiting behind it; the cancel intent is still
   * passed to super, and onHandleIntent later ignores it.
   */
  @Override
  public int onStartCommand(final Intent intent,
                            final int    flags,
                            final int    startId)
  {
    if (intent != null) {
      final String action = intent.getAction();

      if (CANCEL_SAVE_OR_LOAD_PLAYLIST.equals(action)) {
        this.cancelRequested = true;

        if (this.loader != null) {
          this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null) {
          this.expander.cancel();
        }

        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }


  /**
   * Stops unfinished work when the service goes away; during SAVING the loader field holds the
   * loader that is writing the file, so only the expander may be cancelled then.
   */
  @Override
  public void onDestroy() {
    if ((this.status != PlaylistStatus.SAVING) &&  // don't interrupt saving!
        (this.loader != null) &&
        (this.loader.isPending() || this.loader.isRunning()))
    {
      this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }
    if ((this.expander != null) &&
        (this.expander.isRunning() || this.expander.isPending()))
    {
      this.expander.cancel();
    }

    super.onDestroy();
  }


  /**
   * Sets the playlist status and stores it in the shared preferences.
   */
  private void setStatus(final PlaylistStatus newStatus) {
    // broadcastError and the not-loaded broadcast read this.status, so it has to be set before
    // they are sent.
    this.status = newStatus;
    storeStatus(PREF_STATUS, newStatus);
  }


  public Audio618478_PlaylistManager() {
    super("Audio618478_PlaylistManager");
  }


  /**
   * Saves the playlist to the given "file".
   *
   * @param pl the playlist to save
   * @param filename the file name of the "file"
   */
  private void savePlaylist(final Playlist pl,
                            final String   filename)
  {
    // A null playlist, or a null or empty filename, skips the save and ends as ERROR_SAVING with
    // an error broadcast, and an IOException from the loader ends the same way.
    boolean saved = false;

    if ((pl != null) && (filename != null) && !"".equals(filename)) {
      // The loader field is reused for saving, and the SAVING status stored here stops onDestroy
      // from cancelling it.
      setStatus(PlaylistStatus.SAVING);

      // Initialize the loader to save this Playlist.
      loader = new Playlist.PlaylistLoader(pl);

      if (loader != null) {
        try {
          loader.save(this, filename);
          saved = true;
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    if (!saved) {
      setStatus(PlaylistStatus.ERROR_SAVING);

      // Broadcast.
      broadcastError(filename, null);
    }
  }


  /**
   * commit() writes synchronously, so the new status is stored before this returns and before any
   * broadcast that follows; a receiver calling getStoredStatus then sees it.
   */
  private void storeStatus(final String name, final PlaylistStatus status) {
    // Get the shared preferences.
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                                                   Context.MODE_PRIVATE);
    if (prefs != null) {
      // Store the status value.
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(name, status.name());
        editor.commit();
      }
    }
  }


  private void broadcastPlaylistSaved(final String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    this.localBroadcastManager.sendBroadcast(broadcastIntent);
  }


  /**
   * The current status name goes into every error broadcast so receivers can tell which step
   * failed; filename and playlist id are added only when non-null.
   */
  private void broadcastError(final String filename,
                              final String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    this.localBroadcastManager.sendBroadcast(broadcastIntent);
  }


  /**
   * Runs on the worker thread, one intent at a time, so load, expand and save never overlap within
   * this service.
   */
  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_LOAD_PLAYLIST.equals(action)) {
        // LOADING is stored first, so isLoadingOrExpanding returns true for the whole load.
        setStatus(PlaylistStatus.LOADING);

        final String filename =
          intent.getStringExtra(EXTRA_FILENAME);
        final long maxAgeMilliseconds =
          intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS,
                              DEFAULT_MAX_AGE_MILLISECONDS);

        // If no file name is given, nothing to be loaded.
        if ((filename == null) || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);

          // Broadcast.
          broadcastError(filename, null);
        }
        else {
          // Load the playlist.
          final Playlist pl =
            loadPlaylist(filename, maxAgeMilliseconds);

          // A cancel wins over the result: even a playlist that did load is neither stored in
          // currentPlaylist nor broadcast, though loadPlaylist has already passed it to
          // AudioService; the expander test also counts an expansion cancelled by an earlier
          // intent in this instance.
          if (this.cancelRequested ||
              ((this.loader != null) && this.loader.isCancelled()) ||
              ((this.expander != null) && this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);

            // Broadcast.
            broadcastError(filename, null);
          }
          else if (pl != null) {
            if (pl != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Store the playlist that's just been loaded.
              currentPlaylist = pl;

              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.playlistId);
              this.localBroadcastManager.sendBroadcast(broadcastIntent);
            }
          }
          else {
            // Broadcast that the requested playlist wasn't loaded.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
            broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            this.localBroadcastManager.sendBroadcast(broadcastIntent);
          }
        }
      }
      else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
        // Expansion works on currentPlaylist, so a load or expansion must have succeeded earlier
        // in this process; otherwise ERROR_EXPANDING is reported.
        setStatus(PlaylistStatus.EXPANDING);

        final Playlist pl = currentPlaylist;

        if (pl == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);

          // Broadcast.
          broadcastError(null, null);
        }
        else {
          final String playlistId = pl.playlistId;

          // Each resource id defaults to 0 when its extra is missing, and getStringArray(0) then
          // throws Resources.NotFoundException.
          final int filesResId =
            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId =
            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId =
            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId =
            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename =
            intent.getStringExtra(EXTRA_FILENAME);
          // Example: a null filename passes the empty-string test, so with the flag set the save
          // still runs and savePlaylist ends it as ERROR_SAVING; an empty filename turns saving
          // off.
          final boolean saveAfterExpanding =
            (!"".equals(filename) &&
             intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

          Playlist expandedPlaylist;

          // A cancel received before expansion starts is reported here, and no new expander is
          // built in this intent.
          if (this.cancelRequested) {
            expandedPlaylist = null;

            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

            // Broadcast.
            broadcastError(null, pl.playlistId);
          }
          else if (pl == null) {
            expandedPlaylist = null;
          }
          else {
            // Retrieve the resources.
            Resources res = getResources();

            if (res == null) {
              expandedPlaylist = null;
            }
            else {
              // The expander is kept in the field before expanding, so a cancel in onStartCommand
              // or onDestroy can reach it while expand runs.
              this.expander = new Playlist.Expander(pl.playlistId, pl.ownerClassName);

              if (this.expander != null) {
                // Retrieve the resources.
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions =
                  res.getStringArray(descriptionsResId);
                String[] trackTypes =
                  res.getStringArray(trackTypesResId);

                // Copy the folder and the modes of the Playlist being
                // expanded, which the expanded one keeps.
                this.expander.folder = pl.folder;
                this.expander.expandMode = pl.expandMode;
                this.expander.shuffleMode =
                  pl.shuffleMode;
                this.expander.repeatMode =
                  pl.repeatMode;

                // Expand it.
                expandedPlaylist = expander.expand(files,
                                      titles,
                                      descriptions,
                                      trackTypes).build();
              }
              else {
                expandedPlaylist = null;
              }
            }
          }

          // A cancel during expansion wins over any built result, which is then dropped.
          if ((this.expander != null) && this.expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

            // Broadcast.
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            AudioService.onPlaylistExpanded(pl);

            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Store the expanded playlist.
              currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                       expandedPlaylist.playlistId);
              this.localBroadcastManager.sendBroadcast(broadcastIntent);

              // The save runs inside this same intent, so the status moves from EXPANDED to SAVING
              // and then to SAVED or ERROR_SAVING.
              if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
              }
            }
          }
          // A cancel seen before expanding was reported above.
          else if (!this.cancelRequested) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);

            // Broadcast.
            broadcastError(null, playlistId);
          }
        }
      }
      else if (ACTION_SAVE_PLAYLIST.equals(action)) {
        // Saves whatever currentPlaylist holds now; if it is null, savePlaylist stores
        // ERROR_SAVING and broadcasts an error.
        setStatus(PlaylistStatus.SAVING);

        // Save!
        savePlaylist(currentPlaylist,
                     intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (CANCEL_SAVE_OR_LOAD_PLAYLIST.equals(action)) {
        // Do nothing: loading / saving / expanding is
        // stopped in onStartCommand().
      }
    }
  }
}
