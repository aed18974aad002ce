/*
 * Looks up one company by id asynchronously and passes the result to the listener on the main
 * thread; both a transport failure and a non-2xx status arrive as null.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Company;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanyService extends GenericRestTemplate {

    public static void findCompanyByID(ServiceListener<Company> serviceListener, Integer companyId) {

        ApiService apiService = getApiService();
        Call<Company> call = apiService.getCompany(companyId);
        call.enqueue(new Callback<Company>() {
            @Override
            public void onResponse(Call<Company> call, Response<Company> response) {
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<Company> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }
}
