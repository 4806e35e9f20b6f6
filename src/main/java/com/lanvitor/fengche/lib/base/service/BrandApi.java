package com.lanvitor.fengche.lib.base.service;

import com.lanvitor.fengche.lib.base.model.Brand;
import com.lanvitor.fengche.lib.base.model.BrandItem;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Brand, series and model lists. Plain brand names come as "letter name", e.g. "A 奥迪".
 */
public interface BrandApi {

    /**
     * Every brand, unfiltered.
     */
    @GET("/pc/car/brand/list.json")
    Call<StandRespS<List<Brand>>> getBrandList();

    /**
     * Brands of the cars in stock that match the filters.
     */
    @GET("/pc/car/brand/listByCondition.json")
    Call<StandRespS<List<Brand>>> getBrandListByCondition(@Query("storeId") String storeId,
                                                          @Query("carStatus") String carStatus,
                                                          @Query("cityCode") String cityCode,
                                                          @Query("assessId") String assessId,
                                                          @Query("containSold") boolean containSold);

    /**
     * Series come grouped under titles, unlike the flat brand and model lists.
     */
    @GET("/pc/car/series/list.json")
    Call<StandRespS<List<BrandItem>>> getSeriesList(@Query("brandCode") String brandCode);

    /**
     * Models of one series; each row carries its year.
     */
    @GET("/pc/car/model/list.json")
    Call<StandRespS<List<Brand>>> getModelList(@Query("seriesCode") String seriesCode);

    /**
     * Synced-platform lists return the same Brand rows, scoped by platform code; their series come
     * flat, not grouped.
     */
    @GET("/pc/sync/car/brand/list.json")
    Call<StandRespS<List<Brand>>> getSyncCarBrand(@Query("platform") String platform);

    /**
     * Takes the platform again together with a brand code from that platform's list.
     */
    @GET("/pc/sync/car/series/list.json")
    Call<StandRespS<List<Brand>>> getSyncCarSeries(@Query("platform") String platform,
                                                   @Query("brandCode") String brandCode);

    @GET("/pc/sync/car/model/list.json")
    Call<StandRespS<List<Brand>>> getSyncCarModel(@Query("platform") String platform,
                                                  @Query("seriesCode") String seriesCode);
}
