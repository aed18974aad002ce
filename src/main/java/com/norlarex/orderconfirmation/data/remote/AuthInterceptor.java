/*
 * Reads the token again on every request, so a token stored by sign-in, or removed, applies from
 * the next call on without rebuilding the client.
 */
package com.norlarex.orderconfirmation.data.remote;

import com.selnenix.core.service.GenericRestTemplate;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Bearer <token>" to every request once sign-in has stored a token.
 */
public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String jwt = GenericRestTemplate.getJwt();
        // A null or empty token sends the request unchanged.
        if (jwt != null && !jwt.isEmpty()) {
            // header() replaces any Authorization header already on the request.
            request = request.newBuilder().header("Authorization", "Bearer " + jwt).build();
        }
        return chain.proceed(request);
    }
}
