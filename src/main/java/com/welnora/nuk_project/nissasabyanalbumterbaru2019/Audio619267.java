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

/*
 * Lists the tracks of a playlist and controls their playback through AudioService.
 */

public class Audio619267
    extends AndromoActivity
    implements View.OnClickListener,
               PlaylistAdapter.OnItemClickListener,
               PlaylistAdapter.OnItemContextMenuListener {

    private static boolean enabled = true;

    /**
     * Static, so one helper is shared by every instance of this screen; isParentReachable asks it
     * whether the parent screen can be reached.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Background colour taken from the toolbar swatch in onToolbarSwatchReady and applied to the
     * music controls bar.
     */
    private int toolbarColor;
    /**
     * Copy of the text last passed to setTrackTitle, kept even when the title view is missing, so
     * the receivers can test whether the title reads "no track" and onSaveInstanceState can store
     * it.
     */
    private String statusText;
    /**
     * Set in onServiceConnected from the binder's reference and cleared in onDestroy; until the
     * first connection it is null, so callers check it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Set from the result of bindService in onStart rather than from the connection callback, so
     * onStop unbinds even a connection that has not arrived yet.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started once the cache service connects and cancelled in onStop; it reads this activity's
     * fields from a background thread.
     */
    private Audio619267.CacheSyncTask syncTask;

    /**
     * Inflated once per dialog creation in onCreateDialog(2) and filled with the info fields below
     * in onPrepareDialog.
     */
    private View infoView;
    /**
     * The info fields below hold what the track info dialog shows; they are written to the saved
     * state and read back in onCreate so the dialog survives recreation.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Track whose details are being fetched; set before showDialog(3) and while an info task runs,
     * cleared once a result or error arrives, and saved so a fetch can be detected on restore.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task, kept so it can be cancelled from the progress dialog or in onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * Compared against a track's URI in isNewHtml to decide whether to fetch stream details again;
     * volatile because it may be read and written from different threads.
     */
    volatile String lastBadHtml;

    /**
     * True when the track list comes from Audio619267_PlaylistManager rather than being built
     * straight from resources; onRestart and onStop act only in that case.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track is played once the service connects or the list is refreshed;
     * every path that plays from it resets it to false.
     */
    private boolean autoPlayFirst;
    /**
     * Set when the activity is retained across a configuration change and reset in onPause.
     */
    private boolean configChanging;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh menu item, present only when refreshNeeded is true; its action view is expanded
     * while the playlist is being expanded.
     */
    private MenuItem refreshItem;
    /**
     * Records a request to show refresh progress made before the menu existed, so
     * onCreateOptionsMenu can start it later.
     */
    private boolean progressPending;
    /**
     * Whether the refresh entry stays in the options menu; only expandable playlists need it.
     */
    private boolean refreshNeeded;

    /**
     * True while the track info dialog is open; its OK and cancel handlers reset it, and onCreate
     * uses it to avoid loading an old cached playlist over a restored dialog.
     */
    boolean showingTrackInfo;

    /**
     * The list shown on screen; it may be replaced by the service's instance or by a freshly
     * loaded one, and every reader checks it for null.
     */
    private Playlist playlist;

    private AudioCacheManager infoCache;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Resource id of the app name, resolved once in onCreate and used in fallback share text.
     */
    int appNameResId = -1;

    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) and track index waiting on a permission
     * step; -1 means nothing is waiting, and every path that finishes or abandons the step resets
     * both.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused by showToast so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast = null;

    /**
     * Tints for active and inactive control icons; both are recomputed by applyThemeColors, with
     * unselectedColor a dimmed form of selectedColor when a toolbar theme is found.
     */
    private int selectedColor = 0xDFFFFFFF;
    private int unselectedColor = 0xDFFFFFFF;

    /**
     * serviceBound is set once the connection arrives; serviceBinding marks a bind in flight so
     * onStart does not bind twice and onStop still unbinds it.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Switches for the context menu entries and the share action; each is checked both when
     * building the menu and when handling a selection.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Visibility applied on the next blink tick; it flips on every tick.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, read once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent to play once the service is available; -1 means none,
     * and it is cleared after use.
     */
    private int autoPlayTrack = -1;


    /**
     * Builds share text from a track: the title, then artist, album and year in parentheses, then
     * the link when the item has one, all wrapped in the listening_to string. For title "Song", no
     * artist, album "Best" and year "2001", the core becomes "Song (Best, 2001)".
     */
    private String formatTrackTitle(AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            title = audioItem.title;
            // Only a non-empty title gets the details; a track with no title is described by its
            // URI alone.
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parenthesised part is added only when at least one detail exists, and commas
                // appear only between details present, so "(, 2001)" can never be produced.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";

                    if (hasArtist) {
                        title += artist;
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
                
                // A linked item has its URI appended after a space, so a reader of the shared text
                // can open the track.
                if (audioItem.hasLink()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.uri;
                }
            } else {
                // With no title, the URI is the whole text, or the text is empty when the URI is
                // null or empty too.
                String link = audioItem.uri;
                if (link != null && link.length() > 0) {
                    title = audioItem.uri;
                } else {
                    title = "";
                }
            }
        }
        
        // A null item leaves the title empty, so the result is the listening_to string formatted
        // with an empty value.
        return getString(R.string.listening_to, title);
    }

    /**
     * Last step before a sound is set: stores the request so asynchronous permission callbacks can
     * finish it, then either asks for storage write permission or, when it is already granted,
     * maps request code 1, 2 or 3 to the ringtone, notification or alarm type and sets it at once.
     */
    private void setRingtoneWithPermission(int requestCode, int itemIndex) {
        pendingRequestCode = requestCode;
        pendingItemIndex = itemIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When the user denied the permission before, a confirmation explaining the request is
            // shown first, and the system prompt only appears after OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // The stored code is used as the permission request code, so
                                    // onRequestPermissionsResult can tell which sound type to set.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio619267.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    // The default label falls through to the cancel branch, so any
                                    // button other than OK abandons the request.
                                    default:
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            // Dismissing the dialog without a button also abandons the request.
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);

                // pendingRequestCode and pendingItemIndex will be reset in onRequestPermissionsResult.
            }
        } else {
            // Codes other than 1, 2 and 3 set nothing, yet the pending state is still cleared
            // below.
            switch (requestCode) {
                case 1: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing the oldest age in
     * milliseconds it may accept; the outcome comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxPlaylistAgeMilliSecs) {
        Intent loadIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.action.LOAD",
                null,
                this,
                Audio619267_PlaylistManager.class);
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", "Audio619267_playlist.json");
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeMilliSecs);
        startService(loadIntent);
    }

    /**
     * Shows the info dialog for a track once its details are known: it clears the fetch state,
     * then on the UI thread closes the progress dialog, fills the info fields and opens dialog 2,
     * whose views onPrepareDialog fills from those fields.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        infoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audio619267.this.removeDialog(3);

                    // With stream details, a non-empty song title is added two line breaks below
                    // the track title; for track "Radio" and song "Tune" the title becomes
                    // "Radio", a blank line, then "Tune".
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        infoTitle = (info.getSongTitle().length() > 0) ?
                                item.title + lineSeparator + lineSeparator + info.getSongTitle() :
                                item.title;
                        // A non-zero status reads as online; the listener counts, peak, maximum
                        // and bitrate follow one per line.
                        infoShoutcast =
                                  (info.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                                + lineSeparator
                                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                                + lineSeparator
                                + getString(R.string.metadata_peak_listeners, info.peakListeners)
                                + lineSeparator
                                + getString(R.string.metadata_max_listeners, info.maxListeners)
                                + lineSeparator
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        infoTitle = item.title;
                        infoShoutcast = "";
                    }

                    // Artist, album and year are always blanked here, so those sections of the
                    // dialog are hidden after a fresh fetch.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    infoScrollY = 0;

                    // The flag is set before showDialog because onPrepareDialog fills the views
                    // only while it is true.
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the shuffle button's look for a mode; SHUFFLE changes only the tint and keeps the
     * current drawable, while the other modes reset the drawable and use the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffleButton.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the screen's playlist and to the service's playlist, updates the
     * icon, stores the mode under PLAYLIST_MODE and shows the message when one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceTracks = null;
        if (audioService != null) {
            serviceTracks = audioService.getPlaylist();
        }

        // Turning shuffle on reshuffles the service's list only when its order differs from the
        // screen's just-shuffled list; if both already share an order, reshuffling would make them
        // diverge.
        if (serviceTracks != null) {
            serviceTracks.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean reshuffle = true;
                if (playlist != null) {
                    // If UI and service have the same shuffled songs, don't reshuffle either.
                    if (serviceTracks.hasSameOrder(playlist)) {
                        reshuffle = false;
                    }
                }
                if (reshuffle) {
                    serviceTracks.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        // commit writes synchronously, so getShuffleMode reads the new value straight away.
        SharedPreferences audioPrefs = getPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor audioPrefsEditor = audioPrefs.edit();
            if (audioPrefsEditor != null) {
                audioPrefsEditor.putString("PLAYLIST_MODE", mode.name());
                audioPrefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Picks the repeat icon and tint for a mode: ONE_TRACK gets the single-track icon, ALL_TRACKS
     * the plain icon, and both use the active tint; OFF uses the inactive tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIcon = findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the screen's playlist, updates the icon and stores
     * the mode under REPEAT_MODE so it outlives the activity.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        SharedPreferences audioPrefs = getPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor audioPrefsEditor = audioPrefs.edit();
            if (audioPrefsEditor != null) {
                audioPrefsEditor.putString("REPEAT_MODE", mode.name());
                audioPrefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, so the listener must branch on the button value it
     * receives; the cancel listener covers back presses and outside taps.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {

        new AlertDialog.Builder(this)  .setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible; pause is shown only when asked for and the
     * service's playlist is this screen's, so playback of another playlist leaves play visible
     * here.
     */
    private void updatePlayPauseButtons(boolean usePause) {
        usePause = usePause && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (playButton != null) {
            if (usePause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (usePause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for any non-null value different from lastBadHtml; while lastBadHtml is null, every
     * non-null URI counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Stores the request, then explains why system settings access is needed; on OK the system
     * settings screen for this package opens with request code 50, which onActivityResult uses to
     * resume the request.
     */
    private void requestWriteSettingsPermission(int requestCode, int itemIndex) {
        pendingRequestCode = requestCode;
        pendingItemIndex = itemIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.welnora.nuk_project.nissasabyanalbumterbaru2019"));
                                startActivityForResult(intent, 50);
                                break;

                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * Before Android M apps could write settings without asking, so the check only applies from M
     * on.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * A missing telephony manager is treated as having a radio, so the ringtone option is only
     * withheld when the phone type is reported as none.
     */
    private boolean hasCellularRadio() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Sound files need mounted external storage; setRingtone refuses with a message otherwise.
     */
    private static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The progress view lives in the refresh menu item's action view; if the menu has not been
     * created yet, the request is recorded in progressPending instead.
     */
    private void startRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears the pending request, so a menu created later does not start progress that has
     * already ended.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }

    /**
     * Updates the seek bar and elapsed time from the service, then reposts itself after 1000 ms
     * while the service is playing; once playback stops the chain ends. A position of -1 shows
     * "0:00".
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                String currentTime;

                if (position != -1) {
                    seekBar.setProgress(position);
                    currentTime = TimeFormat.format(position);
                } else {
                    seekBar.setProgress(position);
                    currentTime = "0:00";
                }
                setCurrentTime(currentTime);

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    // Brings the seek bar, times, title and play/pause buttons in line with the service.
    private void updatePlaybackUi() {
        // Looked up on every call because onStop clears the cached seek bar.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            // When no service is bound or it plays another playlist, the controls are reset to an
            // idle state showing "no track", and the list is redrawn so no row stays marked as
            // playing.
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);

                // Duration and position are read only once a track is loaded; until then the bar
                // just sits at zero.
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());

                    // The service's title is applied only when none is shown or it reads "no
                    // track", so a title already set, such as an error message, is not
                    // overwritten.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String currentTime;
                    int position = audioService.getCurrentPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        currentTime = TimeFormat.format(position);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTime(currentTime);

                    // The same variable is reused for the total time; a duration of -1 shows
                    // "0:00".
                    currentTime = "0:00";
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        currentTime = TimeFormat.format(duration);
                    }
                    setTotalTime(currentTime);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only user drags seek, and only while the service plays this playlist; the
                // elapsed label follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        String currentTime;
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            currentTime = TimeFormat.format(progress);
                            setCurrentTime(currentTime);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Zeroes the bar and the elapsed time, looking the bar up again if onStop cleared it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Shows the modes as getShuffleMode and getRepeatMode resolve them: stored preferences first,
     * then playlist or service values.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    // Hands the given playlist to the service, keeping the service's current track selected in it.
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // Work is done only when the service's list is not the very same object as the screen's
        // playlist; then, if the service plays a different playlist altogether, the method returns
        // and leaves the service untouched.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceTracks = audioService.getPlaylist();
            if (serviceTracks != null) {
                Playlist.ensureInitialized();
                if (!serviceTracks.isIdenticalTo(playlist)) {
                    if (!serviceTracks.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current track is re-found in the new list, first by item then
                    // by URI. For example, with track T at index 3 of the service's list and at
                    // index 5 of the new list, index 5 becomes current.
                    int currentIndex = serviceTracks.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(serviceTracks.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentIndex = newPlaylist.indexOf(currentTrack);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that was not found (-1) leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied so the new list reports the same state as the one the
                // service was using.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Applies the audio service's broadcasts to the controls, ignoring all of them while the
     * service plays another playlist so this screen does not show its progress or title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (isPlayingThisPlaylist()) {
                if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.STATE");
                    intent.getIntExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
                    // The state travels as the enum constant's name; valueOf throws for a missing
                    // or unknown name.
                    AudioService.PlaybackState serviceState = AudioService.PlaybackState.valueOf(state);

                    switch (serviceState) {
                        // While preparing, the new track's title is shown, pause replaces play so
                        // the user can stop it, and the position is reset.
                        case Preparing:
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

                        // updatePlaybackUi reads the duration and starts the progress updater,
                        // which keeps running while the service plays.
                        case Playing:
                            updatePlaybackUi();
                            updatePlayPauseButtons(true);
                            stopBlinking();
                            break;

                        // Pausing starts the blinking of the elapsed time, which Preparing,
                        // Playing and Stopped all end.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinkTask != null) {
                                blinkTask.start();
                            }
                            break;

                        case Stopped:
                            resetProgress();
                            updatePlayPauseButtons(false);
                            stopBlinking();
                            // The title is cleared only when it does not already read "no track".
                            // The service's error message follows its Stopped state, so it shows.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;

                        default:
                            break;
                    }

                    // Every state change redraws the list so the row indicators follow the player.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek position arrives in the broadcast, so the bar moves without asking
                    // the service.
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    }

                } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows "no track".
                    if (nowPlayingText != null && nowPlayingText.length() != 0) {
                        // When stopped, the previous track's name is not shown: the title is
                        // blanked unless it reads "no track", as the Stopped state does.
                        if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                                && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    } else {
                        nowPlayingText = getString(R.string.no_track);
                    }

                    setTrackTitle(nowPlayingText);

                } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.ERROR".equals(action)) {
                    String errorText = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ERROR_MESSAGE");
                    // The service's error message replaces the title; a later Stopped state keeps
                    // it, as the comments there explain.
                    if (errorText != null) {
                        setTrackTitle(errorText);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the two SetRingtoneService result actions and unregistered in
     * onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts: a loaded or expanded playlist replaces the
     * screen's list, a missing saved file starts an expansion, and an expansion error ends the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced, because afterwards the comparison would
                // be made against the new list; a service with no playlist counts as ours.
                boolean servicePlaylistIsOurs = false;

                if (audioService != null) {
                    Playlist serviceTracks = audioService.getPlaylist();
                    if (serviceTracks == null || serviceTracks.isSamePlaylist(playlist)) {
                        servicePlaylistIsOurs = true;
                    }
                }

                // Get the modes before we replace them with the loaded playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager publishes its result through a static current playlist rather than
                // in the broadcast.
                Playlist loadedPlaylist = Audio619267_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The current modes are applied to the loaded list, so stored preferences
                    // override whatever the file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateModeIcons();
                    // The list is written back after loading, with the modes just applied.
                    savePlaylist();

                    if (servicePlaylistIsOurs) {
                        // audioService is non-null here because servicePlaylistIsOurs can only be
                        // true when it was.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updatePlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTask != null) {
                                blinkTask.start();
                            }
                        }
                    }
                }

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so it is rebuilt from resources through the
                // manager.
                expandPlaylist();

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handover as a load, but without saving the list or refreshing the playback
                // controls, and the refresh progress ends whether or not a playlist came back.
                boolean servicePlaylistIsOurs = false;

                if (audioService != null) {
                    Playlist serviceTracks = audioService.getPlaylist();
                    if (serviceTracks == null || serviceTracks.isSamePlaylist(playlist)) {
                        servicePlaylistIsOurs = true;
                    }
                }

                // Get the modes before we replace them with the loaded playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audio619267_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateModeIcons();

                    if (servicePlaylistIsOurs) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                stopRefreshProgress();

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status arrives as an enum name; only an expansion error needs handling here,
                // to stop the progress shown during expansion.
                String statusName = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;

                        default:
                            break;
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

    /**
     * The elapsed time view is looked up once and then cached; if the layout lacks it, the call
     * does nothing.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Same lazy lookup as the elapsed time, for the total duration label.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * statusText is updated before the view lookup, so the recorded title is right even when the
     * view is missing.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Each tick toggles the elapsed time's visibility, making it blink while playback is paused;
     * ticks do nothing until the view has been looked up.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Stops the timer and leaves the elapsed time visible, so a blink does not end on the hidden
     * phase.
     */
    private void stopBlinking() {
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lower-cases the type name and adds a suffix, giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for messages; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int stringId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(stringId);
    }

    /**
     * Checks each precondition in turn, each with its own message: mounted storage, a playlist, a
     * valid index, not a live stream, and a cellular radio for ringtones. When all pass,
     * SetRingtoneService receives the item, the playlist's folder and the type.
     */
    private void setRingtone(int itemIndex, int ringtoneType) {
        if (!hasExternalStorage()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

        } else if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(itemIndex)) {
                item = playlist.getItem(itemIndex);
            }
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

                } else if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                } else {
                    Intent setIntent = new Intent(this, SetRingtoneService.class);
                    setIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.AUDIO_ITEM", item);
                    setIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(setIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onPlaylistItemClick(int index) {
        // Negative indexes come from clicks on positions no longer in the adapter and are ignored.
        if (index < 0) {
            return;
        }

        playTrackAt(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled && hasCellularRadio()) {
                menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Makes the index current in the screen's playlist, hands that playlist to the service and
     * starts playback at the index; if the service is not bound yet the play intent is also used
     * to bind, and onServiceConnected refreshes the controls.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        // The item is taken from the adapter, so an index the adapter cannot resolve plays
        // nothing.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem)adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            // Playback starts fresh at position zero instead of resuming an earlier position.
            audioService.setResumePlayback(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", index);
            startService(intent);

            titleView = null;	// Make sure we get the title of the new track

            // Binding with BIND_AUTO_CREATE after startService leaves the service running beyond
            // this binding.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Takes the service from the binder, refreshes the controls, and reconciles playlists: an
     * empty service receives the screen's list, while a service already on the same playlist has
     * its instance adopted by the screen and adapter so both share current index and order.
     * Pending auto-play runs afterwards.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
            serviceBound = true;

            updatePlaybackUi();

            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTask != null) {
                        blinkTask.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist serviceTracks = audioService.getPlaylist();
                // A null or empty service playlist means nothing is queued, so the screen's list
                // becomes the service's.
                if (serviceTracks == null || serviceTracks.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);

                } else if (playlist.isSamePlaylist(serviceTracks)) {
                    playlist = serviceTracks;
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);

                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceTracks);
                    }
                }

                // A track index from the launching intent takes precedence over playing the first
                // track, and both requests are cleared.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrackAt(0);
                    autoPlayFirst = false;
                }
            }

            updateModeIcons();
        }

        // Only the flag is cleared; audioService keeps its last value until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Merges the shared cache file into this screen's file, switches to it, then starts
     * CacheSyncTask so the list shows cache states that match the files.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.switchCache("Audio619267_cache.dat");
            // With the cache known, its records are checked against the files and the player.
            syncTask = new CacheSyncTask();
            syncTask.owner = Audio619267.this;
            syncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Without the service, cached info no longer applies.
            infoCache = null;
        }
    };

    /**
     * Runs off the UI thread to bring each track's cache record in line with the files on disk and
     * with the player, then redraws the list on the UI thread when anything changed. It reads its
     * owner's fields directly, so onStop cancels it before unbinding the cache.
     */
    final class CacheSyncTask
        extends AsyncTask<Object,Void,Object> {

        Audio619267 owner;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean listChanged = false;
            if (owner.playlist != null && owner.cacheService != null) {
                // When isCacheAvailable is false, no file is checked and every downloaded record
                // is reset; isDownloadAllowed gates starting queued downloads.
                boolean isWiFi = NetworkUtils.isCacheAvailable();
                boolean isNetworkAvailable = NetworkUtils.isDownloadAllowed();
                String url;

                if (owner.audioService != null) {
                    // Only when the service plays this same playlist does its current item count;
                    // otherwise every track is compared with AudioItem.empty().
                    boolean playlistsMatch = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    AudioItem current;
                    boolean isCurrent;
                    if (playlistsMatch) {
                        current = owner.audioService.getCurrentItem();
                    } else {
                        current = AudioItem.empty();
                    }

                    // The loop checks for cancellation on each track so onStop can end it quickly.
                    for (int i = 0, n = owner.playlist.size();
                            i < n && !isCancelled();
                            i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            url = item.uri;
                            isCurrent = item.isSameAs(current);

                            if (owner.cacheService.contains(url)) {
                                CacheItem cacheItem = owner.cacheService.getItem(url);
                                // A record marked downloaded keeps that mark only if its file name
                                // is set and the file exists; otherwise the mark is cleared.
                                if (cacheItem.downloaded) {
                                    boolean canKeep = false;
                                    if (isWiFi) {
                                        if (owner.cacheService != null) {
                                            if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                String path = owner.cacheService.getCacheFilePath(cacheItem.fileName);
                                                File file = new File(path);
                                                canKeep = file.exists();
                                            }
                                        }
                                    }

                                    if (!canKeep) {
                                        owner.cacheService.setDownloaded(url, false);
                                        listChanged = true;
                                    }
                                } else if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
                                    boolean canKeep = false;
                                    if (isWiFi) {
                                        if (owner.cacheService != null) {
                                            if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                String path = owner.cacheService.getCacheFilePath(cacheItem.fileName);
                                                File file = new File(path);
                                                canKeep = file.exists();
                                            }
                                        }
                                    }

                                    if (canKeep) {
                                        owner.cacheService.setDownloaded(url, true);
                                    } else {
                                        owner.cacheService.setStatus(url, CacheItem.Status.NONE);
                                    }
                                    listChanged = true;
                                }

                                CacheItem.Status status = cacheItem.status;
                                // Queued items start downloading once downloads are allowed,
                                // except live streams and items that cannot be downloaded.
                                if (isNetworkAvailable && status == CacheItem.Status.QUEUED) {
                                    if (item.isDownloadable()) {
                                        if (!item.type.isLiveStream()) {
                                            owner.cacheService.requestDownload(item.uri);
                                        }
                                    }
                                } else if (status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) {
                                    if (!playlistsMatch || !isCurrent) {
                                        owner.cacheService.setStatus(url, CacheItem.Status.STOPPED);
                                        listChanged = true;
                                    }
                                }
                            }

                            // Mirror the service's state on the current track.
                            if (playlistsMatch && isCurrent) {
                                // A streaming track is marked STREAMING and a local one PLAYING; a
                                // paused player marks PAUSED, and a stopped one leaves the status
                                // unchanged.
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.cacheService.setStatus(url, CacheItem.Status.STREAMING);
                                    } else {
                                        owner.cacheService.setStatus(url, CacheItem.Status.PLAYING);
                                    }
                                    listChanged = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.cacheService.setStatus(url, CacheItem.Status.PAUSED);
                                    listChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no service bound, only the file checks run; queue and playback statuses
                    // are left alone.
                    for (int i = 0, n = owner.playlist.size();
                            i < n && !isCancelled();
                            i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            url = item.uri;

                            if (owner.cacheService.contains(url)) {
                                CacheItem cacheItem = owner.cacheService.getItem(url);
                                if (cacheItem.downloaded) {
                                    boolean canKeep = false;
                                    if (isWiFi) {
                                        if (owner.cacheService != null) {
                                            if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                String path = owner.cacheService.getCacheFilePath(cacheItem.fileName);
                                                File file = new File(path);
                                                canKeep = file.exists();
                                            }
                                        }
                                    }
                                    if (canKeep) {
                                        continue;	// No changes
                                    }
                                    owner.cacheService.setDownloaded(url, false);
                                    listChanged = true;

                                } else if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
                                    boolean canKeep = false;
                                    if (isWiFi) {
                                        if (owner.cacheService != null) {
                                            if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                String path = owner.cacheService.getCacheFilePath(cacheItem.fileName);
                                                File file = new File(path);
                                                canKeep = file.exists();
                                            }
                                        }
                                    }

                                    if (canKeep) {
                                        owner.cacheService.setDownloaded(url, true);
                                    } else {
                                        owner.cacheService.setStatus(url, CacheItem.Status.NONE);
                                    }
                                    listChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            // Autoboxed to Boolean, which onPostExecute unboxes.
            return listChanged;
        }

        @Override
        protected final void onPostExecute(Object listChangedObject) {
            boolean listChanged = (Boolean)listChangedObject;
            if (!isCancelled() && listChanged) {
                if (owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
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


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio619267_activity_title);

        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps its own id, which onToolbarSwatchReady uses to
            // find the controls bar.
            stub.setInflatedId(View.NO_ID);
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

        // The list is required: other methods use recyclerView without a null check.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppNameHelper.getAppNameResId(this);
        }

        // True when a track info dialog was open or a fetch was running, so the playlist is loaded
        // with a zero maximum age instead of the usual one.
        boolean restoringTrackInfo;
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = bundle.getString("LastBad7Html");
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            infoTitle = bundle.getString("TrackInfoTitle");
            infoAlbum = bundle.getString("TrackInfoAlbum");
            infoArtist = bundle.getString("TrackInfoArtist");
            infoYear = bundle.getString("TrackInfoYear");
            infoShoutcast = bundle.getString("TrackInfoShoutcast");
            infoDescription = bundle.getString("TrackInfoDescription");
            infoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                // The saved title is shown straight away, before the service connects.
                setTrackTitle(statusText);
            }
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = bundle.getBoolean("NeedRefreshAction");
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
        // Auto-play of the first track is off for every launch path.
        autoPlayFirst = false;

        // When the manager is idle, an expandable playlist is loaded from its file, while a fixed
        // one is built here from the resource arrays and shown at once.
        if (!Audio619267_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio619267_track_types, R.array.Audio619267_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // A normal launch accepts a saved file up to 86400000 ms old, one day; while track
                // info is shown or restored the maximum is 0.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.Expander expander = new Playlist.Expander(this);
                // The same folder is used by expandPlaylist and prefixed to asset paths when
                // reading track info.
                expander.folder = "Audio619267/playlist_1";
                Playlist.Expander loaded = expander.loadFromResources(this,
                        R.array.Audio619267_track_files,
                        R.array.Audio619267_track_titles,
                        R.array.Audio619267_track_descriptions,
                        R.array.Audio619267_track_types);
                loaded.expandMode = Playlist.ExpandMode.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                // The owning class name is stored in the playlist, presumably so the playlist can
                // be tied back to this screen.
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            // While the manager is busy its broadcasts will deliver the list; a fresh launch still
            // works out whether refresh is needed, and a recreated one already restored it.
            if (bundle == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio619267_track_types, R.array.Audio619267_track_files);
            }
            // An expansion already running gets the refresh progress so the user sees it continue.
            if (Audio619267_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }

        // -1 is the same int as 0xFFFFFFFF, so the tint colours are taken from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int contrastColor) {
        if (swatchColor != 0xFFFFFFFF) {
            toolbarColor = swatchColor;
            LinearLayout musicControls = findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(contrastColor);
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && infoView != null) {
                TextView textView;

                textView = infoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title text instead of a blank line.
                    textView.setText((infoTitle != null && infoTitle.length() > 0) ?
                            infoTitle :
                            getString(R.string.track_has_no_title));
                }

                // Each section has a heading, a divider line and a text, shown together when the
                // value is non-empty and all set to GONE otherwise; the album, year, stream and
                // description sections repeat this pattern.
                View artistHeading = infoView.findViewById(R.id.artist_heading);
                View artistLine = infoView.findViewById(R.id.artist_line);
                TextView artistText = infoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(infoArtist);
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

                View albumHeading = infoView.findViewById(R.id.album_heading);
                View albumLine = infoView.findViewById(R.id.album_line);
                TextView albumText = infoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(infoAlbum);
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

                View yearHeading = infoView.findViewById(R.id.year_heading);
                View yearLine = infoView.findViewById(R.id.year_line);
                TextView yearText = infoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(infoYear);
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

                // The stream section holds the status and listener lines built in showTrackInfo;
                // non-stream tracks have it empty, so it is hidden.
                View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = infoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(infoShoutcast);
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

                View descriptionHeading = infoView.findViewById(R.id.description_heading);
                View descriptionLine = infoView.findViewById(R.id.description_line);
                final TextView descriptionText = infoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Scrolling is posted so it happens after layout; infoScrollY is 0 for a
                        // new dialog and the saved offset after recreation.
                        final ScrollView scroll = infoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroll.scrollTo(0, infoScrollY);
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
        } else if (id == 3) {
            // A live stream is queried for stream details only when its URI differs from
            // lastBadHtml; otherwise the dialog opens with empty stream details.
            AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    String url = item.uri;
                    if (isNewHtml(url)) {
                        this.trackInfoItem = item;
                        Audio619267StreamInfoListener listener = new Audio619267StreamInfoListener(this, item);

                        StreamInfoTask task = new StreamInfoTask(listener);
                        infoTask = task;
                        task.execute(new String[]{url});
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    // Files get tag details: an asset through its file descriptor, any other URI
                    // through RemoteInfoTask.
                    this.trackInfoItem = item;
                    Audio619267FileInfoListener listener = new Audio619267FileInfoListener(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        infoTask = task;

                        IOException exception = null;
                        try {
                            // Asset paths are relative to the playlist folder; with folder
                            // "Audio619267/playlist_1" and URI "a.mp3" the path is
                            // "Audio619267/playlist_1/a.mp3".
                            String path = item.uri;
                            String folder = playlist.folder;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + '/' + path;
                            }

                            AssetFileDescriptor assetFd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{assetFd});

                        } catch (IOException e) {
                            e.printStackTrace();
                            exception = e;
                        }

                        // When the asset cannot be opened the fetch state is cleared and an error
                        // runnable is posted to the UI thread.
                        if (exception != null) {
                            infoTask = null;
                            this.trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Audio619267InfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        infoTask = task;

                        String path = item.uri;
                        task.execute(new String[]{path});
                    }
                }
            } else {
                // No track was chosen, so a no-info runnable is posted instead.
                if (handler != null) {
                    handler.post(new Audio619267NoInfoRunnable(this));
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                LayoutInflater li = LayoutInflater.from(this);
                infoView = li.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true).setView(infoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
                return dialog;

            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the task and removes the dialog only while a fetch is
                        // running.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progress;

            default:
                dialog = super.onCreateDialog(id);
                return dialog;
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Checks reachability through the shared helper under the "material" key.
        return navigationHelper.isActivityReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        configChanging = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio619267_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Shows the screen's playlist, creating the adapter the first time with this activity as both
     * click and context menu listener, restores the scroll position, then handles pending
     * auto-play.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio619267));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            // Only take over the service when it is stopped, or paused on another playlist.
            if (autoPlayTrack >= 0) {
                boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistsMatch)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayFirst) {
                    // Without a request there is nothing to do, and autoPlayFirst stays false.
                    return;
                }
                boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistsMatch)) {
                    playTrackAt(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent;

        switch (item.getGroupId()) {
            case 1:
                // Setting a sound takes two permission steps: system settings write access first,
                // then storage write permission inside setRingtoneWithPermission.
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;

            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;

            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;

            case 4:
                if (shareMenuEnabled) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String title = formatTrackTitle(audioItem);
                            // Falls back to text naming the app when the formatted title is empty.
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, AppNameHelper.getAppName(this, appNameResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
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

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // The chosen item is stored first because onPrepareDialog for dialog 3
                        // reads it to start the fetch.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11:	// Cache with play
                // Queues a download whose completion starts playback: a play intent naming the
                // track, playlist and a load request is wrapped in a PendingIntent and handed to
                // the cache service, directly when bound or through a DOWNLOAD intent otherwise.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Add it to the "playable" queue so it will play when downloaded
                        int requestCode = IdGenerator.nextId();
                        String itemName = audioItem.title;

                        Intent playIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_ID", playlist.playlistId);
                        }
                        playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_MANAGER_PREFIX", Audio619267_PlaylistManager.getActionPrefix());
                        if (itemName != null && !itemName.isEmpty()) {
                            playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TITLE", itemName);
                        }
                        Intent loadIntent = Audio619267_PlaylistManager.createLoadIntent(this, "Audio619267_playlist.json");
                        playIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this,
                                        IdGenerator.nextId(),
                                        loadIntent,
                                        0));

                        PendingIntent playPendingIntent =
                                PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();

                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:	// Cache without play
                // Downloads without playing, through the bound cache service or a DOWNLOAD intent
                // with AUTOPLAY false.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.requestDownload(audioItem.uri);
                        } else {
                            intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 14:
            case 15:	// Play
                playTrackAt(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:	// Pause
                // Pausing applies only when this row is the service's current track on this
                // playlist.
                if (audioService != null && playlist != null) {
                    Playlist nowPlaying = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(nowPlaying) && playlist.isCurrentIndex(itemId)) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:	// Stop
                // Stopping applies only to the service's current track on this playlist, like
                // pause.
                if (audioService != null && playlist != null) {
                    Playlist playingTracks = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(playingTracks) && playlist.isCurrentIndex(itemId)) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18:	// Cancel
                // Resets the track's cached progress; if it is the service's current track,
                // playback is also rewound to the start. The list is redrawn only when something
                // was reset.
                boolean stopPlaying = false;
                if (audioService != null && playlist != null) {
                    Playlist serviceTracks = audioService.getPlaylist();
                    stopPlaying = playlist.isSamePlaylist(serviceTracks) && playlist.isCurrentIndex(itemId);
                    if (stopPlaying) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(itemId), 0);
                        stopPlaying = true;
                    }
                }
                if (stopPlaying) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:	// Delete from cache
                // Deletes through the bound cache service, or asks it to by a DELETE intent when
                // not bound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteDownload(audioItem.uri);
                        } else {
                            intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports the selection as consumed, even when its preconditions
        // failed.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding stops a second bind while the first connection is still pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Bound from the request on, so that onStop unbinds a connection still awaited.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when absent, and onStop sets it back to null so the
        // next start registers it again.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.STATE_CHANGED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.POSITION_CHANGED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.TRACK_CHANGED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio619267_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // A bind whose connection is still awaited, or was lost, is unbound too.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so the next updatePlaybackUi or setTrackTitle looks the views up again.
        titleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio619267_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Rebuilds the playlist from resources through the manager: an expander with the current modes
     * becomes the manager's current playlist, then an EXPAND request names the resource arrays and
     * the file to save to. The result arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and
     * refresh progress shows until then.
     */
    private void expandPlaylist() {
        Intent loadIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.action.EXPAND",
                null,
                this.getApplicationContext(),
                Audio619267_PlaylistManager.class);

        Playlist.Expander expander = new Playlist.Expander(this);

        expander.folder = "Audio619267/playlist_1";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();

        Audio619267_PlaylistManager.setCurrentPlaylist(expander.build());

        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio619267_track_files);
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio619267_track_titles);
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio619267_track_descriptions);
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio619267_track_types);
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", "Audio619267_playlist.json");
        loadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(loadIntent);

        startRefreshProgress();
    }

    private void savePlaylist() {
        // The manager saves the list it holds as current, so the screen's playlist is placed there
        // before the SAVE request is sent.
        Intent saveIntent = new Intent("com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619267.PlaylistManager.action.SAVE",
                null,
                this,
                Audio619267_PlaylistManager.class);
        saveIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.PlaylistManager.extra.FILENAME", "Audio619267_playlist.json");
        Audio619267_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private SharedPreferences getPrefs() {
        // Shuffle and repeat modes live in this named file, separate from the per-activity
        // preferences that hold the list position.
        return getSharedPreferences("com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getStoredShuffleMode() {
        // A missing entry defaults to SEQUENTIAL; a stored name that is not a constant makes
        // valueOf throw.
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences audioPrefs = getPrefs();
        if (audioPrefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(audioPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getStoredRepeatMode() {
        // A missing entry defaults to OFF; as with shuffle, an unknown stored name throws.
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences audioPrefs = getPrefs();
        if (audioPrefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(audioPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * The stored preference wins; the playlist's mode, then the service's, and finally SEQUENTIAL
     * are used only when no preferences are available.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getStoredShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Same order as getShuffleMode, ending at OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getStoredRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private void restoreListPosition() {
        // Uses the activity's private preferences; with no saved index the list scrolls to the
        // top.
        SharedPreferences audioPrefs = getPreferences(Context.MODE_PRIVATE);
        if (audioPrefs != null) {
            int listIndex = audioPrefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        // Stores the first fully visible row, or 0 when none is fully visible, along with the
        // playlist's player state and current track.
        if (layoutManager != null) {
            int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPos == RecyclerView.NO_POSITION) {
                firstPos = 0;
            }

            SharedPreferences audioPrefs = getPreferences(Context.MODE_PRIVATE);
            if (audioPrefs != null) {
                SharedPreferences.Editor audioPrefsEditor = audioPrefs.edit();
                if (audioPrefsEditor != null) {
                    audioPrefsEditor.putInt("listIndex", firstPos);
                    if (playlist != null) {
                        audioPrefsEditor.putString("playerState", playlist.playerState.name());
                        audioPrefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    audioPrefsEditor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service holds this same playlist, whether it is playing, paused or
     * stopped.
     */
    private boolean isPlayingThisPlaylist() {
        boolean isCurrent = false;
        if (audioService != null && playlist != null) {
            Playlist audioServiceTracks = audioService.getPlaylist();
            isCurrent = playlist.isSamePlaylist(audioServiceTracks);
        }
        return isCurrent;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.play:
                // The screen's playlist is handed over first, so playback starts at its current
                // index, or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // Without the service on this playlist, previous and next change only the
                    // highlighted row and play nothing.
                    if (playlist != null) {
                        playlist.movePrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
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
                break;

            case R.id.indicator_shuffle: {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
                // back to SEQUENTIAL.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            case R.id.indicator_repeat: {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a message at each
                // step.
                Playlist.RepeatMode mode = getRepeatMode();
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

                    default:
                        break;
                }
                break;
            }
        }
    }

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

        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        Playlist.ShuffleMode shuffleMode = null;
        Playlist.RepeatMode repeatMode = null;

        switch (item.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.goto_current_track:
                // Always answers with the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                } else {
                    processed = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                } else {
                    processed = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                } else {
                    processed = false;
                }
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                processed = false;
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                processed = false;
                break;

            case R.id.share:
                // Prefers the service's now-playing text plus the track link; with no loaded
                // track, the screen's current item is formatted instead, and text naming the app
                // is the last fallback.
                String shareStatus = "";

                if (audioService != null && audioService.isTrackLoaded()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareStatus = getString(R.string.listening_to, title);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null && currentTrack.hasLink()) {
                        if (shareStatus.length() > 0) {
                            shareStatus += ' ';
                        }
                        shareStatus += currentTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem trackInfo = playlist.getCurrentItem();
                    shareStatus = formatTrackTitle(trackInfo);
                }

                if (shareStatus.length() == 0) {
                    shareStatus = getString(R.string.listening_to, AppNameHelper.getAppName(this, appNameResId));
                }

                Intent listenIntent = new Intent(Intent.ACTION_SEND);
                listenIntent.setType("text/plain");
                listenIntent.putExtra(Intent.EXTRA_TEXT, shareStatus);

                startActivity(listenIntent);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            default:
                processed = false;
                break;
        }

        if (repeatMode != null) {
            setRepeatMode(repeatMode, null);
        }

        if (shuffleMode != null) {
            setShuffleMode(shuffleMode, null);
        }

        return processed || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModesMenu = shuffleModeItem.getSubMenu();
            if (shuffleModesMenu != null) {
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
                int itemId = (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                MenuItem item = shuffleModesMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
            if (repeatSubMenu != null) {
                int itemId = R.id.repeat_mode_off;

                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                switch (currentRepeatMode) {
                    case OFF:
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem item = repeatSubMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                        setRingtoneWithPermission(pendingRequestCode, pendingItemIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingItemIndex = -1;
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Null or empty messages are ignored.
     */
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
     * A text colour of 0xFFFFFFFF, which -1 also equals, means the colour is taken from the
     * toolbar theme; any other value is used as given. The inactive colour is a dimmed form of the
     * active one, and both tint the controls.
     */
    private void applyThemeColors(int textColor) {
        if (textColor == 0xFFFFFFFF) {
            int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            // Without a toolbar theme, selectedColor keeps its previous value.
            if (themeResId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, themeResId));
                selectedColor = textColor;
            }
        } else {
            selectedColor = textColor;
        }
        unselectedColor = selectedColor;
        int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            unselectedColor = ThemeUtils.getDimmedColor(ThemeUtils.wrapTheme(this, themeResId), selectedColor);
        }

        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(selectedColor);
        }

        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(selectedColor);
        }

        imageView = findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
        }

        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(selectedColor);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

}
