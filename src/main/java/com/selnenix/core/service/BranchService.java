/*
 * Reads and updates a branch record asynchronously through the shared ApiService, passing the
 * server's Branch, or null on a transport failure or non-2xx status, to the listener on the main
 * thread.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Branch;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BranchService extends GenericRestTemplate {

    public static void findBranchByID(ServiceListener<Branch> serviceListener, Integer branchId, String excludeFields) {

        Map<String, String> params = new HashMap<>();

        // Only excludeFields is optional here; when it is null the query map stays empty and the
        // call carries just the branch id.
        if (excludeFields != null)
            params.put("excludeFields", excludeFields);

        ApiService apiService = getApiService();
        Call<Branch> call = apiService.getBranch(branchId, params);
        call.enqueue(new Callback<Branch>() {
            @Override
            public void onResponse(Call<Branch> call, Response<Branch> response) {
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<Branch> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }

    public static void updateBranch(ServiceListener<Branch> serviceListener, Branch branch) {

        ApiService apiService = getApiService();
        // The listener receives the Branch the server returns after the update, not the object
        // passed in.
        Call<Branch> call = apiService.updateBranch(branch);
        call.enqueue(new Callback<Branch>() {
            @Override
            public void onResponse(Call<Branch> call, Response<Branch> response) {
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<Branch> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }
}
