package com.lanvitor.sysmsglib.network;

import android.support.annotation.Keep;

import com.lanvitor.sysmsglib.entity.CardEntity;
import com.lanvitor.sysmsglib.entity.MsgWrapperEntity;
import com.lanvitor.sysmsglib.entity.TypeWrapperEntity;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Service for message types, message lists, read marks and dynamic footers. Nullable parameters
 * are left out of the query when null.
 */
@Keep
public interface SysMsgService {
    /**
     * 获取 消息类别列表
     *
     * @param userId        必填
     * @param app           必填
     * @param parentCode    查询子节点时使用, 可空
     * @param code          查询上级节点时使用, 可空
     * @param isReturnAll   是否需要返回下级子节点,可空
     * @param isOnlyType    仅仅获取节点数据信息(不获取消息数量) 可空
     */
    @StandardResponse
    @GET("v1/message/type")
    Call<StdResponse<TypeWrapperEntity>> typeList(@Query("userId") String userId,
                                                  @Query("app") String app,
                                                  @Query("parentCode") String parentCode,
                                                  @Query("code") String code,
                                                  @Query("isReturnAll") Boolean isReturnAll,
                                                  @Query("isOnlyType") Boolean isOnlyType);

    /**
     * 消息列表
     *
     * @param userId        必填
     * @param app           必填
     * @param type          点击左侧类别列表的 code 信息
     * @param isMarkRead    默认 false, 为 true 时全部设为已读
     */
    @StandardResponse
    @GET("v1/message/list")
    Call<StdResponse<MsgWrapperEntity>> msgList(@Query("userId") String userId,
                                                @Query("app") String app,
                                                @Query("type") String type,
                                                @Query("lastId") Long lastId,
                                                @Query("size") Integer size,
                                                @Query("isMarkRead") Boolean isMarkRead);

    /**
     * 将消息标记为已读 或 已经点击
     *
     * @param userId            消息 拥有者
     * @param messageId         消息 id
     * @param app               必填
     * @param typeMarkedAsRead  消息 type
     * @param isRead            是否已读 默认值 true
     * @param isClick           是否点击 默认值 false
     */
    @StandardResponse
    @PUT("v1/message/markMessage")
    @FormUrlEncoded
    Call<StdResponse<Void>> markMessage(@Field("userId") String userId,
                                        @Field("messageId") Long messageId,
                                        @Field("app") String app,
                                        @Field("typeMarkedAsRead") String typeMarkedAsRead,
                                        @Field("isRead") Boolean isRead,
                                        @Field("isClick") Boolean isClick);

    /**
     * 查询动态底部 url
     *
     * @param url 全路径
     */
    @StandardResponse
    @GET
    Call<StdResponse<CardEntity.Footer>> getDynamicFooter(@Url String url);
}
