package com.norlarex.orderconfirmation.print;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.ui.dialog.OrderDetailDialog;
import com.selnenix.core.model.CustomerOrder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * Shared steps of the print tests: sign in as the sign-in screen does, open the main screen, open
 * an order's details from the list, and pair a Bluetooth printer on the host's shadow adapter.
 */
final class PrintTestSupport {

    static final String PRINTER_ADDRESS = "00:11:22:AA:BB:CC";

    private PrintTestSupport() {
    }

    /** Signs in as demo (user, company and branch stored as the sign-in screen does), then opens MainActivity. */
    static ActivityController<MainActivity> signInAndStartMain(StubServerRule server) {
        server.signIn("demo", "demo123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps the order's row in the pending list and returns the details dialog it opens. */
    static OrderDetailDialog openOrder(MainActivity activity, int orderId) {
        ListView list = activity.findViewById(R.id.listView);
        int[] row = {-1};
        StubServerRule.await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (((CustomerOrder) list.getItemAtPosition(i)).getId() == orderId) row[0] = i;
            }
            return row[0] >= 0;
        });
        shadowOf(list).performItemClick(row[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return OrderDetailDialog.getInstance();
    }

    /** Bluetooth on, one paired printer; with a width, it is also the saved printer. */
    static BluetoothDevice pairPrinter(String receiptSize) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER_ADDRESS);
        shadowOf(device).setName("Kitchen");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        if (receiptSize != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(Printer.DEVICE_ADDRESS, PRINTER_ADDRESS)
                    .putString(Printer.DEVICE_DISPLAY_NAME, "Kitchen")
                    .putString(Printer.RECEIPT_SIZE, receiptSize).apply();
        }
        return device;
    }
}
