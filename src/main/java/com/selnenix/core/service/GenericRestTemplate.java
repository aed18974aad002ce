/*
 * Base class for the service classes, giving them one lazily built Retrofit ApiService held in a
 * static field and shared by all of them, plus access to the token stored in the app's
 * preferences. The first getApiService call builds the HTTP client and Retrofit instance; later
 * calls return the same object, so settings here apply to every request. getDecodeUrl is a
 * separate helper that percent-decodes a URI's text.
 */
package com.selnenix.core.service;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.google.gson.GsonBuilder;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.data.remote.ApiService;
import com.norlarex.orderconfirmation.data.remote.AuthInterceptor;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GenericRestTemplate {
	private static ApiService apiService;

	/**
	 * The token is persisted through App.getPrefs, so it outlives this class's static state;
	 * getJwt reads it back from the same place.
	 */
	protected static void setJwt(String jwt) {
		App.getPrefs().setToken(jwt);
	}
	
	public static String getJwt() {
		return App.getPrefs().getToken();
	}

	protected static ApiService getApiService() {

		if (apiService != null) {
			return apiService;
		}

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);


		// Both read and connect wait up to 60 seconds before a call fails into the onFailure
		// callbacks.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.readTimeout(60, TimeUnit.SECONDS)
				.connectTimeout(60, TimeUnit.SECONDS)
				.addInterceptor(new AuthInterceptor())
				.addInterceptor(new ChuckerInterceptor(App.getInstance().getApplicationContext()));


		OkHttpClient okHttpClient = builder.build();

		Retrofit retrofit = new Retrofit.Builder()
				.client(okHttpClient)
				.baseUrl(System.getProperty("api.base.url", "https://prod-api.shop.example/api/v2/"))
				.callbackExecutor(new Handler(Looper.getMainLooper())::post)
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
						.create()))
				.build();

		apiService = retrofit.create(ApiService.class);

		return apiService;
	}

	public static String getDecodeUrl(URI uri) {
		String decodedURL = uri.toString();
		try {
			// Decoding turns %20 and + into spaces, e.g. a%20b+c becomes "a b c"; UTF-8 is always
			// supported by Java, and if the exception did occur the undecoded text would be
			// returned.
			decodedURL = URLDecoder.decode(decodedURL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return decodedURL;
	}
}
