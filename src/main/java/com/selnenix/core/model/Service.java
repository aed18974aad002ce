/*
 * Holds the settings of one order type at one branch: flags for active and serving-now state and
 * pre-ordering, three int settings, and a SelfIsolationService reference kept as a plain field.
 * Every member is a plain accessor except equals and hashCode, which go by the persisted id.
 */
package com.selnenix.core.model;

import com.selnenix.core.service.SelfIsolationService;

public class Service extends Persistable {

    private Integer branchId;
    private String orderType;
    private boolean active;
    private boolean servingNow;
    /**
     * orderTime and prepTime are ints here, while CustomerOrder keeps its order time and prep time
     * as strings.
     */
    private int orderTime;
    private int prepTime;
    private int minsBeforeClose;
    private boolean hasPreOrdering;
    private boolean orderForNow;
    private boolean hasPreOrderSettings;
    /**
     * Held by reference only; nothing in this class calls it.
     */
    private SelfIsolationService selfIsolationService;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(int orderTime) {
        this.orderTime = orderTime;
    }

    public int getMinsBeforeClose() {
        return minsBeforeClose;
    }

    public void setMinsBeforeClose(int minsBeforeClose) {
        this.minsBeforeClose = minsBeforeClose;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isServingNow() {
        return servingNow;
    }

    public void setServingNow(boolean servingNow) {
        this.servingNow = servingNow;
    }

    /**
     * Getters for these three booleans use the get prefix, while active and servingNow use is.
     */
    public boolean getHasPreOrdering() {
        return hasPreOrdering;
    }

    public void setHasPreOrdering(boolean hasPreOrdering) {
        this.hasPreOrdering = hasPreOrdering;
    }

    public boolean getOrderForNow() {
        return orderForNow;
    }

    public void setOrderForNow(boolean orderForNow) {
        this.orderForNow = orderForNow;
    }

    public boolean getHasPreOrderSettings() {
        return hasPreOrderSettings;
    }

    public void setHasPreOrderSettings(boolean hasPreOrderSettings) {
        this.hasPreOrderSettings = hasPreOrderSettings;
    }

    public SelfIsolationService getSelfIsolationService() {
        return selfIsolationService;
    }

    public void setSelfIsolationService(SelfIsolationService selfIsolationService) {
        this.selfIsolationService = selfIsolationService;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public int getPrepTime() {
        return prepTime;
    }

    public void setPrepTime(int prepTime) {
        this.prepTime = prepTime;
    }

    @Override
    public boolean equals(Object object) {
        // True only when both services share the same non-null id; a service with a null id equals
        // nothing through this method.
        return object instanceof Service && getId() != null && getId().equals(((Service) object).getId());
    }

    @Override
    public int hashCode() {
        // Class hash plus id hash keeps equal ids hashing alike; with no id it defers to the
        // superclass hashCode.
        return getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode();
    }
}
