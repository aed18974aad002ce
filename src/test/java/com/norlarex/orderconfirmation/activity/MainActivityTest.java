package com.norlarex.orderconfirmation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.ui.auth.AuthActivity;
import com.norlarex.orderconfirmation.ui.auth.SplashActivity;
import com.norlarex.orderconfirmation.ui.dialog.OrderDetailDialog;
import com.selnenix.core.model.CustomerOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The main screen's jobs against the REST stand-in: signed in as the login stores it, then
 * MainActivity started as the app starts it. The polling thread really sleeps 20 s per tick, so
 * the polling tests take that long.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String USERNAME = "demo";
    private static final String PASSWORD = "demo123";
    /**
     * Every order added by addOrder gets this branch. withNoStoredBranchTheListWaitsForIt expects
     * the demo account's stored branch to have this id.
     */
    private static final int BRANCH_ID = 1;

    /**
     * The rule's reset runs before each test, so orders and users added by one test never reach
     * the next.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * This stays null in tests that never call launch or build their own controller, and tearDown
     * checks for that.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * This holds the players in the order they were created, so the last entry is the most recent
     * sound.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every data source reports a 300 ms duration with no preparation delay, so players the
        // activity creates can prepare and play under ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // This takes the activity through the rest of its lifecycle, so it does not outlive
            // the test that started it.
            controller.pause().stop().destroy();
        }
    }

    private void launch() {
        launch(USERNAME, PASSWORD);
    }

    /**
     * Starts the app as a stored sign-in does: the splash screen loads the company and branch, then
     * starts MainActivity.
     */
    private void launch(String username, String password) {
        // signIn returns null when sign-in fails. Asserting here stops the test early instead of
        // letting it time out later.
        assertNotNull(server.signIn(username, password));
        // Building MainActivity from the splash screen's intent gives it the same action and
        // extras it gets in the app.
        controller = Robolectric.buildActivity(MainActivity.class, StubServerRule.startFromSplash()).setup();
        activity = controller.get();
        // This waits for the first load to finish, shown either by some rows or by the empty-list
        // message; a screen showing neither times out after 10 s.
        StubServerRule.await(() -> !listedIds().isEmpty() || noOrdersShown());
    }

    private JsonObject addOrder(String status, boolean preOrdered) {
        JsonObject order = new JsonObject();
        order.addProperty("branchId", BRANCH_ID);
        order.addProperty("orderConfirmationStatus", status);
        order.addProperty("preOrdered", preOrdered);
        order.addProperty("orderType", "COLLECTION");
        order.addProperty("orderTime", "ASAP");
        order.addProperty("paymentType", "CASH");
        order.addProperty("customerFirstName", "Ann");
        order.add("orderItems", new JsonArray());
        return StubServerRule.api().add("customerorders", order);
    }

    private ListView listView() {
        return activity.findViewById(R.id.listView);
    }

    private boolean noOrdersShown() {
        View empty = activity.findViewById(R.id.tvNoPendingOrders);
        // The view may be missing before the layout is set, so null counts as not shown.
        return empty != null && empty.getVisibility() == View.VISIBLE;
    }

    private List<Integer> listedIds() {
        List<Integer> ids = new ArrayList<>();
        ListView list = listView();
        // Before layout or the first load the adapter is null. Returning an empty list keeps await
        // conditions false instead of throwing.
        if (list == null || list.getAdapter() == null) {
            return ids;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // This assumes every adapter item is a CustomerOrder.
            ids.add(((CustomerOrder) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /**
     * The tests use these positions: 0 for pending, 1 for accepted pre-orders, 2 for accepted
     * orders in progress, and 3 for completed and rejected orders.
     */
    private void selectTab(int position) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
    }

    /**
     * Waits for a polling tick: up to 50 s, running the main looper.
     */
    private static void awaitTick(BooleanSupplier condition) {
        // 50 s covers at least two 20 s polling ticks, plus time for the requests they start.
        long end = System.currentTimeMillis() + 50_000;
        while (!condition.getAsBoolean()) {
            assertTrue("no tick brought the expected result", System.currentTimeMillis() < end);
            // Awaiting a condition that is always true runs the main looper once and returns,
            // which delivers callbacks the polling thread has posted.
            StubServerRule.await(() -> true);
            try {
                // The sleep gives the polling thread and the server's requests time to move on
                // between looper runs.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void setField(String name, Object value) throws Exception {
        // The name must match a field declared in MainActivity itself; otherwise getDeclaredField
        // throws and the test fails.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(activity, value);
    }

    private int streamVolume() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // This reads the music stream, which the alarm dialogs change: 5 for the no-connection
        // alarm and the maximum for the driver alert.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void ordersScreenListsPendingOrdersAndEachTabItsOwn() {
        // Five orders are added, one for each case the tabs split on. Each is expected on exactly
        // one tab.
        int pending = addOrder("PENDING", false).get("id").getAsInt();
        int preOrder = addOrder("ACCEPTED", true).get("id").getAsInt();
        int inProgress = addOrder("ACCEPTED", false).get("id").getAsInt();
        int previous = addOrder("COMPLETED", false).get("id").getAsInt();
        int rejected = addOrder("REJECTED", false).get("id").getAsInt();
        launch();

        assertEquals("Orders", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(listedIds().contains(pending));
        assertFalse(listedIds().contains(inProgress));
        // Every row on the first tab must be pending, including orders from the seed.
        for (CustomerOrder order : listedOrders()) {
            assertEquals("PENDING", order.getOrderConfirmationStatus());
        }

        selectTab(1);
        // Selecting a tab starts a new load, so each check waits for that tab's rows.
        StubServerRule.await(() -> listedIds().contains(preOrder));
        assertFalse(listedIds().contains(inProgress));

        selectTab(2);
        StubServerRule.await(() -> listedIds().contains(inProgress));
        assertFalse(listedIds().contains(preOrder));

        selectTab(3);
        StubServerRule.await(() -> listedIds().contains(previous) && listedIds().contains(rejected));
        // A row reused from the rejected order shows the completed order's own status image.
        View reused = listView().getAdapter().getView(listedIds().indexOf(rejected), null, listView());
        // Passing the rejected order's row back as convertView makes the adapter rebind it. The
        // check below fails if the image set for the rejected status is left on the row.
        reused = listView().getAdapter().getView(listedIds().indexOf(previous), reused, listView());
        // getCreatedFromResId gives the resource the drawable was loaded from.
        assertEquals(R.mipmap.img_accepted_button,
                shadowOf(((ImageView) reused.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId());

        // A row opens the order's details.
        int position = listedIds().indexOf(previous);
        // The view argument is null, and the position doubles as the row id.
        listView().performItemClick(null, position, position);
        // Idling lets the fragment transaction that adds the detail dialog commit.
        shadowOf(Looper.getMainLooper()).idle();
        // The detail dialog is added to the orders fragment's parent fragment manager, not to the
        // activity's own.
        assertNotNull(activity.ordersFragment.getParentFragmentManager().findFragmentByTag(OrderDetailDialog.TAG));
    }

    private List<CustomerOrder> listedOrders() {
        List<CustomerOrder> orders = new ArrayList<>();
        for (int i = 0; i < listView().getAdapter().getCount(); i++) {
            orders.add((CustomerOrder) listView().getAdapter().getItem(i));
        }
        return orders;
    }

    @Test
    public void multiBranchAccountListsTheOrdersOfEveryBranch() {
        // This is the seed account with two branches, so the list must combine both branches'
        // orders.
        launch("multi", "multi123");
        // Pending orders 1 and 11 are at branches 1 and 2.
        assertTrue(listedIds().contains(1));
        assertTrue(listedIds().contains(11));
        // The refreshed user hides the drawer header's branch name, which is only one of them.
        View branchName = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_branch);
        // The refreshed user arrives after launch, so the header change is awaited rather than
        // checked at once.
        StubServerRule.await(() -> branchName.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void listLoadsTheNextPageAtItsEndAndTellsWhenATabIsEmpty() {
        // These 25 orders come on top of the seed's pending orders, so the first page overflows.
        for (int i = 0; i < 25; i++) {
            addOrder("PENDING", false);
        }
        launch();
        // The first page holds 20 rows.
        assertEquals(20, listedIds().size());
        // Selecting row 19 shows the last loaded row, and that starts the next page.
        listView().setSelection(19);
        // The test expects 28 rows once the next page is appended: the 25 orders added plus the
        // seed's pending orders that this account sees.
        StubServerRule.await(() -> listedIds().size() == 28);

        selectTab(1);
        // The demo account has no pre-orders, so tab 1 must show the empty message and no rows.
        StubServerRule.await(this::noOrdersShown);
        assertTrue(listedIds().isEmpty());
    }

    @Test
    public void withNoStoredUserTheScreenHandsOverToTheSplash() {
        // No sign-in happens and the rule has cleared Prefs, so create alone is enough for the
        // activity to finish and hand over.
        ActivityController<MainActivity> created = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(created.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(created.get()).getNextStartedActivity().getComponent().getClassName());
        // This controller is local, so the test destroys it itself; tearDown only handles the
        // field.
        created.destroy();
    }

    @Test
    public void withNoStoredBranchTheListWaitsForIt() {
        assertNotNull(server.signIn(USERNAME, PASSWORD));
        // Unlike launch, this skips the splash screen, so the activity starts with no intent
        // extras.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Order 1 is a delivery: its row reads the stored branch.
        StubServerRule.await(() -> listedIds().contains(1));
        // The branch stored after the list loads is the demo account's branch.
        assertEquals(BRANCH_ID, (int) App.getPrefs().getBranch().getId());
    }

    @Test
    public void newPendingOrderRaisesDialogWhoseButtonBringsTheRefreshedList() {
        launch();
        // Orders already there count as seen.
        activity.lastCustomerOrderId = maxOrderId();
        // This order is newer than lastCustomerOrderId, so the next polling tick must treat it as
        // new.
        int newId = addOrder("PENDING", false).get("id").getAsInt();
        // A new order is not listed until a refresh brings it in.
        assertFalse(listedIds().contains(newId));

        // The polling tick raises a DialogFragment tagged "new_order" when it finds the order.
        awaitTick(() -> activity.getSupportFragmentManager().findFragmentByTag("new_order") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("new_order");
        ((androidx.appcompat.app.AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button both dismisses the dialog and reloads the list, so both are awaited
        // together.
        StubServerRule.await(() -> listedIds().contains(newId)
                && activity.getSupportFragmentManager().findFragmentByTag("new_order") == null);

        // The background path brings this same screen back with the action, as a new intent.
        controller.newIntent(new Intent(activity, MainActivity.class).setAction(MainActivity.SHOW_ORDER_NEW_ORDERS_DIALOG));
        // Idling delivers the new intent, and the action reopens the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("new_order"));
    }

    private int maxOrderId() {
        // Starting from 0 means an empty order table gives 0, so every order counts as new.
        int max = 0;
        for (JsonObject order : StubServerRule.api().all("customerorders")) {
            max = Math.max(max, order.get("id").getAsInt());
        }
        return max;
    }

    @Test
    public void driverOnTheWayDialogSoundsAndOkCompletesTheNotification() {
        // Branch 2 has driver notifications; its accepted order 13 has a driver on the way.
        JsonObject user = new JsonObject();
        user.addProperty("username", "islington");
        user.addProperty("password", "pw");
        user.addProperty("active", true);
        user.add("roleIds", new Gson().toJsonTree(new int[]{1}));
        user.add("storeIds", new Gson().toJsonTree(new int[]{2}));
        // The new user is linked only to branch 2 and role 1, so it sees branch 2's orders.
        StubServerRule.api().add("users", user);
        int id = 13;
        launch("islington", "pw");
        // No order id can exceed this, so the new-order dialog cannot come up first and cover the
        // driver alert.
        activity.lastCustomerOrderId = Integer.MAX_VALUE;
        // Accepted order 13 is in progress, so it appears on tab 2.
        selectTab(2);

        // Other dialogs may be the latest one, so the wait also requires the driver dialog's OK
        // view.
        awaitTick(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The order label ends with "#13".
        assertTrue(((TextView) dialog.findViewById(R.id.tv_order_id)).getText().toString().endsWith("#" + id));
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The driver alert raises the music stream to its maximum.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), streamVolume());
        assertTrue(players.get(players.size() - 1).isPlaying());

        dialog.findViewById(R.id.tv_ok).performClick();
        StubServerRule.await(() -> "DRIVER_NOTIFICATION_COMPLETED".equals(
                StubServerRule.api().find("customerorders", id).get("driverToStoreNotificationStatus").getAsString()));
        assertFalse(dialog.isShowing());
        // The row is re-read on each pass because the list may still be reloading; the bike icon
        // is visible once the driver notification is completed.
        StubServerRule.await(() -> {
            int position = listedIds().indexOf(id);
            if (position < 0) {
                return false;
            }
            View row = listView().getAdapter().getView(position, null, listView());
            return row.findViewById(R.id.img_bike).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void networkGoneRaisesNoConnectionAlarmUntilItIsBack() throws Exception {
        launch();
        activity.lastCustomerOrderId = Integer.MAX_VALUE;
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored later to end the alarm.
        NetworkInfo connected = connectivityManager.getActiveNetworkInfo();
        // A disconnected Wi-Fi network is reported as the active one from now on.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        // The alarm comes once the count of failed checks passes 15: this is the 15th.
        setField("checkInternetConnectTrys", 15);

        // The next polling tick raises the failure count past 15, which brings up the alarm
        // dialog.
        awaitTick(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_connection_loop), shadowOf(alarm).getMessage().toString());
        // The no-connection alarm sets the music stream to 5.
        assertEquals(5, streamVolume());
        MediaPlayer beep = players.get(players.size() - 1);
        assertTrue(beep.isPlaying());

        // With the connection back, a later tick must close the alarm.
        shadowOf(connectivityManager).setActiveNetworkInfo(connected);
        awaitTick(() -> !alarm.isShowing());
        // END means the beeping player was released when the alarm closed, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
    }

    @Test
    public void newerApplicationVersionShowsUpdatePrompt() {
        JsonObject version = new JsonObject();
        // Version 1.4 of type "3" is not forced, so a prompt is expected rather than a block.
        version.addProperty("versionId", "1.4");
        version.addProperty("applicationVersionType", "3");
        version.addProperty("forceUpdate", false);
        StubServerRule.api().add("applicationversions", version);
        launch();

        // The version check runs after launch, so the prompt is awaited.
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
        // The message ends with the server's version id.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("New version: 1.4"));
    }

    @Test
    public void logoutAsksThenClearsSessionAndReturnsToSignIn() {
        launch();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer's item-selected handling as a tap would.
        navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_logout), shadowOf(dialog).getTitle().toString());
        // Nothing is cleared until the logout is confirmed.
        assertNotNull(App.getPrefs().getUser());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm button posted before the stored user is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(App.getPrefs().getUser());
        assertEquals(AuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerReachesEachDestinationWithItsTitle() {
        launch();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The list ends with nav_orders, so the last step also checks the way back to the start
        // screen.
        int[] destinations = {R.id.nav_stock_availability, R.id.nav_sales_reports, R.id.nav_printer_settings,
                R.id.nav_go_offline, R.id.nav_delivery_management, R.id.nav_orders};
        for (int id : destinations) {
            String title = navigationView.getMenu().findItem(id).getTitle().toString();
            navigationView.getMenu().performIdentifierAction(id, 0);
            // Idling 100 ms lets the navigation and the toolbar title update take effect.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(id, activity.navController.getCurrentDestination().getId());
            // Each destination's toolbar title must equal its drawer item's title.
            assertEquals(title, toolbar.getTitle().toString());
        }
    }
}
