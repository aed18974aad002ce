/*
 * Checks model rules that depend on the user held in Prefs. Each test builds a User from JSON with
 * Gson, stores it through App.getPrefs().setUser, and then reads what follows from it: the
 * multi-branch flag, the ids, or the customer fields a CustomerOrder shows for that role. The
 * order getters change with the stored user, so setUser has to come before the order is read.
 * Order item equality is checked separately, on items built from JSON without any user.
 */
package com.norlarex.orderconfirmation.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.data.local.Prefs;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Rules of the signed-in user as Prefs derives it, the role-based hiding in CustomerOrder, and
 * when order items match.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreModelRulesTest {

    /**
     * One Gson builds every User and OrderItem here. Gson.fromJson on a string reads leniently,
     * which is what lets orderItem use unquoted keys.
     */
    private final Gson gson = new Gson();

    /**
     * Builds user 5 with a single role, under company 7. It gets one store id and one branch entry
     * per id given. For user("ROLE_ORDERRECEIVER", 11, 12), storeIds is [11,12] and the branches
     * are named B11 and B12. With no ids, both lists are empty.
     */
    private User user(String role, int... branchIds) {
        StringBuilder stores = new StringBuilder();
        StringBuilder branches = new StringBuilder();
        for (int id : branchIds) {
            // The comma is added only when the builder already holds something, so ids 11 and 12
            // give "11,12" with no leading separator.
            stores.append(stores.length() > 0 ? "," : "").append(id);
            branches.append(branches.length() > 0 ? "," : "")
                    .append("{\"branchId\":").append(id).append(",\"branchName\":\"B").append(id)
                    .append("\",\"companyId\":7,\"active\":true}");
        }
        return gson.fromJson("{\"id\":5,\"username\":\"u\",\"roles\":[{\"name\":\"" + role + "\"}],"
                + "\"storeIds\":[" + stores + "],\"branchIDNameDTOs\":[" + branches + "],"
                + "\"companyIDNameDTOs\":[{\"companyId\":7}]}", User.class);
    }

    /**
     * Multi-branch needs the order receiver role and more than one store. The second and third
     * users each lack one of the two and read false.
     */
    @Test
    public void multiBranchNeedsOrderReceiverWithSeveralStores() {
        Prefs prefs = App.getPrefs();
        // setUser replaces the user on the same prefs, so each assertion sees only the most recent
        // call.
        prefs.setUser(user("ROLE_ORDERRECEIVER", 11, 12));
        assertTrue(prefs.getIsMultiBranch());
        prefs.setUser(user("ROLE_PORTAL_USER_1", 11, 12));
        assertFalse(prefs.getIsMultiBranch());
        prefs.setUser(user("ROLE_ORDERRECEIVER", 11));
        assertFalse(prefs.getIsMultiBranch());
    }

    @Test
    public void branchListAndIdsComeFromTheUsersBranchesAndSurviveARestart() {
        // The user is persisted, so a new Prefs built on the same App reads it back; the test uses
        // that to stand for a restart.
        App.getPrefs().setUser(user("ROLE_ORDERRECEIVER", 11, 12));

        // A branch set right after a restart, before anything read the user, still takes its place.
        Prefs restarted = new Prefs(App.getInstance());
        Branch picked = new Branch();
        picked.setId(12);
        // assertSame checks identity: the list slot for id 12 holds the very Branch passed in, not
        // a copy with equal fields.
        restarted.setBranch(picked);
        assertSame(picked, restarted.getBranches().get(1));

        // A third Prefs reads the stored user afresh. It gives user 5, branch 11 (the first of the
        // two), company 7, and both branches with their names.
        Prefs reloaded = new Prefs(App.getInstance());
        assertEquals(5, (int) reloaded.getUserId());
        assertEquals(11, (int) reloaded.getBranchId());
        assertEquals(7, (int) reloaded.getCompanyId());
        assertEquals(2, reloaded.getBranches().size());
        Branch second = reloaded.getBranches().get(1);
        assertEquals(12, (int) second.getId());
        assertEquals("B12", second.getName());
        assertTrue(reloaded.getIsMultiBranch());

        // In multi-branch mode a branch not in the list is ignored.
        Branch unknown = new Branch();
        unknown.setId(99);
        reloaded.setBranch(unknown);
        assertNull(reloaded.getBranch());
    }

    @Test
    public void aClearedLocaleAndAMissingUserReadAsUnset() {
        // After clearLocale, getLocale falls back to Locale.US rather than keeping the German
        // locale set just before.
        Prefs prefs = App.getPrefs();
        prefs.setLocale(Locale.GERMANY);
        prefs.clearLocale();
        assertEquals(Locale.US, prefs.getLocale());
        // Robolectric starts each test with a fresh application, so no user is stored here and the
        // branch id is null.
        assertNull(prefs.getBranchId());
        // No menu languages stored yet: none to choose a second one from.
        assertTrue(prefs.getMenuLanguages().size() < 2);
    }

    /**
     * Builds an item for product 102 with one option (option 7, group 3, quantity 1). Only the
     * item id and the option's own id vary between calls.
     */
    private OrderItem orderItem(int id, int optionId) {
        OrderItem item = gson.fromJson("{id: " + id + ", product: {id: 102}, orderItemOptions: [{id: " + optionId
                + ", option: {id: 7}, parentOptionGroup: {id: 3}, quantity: 1}]}", OrderItem.class);
        // Rewrapping in a HashSet gives both items the same set type before equals and hashCode
        // are compared.
        item.setOrderItemOptions(new HashSet<>(item.getOrderItemOptions()));
        return item;
    }

    @Test
    public void orderItemsOfTheSameContentMatchWhateverTheirIds() {
        // Items 1/31 and 2/32 differ only in their ids. equals holds, and the HashSet keeps just
        // one of them, so hashCode ignores the ids too.
        OrderItem first = orderItem(1, 31);
        OrderItem second = orderItem(2, 32);
        assertEquals(first, second);
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
    }

    /**
     * Every order has the same phone; either name may be passed as null to test how missing names
     * are handled.
     */
    private CustomerOrder order(String firstName, String lastName) {
        CustomerOrder order = new CustomerOrder();
        order.setCustomerPhone("07700 900123");
        order.setCustomerFirstName(firstName);
        order.setCustomerLastName(lastName);
        return order;
    }

    @Test
    public void portalUser3SeesNeitherPhoneNorLastName() {
        // For ROLE_PORTAL_USER_3 the plain getters return empty strings for phone and last name,
        // and the full name is the first name alone. With a null first name, the full name is
        // empty rather than showing the hidden last name.
        App.getPrefs().setUser(user("ROLE_PORTAL_USER_3", 11));
        CustomerOrder order = order("Ann", "Lee");
        assertEquals("", order.getCustomerPhone());
        assertEquals("", order.getCustomerLastName());
        assertEquals("Ann", order.getCustomerFullName());
        assertEquals("", order(null, "Lee").getCustomerFullName());
    }

    @Test
    public void noAddressRoleHidesThePhoneOnlyWhenRestricted() {
        // For ROLE_ORDERRECEIVER_NO_ADDRESS the flag picks the output. false returns the phone and
        // true returns an empty string, while the restricted full name still drops the last name.
        App.getPrefs().setUser(user("ROLE_ORDERRECEIVER_NO_ADDRESS", 11));
        CustomerOrder order = order("Ann", "Lee");
        assertEquals("07700 900123", order.getCustomerPhone(false));
        assertEquals("", order.getCustomerPhone(true));
        assertEquals("Ann", order.getCustomerFullName(true));
    }

    @Test
    public void orderReceiverSeesEverythingAndAMissingLastNameIsLeftOut() {
        // An order receiver gets the phone and the two names joined by one space, even when
        // restricted. A null last name is simply left out, so the result is the first name with no
        // trailing space.
        App.getPrefs().setUser(user("ROLE_ORDERRECEIVER", 11));
        assertEquals("07700 900123", order("Ann", "Lee").getCustomerPhone(true));
        assertEquals("Ann Lee", order("Ann", "Lee").getCustomerFullName(true));
        assertEquals("Ann", order("Ann", null).getCustomerFullName());
    }
}
