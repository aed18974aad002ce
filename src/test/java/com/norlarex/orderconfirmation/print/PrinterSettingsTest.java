/*
 * Drives the Printer Settings screen under Robolectric with StubServerRule as the server, and
 * checks both the views and what gets stored. Each test first sets up the Bluetooth shadow or the
 * built-in printer flag, then calls openPrinterSettings, which signs in, starts MainActivity and
 * opens the screen from the navigation drawer. That helper must run before any view lookup,
 * because it assigns the shared controller and activity fields. Printer choice, receipt width and
 * clearing are read back from default SharedPreferences under Printer's keys, while languages and
 * font sizes are read back through App.getPrefs().
 */
package com.norlarex.orderconfirmation.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.slider.Slider;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.activity.DeviceListActivity;
import com.norlarex.orderconfirmation.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Printer Settings screen, opened from the drawer: choosing a paired printer, the receipt
 * width, clearing, the receipt languages and, on a built-in printer, the font sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest {

    /**
     * openPrinterSettings hands this rule to PrintTestSupport.signInAndStartMain, so every test
     * needs it for the sign-in and for the menu languages it waits on.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * This is the same default preferences file that PrintTestSupport.pairPrinter writes the saved
     * printer into, so assertions here read exactly what the screen stored or cleared.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Only openPrinterSettings assigns this, and tearDown dereferences it without a check, so
     * every test here must open the screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // Takes MainActivity through pause, stop and destroy in lifecycle order, so each test's
        // activity is ended before the next starts.
        controller.pause().stop().destroy();
    }

    @Test
    public void choosesAPairedPrinter() {
        // Pairing with a null width leaves no printer saved, so nothing is selected yet. Turning
        // the adapter off afterwards makes the select button ask for Bluetooth first.
        PrintTestSupport.pairPrinter(null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Both permissions are granted up front, so the first activity the button starts is the
        // enable request checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        openPrinterSettings();
        activity.findViewById(R.id.select_printer_btn).performClick();

        // Bluetooth is off: the system is asked to turn it on, and the list opens once it is.
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // Reports the enable request as accepted; in response the screen starts the device list
        // for a result.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());

        // Builds the device list from the exact intent MainActivity sent, then taps row 0, which
        // is the single bonded device pairPrinter created.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
        assertTrue(list.isFinishing());
        // Passes the list's result code and intent back to MainActivity as the system would; this
        // is what completes the selection.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        assertEquals("Selected printer: Kitchen - " + PrintTestSupport.PRINTER_ADDRESS, text(R.id.selected_printer_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_receipt_size).getVisibility());
        assertEquals(PrintTestSupport.PRINTER_ADDRESS, prefs.getString(Printer.DEVICE_ADDRESS, null));
        assertEquals("Kitchen", prefs.getString(Printer.DEVICE_DISPLAY_NAME, null));
        // No width was ever chosen, so selecting a printer stores 58mm as the width.
        assertEquals("58mm", prefs.getString(Printer.RECEIPT_SIZE, null));
    }

    @Test
    public void setsTheReceiptWidth() {
        // Saving 58mm together with the printer means the 58mm radio is already checked when the
        // screen opens.
        PrintTestSupport.pairPrinter("58mm");
        openPrinterSettings();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_58mm)).isChecked());

        // Clicking 80mm stores the width at once and unchecks 58mm, so the two radios behave as
        // one group.
        activity.findViewById(R.id.rb_80mm).performClick();
        assertEquals("80mm", prefs.getString(Printer.RECEIPT_SIZE, null));
        assertFalse(((RadioButton) activity.findViewById(R.id.rb_58mm)).isChecked());
    }

    @Test
    public void clearsTheSettings() {
        // Starts from a saved 80mm printer, so clearing has a stored address and width to remove.
        PrintTestSupport.pairPrinter("80mm");
        openPrinterSettings();
        assertEquals("Selected printer: Kitchen - " + PrintTestSupport.PRINTER_ADDRESS, text(R.id.selected_printer_tv));

        activity.findViewById(R.id.btn_clear_settings).performClick();
        assertEquals("Selected printer: none", text(R.id.selected_printer_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.ln_receipt_size).getVisibility());
        // After clearing, the width row is hidden and the radios fall back to 58mm, while both
        // stored keys are gone, not reset to defaults.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_58mm)).isChecked());
        assertNull(prefs.getString(Printer.DEVICE_ADDRESS, null));
        assertNull(prefs.getString(Printer.RECEIPT_SIZE, null));
    }

    @Test
    public void setsTheReceiptLanguages() {
        openPrinterSettings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.languagesContainer).getVisibility());
        assertEquals("1 English", text(R.id.langTv1));
        assertEquals("2 German", text(R.id.langTv2));

        // Swapping exchanges the two rows, so German moves to the first row and English to the
        // second. The stored indexes become 1 and 0, which shows English is index 0 and German
        // index 1. The second switch then turns the second language on.
        activity.findViewById(R.id.langSwapBtn).performClick();
        activity.findViewById(R.id.langSwitch2).performClick();
        assertEquals("1 German", text(R.id.langTv1));
        assertEquals("2 English", text(R.id.langTv2));
        assertEquals(1, App.getPrefs().getReceiptLang1());
        assertEquals(0, App.getPrefs().getReceiptLang2());
        assertTrue(App.getPrefs().getIsReceiptLanguage2Checked());
    }

    @Test
    public void setsTheFontSizesOfTheBuiltInPrinter() {
        // Sets the built-in printer flag on App before the screen opens; with it set, the printer
        // chooser is hidden and the font settings are shown.
        App.onSunmi = true;
        openPrinterSettings();
        assertEquals(View.GONE, activity.findViewById(R.id.selectPrinterContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fontSettingsContainer).getVisibility());
        assertEquals("26", text(R.id.font_value_tv2));

        ((Slider) activity.findViewById(R.id.slider1)).setValue(24);
        ((Slider) activity.findViewById(R.id.slider3)).setValue(36);
        // Setting a slider's value updates its label and the stored size immediately; slider1
        // holds the small size and slider3 the big one.
        assertEquals("24", text(R.id.font_value_tv1));
        assertEquals(24f, App.getPrefs().getSmallFontSize(), 0f);
        assertEquals(36f, App.getPrefs().getBigFontSize(), 0f);

        // Reset first asks for confirmation. The positive button of the latest alert confirms it,
        // and idling the main looper lets the defaults of 20 and 30 reach the prefs and labels.
        activity.findViewById(R.id.reset_font_size_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20f, App.getPrefs().getSmallFontSize(), 0f);
        assertEquals(30f, App.getPrefs().getBigFontSize(), 0f);
        assertEquals("30", text(R.id.font_value_tv3));
    }

    /** Signs in, waits for the menu languages and opens Printer Settings from the drawer. */
    private void openPrinterSettings() {
        // Sets the shared controller and activity that tearDown and the text helper rely on.
        controller = PrintTestSupport.signInAndStartMain(server);
        activity = controller.get();
        // Waits until the two menu languages from the server are stored, so the language rows have
        // values before the screen opens.
        StubServerRule.await(() -> App.getPrefs().getMenuLanguages().size() == 2);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_printer_settings, 0);
        // Idles the main looper so the screen chosen in the drawer is shown before the test looks
        // up its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Searches the whole activity, so it only finds settings views once the screen is shown
        // there.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
