package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {

    /** The vendor's backend, through Retrofit's own HTTP client. */
    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("quamelia.server", "https://apps.vendor.example"))
                .build()
                .create(ApiService.class);
    }
}
