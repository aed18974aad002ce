/*
 * Holds one customer order as a persistable record: customer and contact details, status strings,
 * stored BigDecimal amounts, an address, taxes, items and a review, all set and read through plain
 * accessors. The phone and last-name getters, and the full-name getter built on them, read the
 * logged-in user's roles from App.getPrefs() on every call. They return an empty string when a
 * hiding role is present, so their results depend on global app state as well as on this object.
 * Two orders are equal by persisted id alone, and nothing here computes or checks totals.
 */
package com.selnenix.core.model;

import com.norlarex.orderconfirmation.App;

import java.math.BigDecimal;
import java.util.Collection;

/*
    Customerorder  table to identify a customer transaction
 */


public class CustomerOrder extends Persistable {
    /**
     * A string of its own, separate from the inherited id that equals and hashCode use.
     */
    private String transId;
    /**
     * Date and time stay plain strings; nothing in this class parses or validates them.
     */
    private String orderDate;
    private String orderTime;
    private String customerPhone;
    private String customerFirstName;
    private String customerLastName;
    /**
     * Three flags declared together; each has its own get-prefixed getter and setter further down.
     */
    private boolean phoneNotify, sendSms, sendFax;
    /**
     * Order type is a plain string, with no list of allowed values in this class.
     */
    private String orderType;
    private String orderStatus;
    private String billingStatus;
    private String printingStatus;
    private String currencyCode;
    private String creditStatus;
    private String location, prepTime;
    private BigDecimal serviceFee;
    private String promoCode;

    private String customerType;

    private String ipAddress;
    private String paymentGateway, paymentGatewayReference;

    private String specialInstructions;
    private String sitePreference;
    private boolean preOrdered;


    /**
     * Amounts from here down start as null and are only stored; no method in this class adds,
     * subtracts or cross-checks them, so any total must be set by the caller.
     */
    private BigDecimal deliveryCharge;
    private BigDecimal driverTip;
    private BigDecimal amount;
    private BigDecimal subTotal;
    private BigDecimal surCharge;
    private BigDecimal orderDiscount;
    private BigDecimal promoCodeDiscount;
    private BigDecimal orderCredit, vipDiscount;
    private boolean firstCustomerOrder;

    private String paymentType;

    private Review review;
    private CustomerOrderAddress customerOrderAddress;
    /**
     * Both collections are kept by reference as passed to their setters and start as null.
     */
    private Collection<CustomerOrderTax> customerOrderTaxes;
    private Collection<OrderItem> orderItems;

    /**
     * Plain nullable ids rather than linked objects; nothing here checks them against the address
     * or items.
     */
    private Integer customerId;
    private Integer branchId;

    /**
     * Confirmation status and its message are separate strings; setting one does not touch the
     * other.
     */
    private String orderConfirmationStatus;
    private String orderConfirmationStatusMessage;

    private boolean selfIsolation;


    private String driverToStoreNotificationStatus;


    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getCustomerPhone() {
        // Delegates with restricted false, so only the ROLE_PORTAL_USER_3 role hides the number.
        return getCustomerPhone(false);
    }

    /**
     * The restricted flag widens the set of hiding roles from one to four: with it true, the three
     * NO_ADDRESS roles also blank the number. For example, a user holding only
     * ROLE_ORDERRECEIVER_NO_ADDRESS gets the stored number from getCustomerPhone() but an empty
     * string from getCustomerPhone(true).
     */
    public String getCustomerPhone(boolean restricted) {
        // When the user has no role collection the number is returned unhidden; the user object
        // itself is read without a null check.
        if (App.getPrefs().getUser().getRoles() != null) {
            for (Role role : App.getPrefs().getUser().getRoles()) {
                if (role.getName().equals("ROLE_PORTAL_USER_3") || (restricted && (role.getName().equals("ROLE_ORDERRECEIVER_NO_ADDRESS") || role.getName().equals("ROLE_PORTAL_USER_1_NO_ADDRESS") || role.getName().equals("ROLE_PORTAL_USER_2_NO_ADDRESS")))) {
                    // The first matching role ends the scan, so role order does not change the
                    // result.
                    return "";
                }
            }
        }
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public String getCustomerLastName() {
        // The flag passed here makes no difference, since the restricted overload does not read
        // it.
        return getCustomerLastName(false);
    }

    /**
     * Unlike the phone getter, the restricted flag is not read: all four roles hide the last name
     * in both overloads, and any other role or a null role collection returns the stored value,
     * possibly null.
     */
    public String getCustomerLastName(boolean restricted) {
        if (App.getPrefs().getUser().getRoles() != null) {
            for (Role role : App.getPrefs().getUser().getRoles()) {
                if (role.getName().equals("ROLE_PORTAL_USER_3") || role.getName().equals("ROLE_ORDERRECEIVER_NO_ADDRESS") || role.getName().equals("ROLE_PORTAL_USER_1_NO_ADDRESS") || role.getName().equals("ROLE_PORTAL_USER_2_NO_ADDRESS")) {
                    return "";
                }
            }
        }
        return customerLastName;
    }

    public String getCustomerFullName() {
        return getCustomerFullName(false);
    }

    public String getCustomerFullName(boolean restricted) {
        // A null first name returns the last name alone, hidden by role as above; it can be null.
        if(customerFirstName == null) {
            return getCustomerLastName(restricted);
        }
        else if(getCustomerLastName(restricted) == null || getCustomerLastName(restricted).isEmpty()) {
            return customerFirstName;
        }
        // Reached only when the getter returned a non-empty value, which happens only with no
        // hiding role, so the field read here equals that result; "Ana" and "Lee" give "Ana Lee".
        return customerFirstName + " " + customerLastName;
    }

    /**
     * Stores the raw name; hiding by role happens only on read, so the stored value is never
     * altered by it.
     */
    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }


    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getBillingStatus() {
        return billingStatus;
    }

