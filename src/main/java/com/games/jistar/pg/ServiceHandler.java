/*
 * Sends blocking HTTP requests through one OkHttp client per instance and computes lowercase hex
 * HMAC-SHA1 signatures, with a static connectivity check to consult before a call. makeServiceCall
 * returns the raw reply text whatever the status code. The code is only logged, so callers must
 * judge success from the body.
 */
package com.games.jistar.pg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceHandler {
    private static final String TAG = "ServiceHandler";
    /**
     * The only method code makeServiceCall treats specially; any other value leaves the builder at
     * its default GET and ignores body.
     */
    static final int POST = 2;
    private final OkHttpClient client = new OkHttpClient();

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public String makeServiceCall(String url, int method, FormBody body) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == POST) {
            builder.post(body);
        }
        // execute() blocks the calling thread, so this must not run on the Android main thread;
        // try-with-resources closes the response after string() has read it.
        try (Response response = client.newCall(builder.build()).execute()) {
            String reply = response.body().string();
            Log.d(TAG, "makeServiceCall: " + response.code());
            return reply;
        }
    }

    public String generateHmacSHA1(String value, String key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] rawHmac = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : rawHmac) {
            // A 20-byte digest gives 40 characters; a negative byte such as -1 prints as ff rather
            // than with a sign.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
