/*
 * Declares the wallet backend endpoints as a Retrofit interface, and
 * ServiceAccessor.getWalletSpayService turns it into a proxy whose paths resolve against the
 * selected base URL. Every method returns an unexecuted Call, which the caller must execute or
 * enqueue. Methods marked @StandardResponse return a StdResponse wrapper around the payload model,
 * for the converters that ServiceAccessor registers. Form fields are named by their @Field
 * annotation and not by the Java parameter, so withdraw's cardNo goes out as bankAccountNo and
 * payCode as vPwd. The constants give account types, withdraw channel values and audit status
 * codes as plain strings and ints.
 */
package com.lanvitor.android.sdk.wallet.network;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.api.model.BillsData;
import com.lanvitor.android.sdk.wallet.network.request_data.MobilePayRequestData;
import com.lanvitor.android.sdk.wallet.network.request_data.RechargeUseQuickPayRequestData;
import com.lanvitor.android.sdk.wallet.network.request_data.RechargeUseThirdPartyRequestData;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.BankCardListWithChannelDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.BankInfoCheckDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CalcFeeResultDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CaptchaCheckDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CheckIsBankCardAuthorityDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;
import com.lanvitor.android.sdk.wallet.network.response_data.MyWalletInfoDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.OrderDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.QuickPayResultData;
import com.lanvitor.android.sdk.wallet.network.response_data.ThirdPartyPaymentResultDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.WithdrawResultDTO;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Both the string constants and the int audit codes are implicitly public static final, as in any
 * interface.
 */
public interface WalletSpayService {

    /**
     * 普通账户
     * */
    String ACCOUNT_TYPE_DEFAULT = "201";
    /**
     * 保证金账户
     * */
    String ACCOUNT_TYPE_EARNEST_MONEY = "202";
    /**
     * 提现渠道
     * */
    String WITHDRAW_CHANNEL_DEFAULT = "FUNDOUT";

    /**
     * A raw string with no type checking; the withdraw call below takes channelName as a plain
     * String.
     */
    String WITHDRAW_CHANNEL_EARNEST_MONEY = "MARGIN";


    /**
     * 未提交审核
     * */
    int AUDIT_STATUS_NOT_SUBMIT = 0;
    /**
     * 未审核
     * */
    int AUDIT_STATUS_NOT_AUDIT = 1;
    /**
     * 审核中
     * */
    int AUDIT_STATUS_AUDITING = 2;
    /**
     * 审核失败
     * */
    int AUDIT_STATUS_FAILED = 3;

    /**
     * 获得用户保证金余额
     * */
    @StandardResponse
    @GET("wallet/margin/info.json")
    public Call<StdResponse<EarnestMoneyList>> getEarnestMoneyAccountList();

    /**
     * @param type 账单类型
     * @param pageSize 每页获取的条数
     * @param index 页码
     *
     * @return BillsData
     */
    @FormUrlEncoded
    @POST("bill/query.json")
    @StandardResponse
    public Call<StdResponse<BillsData>> getBillList(@Field("type") String type , @Field("index") int index, @Field("pageSize") int pageSize);
    /**
     * Same form as getBillList, plus accountCode. Fields are encoded in parameter order, so the
     * body is type, index, pageSize, then accountCode.
     */
    @FormUrlEncoded
    @POST("bill/margin/query.json")
    @StandardResponse
    public Call<StdResponse<BillsData>> getEarnestMoneyBillList(@Field("type") String type,
                                                                @Field("index") int index,
                                                                @Field("pageSize") int pageSize,
                                                                @Field("accountCode") String accountCode);

    /**
     * One of two mobilePay overloads that post to different paths; Java picks this one when the
     * six separate arguments are given. The amount is sent as a long in the field amountFens.
     */
    @FormUrlEncoded
    @POST("directpay/v4/mobilePay.htm")
    @StandardResponse
    public Call<StdResponse<ThirdPartyPaymentResultDTO>> mobilePay(@Field("amountFens") long smallUnits,
                                                                   @Field("channelName") String channelName,
                                                                   @Field("businessCode") String businessCode,
                                                                   @Field("extension") String extension,
                                                                   @Field("orderInfoExtension") String orderInfoExtension,
                                                                   @Field("orderId") String orderId);

