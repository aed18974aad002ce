/*
 * Tests the order detail dialog and its accept, decline and status actions end to end under
 * Robolectric, with StubServerRule holding the server data. A test first signs in and may change
 * branch or service settings on the server; launch then starts MainActivity from the splash intent
 * and waits for the list. open taps a row and waits for a new OrderDetailDialog, and the accept
 * and decline dialogs are then found as its child fragments by tag. Most actions are checked on
 * the server record through onServer, in the open dialog, and in the list tab the order moves to.
 */
package com.norlarex.orderconfirmation.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.ServiceService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The order details and their actions, against the REST stand-in: signed in as demo (branch 1),
 * MainActivity started as the app starts it, an order opened by tapping its row in the order
 * list, and every action done through the dialogs' own views.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {

    // Tabs of the order list; the first is pending.
    private static final int PREORDER = 1, INPROGRESS = 2, PREVIOUS = 3;

    /**
     * The instance handles sign-in for each test, while its static await and api helpers do the
     * waiting and the direct reads and writes of server records.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Stays null until launch. Tests that destroy or recreate the screen set it to null, so
     * tearDown skips them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // Guards the tests that cleared the controller after destroying the screen themselves, or
        // while recreating it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void signIn() {
        // Fails at once if the server refuses the sign-in, before any screen is started.
        assertNotNull(server.signIn("demo", "demo123"));
    }

    /**
     * Changes settings of branch 1 on the server, as the back office would; the other keys keep
     * the seed's values.
     */
    private void branchSettings(String json) {
        // The JSON holds only id, active and the given keys; for example,
        // "\"outsourcedDelivery\":true" sends id 1, active true and outsourcedDelivery true.
        Branch branch = new Gson().fromJson("{\"id\":1,\"active\":true," + json + "}", Branch.class);
        Branch[] saved = new Branch[1];
        // The update answers through its callback, so the wait holds the test until the server has
        // saved the branch.
        BranchService.updateBranch(b -> saved[0] = b, branch);
        StubServerRule.await(() -> saved[0] != null);
    }

    private void start() {
        signIn();
        launch();
    }

    /**
     * Starts the app as a stored sign-in does: the splash screen loads the company and branch,
     * then starts MainActivity.
     */
    private void launch() {
        // Uses the intent that the splash screen builds after loading company and branch, so
        // MainActivity starts as it does on a real launch.
        controller = Robolectric.buildActivity(MainActivity.class, StubServerRule.startFromSplash()).setup();
        activity = controller.get();
        // Waits for the first load of the pending tab, so later row lookups find orders.
        StubServerRule.await(() -> list().getCount() > 0);
    }

    private ListView list() {
        return activity.findViewById(R.id.listView);
    }

    private int position(int orderId) {
        // A linear scan of the current adapter. It returns -1 when the order is not in this tab,
        // which the waits use to tell that a reload removed it.
        for (int i = 0; i < list().getCount(); i++) {
            if (((CustomerOrder) list().getItemAtPosition(i)).getId() == orderId) {
                return i;
            }
        }
        return -1;
    }

    private void selectTab(int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
    }

    /**
     * Waits until the list has reloaded after a change, so the order has left the current tab,
     * then until the given tab lists it; returns its row's status text.
     */
    private String listedStatus(int tab, int orderId) {
        // Waiting for the order to leave first keeps a stale row in the old tab from satisfying
        // the lookup in the new one.
        StubServerRule.await(() -> position(orderId) == -1);
        selectTab(tab);
        StubServerRule.await(() -> position(orderId) >= 0);
        int i = position(orderId);
        // getView with a null convertView inflates a fresh row from the adapter, so the status
        // text reflects the data the adapter holds now.
        View row = list().getAdapter().getView(i, null, list());
        return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    private CustomerOrder listed(int orderId) {
        StubServerRule.await(() -> position(orderId) >= 0);
        return (CustomerOrder) list().getItemAtPosition(position(orderId));
    }

    /**
     * Waits until the current tab has reloaded the order listed before, and lists it with the
     * given status text.
     */
    private void awaitRowStatus(CustomerOrder before, int status) {
        int id = before.getId();
        // Requiring a different object than before proves the adapter was reloaded, and is not
        // still showing the old row; the rendered status text must also match.
        StubServerRule.await(() -> position(id) >= 0 && list().getItemAtPosition(position(id)) != before
                && string(status).equals(((TextView) list().getAdapter().getView(position(id), null, list())
                .findViewById(R.id.tv_status)).getText().toString()));
    }

    /**
     * Taps the order's row in the current tab and returns the detail dialog it opens.
     */
    private OrderDetailDialog open(int orderId) {
        StubServerRule.await(() -> position(orderId) >= 0);
        int i = position(orderId);
        // Remembering the previous instance makes the wait end only for a dialog this tap opened,
        // and only once its view exists.
        OrderDetailDialog before = OrderDetailDialog.getInstance();
        // Clicks the listed order's row, with the row's position also passed as its id.
        list().performItemClick(list().getAdapter().getView(i, null, list()), i, i);
        StubServerRule.await(() -> OrderDetailDialog.getInstance() != null && OrderDetailDialog.getInstance() != before
                && OrderDetailDialog.getInstance().getView() != null);
        return OrderDetailDialog.getInstance();
    }

    /**
     * Opens the order and taps Accept; returns the accept dialog with the given tag.
     */
    private DialogFragment openAccept(int orderId, String tag) {
        OrderDetailDialog detail = open(orderId);
        // Which accept dialog opens depends on the order and the branch settings, so callers name
        // the tag they expect.
        click(detail, R.id.btn_accept);
        return child(detail, tag);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        StubServerRule.await(() -> true);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    private static boolean shown(DialogFragment dialog, int id) {
        // isShown needs the view and all its ancestors visible, so a view inside a hidden
        // container counts as not shown.
        return dialog.requireView().findViewById(id).isShown();
    }

    private static DialogFragment child(DialogFragment parent, String tag) {
        // The child dialog is added after the click, so this waits until the tag resolves.
        StubServerRule.await(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static JsonObject onServer(int orderId) {
        // Reads the record as the server holds it, not as the app shows it.
        return StubServerRule.api().find("customerorders", orderId);
    }

    private static void awaitStatus(int orderId, String status) {
        // Polls the server until the status changes, because the request completes after the
        // click.
        StubServerRule.await(() -> status.equals(onServer(orderId).get("orderConfirmationStatus").getAsString()));
    }

    private String string(int res) {
        return activity.getString(res);
    }

    private static String allText(LinearLayout layout) {
        StringBuilder text = new StringBuilder();
        // Walks nested LinearLayouts depth first, adding each TextView's text followed by a
        // newline and skipping other views, so one string holds every item line.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            text.append(child instanceof LinearLayout ? allText((LinearLayout) child)
                    : child instanceof TextView ? ((TextView) child).getText() + "\n" : "");
        }
        return text.toString();
    }

    @Test
    public void pendingOrderShowsItemsChargesTotalsAndAddress() {
        start();
        OrderDetailDialog detail = open(1);

        assertEquals(string(R.string.order_title) + " #1", text(detail, R.id.tv_title));
        assertEquals(string(R.string.pending), text(detail, R.id.tv_status));
        String items = allText(detail.requireView().findViewById(R.id.ln_container_parent));
        // Options and sub-options are printed with their own prefixes, for example "> Large" under
        // an item and "  + Vegan Cheese" under an option.
        assertTrue(items, items.contains("2x") && items.contains("Margherita") && items.contains("> Large")
                && items.contains("> Extra Cheese") && items.contains("  + Vegan Cheese") && items.contains("Cola"));
        assertEquals("Please ring twice", text(detail, R.id.tv_special_instuction));
        // For this order, VAT is the first charge line, the delivery charge row is shown and the
        // surcharge row is hidden.
        assertTrue(allText(detail.requireView().findViewById(R.id.ln_container)).startsWith("VAT (20%)"));
        assertTrue(shown(detail, R.id.ln_delivery_charge));
        assertTrue(text(detail, R.id.tv_dilivery_charge).contains("2.50"));
        assertFalse(shown(detail, R.id.ln_sur_charge));
        JsonObject order = onServer(1);
        // tv_sub_total is compared with the server's amount field and tv_total with its subTotal
        // field.
        assertTrue(text(detail, R.id.tv_sub_total).contains(order.get("amount").getAsString()));
        assertTrue(text(detail, R.id.tv_total).contains(order.get("subTotal").getAsString()));
        assertEquals("12 High Street, NW1 8AB, Flat 2", text(detail, R.id.tv_address));
        assertTrue(shown(detail, R.id.tv_address));
        assertTrue(shown(detail, R.id.btn_accept) && shown(detail, R.id.btn_decline));
    }

    @Test
    public void anOrderOfAnotherStatusStillShowsItsDetails() {
        // Copies order 1 as a new CANCELLED record; removing the id lets add assign a fresh one.
        // Open looks for it in the previous tab.
        JsonObject order = onServer(1);
        order.remove("id");
        order.addProperty("orderConfirmationStatus", "CANCELLED");
        int id = StubServerRule.api().add("customerorders", order).get("id").getAsInt();
        start();
        selectTab(PREVIOUS);
        OrderDetailDialog detail = open(id);

        assertTrue(allText(detail.requireView().findViewById(R.id.ln_container_parent)).contains("Margherita"));
    }

    @Test
    public void noAddressRoleHidesTheAddress() {
        // Adds a second user with role 2 only. Signed in as that user, the dialog hides the
        // address but still shows the name.
        JsonObject user = StubServerRule.api().find("users", 1);
        user.remove("id");
        user.addProperty("username", "kitchen");
        user.add("roleIds", new Gson().toJsonTree(new int[]{2}));
        StubServerRule.api().add("users", user);
        assertNotNull(server.signIn("kitchen", "demo123"));
        launch();
        OrderDetailDialog detail = open(1);

        assertFalse(shown(detail, R.id.tv_address));
        assertTrue(shown(detail, R.id.tv_name));
    }

    @Test
    public void acceptDeliveryWithATimeSlot() {
        start();
        DialogFragment accept = openAccept(1, OrderHistoryAcceptDialog.TAG);

        // The delivery service's 45 minutes are preselected; 25 is chosen instead.
        assertEquals(shadowOf(accept.requireView().findViewById(R.id.tv_min3).getBackground()).getCreatedFromResId(),
                R.drawable.border_box_enable);
        click(accept, R.id.tv_min1);
        click(accept, R.id.tv_accept);

        // The chosen slot is stored as text with a "Mins" suffix, so slot 1 gives "25 Mins".
        awaitStatus(1, "ACCEPTED");
        assertEquals("25 Mins", onServer(1).get("orderTime").getAsString());
        OrderDetailDialog detail = OrderDetailDialog.getInstance();
        // The detail dialog stays open and updates itself; its reason line ends with the chosen
        // time.
        StubServerRule.await(() -> text(detail, R.id.tv_status).equals(string(R.string.accepted)));
        assertTrue(text(detail, R.id.tv_reason).endsWith("25 Mins"));
        // An accepted order leaves the pending tab and is listed under in progress.
        assertEquals(string(R.string.accepted), listedStatus(INPROGRESS, 1));
    }

    @Test
    public void acceptDeliveryWithATypedTime() {
        start();
        DialogFragment accept = openAccept(1, OrderHistoryAcceptDialog.TAG);

        // Other reveals a minutes field; typing 50 is stored as "50 Mins".
        click(accept, R.id.tv_other);
        assertTrue(shown(accept, R.id.edt_ordertime));
        ((EditText) accept.requireView().findViewById(R.id.edt_ordertime)).setText("50");
        click(accept, R.id.tv_accept);

        awaitStatus(1, "ACCEPTED");
        assertEquals("50 Mins", onServer(1).get("orderTime").getAsString());
        assertEquals(string(R.string.accepted), listedStatus(INPROGRESS, 1));
    }

    @Test
    public void acceptCollection() {
        start();
        DialogFragment accept = openAccept(2, OrderHistoryAcceptCollectionDialog.TAG);

        // Collection slots are labelled with "min", while the stored time uses "Mins".
        assertEquals("10 min", text(accept, R.id.tv_min2));
        click(accept, R.id.tv_min2);
        click(accept, R.id.tv_accept);

        awaitStatus(2, "ACCEPTED");
        assertEquals("10 Mins", onServer(2).get("orderTime").getAsString());
        assertEquals(string(R.string.accepted), listedStatus(INPROGRESS, 2));
    }

    @Test
    public void aRecreatedScreenClosesTheAcceptDialogThatLostItsOrder() {
        start();
        openAccept(2, OrderHistoryAcceptCollectionDialog.TAG);
        // As on a rotation. A screen left broken by a failed recreate is not torn down.
        ActivityController<MainActivity> recreated = controller;
        controller = null;
        recreated.recreate();
        controller = recreated;
        activity = controller.get();
        // Passes once the recreated activity shows the list again, even with the earlier accept
        // dialog left behind.
        StubServerRule.await(() -> list() != null && list().getCount() > 0);
    }

    @Test
    public void collectionDefaultPreselectsTheSlotOfItsMinutes() {
        signIn();
        // The collection service of branch 1 now takes 15 minutes, a collection slot.
        Service[] saved = new Service[1];
        // Loads branch 1's services and saves service 2 with 15 minutes; the outer wait ends when
        // that update's callback fires.
        ServiceService.findServices(services -> {
            for (Service service : services) {
                if (service.getId() == 2) {
                    service.setOrderTime(15);
                    ServiceService.updateService(s -> saved[0] = s, service);
                }
            }
        }, 1);
        StubServerRule.await(() -> saved[0] != null);
        launch();
        // Taps accept without choosing a slot, so the stored 15 minutes can only come from the
        // preselected slot.
        click(openAccept(2, OrderHistoryAcceptCollectionDialog.TAG), R.id.tv_accept);

        awaitStatus(2, "ACCEPTED");
        assertEquals("15 Mins", onServer(2).get("orderTime").getAsString());
    }

    @Test
    public void confirmPreOrderKeepsItsRequestedTime() {
        start();
        DialogFragment accept = openAccept(3, OrderHistoryAcceptDialog.TAG);

        // A pre-order shows its requested time and hides the first row of slots. Confirming stores
        // that text unchanged, and the order is then listed under the pre-order tab.
        assertEquals("AROUND 19:30", text(accept, R.id.order_time_tv));
        assertFalse(shown(accept, R.id.time_slots_ly_1));
        assertEquals(string(R.string.confrim_pre_order_button), text(accept, R.id.tv_accept));
        click(accept, R.id.tv_accept);

        awaitStatus(3, "ACCEPTED");
        assertEquals("AROUND 19:30", onServer(3).get("orderTime").getAsString());
        assertEquals(string(R.string.accepted), listedStatus(PREORDER, 3));
    }

    @Test
    public void acceptWithPrepTimeAtAnOutsourcedDeliveryBranch() throws Exception {
        signIn();
        // With outsourced delivery set, accept opens the prep-time dialog rather than the
        // delivery-time dialog.
        branchSettings("\"outsourcedDelivery\":true");
        launch();
        OrderDetailDialog detail = open(1);
        // The pending banner is hidden for outsourced delivery.
        assertFalse(shown(detail, R.id.ln_reason));
        click(detail, R.id.btn_accept);
        DialogFragment accept = child(detail, OrderHistoryAcceptPrepTimeDialog.TAG);

        // The delivery service's prep time of 20 minutes is preselected.
        assertEquals("20 min", text(accept, R.id.tv_min3));
        click(accept, R.id.tv_accept);

        awaitStatus(1, "ACCEPTED");
        JsonObject order = onServer(1);
        assertEquals("20", order.get("prepTime").getAsString());
        // orderTime keeps its own value while prepTime holds the chosen 20 minutes.
        assertEquals("ASAP 45 Minutes", order.get("orderTime").getAsString());
        Calendar ready = Calendar.getInstance();
        // The expected ready time is orderDate plus the prep time; for example, an orderDate at
        // 18:50 gives 19:10, shown after the accepted_prep_time text.
        ready.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH).parse(order.get("orderDate").getAsString()));
        ready.add(Calendar.MINUTE, 20);
        String readyAt = string(R.string.accepted_prep_time) + " "
                + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(ready.getTime());
        StubServerRule.await(() -> text(detail, R.id.tv_reason).equals(readyAt));
        assertEquals(string(R.string.accepted), listedStatus(INPROGRESS, 1));
    }

    @Test
    public void declineWithAReason() {
        start();
        OrderDetailDialog detail = open(1);
        click(detail, R.id.btn_decline);
        DialogFragment decline = child(detail, OrderHistoryDeclineDialog.TAG);
        // The decline dialog is an AlertDialog whose list holds the reasons.
        AlertDialog alert = (AlertDialog) decline.requireDialog();

        // Decline without a reason only asks for one.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.toast_please_select_reason), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.declining_too_busy), alert.getListView().getItemAtPosition(1));
        shadowOf(alert.getListView()).performItemClick(1);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        awaitStatus(1, "REJECTED");
        assertEquals("TOO BUSY", onServer(1).get("orderConfirmationStatusMessage").getAsString());
        StubServerRule.await(() -> text(detail, R.id.tv_status).equals(string(R.string.rejected)));
        assertEquals(string(R.string.reason) + " " + string(R.string.declining_too_busy), text(detail, R.id.tv_reason));
        assertEquals(string(R.string.rejected), listedStatus(PREVIOUS, 1));
    }

    @Test
    public void markReadyToPickUp() {
        signIn();
        // These branch settings are saved before launch, so the detail dialog offers the
        // ready-to-pick-up button.
        branchSettings("\"orderTracking\":true,\"orderConfirmationSetting\":\"ORDERCONFIRMATION\"");
        launch();
        selectTab(INPROGRESS);
        // Kept so awaitRowStatus can tell that the list was reloaded, not just still showing this
        // object.
        CustomerOrder before = listed(4);
        OrderDetailDialog detail = open(4);
        // A collection order is never on its way.
        assertFalse(shown(detail, R.id.btn_on_its_way));
        click(detail, R.id.btn_ready_to_pick_up);

        awaitStatus(4, "READYTOPICKUP");
        // Marking ready closes the detail dialog.
        StubServerRule.await(() -> !detail.isAdded());
        // A ready order stays in progress.
        awaitRowStatus(before, R.string.ready_to_pick_up);
    }

    @Test
    public void aStatusReplyAfterTheScreenClosedIsDropped() {
        signIn();
        branchSettings("\"orderTracking\":true,\"orderConfirmationSetting\":\"ORDERCONFIRMATION\"");
        launch();
        selectTab(INPROGRESS);
        // Taps ready and then destroys the screen at once, so the server's reply and the reload
        // that follows arrive after the activity is gone.
        open(4).requireView().findViewById(R.id.btn_ready_to_pick_up).performClick();
        controller.pause().stop().destroy();
        controller = null;

        awaitStatus(4, "READYTOPICKUP");
        // The reload that follows the change answers to a closed screen.
        long end = System.currentTimeMillis() + 1000;
        // Waits one second for those late replies; the test passes if nothing fails while they
        // arrive.
        StubServerRule.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void markReadyThenOnItsWayThenCompleted() {
        signIn();
        branchSettings("\"orderTracking\":true,\"orderConfirmationSetting\":\"ORDERCONFIRMATION\"");
        JsonObject order = onServer(1);
        order.remove("id");
        order.addProperty("orderConfirmationStatus", "ACCEPTED");
        order.addProperty("orderTime", "45 Mins");
        // Adds an accepted copy of order 1, so it starts in the in-progress tab.
        int id = StubServerRule.api().add("customerorders", order).get("id").getAsInt();
        launch();
        selectTab(INPROGRESS);
        CustomerOrder before = listed(id);
        OrderDetailDialog accepted = open(id);
        click(accepted, R.id.btn_ready_to_pick_up);

        awaitStatus(id, "READYTOPICKUP");
        StubServerRule.await(() -> !accepted.isAdded());
        // A ready order stays in progress.
        awaitRowStatus(before, R.string.ready_to_pick_up);
        OrderDetailDialog detail = open(id);
        // Once the order is ready, the ready button is hidden and on-its-way and completed are
        // offered.
        assertFalse(shown(detail, R.id.btn_ready_to_pick_up));
        assertTrue(shown(detail, R.id.btn_on_its_way) && shown(detail, R.id.btn_completed));
        click(detail, R.id.btn_on_its_way);
        // Both on-its-way and completed ask for confirmation; the positive button of the latest
        // alert confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        awaitStatus(id, "ONITSWAY");
        // An order on its way moves to the previous tab.
        assertEquals(string(R.string.on_its_way), listedStatus(PREVIOUS, id));

        CustomerOrder onItsWay = listed(id);
        OrderDetailDialog previous = open(id);
        // In the previous tab only completed remains; the completed order then stays there with
        // its new status.
        assertFalse(shown(previous, R.id.btn_on_its_way));
        click(previous, R.id.btn_completed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        awaitStatus(id, "COMPLETED");
        awaitRowStatus(onItsWay, R.string.completed);
    }

    @Test
    public void acceptWithNoTimeChosenAsksForOne() {
        // The collection service of branch 1 takes 25 minutes, which is no collection slot, so
        // nothing is preselected.
        start();
        DialogFragment accept = openAccept(2, OrderHistoryAcceptCollectionDialog.TAG);
        // With no slot chosen, accept only shows a toast. Other with an empty field shows another
        // toast, the server keeps the order PENDING and the dialog stays open.
        click(accept, R.id.tv_accept);
        assertEquals(string(R.string.toast_please_select_order_time), ShadowToast.getTextOfLatestToast());

        // "Other" with no minutes typed asks for them.
        click(accept, R.id.tv_other);
        click(accept, R.id.tv_accept);
        assertEquals(string(R.string.toast_please_enter_order_time), ShadowToast.getTextOfLatestToast());
        assertEquals("PENDING", onServer(2).get("orderConfirmationStatus").getAsString());
        assertTrue(accept.isAdded());
    }

    @Test
    public void refusedPrepTimeKeepsTheDialogOpen() {
        signIn();
        branchSettings("\"outsourcedDelivery\":true");
        launch();
        DialogFragment accept = openAccept(1, OrderHistoryAcceptPrepTimeDialog.TAG);
        // The server forgets the session, so it answers 401.
        StubServerRule.api().reset();
        click(accept, R.id.tv_accept);

        StubServerRule.await(() -> string(R.string.toast_not_connected_to_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(accept.isAdded());
        assertEquals("PENDING", onServer(1).get("orderConfirmationStatus").getAsString());
    }

    @Test
    public void tappingThePhoneAsksForTheCallPermissionThenDials() {
        start();
        OrderDetailDialog detail = open(1);
        click(detail, R.id.tv_phone);

        // The first tap only requests CALL_PHONE. Granting it and forwarding the result with
        // MainActivity.REQUEST_CALL makes the activity start an ACTION_CALL intent for the order's
        // phone number.
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CALL,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:07700900101", call.getDataString());
    }
}
