/*
 * Shows the default adapter's bonded devices as two-line rows and returns the tapped one to the
 * activity that started it. Two lists are filled in the same loop: one with the devices and one
 * with the text shown for each, so the position the list view reports for a tap is also that
 * device's index.
 */
package com.norlarex.orderconfirmation.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.print.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. Tapping one returns RESULT_OK with its address and name in
 * the extras Printer.DEVICE_ADDRESS and Printer.DEVICE_DISPLAY_NAME; leaving with back returns
 * RESULT_CANCELED.
 */
public class DeviceListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set before anything else, so any exit other than a tap, such as back, reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        List<BluetoothDevice> devices = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // This is null on a device without Bluetooth; both lists then stay empty and the empty
        // view shows.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(device);
                // If getName returns null, the row reads "null" above the address.
                rows.add(device.getName() + "\n" + device.getAddress());
            }
        }

        ListView listView = findViewById(R.id.paired_devices);
        // The list view shows this view in its place while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.no_paired_devices));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position is a valid index here because devices and rows were filled pairwise in
            // the same order.
            BluetoothDevice device = devices.get(position);
            Intent intent = new Intent();
            intent.putExtra(Printer.DEVICE_ADDRESS, device.getAddress());
            intent.putExtra(Printer.DEVICE_DISPLAY_NAME, device.getName());
            // Replaces the RESULT_CANCELED set in onCreate before the activity finishes.
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }
}
