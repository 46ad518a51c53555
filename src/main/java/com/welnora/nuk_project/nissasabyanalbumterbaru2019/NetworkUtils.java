package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the device's network, and of the storage the download cache fills from it. */
public class NetworkUtils {

    /** Whether the app's own storage, which holds the download cache, can be written. */
    public static boolean isCacheAvailable() {
        return AndromoApplication.getContext().getFilesDir().canWrite();
    }

    /** Whether queued downloads may start now: while the device is connected. */
    public static boolean isDownloadAllowed() {
        return isConnected();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