    @FormUrlEncoded
    @POST("payment/v4/mobilePay.htm")
    @StandardResponse
    public Call<StdResponse<ThirdPartyPaymentResultDTO>> mobilePay(@FieldMap MobilePayRequestData data);

    /**
     * Pays against an existing paymentOrderNo, posting to the v5 path rather than the v4 path used
     * by mobilePay.
     */
    @FormUrlEncoded
    @POST("payment/v5/mobilePay.htm")
    @StandardResponse
    public Call<StdResponse<ThirdPartyPaymentResultDTO>> payByPaymentCode(@Field("amountFens") long amountFens,
                                                                          @Field("paymentOrderNo") String paymentOrderNo,
                                                                          @Field("channelName") String channelName,
                                                                          @Field("sign") String sign,
                                                                          @Field("vPwd") String vpwd);

    /**
     * This recharge overload and the two below all post to recharge/v4/mobilePay.htm and differ
     * only in how the form is built. This map-based one returns ThirdPartyPaymentResultDTO.
     */
    @FormUrlEncoded
    @POST("recharge/v4/mobilePay.htm")
    @StandardResponse
    public Call<StdResponse<ThirdPartyPaymentResultDTO>> recharge(@FieldMap RechargeUseThirdPartyRequestData data);

    /**
     * Unlike most calls, here amountFens is a String, so the caller formats the number itself. For
     * example, passing "1000" sends amountFens=1000.
     */
    @FormUrlEncoded
    @POST("recharge/v4/mobilePay.htm")
    @StandardResponse
    public Call<StdResponse<ThirdPartyPaymentResultDTO>> recharge(@Field("amountFens") String amountFens,
                                                                  @Field("channelName") String channelName,
                                                                  @Field("businessCode") String businessCode,
                                                                  @Field("extension") String extension,
                                                                  @Field("vPwd") String vPwd,
                                                                  @Field("accountType") String accountType);

    /**
     * The same path as the other recharge overloads, but the body is decoded as
     * QuickPayResultData, so the overload chosen decides the result model.
     */
    @FormUrlEncoded
    @POST("recharge/v4/mobilePay.htm")
    @StandardResponse
    public Call<StdResponse<QuickPayResultData>> recharge(@FieldMap RechargeUseQuickPayRequestData data);

    @FormUrlEncoded
    @POST("withdraw/v4/mobilePay.htm")
    @StandardResponse
    public Call<StdResponse<WithdrawResultDTO>> withdraw(@Field("amountFens") long smallAmount,
                                                 @Field("businessCode") String businessCode,
                                                 @Field("bankAccountNo") String cardNo,
                                                 @Field("bankName") String bankName,
                                                 @Nullable @Field("bankBranchName") String bankBranchName,
                                                 @Field("ownerName") String ownerName,
                                                 @Field("cardId") String cardId,
                                                 @Field("codeType") String codeType,
                                                 @Field("vPwd") String payCode,
                                                 @Field("cardAttribute") String cardAttribute,
                                                 @Field("channelName") String channelName,
                                                 @Field("marginExtension") String marginExtension);

    /**
     * Returns an untyped JsonObject payload, so reading fields and converting types falls to the
     * caller.
     */
    @GET("accountCard/queryAccountCardState.json")
    @StandardResponse
    public Call<StdResponse<JsonObject>> hasCard();

    /**
     * Another untyped JsonObject payload; any check on accountType against the ACCOUNT_TYPE
     * constants happens at the caller.
     */
    @GET("accountCard/queryAccountType.json")
    @StandardResponse
    /**
     * return accountType(String), 201: 普通
     * */
    public Call<StdResponse<JsonObject>> isEnterprise();

