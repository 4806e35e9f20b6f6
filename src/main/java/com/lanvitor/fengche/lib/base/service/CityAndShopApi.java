package com.lanvitor.fengche.lib.base.service;

import com.lanvitor.fengche.lib.base.model.CityAndShops;
import com.lanvitor.fengche.lib.base.retrofit.StandRespI;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CityAndShopApi {

    /**
     * One call returns every city with all of its stores.
     */
    @GET("/pc/store/cityAndShops.json")
    Call<StandRespI<List<CityAndShops>>> getCityAndShops();
}
