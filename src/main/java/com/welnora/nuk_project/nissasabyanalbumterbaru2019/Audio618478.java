/*
 * Shows a playlist of audio tracks with a control strip for play, pause, previous, next, shuffle
 * and repeat, a seek bar, and per-track context actions such as setting a ringtone, sharing,
 * downloading and showing track details. onCreate builds the playlist from resource arrays when it
 * can; otherwise the Audio618478_PlaylistManager service loads or expands it, and
 * PlaylistManagerReceiver picks up the result from a local broadcast. Playback runs in
 * AudioService, which is bound in onStart and unbound in onStop. Commands go to it as
 * started-service intents, and its state, position and now-playing text come back through
 * AudioServiceReceiver, which acts only while the service plays this same playlist.
 * AudioCacheService is bound alongside it, and CacheStatusTask reconciles it with the playlist in
 * the background. Shuffle and repeat modes persist in shared preferences, while the scroll
 * position and the track-details state survive recreation through preferences and the
 * saved-instance bundle.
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
import android.content.res.Resources;
import android.graphics.PorterDuff;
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

public class Audio618478 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
	/**
	 * Static, so every instance of this activity shares it; isParentReachable is its only user
	 * here.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	private static boolean enabled = true;
	/**
	 * -1 means unset. onCreate replaces it with the app label id, which is later passed to
	 * AppNameHelper.getAppName for the share fallback text.
	 */
	int appNameResId = -1;

	/**
	 * Taken from the binder in audioConnection and cleared in onDestroy. It is null until the bind
	 * completes, so callers test it directly or go through isPlayingCurrentPlaylist, which is
	 * false while it is null.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioStateReceiver;
	private AudioCacheService audioCacheService;
	/**
	 * Also set true in cacheConnection.onServiceConnected and set false when that connection
	 * drops.
	 */
	private boolean cacheBound;
	/**
	 * Started on each cache connection; onStop cancels it and drops the reference.
	 */
	private Audio618478.CacheStatusTask cacheStatusTask;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private View trackInfoView;
	/**
	 * pendingRequestType and pendingRequestIndex carry a ringtone, notification or alarm request
	 * (types 1, 2 and 3, the context-menu groups) across the write-settings screen and the storage
	 * permission prompt. -1 means nothing is pending, and both are reset to -1 once the request
	 * completes or is declined.
	 */
	private int pendingRequestType = -1;
	private int pendingRequestIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Reused by showToast, which changes the text and shows this toast again instead of creating
	 * one per message.
	 */
	private Toast toast = null;
	/**
	 * White at alpha 0xDF (223 of 255), the tint used until applyColorTheme derives one from the
	 * toolbar theme.
	 */
	private int defaultTintColor = 0xDFFFFFFF;
	/**
	 * Dimmed variant of defaultTintColor, used for the shuffle and repeat indicators in their off
	 * state. applyColorTheme recomputes both colors.
	 */
	private int tintColor = 0xDFFFFFFF;
	private Playlist playlist;
	private int toolbarSwatchColor;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * True when the playlist is expandable. onCreateOptionsMenu uses it to decide whether the
	 * refresh item stays in the menu, and it survives recreation through the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the refresh spinner is requested before the menu exists, so that
	 * onCreateOptionsMenu starts the spinner once it finds refreshMenuItem.
	 */
	private boolean progressWhenReady;
	private boolean retainingInstance;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	protected RecyclerView recyclerView;
	private boolean autoPlayPending;
	/**
	 * Whether the track resources need the playlist manager. It decides how onCreate obtains the
	 * playlist, whether onRestart reloads it and whether onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * A uri for which stream info is not fetched again. isNewHtml compares against it, and it
	 * survives recreation under the bundle key LastBad7Html.
	 */
	volatile String lastBadHtml;
	private TextView titleView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * The track whose details dialog 3 is fetching. It is set by the context menu and cleared by
	 * showTrackInfo, by cancelling and by onDestroy. It is kept in the bundle so that a restored
	 * progress dialog can start the fetch again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running details fetch, kept so that the progress dialog's cancel and onDestroy can stop
	 * it.
	 */
	TrackInfoTask pendingTask;
	/**
	 * True while details dialog 2 is open; both its OK button and cancelling it clear the flag.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the details text. onSaveInstanceState captures it and onPrepareDialog
	 * reapplies it after layout, and showTrackInfo resets it to 0 for each new track.
	 */
	int trackInfoScrollY;
	/**
	 * These strings are the text dialog 2 shows. fillTrackInfo fills them and the bundle keeps
	 * them. fillTrackInfo sets artist, album and year to empty strings, which keeps those rows
	 * hidden.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * bindRequested records that bindService was called, while serviceBound follows the connection
	 * callbacks. onStart checks both so that it does not bind a second time while a connection is
	 * still pending.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private SeekBar seekBar;
	/**
	 * On connect, takes the service from the binder and refreshes the controls, then reconciles
	 * the playlists. A service playlist that is the same list replaces the local one, and an empty
	 * or absent one receives the local playlist. Any auto-play track from the launching intent
	 * then starts.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceBound = true;
			// Runs before the reconciliation below, so it reflects whatever playlist the service
			// held when the bind completed.
			updateSeekBar();
			// Restores the blinking time for a track of this playlist that was already paused
			// before this screen bound.
			if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlink();
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// Adopting the service's instance, in this screen and in the adapter, means
					// both sides read the same current index and items.
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.startPosition = 0;
						audioService.setResumePlayback(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// An empty or absent service playlist is given this screen's playlist, so the
					// controls act on it.
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setResumePlayback(false);
				}

				// The index from the launching intent is played once and then cleared, so a later
				// reconnect does not replay it.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// The indicators are refreshed from the stored modes even when no playlist exists yet.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag changes; audioService keeps its last value, and bindRequested stays
			// set, so onStart does not bind again before onStop unbinds.
			serviceBound = false;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			// Both calls finish before CacheStatusTask starts, so the task reads the cache under
			// the name Audio618478_cache.dat.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.switchCache("Audio618478_cache.dat");
			// With the cache known, its records are checked against the files and the player.
			cacheStatusTask = new CacheStatusTask();
			cacheStatusTask.activity = Audio618478.this;
			cacheStatusTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			pendingDownload = null;
		}
	};
	/**
	 * These flags gate the context-menu entries and the share action. All start true, and nothing
	 * in this class changes them.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * The visibility the blink runnable applies on its next tick; it flips every time the runnable
	 * runs.
	 */
	private boolean blinkVisible = false;
	private AudioCacheManager pendingDownload;
	// Toggles the current time view to make it blink while playback is paused.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * -1 means none. Otherwise it holds the index read from the launching intent in onCreate,
	 * which the service connection or refreshPlaylistView plays once, whichever first has both a
	 * playlist and the service.
	 */
	private int autoPlayTrack = -1;
	/**
	 * The last text setTrackTitle put in the title view. It is saved in the bundle, and
	 * updateSeekBar compares it with the no-track string to decide whether to reload the title
	 * from the service.
	 */
	private String statusText;

	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Refreshes the bar and the current time once a second while the service reports playing. It
	 * stops rescheduling itself once playback stops, and updateSeekBar posts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					// -1 is the service's value for no position. The bar is still given that
					// value, which it clamps to its minimum, and the label reads 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(Audio618478.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};
	private int screenRotation = -1;
	/**
	 * Before API 23 there is no runtime check for writing system settings, so the access counts as
	 * held.
	 */
	private boolean canWriteSettings() {
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT >= 23) {
			hasPermission = Settings.System.canWrite(this);
		}
		return hasPermission;
	}
	/**
	 * Stores the request, then asks the user to confirm before opening the system screen where
	 * this app can be allowed to change system settings. onActivityResult picks the request up
	 * again through request code 50.
	 */
	private void requestWriteSettingsPermission(final int type, final int index) {
		pendingRequestType = type;
		pendingRequestIndex = index;
		String message = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package: uri opens the settings screen for this app.
						intent.setData(Uri.parse("package:com.welnora.nuk_project.nissasabyanalbumterbaru2019"));
						startActivityForResult(intent, 50);
						break;
					// The negative button shares this listener (see showConfirmDialog), so any
					// button other than OK drops the pending request.
					default:
						pendingRequestType = -1;
						pendingRequestIndex = -1;
						break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestType = -1;
				pendingRequestIndex = -1;
			}
		};
		showConfirmDialog(message, okListener, cancelListener);
	}
	/**
	 * Second step after write-settings access. It checks the storage write permission, first
	 * showing an explanation when the system asks for a rationale, and sets the sound at once when
	 * the permission is held. The type doubles as the permission request code, so
	 * onRequestPermissionsResult maps 1, 2 and 3 back to ringtone, notification and alarm.
	 */
	private void requestRingtonePermission(final int type, int index) {
		pendingRequestType = type;
		pendingRequestIndex = index;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audio618478.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestType);
								break;
							default:
								pendingRequestType = -1;
								pendingRequestIndex = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestType = -1;
						pendingRequestIndex = -1;
					}
				};
				showConfirmDialog(message, okListener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(Audio618478.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		} else {
			// Any type other than 1, 2 or 3 sets nothing, but the pending request is still cleared
			// below.
			switch (type) {
				case 1:
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRequestType = -1;
			pendingRequestIndex = -1;
		}
	}

	/**
	 * Returns the label for a RingtoneManager sound type, used in messages. Any other value throws
	 * IllegalArgumentException, so callers pass only the three types used here.
	 */
	private String getSoundTypeName(int type) {
		int resId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}
	/**
	 * Checks the request and hands the work to SetRingtoneService, and every refusal ends in a
	 * long toast. The checks run in this order: external storage is mounted, a playlist exists,
	 * the index is valid and has an item, the item is not a live stream, and for ringtones only,
	 * the device has telephony.
	 */
	private void setRingtone(int index, int type) {
		boolean mounted = isExternalStorageMounted();
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist folder and the sound type;
						// its outcome comes back as RINGTONE_SET or ERROR local broadcasts.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * A missing telephony service counts as having telephony. Only a phone type of NONE, reported
	 * by devices without a cellular radio, returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/**
	 * Expands the refresh item's action view. If the menu is not built yet, progressWhenReady
	 * keeps the request for onCreateOptionsMenu.
	 */
	private void startRefreshSpinner() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}

		this.progressWhenReady = (refreshMenuItem == null);
	}
	/**
	 * Collapses the action view and cancels any deferred start.
	 */
	private void stopRefreshSpinner() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		progressWhenReady = false;
	}
	/**
	 * Brings the control strip in line with the service. With no service, or with another playlist
	 * playing, everything resets to the no-track state and the list is redrawn. Otherwise the
	 * bar's range, position, times and title come from the loaded track, the once-a-second updater
	 * is posted while playing, and user drags seek the service.
	 */
	private void updateSeekBar() {

		// Looked up on every call, because onStop clears the reference.
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			seekBar.setEnabled(true);
			if (audioService.isTrackLoaded()) {
				int totalTime = audioService.getDuration();
				seekBar.setMax(totalTime);
				// The service's now-playing text replaces the title only when no title view is
				// cached or the title still reads no-track, so a status or error text set by a
				// broadcast stays. playTrack clears titleView to force this reload.
				if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
					String trackTitle = audioService.getNowPlayingText();
					setTrackTitle(trackTitle);
				}

				int currentTime = audioService.getCurrentPosition();
				if (currentTime != -1) {
					seekBar.setProgress(currentTime);
					setCurrentTimeText(TimeFormat.format(currentTime));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				totalTime = audioService.getDuration();
				String totalTimeText;
				if (totalTime != -1) {
					totalTimeText = TimeFormat.format(totalTime);
				} else {
					totalTimeText = "0:00";
				}

				setTotalTimeText(totalTimeText);
				// Starts the once-a-second progress updater while playback runs.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags seek the service, so progress set by the updater does not
					// feed back into it. While another playlist plays, only the time label moves.
					if (fromUser && audioService != null) {
						if (isPlayingCurrentPlaylist()) {
							audioService.seekTo(progress);
						}

						setCurrentTimeText(TimeFormat.format(progress));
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
		}
	}
	/**
	 * Leaves the time visible after stopping, since the timer may stop during an invisible phase.
	 */
	private void stopBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}
	/**
	 * Builds share text as the title, then artist, album and year in parentheses, then the link,
	 * skipping empty parts. For example, title Song with only album Live gives Song (Live). An
	 * untitled item uses its uri alone. The result is wrapped in the listening_to string, so a
	 * null item still yields that string around empty text.
	 */
	private String buildTrackDescription(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String author = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasAuthor = (author != null && author.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAuthor || hasAlbum || hasYear) {
					title += " (";
					if (hasAuthor) {
						title += author;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}

					title += ")";
				}

				// The uri is appended only for items that report a link. The title is non-empty at
				// this point, so the separating space always goes in.
				if (item.hasLink()) {
					if (title.length() > 0) {
						title += " ";
					}

					title += item.uri;
				}

				text = title;
			} else {
				String streamUrl = item.uri;
				if (streamUrl != null && streamUrl.length() > 0) {
					text = item.uri;
				}
			}
		}

		text = getString(R.string.listening_to, text);
		return text;
	}
	/**
	 * Returns audio_event, the lowercased prefix followed by _event.
	 */
	private static String getBroadcastPrefix() {
		String prefix = "Audio";
		StringBuilder sb = new StringBuilder();
		String lowerCase = prefix.toLowerCase();
		sb.append(lowerCase);
		sb.append("_event");
		return sb.toString();
	}
	/**
	 * Shows exactly one of play and pause. Pause shows only when the service is playing this
	 * playlist, so playback of another playlist shows play here.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = (isPlaying && isPlayingCurrentPlaylist());
		if (this.playButton == null) {
			this.playButton = findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (playing) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (playing) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Asks the manager to rebuild the playlist from the track resources and save it as
	 * Audio618478_playlist.json. A playlist built from only the folder and the current modes is
	 * set as the manager's current one first. The answer arrives as PLAYLIST_EXPANDED or ERROR,
	 * and the refresh spinner runs until then.
	 */
	private void startPlaylistExpand() {
		Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio618478_PlaylistManager.class);
		Playlist.Expander pe = new Playlist.Expander(this);
		pe.folder = "Audio618478/playlist_0";
		pe.expandMode = Playlist.ExpandMode.AUTOMATIC;
		pe.shuffleMode = getShuffleMode();
		pe.repeatMode = getRepeatMode();
		pe.ownerClassName = getClass().getName();
		Audio618478_PlaylistManager.setCurrentPlaylist(pe.build());
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio618478_track_files);
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio618478_track_titles);
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio618478_track_descriptions);
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio618478_track_types);
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", "Audio618478_playlist.json");
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshSpinner();
	}
	/**
	 * Points the list at the current playlist, creating the adapter on first use, then restores
	 * the saved scroll position. A pending auto-play track starts only if the service is stopped,
	 * or paused on a different playlist, so it never interrupts this playlist's playback; the
	 * index is cleared either way.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter == null) {
			PlaylistAdapter listAdapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio618478);
			recyclerView.setAdapter(listAdapter);
		} else {
			PlaylistAdapter listAdapter = (PlaylistAdapter) adapter;
			if (listAdapter != null) {
				listAdapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean playingSame = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.isStopped() || (audioService.isPaused() && !playingSame)) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean playingSame = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.isStopped() || (audioService.isPaused() && !playingSame)) {
					playTrack(0);
				}
			} else {
				return;
			}

			autoPlayPending = false;
		}
	}
	// Hands the given playlist to the audio service, keeping the service's current track selected where possible.
	private void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// If the service holds this very instance, nothing needs matching. If it holds a
			// different list altogether, the method returns without touching the service.
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service playlist's own index is trusted only if its item is the one the
					// service has current. Otherwise the current item is searched for in the new
					// list, first as an item and then by uri, and -1 means it was not found.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem curItem = audioService.getCurrentItem();
						if (curItem != null) {
							index = newPlaylist.indexOf(curItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(curItem.uri);
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Carries the service's playback state into the new list; saveListPosition later
				// stores it.
				newPlaylist.playerState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}
	/**
	 * True only with a bound cache service, a non-empty name and an existing file at the path the
	 * service gives for that name.
	 */
	private boolean hasCachedFile(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}
	/**
	 * Hands the current playlist to the manager and asks it to write Audio618478_playlist.json.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.action.SAVE",
				null, this, Audio618478_PlaylistManager.class);
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", "Audio618478_playlist.json");
		Audio618478_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected boolean isParentReachable() {

		// Delegates to the shared navigation helper with the tag material.
		return navigationHelper.isActivityReachable(this, "material");
	}
	@Override
	public String[] getParentClassNamesArray() {
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean getHandleCustomWindowColor() {

		return false;
	}
	@Override
	protected boolean isDetailActivity() {

		return false;
	}
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	@Override
	protected void setContentView() {

		setContentView(R.layout.audio_main);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio618478_activity_title);
	}
	/**
	 * Derives the two tints and applies them. Controls and time labels get defaultTintColor, and
	 * the shuffle and repeat indicators get the dimmed tintColor, which the indicator update
	 * methods later switch according to the mode.
	 */
	private void applyColorTheme(int textColor) {
		// -1 means no text color was given, and the toolbar theme's foreground color is used. If
		// the theme attribute is missing, the previous default tint stays.
		if (textColor == -1) {
			int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				textColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, themeResId));
				defaultTintColor = textColor;
			}
		} else {
			defaultTintColor = textColor;
		}

		tintColor = defaultTintColor;
		// The theme is resolved again here because the first lookup runs only for -1, while the
		// dimmed tint needs it for any text color.
		int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			tintColor = ThemeUtils.getDimmedColor(ThemeUtils.wrapTheme(this, themeResId), defaultTintColor);
		}

		ImageView v = findViewById(R.id.play);
		if (v != null) {
			v.setColorFilter(defaultTintColor, PorterDuff.Mode.SRC_IN);
		}

		v = findViewById(R.id.pause);
		if (v != null) {
			v.setColorFilter(defaultTintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = findViewById(R.id.track_title);
		if (tv != null) {
			tv.setTextColor(defaultTintColor);
		}

		tv = findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(defaultTintColor);
		}

		v = findViewById(R.id.prev);
		if (v != null) {
			v.setColorFilter(defaultTintColor, PorterDuff.Mode.SRC_IN);
		}

		v = findViewById(R.id.next);
		if (v != null) {
			v.setColorFilter(defaultTintColor, PorterDuff.Mode.SRC_IN);
		}

		v = findViewById(R.id.indicator_shuffle);
		if (v != null) {
			v.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		v = findViewById(R.id.indicator_repeat);
		if (v != null) {
			v.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		tv = findViewById(R.id.time_total);

		if (tv != null) {
			tv.setTextColor(defaultTintColor);
		}
	}

	/**
	 * Prepares the fields for dialog 2. Without ShoutcastInfo data, only the item's title is used.
	 * With it, the song title follows after a blank line, and five lines fill the stream section:
	 * online state, current and unique listeners, peak listeners, maximum listeners and bitrate.
	 */
	private void fillTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
		String trackTitle;
		String shoutcastText;
		// A null info object, or the one empty() returns, means no stream metadata, and the stream
		// section is left empty.
		if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.empty()) {
			trackTitle = item.title;
			shoutcastText = "";
		} else {
			String separator = System.getProperty("line.separator");
			String title = shoutcastInfo.getSongTitle();
			if (title.length() > 0) {
				trackTitle = item.title + separator + separator + shoutcastInfo.getSongTitle();
			} else {
				trackTitle = item.title;
			}

			String onlineStatus;
			// Any nonzero status counts as online.
			if (shoutcastInfo.status != 0) {
				onlineStatus = getString(R.string.metadata_status_online);
			} else {
				onlineStatus = getString(R.string.metadata_status_offline);
			}

			String downloadMetrics = getString(R.string.metadata_current_listeners,
					shoutcastInfo.currentListeners,
					shoutcastInfo.uniqueListeners);
			String maxMetrics = getString(R.string.metadata_peak_listeners,
					shoutcastInfo.peakListeners);
			String limitMetrics = getString(R.string.metadata_max_listeners,
					shoutcastInfo.maxListeners);
			String bitrateMetrics = getString(R.string.metadata_bitrate,
					shoutcastInfo.bitrate);
			shoutcastText = onlineStatus + separator + downloadMetrics + separator + maxMetrics + separator + limitMetrics + separator + bitrateMetrics;
		}

		trackInfoTitle = trackTitle;
		trackInfoShoutcast = shoutcastText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Ends a details fetch. It clears the pending fetch at once, then posts the dialog swap to the
	 * handler, so the progress dialog is removed and dialog 2 shown on the UI thread. The scroll
	 * offset is reset so that a new track opens at the top.
	 */
	void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
		pendingTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// removeDialog drops the progress dialog from the managed dialogs, so it is
					// not restored after recreation.
					removeDialog(3);
					fillTrackInfo(item, shoutcastInfo);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}
	/**
	 * Records the text in statusText even when the view is missing, so it survives in the bundle.
	 * The view is looked up once and then cached.
	 */
	private void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (titleView == null) {
			titleView = findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(trackTitle);
		}
	}
	/**
	 * Looked up once and cached; the blink timer toggles this same view.
	 */
	private void setCurrentTimeText(String timeText) {

		if (currentTimeView == null) {
			currentTimeView = findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}
	/**
	 * Makes the index current in the local playlist, hands the playlist to the service and starts
	 * it with a play intent carrying the index. When the adapter has no item at the index, or
	 * there is no service, only the local index moves. If the service is not bound, the same
	 * intent is used to bind, and the connection callback then refreshes the controls.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		AudioItem item;
		if (adapter != null) {
			item = (AudioItem) ((PlaylistAdapter) adapter).getItem(trackIndex);
		} else {
			item = null;
		}

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setResumePlayback(false);
			String intentName = audioService.getPlayAction();
			Intent intent = new Intent(intentName, null, this, audioService.getClass());
			intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing titleView makes updateSeekBar take the new track's now-playing text.
			titleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	/**
	 * Full tint marks shuffle on and the dimmed tint marks it off. The SHUFFLE case changes only
	 * the tint and keeps the current icon.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton ib = findViewById(R.id.indicator_shuffle);
		if (ib != null) {
			switch (mode) {
				case SEQUENTIAL:
					ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					ib.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					ib.setColorFilter(defaultTintColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					ib.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	/**
	 * Applies a mode to the local and the service playlist, shuffling each one when the mode turns
	 * on. It then updates the indicator, stores the mode under PLAYLIST_MODE and shows the message
	 * if one is given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}

		// The service's list is shuffled only if its order differs from the local list, so an
		// instance shared with the local list, already shuffled above, is not shuffled twice.
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				boolean sameList;
				if (playlist != null) {
					sameList = servicePlaylist.hasSameOrder(playlist);
				} else {
					sameList = false;
				}

				if (!sameList) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	/**
	 * Sets the mode on the service and on the local playlist, updates the indicator, stores the
	 * mode under REPEAT_MODE and shows the message if it is non-empty.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		updateRepeatIndicator(mode);
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	/**
	 * Repeat-one and repeat-all use the full tint with their own icons; off uses the dimmed tint.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView iv = findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
				case ONE_TRACK:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					iv.setColorFilter(defaultTintColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					iv.setColorFilter(defaultTintColor, PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	/**
	 * False while unbound or without a playlist. Otherwise it reports whether the service's
	 * playlist is the same list as this screen's, which gates the receiver, the seek bar and the
	 * previous and next buttons.
	 */
	private boolean isPlayingCurrentPlaylist() {
		boolean isCurrent = false;
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			isCurrent = playlist.isSamePlaylist(servicePlaylist);
		}

		return isCurrent;
	}

	/**
	 * Dispatches control-strip taps by view id. Play, pause and stop act on the service even while
	 * it plays another playlist. Previous and next go to the service only for this playlist;
	 * otherwise they move the local current entry.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play takes the service over with this playlist and starts from the local
					// current index, or from 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					String intentName = audioService.getPlayAction();
					Intent intent = new Intent(intentName, null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
					startService(intent);
					getBroadcastPrefix();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					String intentName = audioService.getPauseAction();
					Intent intent = new Intent(intentName, null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					String intentName = audioService.getStopAction();
					Intent intent = new Intent(intentName, null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					String intentName = audioService.getPreviousAction();
					Intent intent = new Intent(intentName, null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.movePrevious();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					String intentName = audioService.getNextAction();
					Intent intent = new Intent(intentName, null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveNext(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode mode = getShuffleMode();
				// Any mode other than SEQUENTIAL counts as on, so a tap always lands on one of the
				// two modes.
				if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode mode = getRepeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
				// each step.
				switch (mode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}
	private void showToast(String message) {
		if (message != null && message.length() > 0) {

			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	/**
	 * Builds a track's context menu. The group id carries the action (6 details, 1 ringtone, 2
	 * notification, 3 alarm, 4 share), and the item id carries the track index, which
	 * onContextItemSelected reads back. Details is offered only for a non-null item, and the
	 * ringtone entry only on devices with telephony.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationMenuEnabled) {
				menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmMenuEnabled) {
				menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled) {
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Negative ids are ignored; any other id plays that track.
	 */
	@Override
	public final void onPlaylistItemClick(int id) {

		if (id < 0) {
			return;
		}

		playTrack(id);
		getBroadcastPrefix();
		getActivityTitleForAnalytics();
	}
	/**
	 * True for a non-null uri other than lastBadHtml. Dialog 3 uses it to decide between fetching
	 * stream info and showing the item as it is.
	 */
	private boolean isNewHtml(String url) {
		boolean newHtml = false;
		if (url != null && !url.equals(lastBadHtml)) {
			newHtml = true;
		}

		return newHtml;
	}
	/**
	 * Decodes the item built in onCreateItemContextMenu: the item id is the track index and the
	 * group id is the action. Groups 1 to 3 secure write-settings access and then storage
	 * permission before setting the sound, 4 shares and 6 fetches details. Groups 11 to 19 cover
	 * download with auto-play, download, cancel, play, pause, stop, progress reset and delete.
	 * Unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex = item.getItemId();
		// -1 marks an item not tied to a track; it is left to the superclass.
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled) {
					// Write-settings access comes first. requestRingtonePermission then handles
					// the storage permission, and onActivityResult resumes here after the settings
					// screen.
					if (canWriteSettings()) {
						requestRingtonePermission(1, trackIndex);
					} else {
						requestWriteSettingsPermission(1, trackIndex);
					}
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestRingtonePermission(2, trackIndex);
					} else {
						requestWriteSettingsPermission(2, trackIndex);
					}
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestRingtonePermission(3, trackIndex);
					} else {
						requestWriteSettingsPermission(3, trackIndex);
					}
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem curItem = playlist.getItem(trackIndex);
						if (curItem != null) {
							String trackDescr = buildTrackDescription(curItem);
							// When no description was built, the app's name fills the listening_to
							// text.
							if (trackDescr.length() == 0) {
								trackDescr = getString(R.string.listening_to, AppNameHelper.getAppName(this, appNameResId));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, trackDescr);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}

				break;
			case 6:
				if (playlist != null) {
					AudioItem curItem = playlist.getItem(trackIndex);
					if (curItem != null) {
						// Dialog 3 starts the fetch from pendingTrackItem in onPrepareDialog, so
						// the item must be set before showDialog.
						pendingTrackItem = curItem;
						showDialog(3);
					}
				}
				break;
			// Download, then play. A play intent for this track and playlist is wrapped in a
			// pending intent and handed to the cache for auto-play. The play intent also carries a
			// pending intent that loads the saved playlist. When the cache is unbound, the same
			// data goes to the cache service as a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem dlItem = playlist.getItem(trackIndex);
					if (dlItem != null && dlItem.isDownloadable() && !dlItem.type.isLiveStream()) {
						// A fresh request code for each pending intent keeps it from matching, and
						// so reusing, an earlier one built from an equal intent.
						int requestCode = IdGenerator.nextId();
						String title = dlItem.title;
						Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.audio.action.PLAY", null, this, AudioService.class);
						intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
						if (playlist != null) {
							intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_ID", playlist.playlistId);
						}

						intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_MANAGER_PREFIX", Audio618478_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TITLE", title);
						}

						// This load intent goes through the manager with the file name
						// Audio618478_playlist.json.
						Intent serviceIntent = Audio618478_PlaylistManager.createLoadIntent(this, "Audio618478_playlist.json");
						PendingIntent playlistIntent = PendingIntent.getService(this, IdGenerator.nextId(),
								serviceIntent, 0);
						intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_LOAD_INTENT", playlistIntent);
						PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, intent, 0);
						if (autoPlayIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.download(dlItem.uri, false, true, autoPlayIntent);
							} else {
								intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", dlItem.uri);
								intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", true);
								intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY_INTENT", autoPlayIntent);
								startService(intent);
							}
							getBroadcastPrefix();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}

				break;
			// Queues a download without auto-play, through the bound cache service or, when it is
			// unbound, by starting the service with a DOWNLOAD intent.
			case 12:
				if (playlist != null) {
					AudioItem dlItem = playlist.getItem(trackIndex);
					if (dlItem != null && dlItem.isDownloadable() && !dlItem.type.isLiveStream()) {
						if (audioCacheService == null) {
							Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", dlItem.uri);
							intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", false);
							startService(intent);
						} else {
							audioCacheService.requestDownload(dlItem.uri);
						}

					}
				}

				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem dlItem = playlist.getItem(trackIndex);
					if (dlItem != null) {
						audioCacheService.cancelDownload(dlItem.uri);
					}
				}

				break;
			// Groups 14 and 15 both play the track.
			case 14:
			case 15:
				playTrack(trackIndex);
				getBroadcastPrefix();
				getActivityTitleForAnalytics();
				break;
			// Pause and stop (17) apply only when the service plays this playlist and the track is
			// its current one.
			case 16:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.startPosition = 0;
					audioService.setResumePlayback(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.startPosition = 0;
					audioService.setResumePlayback(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// Resets listening progress. For the current track of this playlist it also seeks the
			// service to 0, and with the cache bound the record's progress goes to 0. The list
			// redraws only if something was reset.
			case 18:
				if (audioService != null && playlist != null) {
					boolean clear = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.startPosition = 0;
						audioService.setResumePlayback(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							String uri = playlist.getUri(trackIndex);
							audioCacheService.setProgress(uri, 0);
						}

						clear = true;
					} else if (audioCacheService != null) {
						String uri = playlist.getUri(trackIndex);
						audioCacheService.setProgress(uri, 0);
						clear = true;
					}

					if (clear) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the download through the bound service, or with a DELETE intent when it is
			// unbound.
			case 19:
				if (playlist != null) {
					AudioItem dlItem = playlist.getItem(trackIndex);
					if (dlItem != null) {
						if (audioCacheService == null) {
							Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", dlItem.uri);
							startService(intent);
						} else {
							audioCacheService.deleteDownload(dlItem.uri);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Builds the control strip from its stub, wires the buttons to onClick, sets up the list and
	 * restores the dialog and title state from the bundle. It then obtains the playlist and
	 * finishes by pointing the volume keys at the music stream, loading the content ad and
	 * applying the theme colors.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audio618478_activity_title);
		ViewStub stub = findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it.
			stub.setInflatedId(View.NO_ID);
			// If nothing inflates, the stub is hidden so the strip takes no space.
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}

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

		ImageButton prevButton = findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		recyclerView = findViewById(R.id.recycler);
		// The RecyclerView's own size does not depend on its contents, so item changes do not
		// force a relayout of the list view itself.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appNameResId == -1) {
			appNameResId = AppNameHelper.getAppNameResId(this);
		}

		boolean restoringTrackInfo;
		if (bundle != null) {
			restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			// The key LastBad7Html must match the one used in onSaveInstanceState.
			lastBadHtml = bundle.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// A details fetch in progress also counts as restoring the info, which makes the
			// playlist load below pass a maximum age of 0 instead of one day.
			if (pendingTrackItem != null) {
				restoringTrackInfo = true;
			}

			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();
		// A screen recreated from its saved state has had its auto-play track already.
		if (intent != null && bundle == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		// Unless the manager is loading or expanding already, expandable resources are loaded or
		// expanded through the manager service, and static ones are built right here.
		if (!Audio618478_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio618478_track_types,
					R.array.Audio618478_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A plain start accepts a stored playlist up to 86400000 ms (one day) old.
				startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				Playlist.Expander pe = new Playlist.Expander(this);
				pe.folder = "Audio618478/playlist_0";
				Playlist.Expander loaded = pe.loadFromResources(this,
						R.array.Audio618478_track_files,
						R.array.Audio618478_track_titles,
						R.array.Audio618478_track_descriptions,
						R.array.Audio618478_track_types);
				loaded.expandMode = Playlist.ExpandMode.AUTOMATIC;
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = getRepeatMode();
				loaded.ownerClassName = getClass().getName();
				playlist = loaded.build();
				refreshPlaylistView();
			}
		} else {
			// While the manager is busy, a fresh start only computes the expandable flags; a
			// recreated screen keeps the flags restored from the bundle.
			if (bundle == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio618478_track_types,
						R.array.Audio618478_track_files);
			}

			// An expansion already under way shows the refresh spinner until PLAYLIST_EXPANDED
			// arrives.
			if (Audio618478_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		// Stream 3 is the Android music stream, so the volume keys change music volume on this
		// screen.
		setVolumeControlStream(3);
		AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			screenRotation = defaultDisplay.getRotation();
		}

		applyColorTheme(-1);
	}

	/**
	 * Cancels a running details fetch with interruption allowed, then drops the fetch and service
	 * references.
	 */
	@Override
	public void onDestroy() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves the list position on every pause so that refreshPlaylistView can restore it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}
	/**
	 * A named preferences file that holds PLAYLIST_MODE and REPEAT_MODE. It is separate from
	 * getPreferences, which gives the file private to this activity that saveListPosition uses.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Stores the first fully visible row, or 0 when no row is fully visible, together with the
	 * playlist's player state and current index.
	 */
	private void saveListPosition() {

		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) {
				position = 0;
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);

					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						int playlistTrackIndex = playlist.getCurrentIndex();
						editor.putInt("currentTrack", playlistTrackIndex);
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls to the row saveListPosition stored, or to 0 when none was stored.
	 */
	private void restoreListPosition() {

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int index = preferences.getInt("listIndex", 0);
			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(index);
			}
		}
	}
	/**
	 * Defaults to OFF. A stored name that is not a RepeatMode constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		Playlist.RepeatMode mode = null;
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			String modeName = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			mode = Playlist.RepeatMode.valueOf(modeName);
		}

		return mode;
	}

	/**
	 * Defaults to SEQUENTIAL, with the same valueOf rule for unknown names.
	 */
	private Playlist.ShuffleMode loadShuffleMode() {
		Playlist.ShuffleMode mode = null;
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			String modeName = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(modeName);
		}

		return mode;
	}
	/**
	 * The stored preference wins. The playlist, then the service, then OFF serve as fallbacks only
	 * when no preferences object is available, because loadRepeatMode otherwise returns its
	 * default.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}
	/**
	 * Same order as getRepeatMode: the preference, then the playlist, then the service, then
	 * SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}
	/**
	 * Pins share to the toolbar with its icon, and keeps the refresh item only when
	 * needRefreshAction is set. Finding refreshMenuItem here lets a deferred spinner start right
	 * away.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				startRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}
	/**
	 * Each time the menu opens, checks the submenu entries that match the stored modes. Any repeat
	 * mode other than ONE_TRACK or ALL_TRACKS checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				int id;
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}

				MenuItem item = shuffleSubMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
				}

				MenuItem item = repeatSubMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Repeat entries act only when a playlist exists. The shuffle entries always apply but are
	 * reported as unhandled, so the superclass also receives them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			// This entry only shows the no-current-track toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			// Prefers the service's now-playing text plus the link of its current item. Without a
			// loaded track, the local current item is described instead, and when both give
			// nothing the app's name is used.
			case R.id.share:
				String descr = "";
				if (audioService != null && audioService.isTrackLoaded()) {
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0
							&& !trackTitle.equals(getString(R.string.no_track))) {
						descr = getString(R.string.listening_to, trackTitle);
					}

					AudioItem ai = audioService.getCurrentItem();
					if (ai != null) {
						if (ai.hasLink()) {
							if (descr.length() > 0) {
								descr += " ";
							}

							descr += ai.uri;
						}
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem ai = playlist.getCurrentItem();
					descr = buildTrackDescription(ai);
				}

				if (descr.length() == 0) {
					descr = getString(R.string.listening_to,
							AppNameHelper.getAppName(this, appNameResId));
				}

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, descr);
				startActivity(sendIntent);
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			// The scroll position is saved before the expansion replaces the playlist, so the
			// refreshed list returns to it.
			case R.id.refresh:
				saveListPosition();
				startPlaylistExpand();
				getBroadcastPrefix();
				getActivityTitleForAnalytics();
				handled = true;
				break;
		}

		return (handled || super.onOptionsItemSelected(item));
	}


	/**
	 * Asks the manager to load Audio618478_playlist.json, passing maxAgeMillis as the maximum age
	 * the stored file may have. The answer is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which leads
	 * to an expansion.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.action.LOAD",
				null, this, Audio618478_PlaylistManager.class);
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", "Audio618478_playlist.json");
		intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Saves the details and title state and the refresh flags that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The offset is read from the live view only while dialog 2 is shown; otherwise no offset
		// is saved and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Request codes 1 to 3 are the sound types from requestRingtonePermission. A grant sets the
	 * stored track's sound, a denial does nothing, and the pending request is cleared in every
	 * case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;
			case 3:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestType = -1;
		pendingRequestIndex = -1;
	}
	/**
	 * Code 50 is the return from the write-settings screen. The result code is ignored and
	 * canWriteSettings is checked again; the storage step continues only if access was granted and
	 * a request is still pending.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingRequestIndex != -1) {
					requestRingtonePermission(pendingRequestType, pendingRequestIndex);
				}
			} else {
				pendingRequestType = -1;
				pendingRequestIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * OK and Cancel both call okListener, which tells them apart by the button constant;
	 * dismissing the dialog in any other way calls cancelListener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.setNegativeButton(android.R.string.cancel, okListener);
		builder.setOnCancelListener(cancelListener);
		builder.create().show();
	}
	/**
	 * When the screen returns from the background, an expandable playlist is refreshed according
	 * to the manager's stored status. An expanded one is expanded again and a saved one is
	 * reloaded if it is no older than one day; any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Audio618478_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startPlaylistExpand();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000);
			}
		}
	}
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * -1 means no swatch color, so the control strip keeps its background, but the tints are still
	 * recomputed from textColor.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatch, int textColor) {
		LinearLayout ll;
		if (swatch != -1) {
			this.toolbarSwatchColor = swatch;
			ll = findViewById(R.id.music_controls);
			if (ll != null) {
				ll.setBackgroundColor(this.toolbarSwatchColor);
			}
		}

		applyColorTheme(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, layout);
	}

	/**
	 * Runs on each showDialog. For dialog 2 it fills the title and each optional section, hiding
	 * the heading, divider and text when a value is empty. For dialog 3 it starts the details
	 * fetch for pendingTrackItem: stream info for a new live-stream uri, asset metadata for an
	 * asset, and remote metadata otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2:
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty or null title shows the no-title text.
						titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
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

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}

						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}

						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// The offset is applied in a post, after the new text is laid out. It
							// sits in the description branch, so the offset is restored only when
							// a description is shown.
							final ScrollView scroll = trackInfoView.findViewById(R.id.scrollview);
							if (scroll != null) {
								scroll.post(new Runnable() {
									@Override
									public void run() {
										scroll.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}

						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}

						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;
			case 3:
				final AudioItem trackItem = this.pendingTrackItem;
				if (trackItem != null) {
					if (trackItem.type.isLiveStream()) {
						// A uri equal to lastBadHtml skips the stream request and shows the item
						// without stream data.
						if (isNewHtml(trackItem.uri)) {
							this.pendingTrackItem = trackItem;
							StreamInfoTask task = new StreamInfoTask(new Audio618478StreamInfoListener(this, trackItem));
							this.pendingTask = task;
							task.execute(new String[]{trackItem.uri});
						} else {
							showTrackInfo(trackItem, ShoutcastInfo.empty());
						}
						break;
					}

					this.pendingTrackItem = trackItem;
					TrackInfoListener listener = new Audio618478FileInfoListener(this, trackItem);
					if (trackItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						this.pendingTask = task;
						try {
							String fileName = trackItem.uri;
							String playlistFolder = playlist.folder;
							// Asset paths are relative to the playlist folder when one is set. For
							// example, folder Audio618478/playlist_0 and file a.mp3 give
							// Audio618478/playlist_0/a.mp3.
							String path = playlistFolder != null && !"".equals(playlistFolder) ? playlistFolder + "/" + fileName : fileName;
							// openFd throws IOException for a missing asset and for an asset
							// stored compressed in the package.
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							if (handler != null) {
								// Without metadata, show the information the track item itself carries.
								handler.post(new Audio618478InfoErrorRunnable(this, trackItem));
							}
						}
						break;
					}

					RemoteInfoTask task = new RemoteInfoTask(listener);
					this.pendingTask = task;
					task.execute(new String[]{trackItem.uri});
				} else if (handler != null) {
					handler.post(new Audio618478NoInfoRunnable(this));
				}
				break;
		}
	}

	/**
	 * Dialog 2 inflates the details layout into trackInfoView, which onPrepareDialog and
	 * onSaveInstanceState then read; its OK button and cancelling both clear showingTrackInfo.
	 * Dialog 3 is an indeterminate progress dialog whose cancel stops the fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String message;
		switch (id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = (new AlertDialog.Builder(this))
						.setCancelable(true);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				});
				dialog = builder.create();
				break;
			case 3:
				dialog = new ProgressDialog(this);
				message = getString(R.string.getting_track_info);
				((ProgressDialog) dialog).setMessage(message);
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingTrackItem = null;
							// removeDialog also drops the dialog from the managed dialogs, so it
							// is not restored later.
							removeDialog(3);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Binds the audio service once per start and stop cycle, binds the cache service, registers
	 * the three local receivers unless they are already registered, then syncs the controls.
	 * onStop undoes each of these steps.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// A bind with BIND_AUTO_CREATE creates the service if needed but does not deliver this
			// intent to onStartCommand.
			Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
			bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// Bound from the request on, so that onStop unbinds a connection still awaited.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters it and
		// clears the field.
		if (audioStateReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioStateReceiver = new AudioServiceReceiver();
			if (audioStateReceiver != null) {
				localBroadcastManager.registerReceiver(audioStateReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the cache task, unbinds both services, unregisters the receivers and drops cached
	 * views, so the next onStart begins from a clean state.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio618478_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
			cacheStatusTask = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (serviceBound || bindRequested) {
			// Unbinding happens once a bind was requested, even if its connection is still
			// awaited or was lost. bindRequested is reset as well so onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioStateReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioStateReceiver);
			audioStateReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// These views are looked up again on next use; updateSeekBar finds the bar again.
		titleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}

	/**
	 * Mirrors service broadcasts into the control strip and ignores all of them while the service
	 * plays another playlist. STATE_CHANGED sets the buttons, blinking and title for each state
	 * and redraws the list. POSITION_CHANGED moves the bar, NOW_PLAYING_TEXT_CHANGED sets the
	 * title and ERROR shows its message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlayingCurrentPlaylist()) {
				String message;
				if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.STATE_CHANGED".equals(action)) {
					AudioService.PlaybackState state;
					String stateName = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.STATE");
					intent.getIntExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
					// A missing state name makes valueOf throw NullPointerException, and an
					// unknown one throws IllegalArgumentException.
					state = AudioService.PlaybackState.valueOf(stateName);
					switch (state) {
						case Stopped:
							if (seekBar == null) {
								seekBar = findViewById(R.id.seekbar);
							}

							if (seekBar != null) {
								seekBar.setProgress(0);
							}

							setCurrentTimeText("0:00");
							updatePlayPauseButtons(false);
							stopBlink();
							// After a stop the title is blanked unless it already reads no-track.
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;
						// Preparing already shows the pause button, so the controls reflect the
						// requested playback before the sound starts.
						case Preparing:
							if (audioService != null) {
								String title = audioService.getNowPlayingText();
								setTrackTitle(title);
							}
							updatePlayPauseButtons(true);
							stopBlink();
							if (seekBar != null) {
								seekBar.setProgress(0);
							}

							setCurrentTimeText("0:00");
							break;
						case Playing:
							updateSeekBar();
							updatePlayPauseButtons(true);
							stopBlink();
							break;
						case Paused:
							updatePlayPauseButtons(false);
							startBlink();
							break;
					}


					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are dropped until updateSeekBar has found the bar.
					if (seekBar != null) {
						int position = intent.getIntExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						String timeText = TimeFormat.format(position);
						setCurrentTimeText(timeText);
					}
				} else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.NOW_PLAYING_TEXT");
					// Empty text shows no-track. While the service is stopped, a title that is not
					// the placeholder is blanked instead of showing the new text.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						message = getString(R.string.no_track);
						nowPlaying = message;
					} else if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}

					setTrackTitle(nowPlaying);
				} else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.ERROR".equals(action)) {
					message = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ERROR_MESSAGE");
					if (message != null) {
						setTrackTitle(message);
					}
				}

			}
		}
	}
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	/**
	 * Walks the playlist in the background and brings each cache record in line with the files and
	 * the player. Downloaded flags follow whether caching is available and the cached file exists,
	 * and queued downloads are requested again when downloading is allowed. Playback marks move
	 * off tracks that are no longer current. The task returns whether anything changed, so
	 * onPostExecute can redraw the list.
	 */
	final class CacheStatusTask extends AsyncTask <Object, Void, Boolean> {

		/**
		 * Set before execute; the task reads the activity's fields from its worker thread.
		 */
		Audio618478 activity;

		@Override
		protected final Boolean doInBackground(Object... args) {
			boolean itemUpdated = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean canCache = NetworkUtils.isCacheAvailable();
				boolean canDownload = NetworkUtils.isDownloadAllowed();
				AudioItem currentItem;
				if (activity.audioService != null) {
					boolean playingCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					if (playingCurrentPlaylist) {
						currentItem = activity.audioService.getCurrentItem();
					} else {
						currentItem = AudioItem.empty();
					}

					int playlistSize = activity.playlist.size();
					for (int i = 0; i < playlistSize; i++) {
						// Checked for each item, so the cancel in onStop ends the walk early.
						if (isCancelled()) {
							break;
						}

						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (activity.audioCacheService.contains(url)) {
								CacheItem ci = activity.audioCacheService.getItem(url);

								// A record flagged downloaded whose file is gone, or with caching
								// unavailable, is unflagged. A record with DOWNLOADED status but
								// no flag is flagged when the file exists, and reset to NONE
								// otherwise.
								if (ci.downloaded) {
									if (!(canCache && activity.hasCachedFile(ci.fileName))) {
										activity.audioCacheService.setDownloaded(url, false);
										itemUpdated = true;
									}
								} else if (ci.status == CacheItem.Status.DOWNLOADED) {
									if (canCache && activity.hasCachedFile(ci.fileName)) {
										activity.audioCacheService.setDownloaded(url, true);
									} else {
										activity.audioCacheService.setStatus(url, CacheItem.Status.NONE);
									}

									itemUpdated = true;
								}

								CacheItem.Status status = ci.status;
								// Queued records are requested again only for downloadable,
								// non-live items, and only while downloads are allowed.
								if (canDownload && status == CacheItem.Status.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										activity.audioCacheService.requestDownload(item.uri);
									}
								} else if (status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) {
									// A PLAYING or STREAMING mark on a track that is not the
									// service's current track of this playlist becomes STOPPED.
									if (!playingCurrentPlaylist || !isCurrentItem) {
										activity.audioCacheService.setStatus(url, CacheItem.Status.STOPPED);
										itemUpdated = true;
									}
								}
							}

							// The current track's status follows the live player: STREAMING or
							// PLAYING while playing, PAUSED when paused, and unchanged in any
							// other state. This runs even for a track that has no cache record
							// yet.
							if (playingCurrentPlaylist && isCurrentItem) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setStatus(url, CacheItem.Status.STREAMING);
									} else {
										activity.audioCacheService.setStatus(url, CacheItem.Status.PLAYING);
									}

									itemUpdated = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setStatus(url, CacheItem.Status.PAUSED);
									itemUpdated = true;
								}
							}
						}
					}
				} else {
					// Without the audio service, only the downloaded flags are reconciled and
					// playback marks are left as they are.
					int playlistSize = activity.playlist.size();
					for (int i = 0; i < playlistSize; i++) {
						if (isCancelled()) {
							break;
						}

						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							if (activity.audioCacheService.contains(url)) {
								CacheItem ci = activity.audioCacheService.getItem(url);
								if (ci.downloaded) {
									if (!(canCache && activity.hasCachedFile(ci.fileName))) {
										activity.audioCacheService.setDownloaded(url, false);
										itemUpdated = true;
									}
								} else if (ci.status == CacheItem.Status.DOWNLOADED) {
									if (canCache && activity.hasCachedFile(ci.fileName)) {
										activity.audioCacheService.setDownloaded(url, true);
									} else {
										activity.audioCacheService.setStatus(url, CacheItem.Status.NONE);
									}

									itemUpdated = true;
								}
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}

			return Boolean.valueOf(itemUpdated);
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			// A cancelled task leaves the list alone; a true result redraws it.
			if (!isCancelled()) {
				boolean needUpdate = result.booleanValue();
				if (needUpdate && activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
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
	/**
	 * Handles the manager's answers. LOADED and EXPANDED adopt the manager's current playlist with
	 * the stored modes, hand it to the service and redraw. LOADED also saves it and resyncs the
	 * seek bar, while EXPANDED stops the spinner. NOT_LOADED falls back to expanding from
	 * resources, and an ERROR with status ERROR_EXPANDING stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean playingSame = true;
				// playingSame is worked out against the old playlist before it is replaced. A
				// service with no playlist counts as the same, while a missing service does not.
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
					playingSame = false;
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist pl = Audio618478_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					// The stored modes override whatever modes the loaded file carried.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					updateServicePlaylist(playlist);

					refreshPlaylistView();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();
					// When the service was playing the old version of this playlist, it is moved
					// to the new instance.
					if (playingSame) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					updateSeekBar();
					if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlink();
					}

				}
			} else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				startPlaylistExpand();
			} else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playingSame = true;
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
					playingSame = false;
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist pl = Audio618478_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					updateServicePlaylist(playlist);

					refreshPlaylistView();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (playingSame) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

				}

				stopRefreshSpinner();
			} else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio618478.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// valueOf throws IllegalArgumentException for a status name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							break;
					}
				}
			}
		}
	}}
