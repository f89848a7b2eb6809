/*
 * Retrofit interface that registers this install with the backend. It sends a form-encoded POST of
 * regId, package name, app version and device id, and the result comes back asynchronously to the
 * callback.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("/app/register.cfm")
    void registerDevice(@Field("regId") String regId, @Field("packageName") String packageName,
                        @Field("appVersion") String appVersion, @Field("deviceId") String deviceId,
                        Callback<Response> callback);
}
