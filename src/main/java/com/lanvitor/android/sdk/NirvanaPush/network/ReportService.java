package com.lanvitor.android.sdk.NirvanaPush.network;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Receipts of pushed messages: received, or clicked. Fields are named for what
 * PostRegisterInfoApi.reportPush hands on as MessageSender calls it.
 */
public interface ReportService {

    /**
     * One call covers both receipts, told apart only by isClick (true for a click). Null arguments
     * are left out of the form.
     */
    @POST("push/message/report")
    @StandardResponse
    @FormUrlEncoded
    Call<StdResponse<Void>> postRegInfo(@Field("msgId") String msgId, @Field("app") String app,
                                        @Field("provider") String provider, @Field("regId") String regId,
                                        @Field("isClick") boolean isClick);
}
