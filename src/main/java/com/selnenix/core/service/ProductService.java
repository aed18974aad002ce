/*
 * Sends an edited product to the server as a queued Retrofit call on the shared ApiService. The
 * method returns before any answer, and the ServiceListener is called back later with the result.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Product;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductService extends GenericRestTemplate {

    /**
     * The listener gets the product as the server returns it, or null on an error status or
     * failure.
     */
    public static void updateProduct(ServiceListener<Product> serviceListener, Product product) {

        ApiService apiService = getApiService();
        Call<Product> call = apiService.updateProduct(product);
        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                // onResponse runs for error statuses as well, and a non-2xx response has a null
                // body, so the listener cannot tell an error status from a failure.
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }
}
