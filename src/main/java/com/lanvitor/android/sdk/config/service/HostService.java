package com.lanvitor.android.sdk.config.service;

import com.lanvitor.android.sdk.config.model.Env;
import com.lanvitor.android.sdk.config.model.Host;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The config centre: the environments an app has, and the hosts published for one of them. Each app sends its
 * key and token.
 */
public interface HostService {
    /**
     * Paths are relative, so the base URL must end in "/". A null query value is left out of the
     * URL.
     */
    @GET("api/envs")
    Call<BaseResponse<List<Env>>> getEnvs(@Query("appKey") String appKey, @Query("token") String token);

    /**
     * The returned Call is not started. The caller decides whether to execute or enqueue it.
     */
    @GET("api/hosts")
    Call<BaseResponse<List<Host>>> getHosts(@Query("appKey") String appKey, @Query("token") String token,
                                            @Query("envType") String envType);
}
