package com.lanvitor.android.sdk.pureshare.api;

import com.lanvitor.android.sdk.pureshare.model.ShareCopyWrite;
import com.lanvitor.fengche.fcnetwork.res.StandRespS;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 分享文案（带车辆价格信息）
 */
public interface IShareApiTgc {

    /**
     * The parameter order differs from IShareApi: appName comes second. Prices go as strings, so
     * formatting is up to the caller. Null values are left out of the query.
     */
    @GET("/share/car/copywriting")
    Call<StandRespS<ShareCopyWrite>> getCarShareInfoAutoAdd(@Query("scene") String scene,
                                                           @Query("appName") String appName,
                                                           @Query("carType") String carType,
                                                           @Query("carNum") String carNum,
                                                           @Query("carModelName") String carModelName,
                                                           @Query("carId") String carId,
                                                           @Query("installmentParams") String installmentParams,
                                                           @Query("minSalePrice") String minSalePrice,
                                                           @Query("minInstallment") String minInstallment);
}
