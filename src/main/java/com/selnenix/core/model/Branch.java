/*
 * Holds a store's settings: its name, company link, delivery and tracking flags, confirmation
 * mode, tax number and order-type services. Some fields have getters only and some setters only.
 * active and archive can be set but are not read back here.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * A store of a company with its order-type services and delivery settings.
 */
public class Branch extends Persistable {

    private String name;
    private Integer companyId;
    private boolean active;
    private boolean archive;
    private boolean outsourcedDelivery;
    private boolean hasDriverToStoreNotificationStatus;
    private boolean orderTracking;
    /**
     * This is a plain string rather than an enum, so any other value is kept as it stands.
     */
    private String orderConfirmationSetting;
    private String taxNumber;
    /**
     * Each Service ties the branch to one order type; OpeningTimeService scans this collection and
     * treats null as closed.
     */
    private Collection<Service> services;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public boolean isOutsourcedDelivery() {
        return outsourcedDelivery;
    }

    public void setOutsourcedDelivery(boolean outsourcedDelivery) {
        this.outsourcedDelivery = outsourcedDelivery;
    }

    public boolean getHasDriverToStoreNotificationStatus() {
        return hasDriverToStoreNotificationStatus;
    }

    public boolean isOrderTracking() {
        return orderTracking;
    }

    /**
     * "ORDERCONFIRMATION" when the store confirms orders itself.
     */
    public String getOrderConfirmationSetting() {
        return orderConfirmationSetting;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public Collection<Service> getServices() {
        return services;
    }
}
