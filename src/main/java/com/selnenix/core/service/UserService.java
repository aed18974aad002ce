package com.selnenix.core.service;

import com.selnenix.core.dto.UserDTO;
import com.selnenix.core.model.User;
import com.norlarex.orderconfirmation.data.remote.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserService extends GenericRestTemplate {

    /**
     * On success the token from the Authorization response header ("Bearer <token>") is stored
     * for later calls, and the user is handed on with the password set, so it can sign in again
     * at the next start. The listener gets null on an error status or failure.
     */
    public static void authenticateUser(ServiceListener<User> serviceListener, String username, String password) {

        ApiService apiService = getApiService();
        Call<User> call = apiService.authenticateUser(new UserDTO(username, password));
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                if (user != null) {
                    String authorization = response.headers().get("Authorization");
                    if (authorization != null) {
                        setJwt(authorization.replaceFirst("^Bearer ", ""));
                    }
                    user.setPassword(password);
                }
                serviceListener.onResponse(user);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }

    /**
     * The listener gets the user, or null on a non-2xx status or transport failure.
     */
    public static void findUserById(ServiceListener<User> serviceListener, int id) {

        ApiService apiService = getApiService();
        Call<User> call = apiService.getUser(id);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                serviceListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                serviceListener.onResponse(null);
            }
        });
    }
}
