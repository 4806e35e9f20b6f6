/*
 * Retrofit interface for the push registration backend. postRegInfo uploads a registration as form
 * fields, deleteRegInfo removes it with query parameters, and getMessageInfo fetches message-type
 * data as a MessageCountModel. The paths start with a slash, so Retrofit resolves them from the
 * host root and drops any path segment of the base URL.
 */
package com.lanvitor.android.androiddemo.service;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 推送注册信息及消息类型接口
 */
public interface RegisterServiceEx {

    /**
     * 上传已注册regId到服务端
     * */
    @POST(value = "/push/message/reginfo")
    @StandardResponse
    @FormUrlEncoded
    Call<StdResponse<Void>> postRegInfo(@Field("userId") String userId, @Field("regId") String regId,
                                        @Field("app") String appName, @Field("appKeyAlias") String appKey,
                                        @Field("version") String version, @Field("env") String env,
                                        @Field("platform") String platform, @Field("provider") String provider);

    /**
     * 删除已注册的regId
     * */
    @DELETE(value="/jpush/reginfo")
    @StandardResponse
    Call<StdResponse<Void>> deleteRegInfo(@Query("userId") String userId, @Query("regId") String regId,
                                          @Query("app") String app, @Query("appKeyAlias") String appKey,
                                          @Query("env") String env,@Query("platform") String platform,
                                          @Query("provider") String provider);


    @GET("/push/message/type")
    Call<MessageCountModel> getMessageInfo(@Query("app") String app,
                                           @Query("userId") String userId,
                                           @Query("parentCode") String baseUrl);


}
