/*
 * Exercises the stock availability screen under Robolectric. Each test signs in, starts
 * MainActivity, opens the stock entry from the drawer and reads a tab page's list once it has
 * rows. Category or group rows are expanded to reach their sub rows, and stock is changed through
 * a dialog. Results are checked on screen (strike-through, switch, price text, icon tint) and also
 * in the server's stored records. After clicks, the main looper is advanced explicitly, because
 * posted work runs only when the looper is idled.
 */
package com.norlarex.orderconfirmation.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.StubServerRule;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.databinding.StockRecyclerItemBinding;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The stock screen's jobs against the REST stand-in: signed in, MainActivity started as the app
 * starts it, and Stock opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StockAvailabilityTest {

    /**
     * Holds the server the activity talks to; signIn must succeed before the activity is built.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Destroyed in tearDown only when a test has built it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Signs in and asserts the result is non-null, so a failed login stops the test before
     * MainActivity is built.
     */
    private void openStock(String username, String password) {
        assertNotNull(server.signIn(username, password));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openDrawerItem(R.id.nav_stock_availability);
    }

    /**
     * Opens the drawer before firing the item, so the menu is used as a user would use it. Then
     * runs the looper so navigation and its animations complete.
     */
    private void openDrawerItem(int itemId) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        run();
    }

    /** Runs the main looper for a second of its clock (layout, animations, delayed posts). */
    private static void run() {
        // Advances the looper's clock by one second and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The screen shown now is the nav host's primary navigation fragment; its child manager holds
     * the tab pages.
     */
    private Fragment stockFragment() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The list of tab page 0 (products) or 1 (options) once its rows are there. */
    private RecyclerView list(int page) {
        // One-element array so the lambda can hand the list out to the caller.
        RecyclerView[] list = new RecyclerView[1];
        StubServerRule.await(() -> {
            // Pages are found by the tag "f" followed by their index. Until the page exists, the
            // lookup yields null and the wait goes on.
            Fragment fragment = stockFragment().getChildFragmentManager().findFragmentByTag("f" + page);
            list[0] = fragment == null ? null : fragment.requireView().findViewById(R.id.recyclerView);
            // Waits for an adapter and at least one laid-out child, then runs the looper once more
            // so every row is bound.
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() > 0;
        });
        run();
        return list[0];
    }

    private static StockRecyclerItemBinding row(RecyclerView list, int position) {
        // Works only for positions currently laid out, because findViewHolderForAdapterPosition
        // looks only among attached holders.
        return ((StockAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position)).binding;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean struckThrough(View subRow) {
        // Masks the name's paint flags with STRIKE_THRU_TEXT_FLAG; any nonzero result means the
        // text is struck through.
        return (((TextView) subRow.findViewById(R.id.name)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private static boolean switchedOn(View subRow) {
        return ((CompoundButton) subRow.findViewById(R.id.switch1)).isChecked();
    }

    /** Expands the row and returns its sub rows' container. */
    private static ViewGroup expand(StockRecyclerItemBinding row) {
        // One click followed by a second of looper time must leave the sub row container visible.
        row.clickLayout.performClick();
        run();
        assertEquals(View.VISIBLE, row.container.getVisibility());
        return row.container;
    }

    /** Taps the sub row, picks in or out of stock in the dialog and confirms. */
    private static void setStock(View subRow, boolean inStock) {
        subRow.performClick();
        // The latest dialog is the one the tap on the sub row has just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Picks the in or out choice by clicking its whole container, then confirms. The dialog
        // closing is the signal that the change has been handled.
        dialog.findViewById(inStock ? R.id.inContainer : R.id.outContainer).performClick();
        dialog.findViewById(R.id.confirmBtn).performClick();
        StubServerRule.await(() -> !dialog.isShowing());
    }

    private static boolean activeOnServer(String collection, int id) {
        // Reads the active flag from the server's stored record, so a test checks what was saved,
        // not only what the screen shows.
        return StubServerRule.api().find(collection, id).get("active").getAsBoolean();
    }

    private PorterDuffColorFilter tint(int colorRes) {
        // Builds the expected icon tint from the same color resource, using SRC_ATOP mode.
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, colorRes), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void drawerOpensStockWithProductsAndOptionsTabs() {
        openStock("demo", "demo123");

        assertTrue(stockFragment() instanceof StockAvailabilityFragment);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Products", tabs.getTabAt(0).getText().toString());
        assertEquals("Options", tabs.getTabAt(1).getText().toString());
        assertNotNull(list(0));
    }

    @Test
    public void productsTabListsCategoriesWithCountsAndOutOfStockMarks() {
        openStock("demo", "demo123");
        RecyclerView list = list(0);

        // Four rows: a section title at position 0, whose clickable part is gone, followed by
        // three categories.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Product categories", row(list, 0).sectionTitle.getText().toString());
        assertEquals(View.GONE, row(list, 0).clickLayout.getVisibility());
        assertEquals("Pizzas", row(list, 1).name.getText().toString());
        assertEquals("2 items", row(list, 1).count.getText().toString());
        assertEquals(tint(R.color.green), row(list, 1).icon.getColorFilter());
        assertEquals("Sides", row(list, 2).name.getText().toString());
        assertEquals(tint(R.color.stock_out_of_stock), row(list, 2).icon.getColorFilter());
        // A count of one uses the singular "item".
        assertEquals("1 item", row(list, 3).count.getText().toString());

        ViewGroup sides = expand(row(list, 2));
        assertEquals(2, sides.getChildCount());
        View garlicBread = sides.getChildAt(0);
        assertEquals("Garlic Bread", text(garlicBread, R.id.name));
        // Only checks that the text contains 3.5, so the currency formatting around it does not
        // matter.
        assertTrue(text(garlicBread, R.id.price).contains("3.5"));
        assertTrue(switchedOn(garlicBread));
        assertFalse(struckThrough(garlicBread));
        View chips = sides.getChildAt(1);
        assertEquals("Out of stock", text(chips, R.id.price));
        assertFalse(switchedOn(chips));
        assertTrue(struckThrough(chips));
    }

    @Test
    public void productSetOutOfStockIsSavedAndStruckThroughThenBackIn() {
        openStock("demo", "demo123");
        View garlicBread = expand(row(list(0), 2)).getChildAt(0);

        setStock(garlicBread, false);
        // The record's active flag turning false shows that out of stock was sent to the server.
        assertFalse(activeOnServer("products", 104));
        assertTrue(struckThrough(garlicBread));
        assertEquals("Out of stock", text(garlicBread, R.id.price));
        assertFalse(switchedOn(garlicBread));

        // The dialog opened again still closes from its toolbar's back arrow.
        garlicBread.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reopening shows the saved state: the out radio is already checked.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.outRadio)).isChecked());
        ArrayList<View> back = new ArrayList<>();
        // The toolbar's back arrow is found by its "Cancel" content description, then clicked.
        dialog.findViewById(R.id.toolbar).findViewsWithText(back, "Cancel", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertFalse(dialog.isShowing());

        setStock(garlicBread, true);
        assertTrue(activeOnServer("products", 104));
        assertFalse(struckThrough(garlicBread));
        assertTrue(text(garlicBread, R.id.price).contains("3.5"));
        assertTrue(switchedOn(garlicBread));
    }

    @Test
    public void optionsTabListsTopLevelAndNestedGroupsAndSavesStock() {
        openStock("demo", "demo123");
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = list(1);

        // Five rows: two section titles, two top-level groups and one nested group.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Option groups", row(list, 0).sectionTitle.getText().toString());
        assertEquals("Pizza Size", row(list, 1).name.getText().toString());
        assertEquals("Extra Toppings", row(list, 2).name.getText().toString());
        assertEquals("3 items", row(list, 2).count.getText().toString());
        assertEquals("Nested option groups", row(list, 3).sectionTitle.getText().toString());
        assertEquals("Cheese Type", row(list, 4).name.getText().toString());

        // Small costs nothing, so its price is hidden until it is out of stock.
        View small = expand(row(list, 1)).getChildAt(0);
        // The price view is GONE here, not just empty.
        assertEquals(View.GONE, small.findViewById(R.id.price).getVisibility());
        setStock(small, false);
        assertFalse(activeOnServer("options", 1001));
        assertTrue(struckThrough(small));
        // Going out of stock makes the price view visible again, now showing the out of stock
        // text.
        assertEquals(View.VISIBLE, small.findViewById(R.id.price).getVisibility());
        assertEquals("Out of stock", text(small, R.id.price));

        View mozzarella = expand(row(list, 4)).getChildAt(0);
        assertEquals("Mozzarella", text(mozzarella, R.id.name));
        setStock(mozzarella, false);
        assertFalse(activeOnServer("options", 1006));
        // Setting the sub row back in stock must restore both the server's flag and the plain
        // text.
        setStock(mozzarella, true);
        assertTrue(activeOnServer("options", 1006));
        assertFalse(struckThrough(mozzarella));
    }

    @Test
    public void multiBranchUserPicksTheBranchFirst() {
        openStock("multi", "multi123");
        Fragment products = stockFragment().getChildFragmentManager().findFragmentByTag("f0");
        RecyclerView list = list(0);
        Spinner branches = products.requireView().findViewById(R.id.branchSpinner);
        Spinner menus = products.requireView().findViewById(R.id.menuSpinner);

        assertEquals(View.VISIBLE, branches.getVisibility());
        assertEquals(2, branches.getCount());
        // The spinners' selected items are compared with plain strings, so their adapters are
        // expected to hold the names themselves.
        assertEquals("Demo Kitchen Camden", branches.getSelectedItem());
        assertEquals("Camden Menu", menus.getSelectedItem());
        assertEquals("Pizzas", row(list, 1).name.getText().toString());

        branches.setSelection(1);
        // The menu spinner is expected to follow the branch. The list then reloads to four rows,
        // with a different first category.
        StubServerRule.await(() -> "Islington Menu".equals(menus.getSelectedItem()));
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4
                && "Burgers".equals(row(list, 1).name.getText().toString()));
    }

    @Test
    public void leavingTheScreenClosesADialogOpenedAgain() {
        openStock("demo", "demo123");
        View garlicBread = expand(row(list(0), 2)).getChildAt(0);
        setStock(garlicBread, false);

        garlicBread.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Navigating to another drawer entry must also close a dialog that was opened again after
        // a save.
        openDrawerItem(R.id.nav_orders);
        assertFalse(dialog.isShowing());
    }
}
