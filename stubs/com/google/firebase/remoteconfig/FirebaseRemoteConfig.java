/*
 * Stand-in for Firebase Remote Config, whose served packages pull androidx.core 1.13 (its resources do not
 * link here) and whose servers cannot be had. A key's value comes from the system property
 * "remoteconfig.<key>" (e.g. -Dremoteconfig.outsource_delivery_management=true); an unset key is "".
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return System.getProperty("remoteconfig." + key, "");
    }
}