    @POST("member/active_user.json")
    @StandardResponse
    Call<StdResponse<JsonObject>> activePos();

    /**
     * Looks up a single bill by its outOrderNo and decodes it into the same QuickPayResultData
     * model as the quick-pay recharge.
     */
    @FormUrlEncoded
    @POST("bill/query_one.json")
    @StandardResponse
    Call<StdResponse<QuickPayResultData>> billQueryOne(@Field("outOrderNo") String outOrderNo);

    /**
     * The AUDIT_STATUS_* constants above give the audit codes 0 to 3 for reading the result.
     */
    @GET("member/audit/queryAudit.json")
    @StandardResponse
    Call<StdResponse<AuditInfo>> getAuditInfo();

    /**
     * The amount is sent as a String here, while most other calls send a long amountFens.
     */
    @FormUrlEncoded
    @POST("bkcard/bankWithChannel.json")
    @StandardResponse
    Call<StdResponse<BankCardListWithChannelDTO>> getBankCardsWithChannel(@Field("amount") String amount);

    /**
     * Annotation order does not matter to Retrofit. This call sends amount, channel, businessCode
     * and service and returns the fee result.
     */
    @POST("channel/v1/calculate.json")
    @StandardResponse
    @FormUrlEncoded
    Call<StdResponse<CalcFeeResultDTO>> calcFee(@Field("amountFens") long amountFens,
                                                @Field("channelName") String channel,
                                                @Field("businessCode") String businessCode,
                                                @Field("service") String service);

    /**
     * The businessCode and service fields are the same two that calcFee sends, and they select the
     * pay method list returned.
     */
    @POST("channel/v1/list.json")
    @StandardResponse
    @FormUrlEncoded
    Call<StdResponse<PayMethodListDTO>> getPayMethodList(@Field("businessCode") String businessCode,
                                            @Field("service") String service);

    /**
     * A POST with no form, like activePos, which returns the wallet summary model.
     */
    @POST("wallet/v2/info.json")
    @StandardResponse
    Call<StdResponse<MyWalletInfoDTO>> getMyWalletInfo();

    /**
     * Creates a recharge order with no parameters, so the server works out the order context from
     * the request headers.
     */
    @POST("recharge/createOrder.json")
    @StandardResponse
    Call<StdResponse<OrderDTO>> createRechargeOrder();

    /**
     * isNewBind is an int form field, so callers pass a number rather than a boolean. bankcardId
     * is also sent by checkIsBankCardAuthority.
     */
    @POST("quickpay/captchaCheck.json")
    @StandardResponse
    @FormUrlEncoded
    Call<StdResponse<CaptchaCheckDTO>> captchaCheck(@Field("cardNo") String cardNo,
                                                    @Field("accName") String accName,
                                                    @Field("mobile") String mobile,
                                                    @Field("idCard") String idCard,
                                                    @Field("channelCode") String channelCode,
                                                    @Field("verifyCode") String verifyCode,
                                                    @Field("bindNo") String bindNo,
                                                    @Field("isNewBind") int isNewBind,
                                                    @Field("bankcardId") String bankcardId);
    /**
     * Sends the first five fields of captchaCheck (card, name, mobile, ID and channel code)
     * without the verification and binding fields.
     */
    @POST("quickpay/bankInfoCheck.json")
    @StandardResponse
    @FormUrlEncoded
    Call<StdResponse<BankInfoCheckDTO>> bankInfoCheck(@Field("cardNo") String cardNo,
                                                    @Field("accName") String accName,
                                                    @Field("mobile") String mobile,
                                                    @Field("idCard") String idCard,
                                                    @Field("channelCode") String channelCode);
    /**
     * Takes the bankcardId, as captchaCheck does, plus a payChannel field.
     */
    @POST("quickpay/is_authority.json")
    @StandardResponse
    @FormUrlEncoded
    Call<StdResponse<CheckIsBankCardAuthorityDTO>> checkIsBankCardAuthority(@Field("bankcardId") String bankcardId, @Field("payChannel") String payChannel);


}
