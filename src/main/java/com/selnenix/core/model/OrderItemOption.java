/*
 * Holds one chosen option inside an order item, with a quantity and the option group and parent
 * option it sits under. Its subtotal feeds OrderItem's subtotal.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Objects;

public class OrderItemOption extends Persistable {
    /**
     * An Integer, unlike the String orderItemId on OrderItem; nothing here ties it to that item.
     */
    private Integer orderItemId;
    private int quantity;
    private BigDecimal purchaseSubTotal;
    private Option option;
    private OptionGroup parentOptionGroup;

    private Option parentOption;


    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPurchaseSubTotal() {
        // Recomputed and overwritten on each read as option price times quantity, e.g. 1.25 times
        // 2 gives 2.50; needs a non-null option.
        purchaseSubTotal = option.getPrice();
        purchaseSubTotal = purchaseSubTotal.multiply(new BigDecimal(getQuantity()));
        return purchaseSubTotal;
    }

    public void setPurchaseSubTotal(BigDecimal purchaseSubTotal) {
        this.purchaseSubTotal = purchaseSubTotal;
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    public OptionGroup getParentOptionGroup() {
        return parentOptionGroup;
    }

    public void setParentOptionGroup(OptionGroup parentOptionGroup) {
        this.parentOptionGroup = parentOptionGroup;
    }

    public Option getParentOption() {
        return parentOption;
    }

    public void setParentOption(Option parentOption) {
        this.parentOption = parentOption;
    }

    public Integer getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(Integer orderItemId) {
        this.orderItemId = orderItemId;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof OrderItemOption)) {
            return false;
        }
        OrderItemOption orderItemOption = (OrderItemOption) object;
        // Compares option, parent group and quantity, not parentOption or orderItemId; a null
        // option or parent group on this object throws.
        if (!getOption().equals(orderItemOption.getOption())) {
            return false;
        }
        if (!getParentOptionGroup().equals(orderItemOption.getParentOptionGroup())) {
            return false;
        }
        if (getQuantity() != orderItemOption.getQuantity()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values equals compares, so equal options hash alike.
        return Objects.hash(getOption(), getParentOptionGroup(), getQuantity());
    }
}
