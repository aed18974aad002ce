/*
 * Answers whether the device is online for the Context it was built with, reading the active
 * network from the system connectivity service fresh on each call.
 */
package com.norlarex.orderconfirmation.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network right now.
 */
public class CheckConnectInternet {

    private final Context context;

    public CheckConnectInternet(Context context) {
        this.context = context;
    }

    public boolean available() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