    public void setBillingStatus(String billingStatus) {
        this.billingStatus = billingStatus;
    }

    public String getPrintingStatus() {
        return printingStatus;
    }

    public void setPrintingStatus(String printingStatus) {
        this.printingStatus = printingStatus;
    }

    public String getCreditStatus() {
        return creditStatus;
    }

    public void setCreditStatus(String creditStatus) {
        this.creditStatus = creditStatus;
    }

    /**
     * Boolean flags here use get rather than is in their getter names, unlike isPreOrdered below.
     */
    public boolean getPhoneNotify() {
        return phoneNotify;
    }

    public void setPhoneNotify(boolean phoneNotify) {
        this.phoneNotify = phoneNotify;
    }

    public boolean getSendFax() {
        return sendFax;
    }

    public void setSendFax(boolean sendFax) {
        this.sendFax = sendFax;
    }

    public boolean getSendSms() {
        return sendSms;
    }

    public void setSendSms(boolean sendSms) {
        this.sendSms = sendSms;
    }

    public boolean isPreOrdered() {
        return preOrdered;
    }

    public void setPreOrdered(boolean preOrdered) {
        this.preOrdered = preOrdered;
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

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOrderTime() {
        return orderTime;

    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }


    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getSitePreference() {
        return sitePreference;
    }

    public void setSitePreference(String sitePreference) {
        this.sitePreference = sitePreference;
    }


    public String getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentGateway(String paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public String getPaymentGatewayReference() {
        return paymentGatewayReference;
    }

    public void setPaymentGatewayReference(String paymentGatewayReference) {
        this.paymentGatewayReference = paymentGatewayReference;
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

    public boolean isSelfIsolation() {
        return selfIsolation;
    }

    public void setSelfIsolation(boolean selfIsolation) {
        this.selfIsolation = selfIsolation;
    }

    public String getDriverToStoreNotificationStatus() {
        return driverToStoreNotificationStatus;
    }

    public void setDriverToStoreNotificationStatus(String driverToStoreNotificationStatus) {
        this.driverToStoreNotificationStatus = driverToStoreNotificationStatus;
    }

    public BigDecimal getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(BigDecimal deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public BigDecimal getSurCharge() {
        return surCharge;
    }

    public void setSurCharge(BigDecimal surCharge) {
        this.surCharge = surCharge;
    }

    public BigDecimal getDriverTip() {
        return driverTip;
    }

    public void setDriverTip(BigDecimal driverTip) {
        this.driverTip = driverTip;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public BigDecimal getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(BigDecimal orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public BigDecimal getPromoCodeDiscount() {
        return promoCodeDiscount;
    }

    public void setPromoCodeDiscount(BigDecimal promoCodeDiscount) {
        this.promoCodeDiscount = promoCodeDiscount;
    }

    public BigDecimal getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(BigDecimal vipDiscount) {
        this.vipDiscount = vipDiscount;
    }


    public BigDecimal getOrderCredit() {
        return orderCredit;
    }

    public void setOrderCredit(BigDecimal orderCredit) {
        this.orderCredit = orderCredit;
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public CustomerOrderAddress getCustomerOrderAddress() {
        return customerOrderAddress;
    }

    public void setCustomerOrderAddress(CustomerOrderAddress customerOrderAddress) {
        this.customerOrderAddress = customerOrderAddress;
    }

    public Collection<CustomerOrderTax> getCustomerOrderTaxes() {
        return customerOrderTaxes;
    }

    public void setCustomerOrderTaxes(Collection<CustomerOrderTax> customerOrderTaxes) {
        this.customerOrderTaxes = customerOrderTaxes;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }


    public boolean isFirstCustomerOrder() {
        return firstCustomerOrder;
    }

    public void setFirstCustomerOrder(boolean firstCustomerOrder) {
        this.firstCustomerOrder = firstCustomerOrder;
    }

    public boolean hasSpecialInstructions() {
        // Whitespace-only text counts as absent: "  " trims to length zero and gives false, as
        // does null.
        return specialInstructions != null && specialInstructions.trim().length() != 0;
    }

    public Collection<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(Collection<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public boolean equals(Object object) {
        // True only when both orders carry the same non-null id; an order whose id is null is
        // equal to nothing through this method, itself included.
        return object instanceof CustomerOrder && getId() != null && getId().equals(((CustomerOrder) object).getId());
    }

    @Override
    public int hashCode() {
        // Adds the class hash to the id hash so equal ids give equal hashes; without an id it
        // falls back to the superclass hashCode.
        return getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode();
    }

    /**
     * Location and prepTime are free strings, not parsed here; prepTime is an int on Service.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPrepTime() {
        return prepTime;
    }

    public void setPrepTime(String prepTime) {
        this.prepTime = prepTime;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }
}
