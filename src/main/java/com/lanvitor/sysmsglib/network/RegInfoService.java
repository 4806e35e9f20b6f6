/*
 * Retrofit interface for a push registration resource, with both calls on the relative path
 * v1/util/jpush/reginfo. postRegInfo sends a form-encoded POST that links a userId to a push
 * regId, along with app, appKeyAlias, version, env and platform. deleteRegInfo sends the same
 * identifiers, without version, as query parameters on a DELETE to remove that link. Both return a
 * StdResponse with no body. Callers get a shared instance from ServiceAccessor.getRegInfoService.
 */
package com.lanvitor.sysmsglib.network;

import android.support.annotation.Keep;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Keep
public interface RegInfoService {
    /**
     * 上传 user id & 推送 regId
     *
     * @param userId  必填
     * @param regId   必填
     * @param app     必填
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("v1/util/jpush/reginfo")
    retrofit2.Call<StdResponse<Void>> postRegInfo(@Field("userId") String userId,
                                                  @Field("regId") String regId,
                                                  @Field("app") String app,
                                                  @Field("appKeyAlias") String appKeyAlias,
                                                  @Field("version") String version,
                                                  @Field("env") String env,
                                                  @Field("platform") String platform);

    /**
     * 用户主动登出，注销掉regInfo
     *
     * @param userId  必填
     * @param regId   必填
     * @param app     必填
     */
    @StandardResponse
    @DELETE("v1/util/jpush/reginfo")
    retrofit2.Call<StdResponse<Void>> deleteRegInfo(@Query("userId") String userId,
                                                    @Query("regId") String regId,
                                                    @Query("app") String app,
                                                    @Query("appKeyAlias") String appKeyAlias,
                                                    @Query("env") String env,
                                                    @Query("platform") String platform);
}
