/*
 * Reads a branch's services and sends edited services back, both as queued Retrofit calls on the
 * ApiService from GenericRestTemplate. Each method returns at once, and its ServiceListener is
 * called back later with the server's body. It gets null when the status is not 2xx or the request
 * fails, so a null result stands for any error, while an empty list is a real answer.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Service;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceService extends GenericRestTemplate {

    /**
     * The listener gets the branch's services, or null on an error status or failure.
     */
    public static void findServices(ServiceListener<Collection<Service>> serviceListener, Integer branchID) {

        // These are the parameters handed to getServices. With a null branchID the map stays empty
        // and no branch filter is sent; branchID 7 sends branchID=7.
        Map<String, String> params = new HashMap<>();
        if (branchID != null) {
            params.put("branchID", String.valueOf(branchID));
        }

        ApiService apiService = getApiService();
        // The call returns a List, which is handed to the listener unchanged as the Collection it
        // expects.
        Call<List<Service>> call = apiService.getServices(params);
        call.enqueue(new Callback<List<Service>>() {
            @Override
            public void onResponse(Call<List<Service>> call, Response<List<Service>> response) {
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<List<Service>> call, Throwable t) {
                // A transport failure such as no connection or a timeout lands here rather than in
                // onResponse, and it is reported the same way as an error status.
                serviceListener.onResponse(null);
            }
        });
    }

    /**
     * The listener gets the service as the server returns it, or null on an error status or
     * failure.
     */
    public static void updateService(ServiceListener<Service> serviceListener, Service service) {

        ApiService apiService = getApiService();
        Call<Service> call = apiService.updateService(service);
        call.enqueue(new Callback<Service>() {
            @Override
            public void onResponse(Call<Service> call, Response<Service> response) {
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<Service> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }
}
