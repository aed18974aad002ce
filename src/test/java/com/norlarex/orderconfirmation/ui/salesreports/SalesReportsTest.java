/*
 * Drives the sales report screen end to end under Robolectric. Each test signs in through the
 * server rule, starts MainActivity, fires the drawer's sales reports item and waits for a tab page
 * to finish loading. Expected figures are rebuilt from the server's own order collection: orders
 * are filtered by branch, by the SOLD statuses and by a date range, and their subtotals are
 * summed. Those figures are then compared with the page's bound views. Waiting means advancing the
 * main looper in 20 ms steps until a condition holds, so views are read only after both progress
 * values are back to zero.
 */
package com.norlarex.orderconfirmation.ui.salesreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.databinding.SalesBreakdownItemBinding;
import com.norlarex.orderconfirmation.databinding.SalesOrderHistoryItemBinding;
import com.norlarex.orderconfirmation.ui.dialog.OrderDetailDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The sales report's jobs, opened from MainActivity's drawer against the REST stand-in. Expected
 * figures are worked out from the stand-in's own orders: those of the branch accepted onwards,
 * dated within the period.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesReportsTest {

    /**
     * Statuses that sold() counts as sales. An order with any other status is left out of the
     * expected totals, even when its branch and date match.
     */
    private static final List<String> SOLD = Arrays.asList("ACCEPTED", "AUTOCONFIRMED",
            "INPROGRESS", "READYTOPICKUP", "ONITSWAY", "COMPLETED");

    /**
     * Holds the server the activity talks to. signIn must succeed before the activity is built,
     * which open() checks.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Set by open(). tearDown destroys it only when it is non-null, so a test that destroys the
     * activity itself sets this to null to avoid a second destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Non-null only after a test has changed the default zone. tearDown puts the saved zone back
     * so later tests run in the original one.
     */
    private TimeZone savedZone;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (savedZone != null) {
            TimeZone.setDefault(savedZone);
        }
    }

    /**
     * Signs in, builds and resumes MainActivity, fires the drawer item and returns tab 0 once it
     * has loaded. The sign-in result is asserted non-null, so a failed login stops the test here
     * instead of at a later view lookup.
     */
    private SalesFragment open(String username, String password) {
        assertNotNull(server.signIn(username, password));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_sales_reports, 0);
        return page(0);
    }

    /**
     * Selects the activity's tab and waits for that page's first load.
     */
    private SalesFragment page(int position) {
        // Selecting a tab before all three exist would make getTabAt return null, so the test
        // waits for the full count first.
        until(() -> ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount() == 3);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
        // One-element array so the lambda can hand the found page out; a local captured by a
        // lambda must be effectively final.
        SalesFragment[] page = new SalesFragment[1];
        until(() -> {
            Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            Fragment reports = host.getChildFragmentManager().getPrimaryNavigationFragment();
            // Pages are found by the tag "f" followed by their position. The condition also needs
            // a non-null binding, meaning the page's view has been created, before it loads.
            page[0] = (SalesFragment) reports.getChildFragmentManager().findFragmentByTag("f" + position);
            return page[0] != null && page[0].binding != null;
        });
        awaitLoaded(page[0]);
        return page[0];
    }

    /**
     * Waits, running the main looper and letting its clock move, until the condition holds.
     */
    private static void until(BooleanSupplier condition) {
        // Each poll first idles the main looper for 20 ms of its clock, so posted and delayed work
        // runs between checks. How long and how often it polls is left to StubServerRule.await.
        StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits until the page has started loading and every load has ended.
     */
    private static void awaitLoaded(SalesFragment page) {
        // Gets the view model from the page's own store, so it is the existing instance if the
        // page already made one for itself.
        SalesViewModel viewModel = new ViewModelProvider(page).get(SalesViewModel.class);
        // Both values must equal 0. A null value, meaning nothing has been posted yet, fails the
        // check, so the wait also covers a load that has not started.
        until(() -> Integer.valueOf(0).equals(viewModel.getProgressStatus().getValue())
                && Integer.valueOf(0).equals(viewModel.getBottomProgressStatus().getValue()));
    }

    /**
     * Walks every order the server holds and keeps those whose branch matches, whose status is in
     * SOLD and whose orderDate day lies between from and to, both ends inclusive. The day comes
     * from the first ten characters of orderDate, which LocalDate.parse reads as ISO yyyy-MM-dd;
     * with from and to both today, only today's orders remain.
     */
    private static List<JsonObject> sold(int branchId, LocalDate from, LocalDate to) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : StubServerRule.api().all("customerorders")) {
            LocalDate day = LocalDate.parse(order.get("orderDate").getAsString().substring(0, 10));
            if (order.get("branchId").getAsInt() == branchId
                    && SOLD.contains(order.get("orderConfirmationStatus").getAsString())
                    && !day.isBefore(from) && !day.isAfter(to)) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * Adds each subTotal as a BigDecimal starting from zero, so an empty list gives 0 and no
     * floating-point rounding enters the expected money string.
     */
    private static BigDecimal total(List<JsonObject> orders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject order : orders) {
            sum = sum.add(order.get("subTotal").getAsBigDecimal());
        }
        return sum;
    }

    /**
     * Adds one order to the server's collection with a subtotal of 12.5. Its ACCEPTED status is in
     * SOLD, so it counts once its branch and date match.
     */
    private static void addOrder(int branchId, String orderType, String paymentType, String platformType) {
        JsonObject order = new JsonObject();
        order.addProperty("branchId", branchId);
        order.addProperty("orderConfirmationStatus", "ACCEPTED");
        order.addProperty("orderType", orderType);
        order.addProperty("paymentType", paymentType);
        order.addProperty("platformType", platformType);
        order.addProperty("customerFirstName", "Ann");
        order.addProperty("orderTime", "ASAP 30 Minutes");
        order.addProperty("subTotal", 12.5);
        StubServerRule.api().add("customerorders", order);
    }

    /**
     * Formats the expected total with App.moneyString, so the comparison uses the app's own money
     * format instead of a hand-built string.
     */
    private static void assertTotals(SalesFragment page, List<JsonObject> orders) {
        assertEquals(App.moneyString(total(orders)), page.binding.totalSalesAmount.getText().toString());
        assertEquals(String.valueOf(orders.size()), page.binding.totalOrdersCount.getText().toString());
    }

    /**
     * Taps the date field, finds the list dialog the page shows under the given tag, and clicks
     * the row at that position using the adapter's own view. It then waits for the reload this
     * triggers.
     */
    private static void pickFromList(SalesFragment page, String tag, int position) {
        page.binding.dateSelect.performClick();
        DialogFragment picker = (DialogFragment) page.getParentFragmentManager().findFragmentByTag(tag);
        ListView list = ((AlertDialog) picker.getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        awaitLoaded(page);
    }

    /**
     * Compares icons by the resource id Robolectric records when a drawable is created from a
     * resource.
     */
    private static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void todayShowsServerTotalsComparedWithTheDayBefore() {
        // The order is added before the activity starts, so the first load already includes it in
        // today's branch 1 figures.
        addOrder(1, "DELIVERY", "CARD", "ANDROID");
        SalesFragment page = open("demo", "demo123");

        LocalDate today = LocalDate.now();
        List<JsonObject> current = sold(1, today, today);
        List<JsonObject> previous = sold(1, today.minusDays(1), today.minusDays(1));
        assertTotals(page, current);
        assertTrue(page.binding.totalSalesCompared.getText().toString()
                .contains(App.moneyString(total(previous))));
        assertTrue(page.binding.totalOrdersCompared.getText().toString()
                .contains(String.valueOf(previous.size())));

        // Change relative to yesterday. For example, 3 orders today against 2 yesterday gives (3 -
        // 2) * 100.0 / 2 = 50.00%.
        double percent = (current.size() - previous.size()) * 100.0 / previous.size();
        assertEquals(String.format(Locale.getDefault(), "%.2f%%", percent),
                page.binding.totalOrdersPercent.getText().toString());
        assertEquals(View.VISIBLE, page.binding.totalOrdersPercentIcon.getVisibility());
        // The up arrow is expected only for a strictly positive change; a change of exactly zero
        // expects the down arrow.
        assertEquals(percent > 0 ? R.drawable.ic_sales_arrow_up : R.drawable.ic_sales_arrow_down,
                drawableRes(page.binding.totalOrdersPercentIcon));
    }

    @Test
    public void weekAndMonthPickersChangeThePeriod() {
        open("demo", "demo123");
        SalesFragment weekly = page(SalesFragment.TAB_WEEKLY);
        // with(MONDAY) moves to the Monday of the current Monday-to-Sunday week, even on a Sunday,
        // where it goes back six days. plusDays(6) gives that week's Sunday.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        assertTotals(weekly, sold(1, monday, monday.plusDays(6)));

        // Row 1 of the week list is expected to be the week before. Its label is the Monday and
        // the Sunday joined by " - ".
        pickFromList(weekly, "WeekPicker", 1);
        LocalDate lastMonday = monday.minusWeeks(1);
        SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        assertEquals(df.format(date(lastMonday)) + " - " + df.format(date(lastMonday.plusDays(6))),
                weekly.binding.dateSelect.getText().toString());
        assertTotals(weekly, sold(1, lastMonday, lastMonday.plusDays(6)));

        SalesFragment monthly = page(SalesFragment.TAB_MONTHLY);
        pickFromList(monthly, "MonthPicker", 1);
        // The 1st of the current month minus one month gives the 1st of the previous month.
        // first.plusMonths(1).minusDays(1) is that month's last day, whether it has 28, 29, 30 or
        // 31 days.
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date(first)),
                monthly.binding.dateSelect.getText().toString());
        assertTotals(monthly, sold(1, first, first.plusMonths(1).minusDays(1)));
    }

    /**
     * The date picker hands back UTC midnight of the picked day; west of UTC that instant is the
     * evening before, which must not become the report's day.
     */
    @Test
    public void pickedDayIsReportedAsThatLocalDay() {
        // Honolulu is ten hours west of UTC all year, so UTC midnight there is 14:00 on the
        // previous local day. The saved zone is restored in tearDown.
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        StubServerRule.api().reset();
        SalesFragment page = open("demo", "demo123");

        page.binding.dateSelect.performClick();
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) page.getParentFragmentManager()
                .findFragmentByTag("DatePicker");
        // Confirms without changing the selection, so the day handed back is the one the picker
        // opened on, which the assertions expect to be today.
        picker.getView().findViewById(R.id.confirm_button).performClick();
        awaitLoaded(page);

        LocalDate today = LocalDate.now();
        assertEquals(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date(today)),
                page.binding.dateSelect.getText().toString());
        assertTotals(page, sold(1, today, today));
    }

    @Test
    public void breakdownByOrderTypePaymentAndPlatform() {
        addOrder(1, "CURB-SIDE", "CARD", "IOS");
        SalesFragment page = open("demo", "demo123");
        LocalDate today = LocalDate.now();
        List<JsonObject> orders = sold(1, today, today);

        // Titles are matched to values by index, so each titles list must have the same length and
        // order as its values array.
        assertBreakdown(page, orders, "orderType", new String[]{"DELIVERY", "COLLECTION", "CATERING", "CURB-SIDE"},
                R.string.order_type_delivery, R.string.order_type_pickup, R.string.order_type_catering,
                R.string.order_type_curb_side);
        // The button switches the same recycler to the payment breakdown; assertBreakdown then
        // rereads its rows.
        page.binding.paymentTypeBtn.performClick();
        assertBreakdown(page, orders, "paymentType", new String[]{"CARD", "CASH"},
                R.string.payment_type_card, R.string.payment_type_cash);
        page.binding.platformTypeBtn.performClick();
        assertBreakdown(page, orders, "platformType", new String[]{"ANDROID", "IOS", "WEBSITE"},
                R.string.platform_type_android, R.string.platform_type_ios, R.string.platform_type_website);
    }

    /**
     * Each listed row must be one of the values with orders, with their count and total, and
     * every such value must be listed.
     */
    private void assertBreakdown(SalesFragment page, List<JsonObject> orders, String field,
                                 String[] values, int... titles) {
        // Always runs at least one 20 ms looper step, so the recycler lays out its rows before
        // they are read.
        until(() -> true);
        RecyclerView recycler = page.binding.breakdownRecycler;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            SalesBreakdownItemBinding row = SalesBreakdownItemBinding.bind(recycler.getChildAt(i));
            shown.add(row.title.getText() + " " + row.quantity.getText() + " " + row.amount.getText());
        }
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject order : orders) {
                if (values[i].equals(order.get(field).getAsString())) {
                    matching.add(order);
                }
            }
            // Values with no orders are expected to have no row. Since expected follows the values
            // array, the rows must also appear in that order.
            if (!matching.isEmpty()) {
                // For example, two CARD orders at 12.5 each give the card title, the quantity
                // string formatted with 2, and moneyString of 25.0.
                expected.add(activity.getString(titles[i]) + " "
                        + activity.getString(R.string.sales_breakdown_quantity, matching.size()) + " "
                        + App.moneyString(total(matching)));
            }
        }
        assertEquals(expected, shown);
    }

    @Test
    public void orderHistoryListsPagesOnScrollAndOpensDetails() {
        // With 25 extra orders, today's list is longer than the 20 rows the first page is expected
        // to hold before any scrolling.
        for (int i = 0; i < 25; i++) {
            addOrder(1, "COLLECTION", "CASH", "WEBSITE");
        }
        SalesFragment page = open("demo", "demo123");
        LocalDate today = LocalDate.now();
        List<JsonObject> orders = sold(1, today, today);

        page.binding.ordersTabLayout.getTabAt(1).select();
        assertEquals(View.VISIBLE, page.binding.orderHistoryContainer.getVisibility());
        RecyclerView.Adapter<?> adapter = page.binding.orderHistoryRecycler.getAdapter();
        assertEquals(20, adapter.getItemCount());

        until(() -> true);
        // Scrolling to the height of the scroll view's only child reaches the bottom, which is
        // expected to load the next page. After that load, the adapter holds every order counted
        // for today.
        page.binding.nestedScrollView.scrollTo(0, page.binding.nestedScrollView.getChildAt(0).getHeight());
        awaitLoaded(page);
        assertEquals(orders.size(), adapter.getItemCount());

        until(() -> true);
        View row = page.binding.orderHistoryRecycler.getChildAt(0);
        // Each row carries its order id as its tag, and the name line is expected to begin with
        // "#" followed by that id and " - ".
        int id = (Integer) row.getTag();
        assertTrue(SalesOrderHistoryItemBinding.bind(row).name.getText().toString().startsWith("#" + id + " - "));
        row.performClick();
        until(() -> page.getParentFragmentManager().findFragmentByTag(OrderDetailDialog.TAG) != null);

        // A reply that comes after the screen was left is dropped.
        row.performClick();
        // The activity is destroyed while the second detail request may still be pending.
        // controller is set to null so tearDown does not destroy it again.
        controller.pause().stop().destroy();
        controller = null;
        // Keeps the looper running for one second of wall-clock time, so a late reply gets
        // delivered; the test fails only if handling it throws.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void periodWithoutOrdersShowsTheMessage() {
        open("demo", "demo123");
        SalesFragment monthly = page(SalesFragment.TAB_MONTHLY);
        // Row 12 of the month list is expected to be a month with no sold orders in the server's
        // data.
        pickFromList(monthly, "MonthPicker", 12);

        assertEquals("0", monthly.binding.totalOrdersCount.getText().toString());
        assertEquals(View.VISIBLE, monthly.binding.noOrdersMessage.getVisibility());
        // With no orders, the tabs and both lists are expected to be gone and only the message
        // shown.
        assertEquals(View.GONE, monthly.binding.ordersTabLayout.getVisibility());
        assertEquals(View.GONE, monthly.binding.ordersContainer.getVisibility());
        assertEquals(View.GONE, monthly.binding.orderHistoryContainer.getVisibility());
    }

    @Test
    public void multiBranchUserPicksTheBranch() {
        SalesFragment page = open("multi", "multi123");
        // Only a user with more than one branch is expected to see the spinner; the first
        // selection is branch 1.
        assertEquals(View.VISIBLE, page.binding.branchSpinner.getVisibility());
        LocalDate today = LocalDate.now();
        assertTotals(page, sold(1, today, today));

        // Switches to the second branch. The looper step lets the selection listener start the
        // reload before awaitLoaded waits for it to end.
        page.binding.branchSpinner.setSelection(1);
        until(() -> true);
        awaitLoaded(page);
        assertEquals("Demo Kitchen Islington", ((TextView) page.binding.branchSpinner.getSelectedView()).getText().toString());
        assertTotals(page, sold(2, today, today));

        // Order 13 is an accepted delivery of branch 2, which outsources delivery: its details
        // show when it is ready for the driver.
        page.binding.ordersTabLayout.getTabAt(1).select();
        until(() -> true);
        RecyclerView history = page.binding.orderHistoryRecycler;
        for (int i = 0; i < history.getChildCount(); i++) {
            // Integer.valueOf(13).equals(tag) handles a row without a tag without unboxing null.
            if (Integer.valueOf(13).equals(history.getChildAt(i).getTag())) {
                history.getChildAt(i).performClick();
            }
        }
        until(() -> page.getParentFragmentManager().findFragmentByTag(OrderDetailDialog.TAG) != null);
        DialogFragment details = (DialogFragment) page.getParentFragmentManager().findFragmentByTag(OrderDetailDialog.TAG);
        TextView reason = details.getView().findViewById(R.id.tv_reason);
        assertTrue(reason.getText().toString().startsWith(activity.getString(R.string.accepted_prep_time)));
    }

    /**
     * Local midnight in the current default zone, so SimpleDateFormat, which also uses that zone,
     * prints the same day.
     */
    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
