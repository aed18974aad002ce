/*
 * Loads the categories for a branch and menu with a blocking execute call, unlike the other
 * services, so it has to run off the Android main thread, which rejects network work. An
 * IOException gives an empty list, while an HTTP error status gives a null body, so callers should
 * handle both.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Category;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryService extends  GenericRestTemplate {

	public List<Category> findCategories(Integer branchID, Integer menuId, String excludeFields) {

		Map<String, String> params = new HashMap<>();

		if (branchID != null) {
			params.put("branchID", String.valueOf(branchID));
		}

		if (menuId != null) {
			// The menu id goes out under the key menuID.
			params.put("menuID", String.valueOf(menuId));
		}

		if (excludeFields != null) {
			params.put("excludeFields", excludeFields);
		}

		try {
			ApiService apiService = getApiService();
			Call<List<Category>> call = apiService.getCategories(params);
			Response<List<Category>> response = call.execute();
			return response.body();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}
}
