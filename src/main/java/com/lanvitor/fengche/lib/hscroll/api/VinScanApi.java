/*
 * Declares one Retrofit endpoint: a POST that sends model codes as the modelCodes query parameter
 * and returns a Call yielding StandRespS-wrapped HsModelConfigBean configuration data.
 */
package com.lanvitor.fengche.lib.hscroll.api;

import com.lanvitor.fengche.lib.base.retrofit.StandRespS;
import com.lanvitor.fengche.lib.hscroll.model.HsModelConfigBean;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VinScanApi {

    /**
     * 根据ModelCode查询配置信息
     */
    @POST("/pc/car/carModelV2Action/getMultiConfigTable.json")
    Call<StandRespS<HsModelConfigBean>> getConfigByModels(@Query("modelCodes") String modelCodes);

}
