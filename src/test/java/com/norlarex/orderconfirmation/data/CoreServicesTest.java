/*
 * Runs sign-in and the asynchronous order and branch services against the server that
 * StubServerRule provides. Each service call takes a callback that writes into a one-element
 * array, and StubServerRule.await polls until that slot is no longer null before the test asserts.
 * Signing in stores a token in App.getPrefs(), and later calls rely on it. Without the token the
 * server refuses, and the services report false or zero instead of leaving the callback silent.
 * Records are read back through StubServerRule.api() to confirm what a call changed or to compute
 * expected totals.
 */
package com.norlarex.orderconfirmation.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.StubServerRule;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CountCustomerOrder;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.SubTotalCustomerOrder;
import com.selnenix.core.model.User;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerOrderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

/**
 * Sign-in and the order calls against the REST stand-in: token, results and their fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

    /**
     * JUnit builds a new test instance, and with it a new rule, for each test method, so no
     * sign-in carries over.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void signsInAndReadsAPendingOrderBack() {
        // signIn hands back the User with the password used, and leaves a token and the
        // multi-branch flag in the shared prefs.
        User user = server.signIn("multi", "multi123");
        assertEquals("multi123", user.getPassword());
        assertNotNull(App.getPrefs().getToken());
        assertTrue(App.getPrefs().getIsMultiBranch());

        // As NewOrderCheckService asks for a multi-branch user's pending orders, then one in full.
        List<CustomerOrder>[] pending = new List[1];
        // The callback fires later, so it writes into an array slot that await can poll. For the
        // multi user, the PENDING filter returns five orders.
        CustomerOrderService.findCustomerOrders(orders -> pending[0] = orders, 0, 100, null,
                user.getId(), null, "PENDING", null, null, null, "orderitems");
        StubServerRule.await(() -> pending[0] != null);
        assertEquals(5, pending[0].size());
        CustomerOrder[] order = new CustomerOrder[1];
        // The first pending order is fetched again by id, and this time it comes back with its
        // items filled.
        CustomerOrderService.findById(o -> order[0] = o, pending[0].get(0).getId());
        StubServerRule.await(() -> order[0] != null);
        assertEquals("Ann Lee", order[0].getCustomerFullName());
        assertFalse(order[0].getOrderItems().isEmpty());
    }

    @Test
    public void branchIsFoundWithNoFieldsExcluded() {
        server.signIn("demo", "demo123");
        Branch[] branch = new Branch[1];
        // A null last argument excludes no fields, so the branch returns with its id set.
        BranchService.findBranchByID(b -> branch[0] = b, 1, null);
        StubServerRule.await(() -> branch[0] != null);
        assertEquals(1, (int) branch[0].getId());
    }

    @Test
    public void wrongPasswordSignsNobodyIn() {
        // A refused password yields a null user and leaves no token in the prefs.
        assertNull(server.signIn("demo", "wrong"));
        assertNull(App.getPrefs().getToken());
    }

    @Test
    public void statusUpdateReportsTheServersAnswer() {
        // A Boolean slot, not a boolean, so null can mean no answer yet. The first call is made
        // before any sign-in; the refusal still reaches the callback as false, so await ends.
        Boolean[] result = new Boolean[1];
        CustomerOrderService.updateCustomerOrderOrderConfirmationStatus(r -> result[0] = r, 1, 1,
                "ACCEPTED", null, "ASAP 30 Minutes");
        StubServerRule.await(() -> result[0] != null);
        assertFalse("signed out: 401", result[0]);

        server.signIn("demo", "demo123");
        // The slot is reset so await waits for the second answer instead of seeing the first.
        result[0] = null;
        CustomerOrderService.updateCustomerOrderOrderConfirmationStatus(r -> result[0] = r, 1, 1,
                "ACCEPTED", null, "ASAP 30 Minutes");
        StubServerRule.await(() -> result[0] != null);
        assertTrue(result[0]);
        // The stored copy of order 1 carries the new status, which shows the update reached the
        // server.
        JsonObject stored = StubServerRule.api().find("customerorders", 1);
        assertEquals("ACCEPTED", stored.get("orderConfirmationStatus").getAsString());
    }

    @Test
    public void countAndSubtotalComeFromTheServerOrFallBackToZero() {
        server.signIn("demo", "demo123");
        // The query covers branch 1, the signed-in user's company, and PROCESSED orders with
        // COMPLETED confirmation from eight days ago to today. The server counts four of them.
        CountCustomerOrder query = new CountCustomerOrder();
        query.setBranchId(1);
        query.setCompanyId(App.getPrefs().getCompanyId());
        query.setOrderStatus("PROCESSED");
        query.setOrderConfirmationStatus("COMPLETED");
        query.setFromDate(LocalDate.now().minusDays(8).toString());
        query.setToDate(LocalDate.now().toString());

        BigDecimal[] count = new BigDecimal[1];
        CustomerOrderService.getCountCustomerOrders(c -> count[0] = c, query);
        StubServerRule.await(() -> count[0] != null);
        assertEquals(4, count[0].intValue());

        // The expected subtotal is the sum of the stored subTotal of orders 5, 7, 8 and 10.
        // compareTo is used because BigDecimal.equals also compares scale, so 10.5 and 10.50 would
        // count as different.
        BigDecimal expected = BigDecimal.ZERO;
        for (int id : new int[]{5, 7, 8, 10}) {
            expected = expected.add(StubServerRule.api().find("customerorders", id).get("subTotal").getAsBigDecimal());
        }
        BigDecimal[] subTotal = new BigDecimal[1];
        CustomerOrderService.getSubTotalCustomerOrders(s -> subTotal[0] = s, query);
        StubServerRule.await(() -> subTotal[0] != null);
        assertEquals(0, expected.compareTo(subTotal[0]));

        // A missing date cannot be sent; signed out the server refuses: both read as zero.
        query.setToDate(null);
        count[0] = null;
        CustomerOrderService.getCountCustomerOrders(c -> count[0] = c, query);
        StubServerRule.await(() -> count[0] != null);
        // assertEquals uses BigDecimal.equals here, so the fallback must be exactly
        // BigDecimal.ZERO with scale 0.
        assertEquals(BigDecimal.ZERO, count[0]);
        query.setToDate(LocalDate.now().toString());
        // clear() also drops the token, so the subtotal request that follows is refused.
        App.getPrefs().clear();
        subTotal[0] = null;
        CustomerOrderService.getSubTotalCustomerOrders(s -> subTotal[0] = s, query);
        StubServerRule.await(() -> subTotal[0] != null);
        assertEquals(BigDecimal.ZERO, subTotal[0]);
    }
}
