/*
 * Works as an IntentService, so each request runs on a worker thread, one at a time.
 * onHandleIntent reads the item, folder and sound type from extras named with the P prefix. It
 * calls copyToMediaStore for the new content URI and makes that URI the default for the type. Any
 * IOException or RuntimeException along the way ends in the failure toast and the ERROR broadcast.
 * Toasts go through the main looper, and results go out as local broadcasts.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies it (a bundled asset
 * under its playlist's folder, or a remote file) to shared storage, registers it with the
 * MediaStore, sets it through RingtoneManager, tells the user and sends RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Every extra and action name is this prefix plus a suffix, for example P + "AUDIO_ITEM", so
     * senders and receivers must use the same full names.
     */
    private static final String P = "com.welnora.nuk_project.nissasabyanalbumterbaru2019.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(P + "AUDIO_ITEM");
        String folder = intent.getStringExtra(P + "AUDIO_FOLDER");
        // A missing type extra means the phone ringtone.
        int type = intent.getIntExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Any type that is neither alarm nor notification, TYPE_ALL for instance, gets the
        // ringtone label.
        String sound = getString(type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound
                : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.ringtone);
        try {
            Uri uri = copyToMediaStore(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            tell(getString(R.string.ringtone_set, item.title, sound));
            send(new Intent(P + "RINGTONE_SET").putExtra(P + "RINGTONE_TYPE", type).putExtra(P + "URI", uri.toString()));
        } catch (IOException | RuntimeException e) {
            tell(getString(R.string.unable_to_set_sound, item.title, sound));
            send(new Intent(P + "ERROR").putExtra(P + "RINGTONE_TYPE", type));
        }
    }

    private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException {
        // Only the last path segment is kept as the file name, so "sounds/bell.ogg" becomes
        // "bell.ogg".
        String name = Uri.parse(item.uri).getLastPathSegment();
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        File file = null;
        // From API 29 the MediaStore places the file through RELATIVE_PATH, and the bytes are
        // written through the content resolver. Below that, the file path goes in DATA, and the
        // non-null file makes the copy write straight to disk.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        // An asset is opened as folder + "/" + uri, for example "album/bell.ogg", or as the uri
        // alone when folder is null or empty. Any other item is read from its URL.
        try (InputStream in = item.isAsset() ? getAssets().open(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri)
                : new URL(item.uri).openStream()) {
            // The row is inserted only after the source has opened, so a source that fails to open
            // adds no MediaStore entry.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null result goes down the same failure path as an I/O error.
            if (uri == null) {
                throw new IOException("The MediaStore took no " + name);
            }
            try (OutputStream out = file != null ? new FileOutputStream(file) : getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the input, and only the n bytes read in each pass
                // are written.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return uri;
        }
    }

    private void tell(final String message) {
        // onHandleIntent runs on a worker thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void send(Intent broadcast) {
        // Local broadcasts are matched with IntentFilter, which needs every category of an intent
        // to appear in the filter. So receivers must list CATEGORY_DEFAULT.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast.addCategory(Intent.CATEGORY_DEFAULT));
    }
}
