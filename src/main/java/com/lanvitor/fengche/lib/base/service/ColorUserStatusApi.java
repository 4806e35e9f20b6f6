package com.lanvitor.fengche.lib.base.service;

import com.lanvitor.fengche.lib.base.model.CarColorUserStatus;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Colours and stock statuses share one dictionary endpoint, told apart by dictCode.
 */
public interface ColorUserStatusApi {

    /**
     * Entries of one dictionary: carColor, interior-color or user_car_status.
     */
    @GET("/pc/dict/list.json")
    Call<StandRespS<List<CarColorUserStatus>>> getColorUserStatusList(@Query("dictCode") String dictCode);
}
