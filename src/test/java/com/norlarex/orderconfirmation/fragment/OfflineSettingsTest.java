/*
 * Drives MainActivity under Robolectric the way a user does: sign in through StubServerRule,
 * launch, choose a drawer item, then act on the views of the screen that opens. Results are
 * checked on both sides, in the views and in the server's records read through
 * StubServerRule.api(). Loads and saves finish asynchronously, so each step is followed by
 * StubServerRule.await, either on a condition or on one that holds at once. The controller lives
 * in a field so that relaunch and tearDown can destroy the previous activity before building or
 * leaving another. Remote-config flags are set as system properties before launch and cleared
 * afterwards.
 */
package com.norlarex.orderconfirmation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lokalise.sdk.Lokalise;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.ui.dialog.LanguageDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/**
 * Go offline, delivery management, language and the SMS screen, each opened from MainActivity's
 * drawer as the app does, against the REST stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSettingsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The controller and activity of the current launch. Both are null until the first launch and
     * are replaced on each relaunch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // System properties outlive a test, so the flag that
        // deliveryManagementSwitchesOutsourcedDelivery sets is cleared here. The last activity is
        // then torn down if one was started.
        System.clearProperty("remoteconfig.outsource_delivery_management");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void launch(String username, String password) {
        // assertNotNull stops the test at once if the server refused the credentials, before any
        // activity is built.
        assertNotNull(server.signIn(username, password));
        relaunch(new Intent(App.getInstance(), MainActivity.class));
    }

    private void relaunch(Intent intent) {
        // The previous activity is destroyed first, so only one MainActivity is alive at a time.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() takes the activity through create, start, resume and visible before it is used.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        StubServerRule.await(() -> true);
    }

    private NavigationView drawer() {
        return activity.findViewById(R.id.nav_view);
    }

    private void select(int itemId) {
        // performIdentifierAction runs the item's action as a tap in the drawer would, with no
        // flags.
        drawer().getMenu().performIdentifierAction(itemId, 0);
        StubServerRule.await(() -> true);
    }

    private void openGoOffline() {
        select(R.id.nav_go_offline);
        // The screen counts as open only once the save button exists and is visible.
        StubServerRule.await(() -> activity.findViewById(R.id.saveButton) != null
                && activity.findViewById(R.id.saveButton).getVisibility() == View.VISIBLE);
    }

    private SwitchCompat view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Waits until the server's record of the given service has the expected active flag. It then
     * waits until the latest dialog, if any, is no longer showing, so the next step doesn't act
     * while a dialog is up.
     */
    private void save(int serviceId, boolean active) {
        activity.findViewById(R.id.saveButton).performClick();
        StubServerRule.await(() -> StubServerRule.api().find("services", serviceId).get("active").getAsBoolean() == active);
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text of the red banner, or null when none is shown. */
    private String banner() {
        // The banner is the first child of crouton_container, and its text is the first TextView
        // found inside it.
        ViewGroup container = activity.findViewById(R.id.crouton_container);
        View crouton = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        return crouton == null ? null : findText(crouton);
    }

    /**
     * Depth-first search: a TextView returns its text, a group returns the first non-null text
     * among its children in order, and anything else returns null.
     */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private int destination() {
        // The id of the navigation controller's current destination, used to see where a banner
        // tap leads.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void goOfflineListsTheBranchServices() {
        // The demo user has one branch, so the branch spinner is hidden. Both services start
        // active, with delivery at 45 and collection at 25, and no banner is shown.
        launch("demo", "demo123");
        openGoOffline();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.deliveryLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collectionLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.branchSpinner).getVisibility());
        assertTrue(view(R.id.deliverySwitchCompat).isChecked());
        assertTrue(view(R.id.collectionSwitchASAP).isChecked());
        assertEquals("45", ((Spinner) activity.findViewById(R.id.deliverySpinner)).getSelectedItem());
        assertEquals("25", ((Spinner) activity.findViewById(R.id.collectionSpinner)).getSelectedItem());
        assertNull(banner());
    }

    @Test
    public void switchingDeliveryOffShowsTheBannerOnRelaunchAndInOrderDetails() {
        launch("demo", "demo123");
        openGoOffline();
        // Delivery is switched off and the third delivery time entry is chosen, which the server
        // stores as orderTime 10. Collection, service 2, stays active.
        view(R.id.deliverySwitchCompat).performClick();
        ((Spinner) activity.findViewById(R.id.deliverySpinner)).setSelection(2);
        save(1, false);

        assertEquals(10, StubServerRule.api().find("services", 1).get("orderTime").getAsInt());
        assertTrue(StubServerRule.api().find("services", 2).get("active").getAsBoolean());
        String message = activity.getString(R.string.delivery_service_in_active);
        assertEquals(message, banner());
        // The banner text is also kept in prefs, which is why it is back after the relaunch below.
        assertEquals(message, App.getPrefs().getInactiveServiceMessage());

        relaunch(activity.getIntent());
        assertEquals(message, banner());
        ListView orders = activity.findViewById(R.id.listView);
        StubServerRule.await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        // A click on row 0 opens the detail dialog of the first order, and that dialog repeats the
        // banner message.
        orders.performItemClick(null, 0, 0);
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView detailMessage = ShadowDialog.getLatestDialog().findViewById(R.id.tv_order_service_message);
        assertEquals(message, detailMessage.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        ((ViewGroup) activity.findViewById(R.id.crouton_container)).getChildAt(0).performClick();
        // Tapping the banner takes the user to the go offline screen.
        StubServerRule.await(() -> destination() == R.id.nav_go_offline);
    }

    @Test
    public void switchingBackOnRemovesTheBanner() {
        launch("demo", "demo123");
        openGoOffline();
        view(R.id.collectionSwitchCompat).performClick();
        save(2, false);
        assertEquals(activity.getString(R.string.collection_service_in_active), banner());

        // A second tap turns collection back on. Saving it active removes the banner and clears
        // the message from prefs.
        view(R.id.collectionSwitchCompat).performClick();
        save(2, true);
        StubServerRule.await(() -> banner() == null);
        assertNull(App.getPrefs().getInactiveServiceMessage());
    }

    @Test
    public void multiBranchUserPicksTheBranch() {
        // The multi user sees the branch spinner with two branches, and the first branch's
        // delivery time, 45, is loaded.
        launch("multi", "multi123");
        select(R.id.nav_go_offline);
        Spinner branches = activity.findViewById(R.id.branchSpinner);
        StubServerRule.await(() -> "45".equals(((Spinner) activity.findViewById(R.id.deliverySpinner)).getSelectedItem()));
        assertEquals(View.VISIBLE, branches.getVisibility());
        assertEquals(2, branches.getAdapter().getCount());

        // As on a device, the selection reaches the listener once, at the next layout pass (by
        // default Robolectric also calls it at once, and two loads of the branch would race).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        branches.setSelection(1);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Idling the main looper runs the layout pass that delivers the selection, and the second
        // branch then loads with delivery time 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServerRule.await(() -> "60".equals(((Spinner) activity.findViewById(R.id.deliverySpinner)).getSelectedItem()));
        view(R.id.deliverySwitchCompat).performClick();
        view(R.id.collectionSwitchCompat).performClick();
        // save waits on service 3, and services 3 and 4 of the second branch both end up inactive.
        // Service 1 of the first branch is left untouched, and the banner reports both services.
        save(3, false);
        assertFalse(StubServerRule.api().find("services", 4).get("active").getAsBoolean());
        assertTrue(StubServerRule.api().find("services", 1).get("active").getAsBoolean());
        assertEquals(activity.getString(R.string.both_services_in_active), banner());
    }

    @Test
    public void deliveryManagementSwitchesOutsourcedDelivery() {
        // The flag is set before launch so the drawer shows the delivery management item.
        System.setProperty("remoteconfig.outsource_delivery_management", "true");
        launch("demo", "demo123");
        assertTrue(drawer().getMenu().findItem(R.id.nav_delivery_management).isVisible());
        select(R.id.nav_delivery_management);

        // The switch writes outsourcedDelivery to branch 1 on the server, and the description then
        // reads as on.
        view(R.id.outsourceDeliverySwitchCompat).performClick();
        StubServerRule.await(() -> StubServerRule.api().find("branches", 1).get("outsourcedDelivery").getAsBoolean());
        assertEquals(activity.getString(R.string.on), ((TextView) activity.findViewById(R.id.tv_description)).getText().toString());

        // With outsourced delivery on, go offline hides the delivery time spinner and its label.
        openGoOffline();
        assertEquals(View.GONE, activity.findViewById(R.id.deliverySpinner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_order_time).getVisibility());
    }

    @Test
    public void languageListsTheLocalesAndRestartsInTheChosenOne() {
        launch("demo", "demo123");
        RecyclerView list = openLanguages();
        assertEquals("English", label(list, 0));
        assertEquals("Deutsch", label(list, 1));

        // Choosing the second language stores locale "de", finishes the activity and starts
        // MainActivity again. Relaunching with that intent shows German titles.
        list.getChildAt(1).performClick();
        assertEquals(new Locale("de"), App.getPrefs().getLocale());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        relaunch(restart);
        assertShownIn("Bestellungen", "Offen");

        // The app started again, in a new process that begins in English, with the user stored:
        // the splash screen signs in by itself.
        Lokalise.setLocale("en", "US");
        App.getInstance().onCreate();
        relaunch(StubServerRule.startFromSplash());
        assertShownIn("Bestellungen", "Offen");

        list = openLanguages();
        // Only the row of the current language, row 1, shows its check mark.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(i == 1, list.getChildAt(i).findViewById(R.id.check).getVisibility() == View.VISIBLE);
        }
        // Picking the language already in use does not finish the activity, while switching to
        // English restarts it in English.
        list.getChildAt(1).performClick();
        assertFalse(activity.isFinishing());
        list.getChildAt(0).performClick();
        relaunch(shadowOf(activity).getNextStartedActivity());
        assertShownIn("Orders", "Pending");
    }

    /**
     * Checks the drawer's first item, the title and the first order tab.
     */
    private void assertShownIn(String orders, String pending) {
        assertEquals(orders, drawer().getMenu().findItem(R.id.nav_orders).getTitle().toString());
        assertEquals(orders, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(pending, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());
    }

    private RecyclerView openLanguages() {
        select(R.id.nav_setting);
        // The language dialog is found among the activity's fragments. If none is open, the test
        // fails with an AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LanguageDialog) {
                return ((LanguageDialog) fragment).getDialog().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no language dialog");
    }

    private static String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void smsScreenIsJoinedAndItsItemStaysHidden() {
        launch("demo", "demo123");
        // Both drawer items are hidden for the demo user without the flag. Selecting nav_sms by id
        // still opens a screen whose WebView loads the messaging address.
        assertFalse(drawer().getMenu().findItem(R.id.nav_sms).isVisible());
        assertFalse(drawer().getMenu().findItem(R.id.nav_delivery_management).isVisible());
        select(R.id.nav_sms);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://messaging.example", shadowOf(webView).getLastLoadedUrl());
    }
}
