/*
 * Publishes, as a Boolean LiveData, whether a network with internet capability is usable. The
 * system callback is registered only while the LiveData has active observers and is removed when
 * the last one goes inactive, so no updates flow in between. The value stays null until the first
 * callback.
 */
package com.norlarex.orderconfirmation.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.lifecycle.LiveData;

public class ConnectionLiveData extends LiveData<Boolean> {

    private final ConnectivityManager connectivityManager;
    private final ConnectivityManager.NetworkCallback networkCallback;

    ConnectionLiveData(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // postValue is used because network callbacks run off the main thread; it hands
                // the value over to the main thread.
                postValue(true);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                postValue(false);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                // A network that is about to drop is already reported as disconnected.
                postValue(false);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                postValue(false);
            }
        };
    }

    @Override
    protected void onActive() {
        super.onActive();
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
