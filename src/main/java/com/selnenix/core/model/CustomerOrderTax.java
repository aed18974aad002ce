package com.selnenix.core.model;

import java.math.BigDecimal;

/**
 * A tax line of an order. chargeMode 2 means rate is a fraction (0.20 for 20%); taxAmount is the
 * charged amount.
 */
public class CustomerOrderTax extends Persistable {

    private String orderType;
    private int chargeMode;
    private String taxLabel;
    private BigDecimal rate;
    private BigDecimal taxAmount;

    public String getOrderType() {
        return orderType;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }
}
