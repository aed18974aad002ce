/*
 * Stand-in for Firebase Crashlytics, whose served packages pull androidx.core 1.13 (its resources do not
 * link here) and whose servers cannot be had. Only the members the app calls; log lines go to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void log(String message) {
        Log.i("Crashlytics", "[" + userId + "] " + message);
    }
}
