package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the device's network. */
public class NetworkUtils {

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
