/*
 * Reads menu data asynchronously through the shared ApiService: one menu by id, or a filtered
 * list. Each method adds a query entry only for non-null arguments and passes the server's result,
 * or null on a transport failure or non-2xx status, to the listener on the main thread.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Menu;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuService extends  GenericRestTemplate {

	public static void findMenuByID(ServiceListener<Menu> serviceListener, Integer menuId,
									String excludeFields, Integer archive, Integer active) {

		Map<String, String> params = new HashMap<>();
		if (excludeFields != null) {
			params.put("excludeFields", excludeFields);
		}

		// archive and active are sent as decimal text, e.g. 0 becomes "0"; null leaves the filter
		// out.
		if (archive != null) {
			params.put("archive", String.valueOf(archive));
		}

		if (active != null) {
			params.put("active", String.valueOf(active));
		}

		ApiService apiService = getApiService();
		// The menu id travels as its own argument, separate from the query map.
		Call<Menu> call = apiService.getMenu(menuId, params);
		call.enqueue(new Callback<Menu>() {
			@Override
			public void onResponse(Call<Menu> call, Response<Menu> response) {
				serviceListener.onResponse(response.body());
			}

			@Override
			public void onFailure(Call<Menu> call, Throwable t) {
				serviceListener.onResponse(null);
			}
		});
	}

	public static void findMenus(ServiceListener<List<Menu>> serviceListener, Integer offset,  Integer limit,
								 Integer companyId, Integer branchID, String excludeFields) {
		Map<String, String> params = new HashMap<>();

		if (offset != null) {
			params.put("offset", String.valueOf(offset));
		}
		if (limit != null) {
			params.put("limit", String.valueOf(limit));
		}
		if (branchID != null) {
			params.put("branchID", String.valueOf(branchID));
		}
		// The companyId argument goes out under the key companyID, while branchID keeps its own
		// spelling.
		if (companyId != null) {
			params.put("companyID", String.valueOf(companyId));
		}
		if (excludeFields != null) {
			params.put("excludeFields", excludeFields);
		}

		ApiService apiService = getApiService();
		Call<List<Menu>> call = apiService.getMenus(params);
		call.enqueue(new Callback<List<Menu>>() {
			@Override
			public void onResponse(Call<List<Menu>> call, Response<List<Menu>> response) {
				serviceListener.onResponse(response.body());
			}

			@Override
			public void onFailure(Call<List<Menu>> call, Throwable t) {
				serviceListener.onResponse(null);
			}
		});
	}


}
