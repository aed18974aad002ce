/*
 * Fetches application version records through the shared ApiService and hands each result to a
 * ServiceListener. Both methods enqueue the call, so they return at once and the listener runs
 * later on the main thread, as set up in GenericRestTemplate. A transport failure and an HTTP
 * error status both reach the listener as null, so callers cannot tell them apart.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.ApplicationVersion;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationVersionService extends GenericRestTemplate {

    public static void findApplicationVersions(ServiceListener<List<ApplicationVersion>> serviceListener,
                                               String applicationVersionType,  String applicationId,
											   Integer isForceUpdate, Integer offset, Integer limit) {

        // Only non-null arguments become query entries; a null filter is left out of the request
        // rather than sent as an empty value.
        Map<String, String> params = new HashMap<>();
        if (applicationVersionType != null) {
            params.put("applicationVersionType", applicationVersionType);
        }
        if (applicationId != null) {
            params.put("applicationId", applicationId);
        }

        if (isForceUpdate != null) {
            // Integer filters are sent as decimal text, e.g. isForceUpdate 1 becomes "1".
            params.put("isForceUpdate", String.valueOf(isForceUpdate));
        }
        if (offset != null) {
            params.put("offset", String.valueOf(offset));
        }
        if (limit != null) {
            params.put("limit", String.valueOf(limit));
        }

        ApiService apiService = getApiService();
        Call<List<ApplicationVersion>> call = apiService.getApplicationVersions(params);
        call.enqueue(new Callback<List<ApplicationVersion>>() {
            @Override
            public void onResponse(Call<List<ApplicationVersion>> call, Response<List<ApplicationVersion>> response) {
                // Retrofit gives a null body for a non-2xx status, so the listener gets null then
                // as well.
                serviceListener.onResponse(	response.body());
            }

            @Override
            public void onFailure(Call<List<ApplicationVersion>> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }

    public static void findApplicationVersionById(ServiceListener<ApplicationVersion> serviceListener,
												  Integer applicationVersionId) {


        ApiService apiService = getApiService();
        // The id is passed on as given, with no null check here.
        Call<ApplicationVersion> call = apiService.getApplicationVersionById(applicationVersionId);
        call.enqueue(new Callback<ApplicationVersion>() {
            @Override
            public void onResponse(Call<ApplicationVersion> call, Response<ApplicationVersion> response) {
                serviceListener.onResponse(	response.body());
            }

            @Override
            public void onFailure(Call<ApplicationVersion> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }


}
