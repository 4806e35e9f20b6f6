package com.lanvitor.fengche.lib.base.service;

import com.lanvitor.fengche.lib.base.model.City;
import com.lanvitor.fengche.lib.base.model.Province;
import com.lanvitor.fengche.lib.base.retrofit.StandRespI;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Area lists: the provinces, then the cities of one chosen province.
 */
public interface CarLocationApi {

    @GET("/pc/area/province/list.json")
    Call<StandRespI<List<Province>>> getProviceList();

    /**
     * Takes a code from the province list.
     */
    @GET("/pc/area/city/list.json")
    Call<StandRespI<List<City>>> getCityList(@Query("provinceCode") String provinceCode);
}
