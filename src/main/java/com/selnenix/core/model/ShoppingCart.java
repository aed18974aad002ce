/*
 * Keeps the items of one branch's pending order and sums their purchase subtotals into a total.
 * Increment, decrement and replace find an item by comparing getOrderItemId with the given id,
 * while addOrderItem merges by OrderItem.equals, so the two lookups can disagree. getItems hands
 * out the live collection, so callers change the cart directly through it.
 */
package com.selnenix.core.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is responsible for storing pending
 * order objects.
 */
public class ShoppingCart implements Serializable {

    private Integer branchId;
    private Collection<OrderItem> items = new LinkedList<>();
    private BigDecimal value;

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Collection<OrderItem> getItems() {
        return items;
    }

    public void setItems(Collection<OrderItem> items) {
        this.items = items;
    }

    public void decrementOrderItem(String barcode) {
        for (OrderItem item : items) {
            if (item.getOrderItemId().equals(barcode)) {
                // A quantity of 1 removes the entry rather than leaving it at zero; e.g. 3 becomes
                // 2, but 1 drops the item.
                if (item.getQuantity() == 1) {
                    items.remove(item);
                } else {
                    item.setQuantity(item.getQuantity() - 1);
                }
                // Stopping right after the first match keeps the loop from advancing its iterator
                // over a list that remove just changed, which would throw
                // ConcurrentModificationException; only the first item with that id is touched.
                break;
            }
        }
    }

    public void incrementOrderItem(String barcode) {
        for (OrderItem item : items) {
            // If no item carries the id, the cart is left unchanged.
            if (item.getOrderItemId().equals(barcode)) {
                item.setQuantity(item.getQuantity() + 1);
                break;
            }
        }
    }

    public void replaceOrderItem(OrderItem newItem) {
        List<OrderItem> list = new LinkedList<>();
        for (OrderItem item : items) {
            if (item.getOrderItemId().equals(newItem.getOrderItemId())) {
                list.add(newItem);
            } else {
                list.add(item);
            }
        }
        // A fresh list replaces the field, so a collection taken earlier from getItems no longer
        // reflects the cart. If no id matches, newItem is not added.
        items = new LinkedList<>(list);

    }

    public void addOrderItem(OrderItem item) {

        boolean found = false;
        for (OrderItem stored : this.items) {
            // A match adds the incoming quantity to the stored one, e.g. stored 2 plus added 3
            // gives 5, and the incoming object itself is not kept.
            if (stored.equals(item)) {
                stored.setQuantity(stored.getQuantity() + item.getQuantity());
                found = true;
                break;
            }
        }
        //this item does not exists,
        if (!found) {
            this.items.add(item);
        }

    }

    public void clear() {
        items.clear();
    }

    /**
     * Counts entries, not units: two items with quantity 3 each give 2.
     */
    public int getItemCount() {
        return this.items.size();
    }

    public BigDecimal getValue() {
        // The total is rebuilt from zero on every call, so it follows any change to items; an
        // empty cart gives 0.
        value = BigDecimal.ZERO;
        for (OrderItem item : items) {
            value = value.add(item.getPurchaseSubTotal());
        }
        return value;
    }


}
