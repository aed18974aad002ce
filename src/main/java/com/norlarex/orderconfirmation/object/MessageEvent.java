package com.norlarex.orderconfirmation.object;

import android.content.Intent;

/**
 * Posted on EventBus by MainActivity (device list and enable-Bluetooth results) and by the accept
 * dialogs. Exactly one flag is set by the sender; intent carries the device list result and may be
 * null for the other events.
 */
public class MessageEvent {

    public final Intent intent;
    public boolean isDeviceConnected;
    public boolean isBluetoothEnabled;
    public boolean isOrderAccepted;

    public MessageEvent(Intent intent) {
        this.intent = intent;
    }
}
