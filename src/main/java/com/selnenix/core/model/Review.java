package com.selnenix.core.model;

/**
 * A customer's review of an order. The app only carries it along with the order.
 */
public class Review extends Persistable {
}
