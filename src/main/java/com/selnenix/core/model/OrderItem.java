/*
 * Holds one line of an order: a product, its chosen options, a quantity and free-text notes,
 * linked back to its CustomerOrder. The subtotal getter recomputes from product price and option
 * subtotals on each call, and equality matches items sharing product and options, ignoring
 * quantity.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Objects;

public class OrderItem extends Persistable {
    /**
     * orderItemId is a String here, while OrderItemOption stores an Integer under the same name.
     */
    private String orderItemId, forWho, instructions;
    private int quantity;
    private BigDecimal purchaseSubTotal;
    private Collection<OrderItemOption> orderItemOptions;
    private Product product;
    private CustomerOrder customerOrder;


    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }


    public String getForWho() {
        return forWho;
    }

    public void setForWho(String forWho) {
        this.forWho = forWho;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Recomputes and overwrites the field on each call, so a value from the setter is replaced on
     * the next read; needs a product and a non-null options collection. Example: price 5.00 with
     * options 2.00 and 0.50 gives 7.50, times quantity 3 is 22.50.
     */
    public BigDecimal getPurchaseSubTotal() {
        purchaseSubTotal = getProduct().getPrice();
        for (OrderItemOption orderItemOption : getOrderItemOptions()) {
            purchaseSubTotal = purchaseSubTotal.add(orderItemOption.getPurchaseSubTotal());
        }
        purchaseSubTotal = purchaseSubTotal.multiply(new BigDecimal(getQuantity()));
        return purchaseSubTotal;
    }

    public void setPurchaseSubTotal(BigDecimal purchaseSubTotal) {
        this.purchaseSubTotal = purchaseSubTotal;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public CustomerOrder getCustomerOrder() {
        return customerOrder;
    }

    public void setCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    public Collection<OrderItemOption> getOrderItemOptions() {
        return orderItemOptions;
    }

    public void setOrderItemOptions(Collection<OrderItemOption> orderItemOptions) {
        this.orderItemOptions = orderItemOptions;
    }


    @Override
    public boolean equals(Object object) {
        if (!(object instanceof OrderItem)) {
            return false;
        }

        OrderItem orderItem = (OrderItem) object;
        // The other item's product is dereferenced first, so it must be non-null.
        if (!orderItem.getProduct().equals(getProduct()))
            return false;
        // Notes are compared only when the other item has them: a null forWho or instructions on
        // the argument matches anything on this item.
        if (orderItem.getForWho() != null && !orderItem.getForWho().equals(getForWho()))
            return false;
        if (orderItem.getInstructions() != null && !orderItem.getInstructions().equals(getInstructions()))
            return false;
        // Mutual containsAll makes option order and duplicates irrelevant; quantity and
        // orderItemId are never compared.
        if (orderItem.getOrderItemOptions().containsAll(getOrderItemOptions()) && getOrderItemOptions().containsAll(orderItem.getOrderItemOptions())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the product alone, which equals always compares, so equal items hash alike.
        return Objects.hashCode(getProduct());
    }

}
