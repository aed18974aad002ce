/*
 * Mutable holder for a branch id, a customer order id, a confirmation status with its message, and
 * either an order time or a prep time, filled by CustomerOrderService and passed as the single
 * argument to ApiService.updateCustomerOrderOrderConfirmationStatus.
 */
package com.selnenix.core.request.api.v1;

public class OrderConfirmationRequest {

    private Integer branchId;
    private Integer customerOrderId;
    private String orderConfirmationStatus;
    private String orderConfirmationStatusMessage;
    /**
     * Times are kept as plain strings and are not parsed or checked here. CustomerOrderService
     * sets orderTime in one method and prepTime in the other, leaving the unused one null.
     */
    private String orderTime;
    private String prepTime;

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Integer getCustomerOrderId() {
        return customerOrderId;
    }

    public void setCustomerOrderId(Integer customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public String getOrderConfirmationStatus() {
        return orderConfirmationStatus;
    }

    public void setOrderConfirmationStatus(String orderConfirmationStatus) {
        this.orderConfirmationStatus = orderConfirmationStatus;
    }

    public String getOrderConfirmationStatusMessage() {
        return orderConfirmationStatusMessage;
    }

    public void setOrderConfirmationStatusMessage(String orderConfirmationStatusMessage) {
        this.orderConfirmationStatusMessage = orderConfirmationStatusMessage;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setPrepTime(String prepTime) {
        this.prepTime = prepTime;
    }

    public String getPrepTime() {
        return prepTime;
    }
}
