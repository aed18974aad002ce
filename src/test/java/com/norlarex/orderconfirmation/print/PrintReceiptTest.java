package com.norlarex.orderconfirmation.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonParser;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.activity.DeviceListActivity;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.ui.dialog.OrderDetailDialog;
import com.norlarex.orderconfirmation.ui.dialog.OrderHistoryAcceptDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import woyou.aidlservice.jiuiv5.WoyouPrinterService;

/**
 * Printing an order from its details: on the paired Bluetooth printer (58 and 80 mm ESC/POS, CP850)
 * and on the built-in printer; accepting an order prints it; without a printer the detail says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintReceiptTest {

    private static final String ESC_BOLD_TALL = "\u001B!\b\u001D!\u0001";
    private static final String ESC_NORMAL = "\u001B!\u0000";

    @Rule
    public StubServerRule server = new StubServerRule();

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private MainActivity startMain() {
        controller = PrintTestSupport.signInAndStartMain(server);
        return controller.get();
    }

    @Test
    public void printsA58mmReceiptOnTheBluetoothPrinter() throws IOException {
        // A card collection with a service fee, VAT, a note and an item instruction with accents.
        StubServerRule.api().add("customerorders", new JsonParser().parse("{id: 90, branchId: 1,"
                + " customerId: 501, orderDate: '-5m', orderType: 'COLLECTION', paymentType: 'CARD',"
                + " orderConfirmationStatus: 'PENDING', orderTime: 'ASAP 25 Minutes', serviceFee: 0.99,"
                + " customerFirstName: 'Zoë', customerLastName: 'Brun', specialInstructions: 'Café au lait',"
                + " orderItems: [{productId: 102, quantity: 1, instructions: 'Bien cuit'},"
                + " {productId: 106, quantity: 2}]}").getAsJsonObject());
        BluetoothDevice device = PrintTestSupport.pairPrinter("58mm");
        MainActivity activity = startMain();
        String receipt = printOnBluetooth(PrintTestSupport.openOrder(activity, 90), device);

        assertTrue(receipt, receipt.startsWith(ESC_BOLD_TALL + "Demo Kitchen Camden\n"));
        assertTrue(receipt.contains(ESC_BOLD_TALL + "ZOË BRUN\n"));
        assertTrue(receipt.contains("Note: CAFÉ AU LAIT"));
        assertTrue(receipt.contains("1x P02.Pepperoni"));
        assertTrue(receipt.contains("\n# BIEN CUIT"));
        assertTrue(receipt.contains("2x D01.Cola"));
        assertTrue(receipt.contains("\n" + "-".repeat(32) + "\n"));
        assertFalse(receipt.contains("-".repeat(33)));
        assertTrue(receipt.contains("Service fee 0.99\n"));
        assertEquals(1, receipt.split("VAT \\(20.00%\\): ", -1).length - 1);
        assertTrue(receipt.contains("\nTotal: "));
        assertTrue(receipt.contains(" (Card)\n"));
        assertTrue(receipt.contains("Order ID: 90"));
        assertTrue(receipt.endsWith(ESC_NORMAL + "\n".repeat(6)));
    }

    @Test
    public void printsAn80mmReceiptOnTheBluetoothPrinter() throws IOException {
        BluetoothDevice device = PrintTestSupport.pairPrinter("80mm");
        // Bluetooth is off: printing goes on once the system prompt has turned it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = startMain();
        String receipt = printOnBluetooth(PrintTestSupport.openOrder(activity, 1), device);

        assertTrue(receipt, receipt.contains("Placed at" + "\u001B!\b" + "     "));
        assertTrue(receipt.contains("ANN LEE\n12 HIGH STREET, NW1 8AB, FLAT 2\n"));
        assertTrue(receipt.contains("Note: PLEASE RING TWICE"));
        assertTrue(receipt.contains("2x P01.Margherita"));
        assertTrue(receipt.contains(" > Extra Cheese"));
        assertTrue(receipt.contains("  * Vegan Cheese"));
        assertTrue(receipt.contains("\n" + "-".repeat(48) + "\n"));
        assertTrue(receipt.contains("Subtotal: 30.00\n"));
        assertTrue(receipt.contains("Delivery charge: 2.50\n"));
        assertTrue(receipt.contains("VAT (20.00%): 6.00\n"));
        assertTrue(receipt.contains("\nTotal: 38.50"));
        assertTrue(receipt.contains(" (Cash)\n"));
        assertTrue(receipt.contains("Order ID: 1"));
        assertTrue(receipt.endsWith(ESC_NORMAL + "\n".repeat(12)));
    }

    @Test
    public void aFailedConnectionOffersTheDeviceList() throws IOException {
        BluetoothDevice device = PrintTestSupport.pairPrinter("58mm");
        // The shadow's only socket, closed: connecting to it fails as to a printer out of reach.
        device.createRfcommSocketToServiceRecord(Printer.applicationUUID).close();
        MainActivity activity = startMain();
        PrintTestSupport.openOrder(activity, 2).requireView().findViewById(R.id.img_printer).performClick();
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Couldn't connect"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
    }

    @Test
    public void printsOnTheBuiltInPrinter() {
        WoyouPrinterService printer = builtInPrinter();
        MainActivity activity = startMain();
        OrderDetailDialog detail = PrintTestSupport.openOrder(activity, 2);
        detail.requireView().findViewById(R.id.img_printer).performClick();
        StubServerRule.await(() -> printer.getReceipt().contains("Order ID"));

        String receipt = printer.getReceipt();
        assertTrue(receipt, receipt.startsWith("Demo Kitchen Camden\n"));
        assertTrue(receipt.contains("\nBEN OKAFOR\n"));
        assertTrue(receipt.contains("\n1x P02.Pepperoni    10.85\n > Small\n > Mushrooms\n"));
        assertTrue(receipt.contains("\nSubtotal:           14.35\n"));
        assertTrue(receipt.contains("\nVAT (20.00%):        2.87\n"));
        assertTrue(receipt.contains("\nTotal:            18.71 (Card)\n"));
        assertTrue(receipt.contains("\nOrder ID:               2\n"));
    }

    @Test
    public void acceptingAnOrderPrintsIt() {
        WoyouPrinterService printer = builtInPrinter();
        MainActivity activity = startMain();
        accept(PrintTestSupport.openOrder(activity, 1));

        StubServerRule.await(() -> printer.getReceipt().contains("Order ID"));
        assertTrue(printer.getReceipt().contains("\nANN LEE\n"));
    }

    @Test
    public void withoutAPrinterTheDetailSaysSo() {
        MainActivity activity = startMain();
        OrderDetailDialog detail = PrintTestSupport.openOrder(activity, 1);
        assertEquals(View.GONE, detail.requireView().findViewById(R.id.img_printer).getVisibility());

        accept(detail);
        StubServerRule.await(() -> ShadowToast.showedToast("Printer not configured"));
    }

    /** Accepts the order with the time the accept dialog preselects from the branch's service. */
    private static void accept(OrderDetailDialog detail) {
        detail.requireView().findViewById(R.id.btn_accept).performClick();
        StubServerRule.await(() -> detail.getChildFragmentManager().findFragmentByTag(OrderHistoryAcceptDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag(OrderHistoryAcceptDialog.TAG);
        dialog.requireView().findViewById(R.id.tv_accept).performClick();
    }

    /** Taps the printer icon and reads what the printer's socket receives until Printer closes it. */
    private static String printOnBluetooth(OrderDetailDialog detail, BluetoothDevice device) throws IOException {
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(Printer.applicationUUID)).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread drain = new Thread(() -> {
            try {
                sink.transferTo(received);
            } catch (IOException ignored) {
            }
        });
        drain.start();
        detail.requireView().findViewById(R.id.img_printer).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(detail.requireActivity()).getNextStartedActivityForResult();
        if (enable != null) {
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
            shadowOf(detail.requireActivity()).receiveResult(enable.intent, Activity.RESULT_OK, null);
        }
        StubServerRule.await(() -> !drain.isAlive());
        return received.toString("CP850");
    }

    /** Binds the built-in printer's stand-in service the way the device offers it. */
    private static WoyouPrinterService builtInPrinter() {
        WoyouPrinterService service = new WoyouPrinterService();
        Intent intent = new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("woyou.aidlservice.jiuiv5", WoyouPrinterService.class.getName()), service);
        App.onSunmi = true;
        return service;
    }
}
