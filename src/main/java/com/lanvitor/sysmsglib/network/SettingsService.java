/*
 * Retrofit interface for a user's push message settings, with both calls on v1/util/user/setting.
 * putSettings sends a form-encoded PUT with the do-not-disturb interval and the isCloseMsgc flag.
 * getSettings reads the stored settings for a userId and app into a SettingsEntity.
 */
package com.lanvitor.sysmsglib.network;

import android.support.annotation.Keep;

import com.lanvitor.sysmsglib.entity.SettingsEntity;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@Keep
public interface SettingsService {

    /**
     * 是否启动消息推送设置
     *
     * @param userId 必填
     * @param app    必填
     */
    @StandardResponse
    @PUT("v1/util/user/setting")
    @FormUrlEncoded
    Call<StdResponse<Void>> putSettings(@Field("userId") String userId,
                                        @Field("app") String app,
                                        @Field("noDisturbTime") String intervalStr,
                                        @Field("isCloseMsgc") Boolean isCloseMsgc);

    /**
     * 获取用户的 消息推送设置 及 渠道映射
     */
    @StandardResponse
    @GET("v1/util/user/setting")
    Call<StdResponse<SettingsEntity>> getSettings(@Query("userId") String userId,
                                                  @Query("app") String app);
}
