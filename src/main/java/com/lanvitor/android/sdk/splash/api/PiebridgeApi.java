package com.lanvitor.android.sdk.splash.api;

import com.lanvitor.android.sdk.splash.model.SplashScreen;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;
import retrofit2.ext.bean.StdResponse;

/**
 * The splash server.
 */
public interface PiebridgeApi {
    /**
     * The whole address comes from url, resolved against Retrofit's base URL.
     */
    @GET
    Call<StdResponse<SplashScreen>> getSplashScreenInfo(@Url String url);
}
