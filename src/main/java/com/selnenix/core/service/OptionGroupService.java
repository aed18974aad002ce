/*
 * Fetches a menu's option groups asynchronously and hands the list to a listener. Query parameters
 * are built only from non-null arguments. The call is queued through the shared API service, and
 * both callbacks feed the same listener method.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.OptionGroup;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OptionGroupService extends GenericRestTemplate {

    /**
     * Sends menuID and type (e.g. "PRODUCT_OPTIONGROUP" for the groups hung on products), and
     * excludeFields only when non-null. The listener gets null on an error status or failure.
     */
    public static void findOptionGroupsByMenuID(ServiceListener<List<OptionGroup>> serviceListener,
                                                Integer menuId, String type, String excludeFields) {

        Map<String, String> params = new HashMap<>();
        // A null menuId leaves menuID out entirely rather than sending the text "null" that
        // String.valueOf would give.
        if (menuId != null) {
            params.put("menuID", String.valueOf(menuId));
        }
        if (type != null) {
            params.put("type", type);
        }
        if (excludeFields != null) {
            params.put("excludeFields", excludeFields);
        }

        ApiService apiService = getApiService();
        Call<List<OptionGroup>> call = apiService.getOptionGroupsByMenuID(params);
        call.enqueue(new Callback<List<OptionGroup>>() {
            @Override
            public void onResponse(Call<List<OptionGroup>> call, Response<List<OptionGroup>> response) {
                // Retrofit's body() is null for a non-2xx status, which is how errors reach the
                // listener as null; callers cannot tell them from network failures.
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<List<OptionGroup>> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }
}
