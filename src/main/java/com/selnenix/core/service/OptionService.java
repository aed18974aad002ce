/*
 * Sends an edited option to the server as a queued Retrofit call on the ApiService from
 * GenericRestTemplate. The method returns at once, and the ServiceListener later gets the server's
 * answer or null.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Option;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OptionService extends GenericRestTemplate {

    /**
     * The listener gets the option as the server returns it, or null on an error status or
     * failure.
     */
    public static void updateOption(ServiceListener<Option> serviceListener, Option option) {

        ApiService apiService = getApiService();
        Call<Option> call = apiService.updateOption(option);
        call.enqueue(new Callback<Option>() {
            @Override
            public void onResponse(Call<Option> call, Response<Option> response) {
                // Retrofit calls onResponse for every HTTP status, and body() is null unless the
                // status is 2xx, so an error status reaches the listener as null too.
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<Option> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }
}
