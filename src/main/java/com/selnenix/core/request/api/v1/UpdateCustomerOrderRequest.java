/*
 * Wraps one CustomerOrder for the update body; until setCustomerOrder is called, the wrapped order
 * is null.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.CustomerOrder;

/**
 * Body of PUT customerorders: {"customerOrder": {...}}.
 */
public class UpdateCustomerOrderRequest {

    private CustomerOrder customerOrder;

    public CustomerOrder getCustomerOrder() {
        return customerOrder;
    }

    public void setCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }
}
