package com.lanvitor.android.sdk.pureshare.api;

import com.lanvitor.fengche.fcnetwork.res.StandRespS;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 短链服务
 */
public interface ICannonApi {

    /**
     * The leading slash resolves against the base URL's host and drops any base path.
     */
    @GET("/shorturl/generate")
    Call<StandRespS<String>> generateShortUrl(@Query("url") String longUrl);
}
