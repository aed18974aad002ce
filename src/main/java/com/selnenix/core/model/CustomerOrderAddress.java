package com.selnenix.core.model;

import java.util.Collection;

/**
 * The delivery address of an order as a list of named fields.
 */
public class CustomerOrderAddress extends Persistable {

    private Collection<CustomerOrderAddressField> customerOrderAddressFields;

    public Collection<CustomerOrderAddressField> getCustomerOrderAddressFields() {
        return customerOrderAddressFields;
    }
}
