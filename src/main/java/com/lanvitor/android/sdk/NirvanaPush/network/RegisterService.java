package com.lanvitor.android.sdk.NirvanaPush.network;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Registration IDs of the push providers, kept by the message centre per user.
 */
public interface RegisterService {

    /**
     * Form-encoded POST, so the values travel as body fields. Retrofit leaves out a field whose
     * argument is null.
     */
    @POST("push/message/reginfo")
    @StandardResponse
    @FormUrlEncoded
    Call<StdResponse<Void>> postRegInfo(@Field("userId") String userId, @Field("regId") String regId,
                                        @Field("app") String appName, @Field("appKeyAlias") String appKey,
                                        @Field("version") String version, @Field("env") String env,
                                        @Field("platform") String platform, @Field("provider") String provider);

    /**
     * Retrofit allows form encoding only on methods with a body, so these values go in the query
     * string. Unlike postRegInfo, no version is sent.
     */
    @DELETE("jpush/reginfo")
    @StandardResponse
    Call<StdResponse<Void>> deleteRegInfo(@Query("userId") String userId, @Query("regId") String regId,
                                          @Query("app") String app, @Query("appKeyAlias") String appKey,
                                          @Query("env") String env, @Query("platform") String platform,
                                          @Query("provider") String provider);
}
