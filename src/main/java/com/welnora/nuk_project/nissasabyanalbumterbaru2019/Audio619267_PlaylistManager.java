/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work from an action string built on getActionPrefix(). Each step records a
 * PlaylistStatus both in the status field and in private SharedPreferences under "STATUS", so
 * readStatus and the is... helpers can report progress to other components through any
 * ContextWrapper, even after the service has stopped. Results go out as local broadcasts; the
 * status at the time of sending travels in an extra on not-loaded and error broadcasts. A loaded
 * or expanded playlist becomes the static currentPlaylist, which EXPAND reads and SAVE writes to a
 * file. A CANCEL intent is caught in onStartCommand on the main thread, and the worker checks the
 * flags it sets after loading and around expanding.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio619267_PlaylistManager extends IntentService {
	
	/**
	 * Written on the worker thread by setStatus and read on the main thread in onDestroy; volatile
	 * makes the latest write visible there.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set on the main thread by a CANCEL intent and read on the worker thread; no code here resets
	 * it, so it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Holds the loader of the latest load or save, so that onStartCommand and onDestroy can mark
	 * it CANCELLED from the main thread.
	 */
	private volatile Playlist.PlaylistLoader storage;
	
	private volatile Playlist.Expander expander;
	
	/**
	 * Static, so it outlives each service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	private LocalBroadcastManager broadcastManager;
	
	public Audio619267_PlaylistManager() {
		super("Audio619267_PlaylistManager");
	}
	
	/**
	 * Reads the persisted status rather than the field, so it answers without a running service
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. Enum.valueOf throws
	 * IllegalArgumentException if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistPrefs = ctx.getSharedPreferences(
				"com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager", Context.MODE_PRIVATE
		);
		if (playlistPrefs != null && playlistPrefs.contains("STATUS")) {
			String s = playlistPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(s);
		}
		return status;
	}
	
	/**
	 * The field is updated first, then the preference, which the static readers use.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatusPref("STATUS", status);
	}
	
	private void writeStatusPref(String key, PlaylistStatus status) {
		SharedPreferences playlistPrefs = getSharedPreferences(
				"com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager", Context.MODE_PRIVATE
		);
		if (playlistPrefs == null) {
			return;
		}
		SharedPreferences.Editor e = playlistPrefs.edit();
		if (e == null) {
			return;
		}
		e.putString(key, status.name());
		// commit writes synchronously on the worker thread, so readStatus sees the new value as
		// soon as this returns; its result is ignored.
		e.commit();
	}
	
	/**
	 * A null or empty filename, or a null playlist, ends as ERROR_SAVING plus an error broadcast;
	 * a null filename is then left out of that broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Replacing storage here means a later CANCEL targets this saver, while onDestroy skips
		// cancelling it because the status is SAVING.
		storage = new Playlist.PlaylistLoader(playlist);
		if (storage == null) {
			return;
		}
		
		try {
			storage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}
	
	/**
	 * Returns a playlist only when the file loads, is not cancelled or failed, and is fresh
	 * enough; every other path returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxStale) {
		Playlist playlist = null;
		storage = new Playlist.PlaylistLoader();
		if (storage != null) {
			// The time is taken before loading, so age is measured from the start of this request.
			long now = System.currentTimeMillis();
			try {
				storage.load(this, filename);
				
				// Only a loader that was neither cancelled nor failed yields a playlist here;
				// otherwise null is returned, with ERROR_LOADING for a failed one and LOADING
				// left for a cancelled one.
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long age = now - storage.timestamp;
					// With maxStale at DAY_IN_MILLIS (86,400,000) and a timestamp 90,000,000 ms
					// before now, age exceeds maxStale and the result is STALE with null returned.
					// A zero or negative maxStale accepts any age; a timestamp later than now
					// gives a negative age, which counts as stale.
					if (maxStale <= 0 || (age >= 0 && age <= maxStale)) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told here, before onHandleIntent sets currentPlaylist
						// and sends PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				return playlist;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
		}
		return playlist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio619267_PlaylistManager.currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * A max age of 0 turns off the staleness check; a LOAD intent without this extra gets a
	 * one-day limit in onHandleIntent.
	 */
	static Intent createLoadIntent(Context ctx, String filename)  {
		Intent i = new Intent(
				getActionPrefix() + "action.LOAD", null, ctx,
				Audio619267_PlaylistManager.class
		);
		i.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", filename);
		i.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return i;
	}
	
	public static String getActionPrefix() {
		return "com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses broadcastManager without a null check; onCreate runs before
		// any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// the loader or expander while the worker is still busy with an earlier request. The
		// CANCEL intent itself is still passed on and queued, and onHandleIntent ignores it.
		if (intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled, so only a pending or running load is stopped
		// here.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null) {
				if (storage.isPending() || storage.isRunning()) {
					storage.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		
		if ((getActionPrefix() + "action.LOAD").equals(action)) {
			// LOADING is recorded before the extras are read, so status readers see it for the
			// whole request.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME");
			long maxStale = intent.getLongExtra(
					"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS
			);
			if (filename != null && !"".equals(filename)) {
				// Stale, missing and failed files all come back as null; the reason is left in
				// status.
				Playlist loadedPlaylist = loadPlaylist(filename, maxStale);
				// A cancelled loader counts as cancelled even without a cancel request here.
				if (cancelled || (storage != null && storage.isCancelled()) ||
						(this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(
								getActionPrefix() + "broadcast.PLAYLIST_LOADED"
						);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
						// currentPlaylist is replaced before the broadcast, so a receiver calling
						// getCurrentPlaylist sees the new playlist.
						currentPlaylist = loadedPlaylist;
						broadcast.putExtra(
								"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", filename
						);
						broadcast.putExtra(
								"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.PLAYLIST_ID",
								loadedPlaylist.playlistId
						);
						broadcastManager.sendBroadcast(broadcast);
					}
					return;
				} else {
					// The STATUS extra tells receivers why nothing loaded, such as NOT_FOUND,
					// STALE or ERROR_LOADING.
					Intent broadcast = new Intent();
					broadcast.setAction(
							getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED"
					);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(
							"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.STATUS", status.name()
					);
					broadcast.putExtra(
							"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", filename
					);
					broadcastManager.sendBroadcast(broadcast);
					return;
				}
			} else {
				// An empty or missing filename fails at once without touching storage.
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}
		} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			Resources res;
			String playlistId = null;
			Playlist oldPlaylist = currentPlaylist;
			Playlist newPlaylist = null;
			
			if (oldPlaylist != null) {
				playlistId = oldPlaylist.playlistId;
				
				// Each resource id defaults to 0, and Resources.getStringArray throws
				// Resources.NotFoundException for an id that does not exist, so callers must
				// supply all four.
				int filesResId = intent.getIntExtra(
						"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILES_RES_ID", 0
				);
				int titlesResId = intent.getIntExtra(
						"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TITLES_RES_ID", 0
				);
				int descriptionsResId = intent.getIntExtra(
						"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0
				);
				int trackTypesResId = intent.getIntExtra(
						"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0
				);
				String filename = intent.getStringExtra(
						"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME"
				);
				// Only an empty filename forces false; a null filename still reads the flag, and
				// savePlaylist then ends in ERROR_SAVING.
				boolean shouldSave = !"".equals(filename)
						? intent.getBooleanExtra(
						"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						false
				)
						: false;
				
				// A cancel that arrived before expansion starts is reported here, and the expander
				// is not created.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, oldPlaylist.playlistId);
				} else if (oldPlaylist != null) {
					res = getResources();
					if (res != null) {
						this.expander = new Playlist.Expander(
								oldPlaylist.playlistId, oldPlaylist.ownerClassName
						);
						if (this.expander != null) {
							String[] files = res.getStringArray(
									filesResId
							);
							String[] titles = res.getStringArray(
									titlesResId
							);
							String[] descriptions = res.getStringArray(
									descriptionsResId
							);
							String[] trackTypeNames = res.getStringArray(
									trackTypesResId
							);
							// The new playlist keeps the old one's folder and its expand, shuffle
							// and repeat modes.
							this.expander.folder = oldPlaylist.folder;
							this.expander.expandMode = oldPlaylist.expandMode;
							this.expander.shuffleMode = oldPlaylist.shuffleMode;
							this.expander.repeatMode = oldPlaylist.repeatMode;
							newPlaylist = this.expander.expand(
									files, titles, descriptions, trackTypeNames
							).build();
						}
					}
				}
				// Catches a cancel that arrived while expand was running, which onStartCommand
				// passed to the expander.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					return;
				}
				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the old playlist, before currentPlaylist is replaced.
					AudioService.onPlaylistExpanded(oldPlaylist);
					if (newPlaylist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(
								getActionPrefix() + "broadcast.PLAYLIST_EXPANDED"
						);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
						currentPlaylist = newPlaylist;
						broadcast.putExtra(
								"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.PLAYLIST_ID",
								newPlaylist.playlistId
						);
						broadcastManager.sendBroadcast(broadcast);
					}
					// Saving follows the broadcast, so status moves from EXPANDED to SAVING and
					// then to SAVED or ERROR_SAVING.
					if (shouldSave) {
						savePlaylist(newPlaylist, filename);
					}
				} else if (!cancelled) {
					// A cancel seen before expanding was reported above.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				}
			} else {
				// Expanding needs an existing current playlist; without one the error broadcast
				// carries neither filename nor id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
			}
		} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(
					"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME"
			);
			// A null currentPlaylist ends in ERROR_SAVING inside savePlaylist.
			savePlaylist(currentPlaylist, filename);
		} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
			// This is handled in onStartCommand()
		}
	}
	
	private void sendSavedBroadcast(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(
				getActionPrefix() + "broadcast.PLAYLIST_SAVED"
		);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(
				"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", filename
		);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * The STATUS extra is read from the status field, so callers set the failure status before
	 * calling this; a null filename or playlist id is left out.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(
				getActionPrefix() + "broadcast.ERROR"
		);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(
				"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.STATUS", status.name()
		);
		if (filename != null) {
			broadcast.putExtra(
					"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", filename
			);
		}
		if (playlistId != null) {
			broadcast.putExtra(
					"com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.PLAYLIST_ID", playlistId
			);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
}
