package com.lanvitor.android.sdk.pureshare.api;

import com.lanvitor.android.sdk.pureshare.model.ShareWriting;
import com.lanvitor.fengche.fcnetwork.res.StandRespS;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 分享文案
 */
public interface IShareApi {

    /**
     * Retrofit leaves out a query parameter whose value is null, so unknown fields can be passed
     * as null. The leading slash resolves against the host root.
     */
    @GET("/share/copywriting")
    Call<StandRespS<ShareWriting>> getShareCopyWriting(@Query("scene") String scene,
                                                       @Query("carNum") String carNum,
                                                       @Query("carModelName") String carModelName,
                                                       @Query("carId") String carId,
                                                       @Query("installmentParams") String installmentParams,
                                                       @Query("type") String type,
                                                       @Query("appName") String appName);
}
