/*
 * Bundles the optional filters of a sales subtotal query, each a nullable field with a getter and
 * setter. The order count filter extends it unchanged. Dates travel as strings, so callers must
 * format them before setting, for instance with getISOStringForDate.
 */
package com.selnenix.core.model;

/**
 * Filters for the sales subtotal query (customerorders/subtotal); platformType is sent as source.
 */
public class SubTotalCustomerOrder {

    /**
     * The ids are boxed, so an unset id is null rather than 0.
     */
    private Integer branchId;
    private Integer companyId;
    /**
     * The status filters are free strings, and nothing here checks them against a fixed set.
     */
    private String orderStatus;
    private String orderConfirmationStatus;
    /**
     * Nothing here checks that fromDate comes before toDate or that either parses as a date.
     */
    private String toDate;
    private String fromDate;
    private String orderType;
    private String paymentType;
    private String platformType;

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderConfirmationStatus() {
        return orderConfirmationStatus;
    }

    public void setOrderConfirmationStatus(String orderConfirmationStatus) {
        this.orderConfirmationStatus = orderConfirmationStatus;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }
}
