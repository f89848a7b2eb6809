/*
 * Blocking HTTP GET through one shared OkHttp client with a 10-second connect timeout and a
 * 15-second read timeout. It must run off the Android main thread, as it does inside
 * setupInitialData's worker thread.
 */
package com.quamelia.net;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    private static final String TAG = "NetUtils";
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** The body of a successful GET as text, otherwise null. */
    public static String executeGetRequest(String url) {
        // Every failure becomes null, whether a malformed URL, a timeout or a non-2xx status, so
        // callers only check for null. Try-with-resources closes the response in every case.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Log.w(TAG, "GET failed: " + e);
            return null;
        }
    }
}
