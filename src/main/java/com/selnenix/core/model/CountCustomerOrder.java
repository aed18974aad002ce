package com.selnenix.core.model;

/**
 * Filters for the order count query (customerorders/count): the same filters as the subtotal
 * query.
 */
public class CountCustomerOrder extends SubTotalCustomerOrder {
}
