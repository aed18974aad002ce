/*
 * Holds the orders screen's order list, single order and branch as LiveData. Each find method
 * passes a MutableLiveData setter to a core service as its result callback, and observers of the
 * matching public LiveData receive the value when the service delivers it. The public fields
 * expose the same objects, typed as read-only LiveData.
 */
package com.norlarex.orderconfirmation.ui.orders;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerOrderService;

import java.util.Collection;

public class OrdersViewModel extends ViewModel {

    private final MutableLiveData<Collection<CustomerOrder>> customerOrders = new MutableLiveData<>();
    private final MutableLiveData<CustomerOrder> customerOrder = new MutableLiveData<>();
    private final MutableLiveData<Branch> branch = new MutableLiveData<>();

    public LiveData<Collection<CustomerOrder>> onCustomerOrders = customerOrders;
    public LiveData<CustomerOrder> onCustomerOrder = customerOrder;
    public LiveData<Branch> onBranch = branch;

    public void findCustomerOrders(Integer offset,
                                   Integer limit,
                                   Integer branchID,
                                   Integer userID,
                                   Integer preOrdered,
                                   String orderConfirmationStatus,
                                   String driverToStoreNotificationStatus,
                                   String fromDate,
                                   String toDate,
                                   String excludeFields) {
        // All filters and paging values pass through unchanged. Each delivered result replaces the
        // previous list through setValue rather than being appended to it.
        CustomerOrderService.findCustomerOrders(customerOrders::setValue, offset, limit, branchID, userID, preOrdered, orderConfirmationStatus, driverToStoreNotificationStatus, fromDate, toDate, excludeFields);
    }

    public LiveData<CustomerOrder> findCustomerOrder(Integer customerOrderId) {
        // The returned object is the same one as onCustomerOrder, so the result reaches observers
        // of either, and a later call overwrites it.
        CustomerOrderService.findById(customerOrder::setValue, customerOrderId);

        return customerOrder;
    }

    public void findBranch(Integer id) {
        // The branch arrives through onBranch, replacing any branch loaded before.
        BranchService.findBranchByID(branch::setValue, id, "all");
    }
}
