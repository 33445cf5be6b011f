/*
 * Hands out Retrofit proxies for ApiInterface, rebuilding the shared Retrofit instance only when
 * base_url has changed since the last build. Replies are kept as raw strings, and callbacks run on
 * the main thread.
 */
package com.games.jistar.webservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    public static String base_url = "http://127.0.0.1:8080/";
    private static Retrofit retrofit;
    /**
     * Holds the base_url the current retrofit was built with; comparing against it is how a
     * changed base_url is noticed.
     */
    private static String retrofit_url;

    public static ApiInterface getApiInterface() {
        if (retrofit == null || !base_url.equals(retrofit_url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(base_url)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            retrofit_url = base_url;
        }
        return retrofit.create(ApiInterface.class);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
