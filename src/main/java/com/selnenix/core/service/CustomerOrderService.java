/*
 * Wraps the customer-order endpoints of ApiService as static, asynchronous calls whose results
 * reach a ServiceListener on the main thread. Lookups and updates that return an order give null
 * on any failure; confirmation-status updates report success as a Boolean; subtotal and count
 * queries parse a plain-text number and fall back to zero. Each query method turns its optional
 * arguments into a string map, adding an entry only when the value is present, and some methods
 * add fixed filters such as orderStatus PROCESSED.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CountCustomerOrder;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.SubTotalCustomerOrder;
import com.selnenix.core.request.api.v1.OrderConfirmationRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerOrderRequest;
import com.google.gson.Gson;
import com.norlarex.orderconfirmation.data.remote.ApiService;
import com.norlarex.orderconfirmation.utils.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerOrderService extends GenericRestTemplate {

    /**
     * Takes a primitive int id, so a caller cannot pass null here; the listener gets the order, or
     * null on a transport failure or non-2xx status.
     */
    public static void findById(ServiceListener<CustomerOrder> serviceListener,
                                                      int customerOrderId) {

        ApiService apiService = getApiService();
        Call<CustomerOrder> call = apiService.getCustomerOrder(customerOrderId);
        call.enqueue(new Callback<CustomerOrder>() {
            @Override
            public void onResponse(Call<CustomerOrder> call, Response<CustomerOrder> response) {
                serviceListener.onResponse(	response.body());
            }

            @Override
            public void onFailure(Call<CustomerOrder> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }

    /**
     * All ten filter arguments are optional and none is validated; which keys go out depends only
     * on which values are present.
     */
    public static void findCustomerOrders(ServiceListener<List<CustomerOrder>> serviceListener,
                                          Integer offset, Integer limit, Integer branchID,
                                          Integer userID, Integer preOrdered, String orderConfirmationStatus,
                                          String driverToStoreNotificationStatus,  String fromDate,
                                          String toDate,  String excludeFields) {

        Map<String, String> params = new HashMap<>();

        // Integer filters such as offset and limit are sent only when non-null, as decimal text.
        if (offset != null) {
            params.put("offset", String.valueOf(offset));
        }
        if (limit != null) {
            params.put("limit", String.valueOf(limit));
        }

        if (branchID != null) {
            params.put("branchID", String.valueOf(branchID));
        }
        if (userID != null) {
            params.put("userID", String.valueOf(userID));
        }
        if (preOrdered != null) {
            params.put("preOrdered", String.valueOf(preOrdered));
        }

        // The condition tests a constant, not an argument, so no caller input affects whether
        // orderStatus PROCESSED is sent.
        if (StringUtils.hasText("PROCESSED")) {
            params.put("orderStatus", "PROCESSED");
        }

        // String filters are gated by StringUtils.hasText instead of a plain null check, so the
        // text itself decides whether the key goes out.
        if (StringUtils.hasText(fromDate)) {
            params.put("fromDate", fromDate);
        }
        if (StringUtils.hasText(toDate)) {
            params.put("toDate", toDate);
        }
        if (StringUtils.hasText(excludeFields)) {
            params.put("excludeFields", excludeFields);
        }
        // Only the exact status PENDING adds a sort, oldest orderdate first; any other value or
        // null sends no sort keys. The null check comes first so equals is never called on null.
        if (orderConfirmationStatus != null && orderConfirmationStatus.equals("PENDING")) {
            params.put("orderByColumn", "orderdate");
            params.put("order", "ASC");
        }

        // The status is still sent as a filter too, so PENDING yields both the filter and the
        // ascending sort.
        if (StringUtils.hasText(orderConfirmationStatus)) {
            params.put("orderConfirmationStatus", orderConfirmationStatus);
        }

        if (StringUtils.hasText(driverToStoreNotificationStatus)) {
            params.put("driverToStoreNotificationStatus", driverToStoreNotificationStatus);
        }
        ApiService apiService = getApiService();
        Call<List<CustomerOrder>> call = apiService.getCustomerOrders(params);
        call.enqueue(new Callback<List<CustomerOrder>>() {
            @Override
            public void onResponse(Call<List<CustomerOrder>> call, Response<List<CustomerOrder>> response) {
                serviceListener.onResponse(	response.body());
            }

            @Override
            public void onFailure(Call<List<CustomerOrder>> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }

    public static void findLatestCustomerOrder(ServiceListener<List<CustomerOrder>> serviceListener,
                                               Integer branchID, Integer userID, String orderConfirmationStatus) {

        Map<String, String> params = new HashMap<>();
        // Offset 0 and limit 1 together with orderdate DESC below ask for only the newest matching
        // order; the listener still receives a list, which may be empty or null.
        params.put("offset", "0");
        params.put("limit", "1");

        if (branchID != null) {
            params.put("branchID", String.valueOf(branchID));
        }

        if (userID != null) {
            params.put("userID", String.valueOf(userID));
        }

        // These filters are fixed for every call; excludeFields ALL is passed to the server as
        // given.
        params.put("orderStatus", "PROCESSED");
        params.put("excludeFields", "ALL");
        params.put("orderByColumn", "orderdate");
        params.put("order", "DESC");
        // Unlike branchID and userID, the status is put without a null check, so a null argument
        // becomes a null map value.
        params.put("orderConfirmationStatus", orderConfirmationStatus);

        ApiService apiService = getApiService();
        Call<List<CustomerOrder>> call = apiService.getCustomerOrders(params);
        call.enqueue(new Callback<List<CustomerOrder>>() {
            @Override
            public void onResponse(Call<List<CustomerOrder>> call, Response<List<CustomerOrder>> response) {
                serviceListener.onResponse(	response.body());
            }

            @Override
            public void onFailure(Call<List<CustomerOrder>> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }


    public static void updateCustomerOrder(ServiceListener<CustomerOrder> serviceListener,
                                           CustomerOrder customerOrder) {

        // The order is wrapped in an UpdateCustomerOrderRequest before sending; the listener gets
        // the order the server sends back, or null on a transport failure or non-2xx status.
        UpdateCustomerOrderRequest updateCustomerOrderRequest = new UpdateCustomerOrderRequest();
        updateCustomerOrderRequest.setCustomerOrder(customerOrder);
        ApiService apiService = getApiService();
        Call<CustomerOrder> call = apiService.updateCustomerOrder(updateCustomerOrderRequest);
        call.enqueue(new Callback<CustomerOrder>() {
            @Override
            public void onResponse(Call<CustomerOrder> call, Response<CustomerOrder> response) {
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<CustomerOrder> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }

    /**
     * The listener gets true when the server answers with a 2xx status, and false on an error
     * status or a transport failure such as a timeout.
     */
    public static void updateCustomerOrderOrderConfirmationStatus(ServiceListener<Boolean> serviceListener,
                                                                  Integer branchId,
         Integer customerOrderId, String orderConfirmationStatus, String orderConfirmationStatusMessage, String orderTime) {


        OrderConfirmationRequest orderConfirmationRequest = new OrderConfirmationRequest();
        orderConfirmationRequest.setBranchId(branchId);
        orderConfirmationRequest.setCustomerOrderId(customerOrderId);
        orderConfirmationRequest.setOrderConfirmationStatus(orderConfirmationStatus);
        orderConfirmationRequest.setOrderConfirmationStatusMessage(orderConfirmationStatusMessage);
        // Only orderTime is set here and prepTime stays null, which is the one difference from the
        // prep-time variant below.
        orderConfirmationRequest.setOrderTime(orderTime);

        ApiService apiService = getApiService();
        // The response has no body to read, so only its status code decides the result.
        Call<Void> call = apiService.updateCustomerOrderOrderConfirmationStatus(orderConfirmationRequest);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                serviceListener.onResponse(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                serviceListener.onResponse(false);
            }
        });
    }

    /**
     * Sends the same kind of request to the same endpoint as
     * updateCustomerOrderOrderConfirmationStatus, but fills prepTime and leaves orderTime null;
     * its listener gets true only on a 2xx status and false on an error status or transport
     * failure.
     */
    public static void updateCustomerOrderOrderConfirmationStatusWithPrepTime(ServiceListener<Boolean> serviceListener,
                                                                  Integer branchId,
                                                                  Integer customerOrderId, String orderConfirmationStatus, String orderConfirmationStatusMessage, String prepTime) {


        OrderConfirmationRequest orderConfirmationRequest = new OrderConfirmationRequest();
        orderConfirmationRequest.setBranchId(branchId);
        orderConfirmationRequest.setCustomerOrderId(customerOrderId);
        orderConfirmationRequest.setOrderConfirmationStatus(orderConfirmationStatus);
        orderConfirmationRequest.setOrderConfirmationStatusMessage(orderConfirmationStatusMessage);
        orderConfirmationRequest.setPrepTime(prepTime);

        new Gson().toJson(orderConfirmationRequest);
        ApiService apiService = getApiService();
        Call<Void> call = apiService.updateCustomerOrderOrderConfirmationStatus(orderConfirmationRequest);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                serviceListener.onResponse(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                serviceListener.onResponse(false);
            }
        });
    }

    public static void updateCustomerOrderDriverToStoreNotificationStatus(ServiceListener<CustomerOrder> serviceListener,
                                                                          CustomerOrder customerOrder) {

        ApiService apiService = getApiService();
        // The order itself is sent, not wrapped in a request object as in updateCustomerOrder; the
        // listener gets the server's returned order or null.
        Call<CustomerOrder> call = apiService.updateCustomerOrderDriverToStoreNotificationStatus(customerOrder);
        call.enqueue(new Callback<CustomerOrder>() {
            @Override
            public void onResponse(Call<CustomerOrder> call, Response<CustomerOrder> response) {
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<CustomerOrder> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }




    public static void getSubTotalCustomerOrders(ServiceListener<BigDecimal> serviceListener,
                                       SubTotalCustomerOrder order) {

        Map<String, String> params = new HashMap<>();
        // Six keys are always sent from the filter object; String.valueOf turns the ids into text,
        // and the other values are put as returned.
        params.put("branchID", String.valueOf(order.getBranchId()));
        params.put("companyId", String.valueOf(order.getCompanyId()));
        params.put("orderStatus", order.getOrderStatus());
        params.put("orderConfirmationStatus", order.getOrderConfirmationStatus());
        params.put("toDate", order.getToDate());
        params.put("fromDate", order.getFromDate());

        if (order.getOrderType() != null) {
            params.put("orderType", order.getOrderType());
        }
        if (order.getPaymentType() != null) {
            params.put("paymentType", order.getPaymentType());
        }
        if (order.getPlatformType() != null) {
            // The platform type goes out under the key source, not platformType.
            params.put("source", order.getPlatformType());
        }

        ApiService apiService = getApiService();
        Call<String> call = apiService.getSubTotalCustomerOrders(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                BigDecimal result = BigDecimal.ZERO;
                try {
                    // The server replies with a plain-text number, e.g. "125.50" becomes 125.50. A
                    // null body, as on a non-2xx status, makes the BigDecimal constructor throw
                    // NullPointerException, and text that is not a number throws
                    // NumberFormatException; both give 0.
                    result = new BigDecimal(response.body());
                } catch(NullPointerException | NumberFormatException ex) {
                    result = BigDecimal.ZERO;
                }
                serviceListener.onResponse(result);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure also gives 0, so the listener cannot tell a real zero total
                // from a failed call.
                serviceListener.onResponse(BigDecimal.ZERO);
            }
        });
    }

    /**
     * Builds the same filters as getSubTotalCustomerOrders but asks the count endpoint; the count
     * arrives as a BigDecimal, e.g. "7" gives 7, with the same fallback to zero on any failure.
     */
    public static void getCountCustomerOrders(ServiceListener<BigDecimal> serviceListener,
                                             CountCustomerOrder order) {

        Map<String, String> params = new HashMap<>();
        params.put("branchID", String.valueOf(order.getBranchId()));
        params.put("companyId", String.valueOf(order.getCompanyId()));
        params.put("orderStatus", order.getOrderStatus());
        params.put("orderConfirmationStatus", order.getOrderConfirmationStatus());
        params.put("toDate", order.getToDate());
        params.put("fromDate", order.getFromDate());

        if (order.getOrderType() != null) {
            params.put("orderType", order.getOrderType());
        }
        if (order.getPaymentType() != null) {
            params.put("paymentType", order.getPaymentType());
        }
        if (order.getPlatformType() != null) {
            params.put("source", order.getPlatformType());
        }

        ApiService apiService = getApiService();
        Call<String> call = apiService.getCountCustomerOrders(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                BigDecimal result = BigDecimal.ZERO;
                try {
                    result = new BigDecimal(response.body());
                } catch(NullPointerException | NumberFormatException ex) {
                    result = BigDecimal.ZERO;
                }
                serviceListener.onResponse(result);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                serviceListener.onResponse(BigDecimal.ZERO);
            }
        });
    }
}
