package com.fenvetix.cashier.network.api;

import com.fenvetix.cashier.alarm.FileUpload;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.CodedException;
import com.fenvetix.cashier.net.ShoudanRegisterInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The merchant (acquiring) requests of the cashier server: the merchant's registration and
 * records, card payments and refunds, merchant recharge and the merchant's passwords. Requests
 * for the merchant go under business/ and carry the logged-in user's token.
 */
public class BaseApi2 extends BaseApi {

    /** Refuses a merchant request when no user is logged in. */
    protected void ensureLogin() throws CodedException {
        // This reads loginUser's token, a different field from the TransType token that
        // checkSession reads.
        if (AppConfig.loginUser.userToken == null || AppConfig.loginUser.userToken.length() == 0) {
            throw new CodedException("", ERROR_NO_SESSION, 0);
        }
    }

    /** A request that carries no session fields, sent as a GET. */
    protected ApiResult sendPlainRequest(String url, List params) throws IOException, CodedException {
        // A GET with params as given; a null list becomes no fields.
        return doGet(url, params);
    }

    protected ApiResult sendMultipart(String url, FileUpload upload, List params) throws IOException, CodedException {
        return doUpload(url, upload, params);
    }

    private List<NameValuePair> userParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The token is read at call time, so every request carries the current login. verifyType
        // is always "1".
        params.add(new BasicNameValuePair("userToken", AppConfig.loginUser.userToken));
        params.add(new BasicNameValuePair("verifyType", "1"));
        return params;
    }

    private static void add(List<NameValuePair> params, String... namesAndValues) {
        // Arguments are name, value pairs, and a trailing name without a value is dropped. A null
        // value goes out as "": add(p, "a", null, "b") adds only a="".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]));
        }
    }

    private String userPath(String path) {
        // The user id is part of the path: path "business/info/" and userId 42 give baseUrl +
        // "business/info/42.json". Nothing adds a separator, so baseUrl must end with one.
        return AppConfig.baseUrl + path + AppConfig.loginUser.userId + ".json";
    }

    protected ApiResult requestUserInfo(String type, String token) throws CodedException, IOException {
        // The login check runs first, so a request never goes out without a token.
        ensureLogin();
        List<NameValuePair> params = userParams();
        add(params, "type", type, "token", token);
        // A GET, while the submit and record requests POST.
        return doGet(userPath("business/info/"), params);
    }

    protected ApiResult requestSubmitRegisterInfo(ShoudanRegisterInfo info) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        // Several names differ from the getters. getIdCardNo goes as idCardId, getProvinceCode as
        // province, getBusinessNo (the city code) as city and getBankParam as param. Codes take
        // the plain names, and the display names take the ...Name fields.
        add(params, "realName", info.getRealName(), "idCardType", info.getIdCardType(),
                "idCardId", info.getIdCardNo(), "email", info.getEmail(),
                "businessName", info.getBusinessName(), "businessAddr", info.getBusinessAddr(),
                "homeAddr", info.getHomeAddr(),
                "province", info.getProvinceCode(), "provinceName", info.getProvince(),
                "city", info.getBusinessNo(), "cityName", info.getCity(),
                "district", info.getDistrictCode(), "districtName", info.getDistrict(),
                "accountType", info.getAccountType(), "bankNo", info.getBankNo(), "bankName", info.getBankName(),
                "subBankCode", info.getSubBankCode(), "accountNo", info.getAccountNo(),
                "accountName", info.getAccountName(), "param", info.getBankParam());
        return sendRequest(userPath("business/info/submit/"), params);
    }

    protected ApiResult requestRecords(String merchantNo, String pageNo, String pageSize, String beginTime,
                                       String endTime, String dealType, String dealStatus, String posOgName,
                                       String busid, List<String> compensation) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        add(params, "merchantNo", merchantNo, "pageNo", pageNo, "pageSize", pageSize, "beginTime", beginTime,
                "endTime", endTime, "dealType", dealType, "dealStatus", dealStatus, "posOgName", posOgName,
                "busid", busid);
        // Each id goes out as its own repeated "compensation" field; a null or empty list sends
        // none.
        if (compensation != null) {
            for (String sid : compensation) {
                add(params, "compensation", sid);
            }
        }
        return sendRequest(userPath("business/records/"), params);
    }

    protected ApiResult requestPayment(String merchantNo, String sid, String payType, String cardNo, String pinBlock,
                                       String random, String cardType, String posOrderId, String remark, String billNo,
                                       String posOG, String batchNo, String voucherNo, String posMerchantNo,
                                       String trackData, String deviceSn) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        // posOG goes out as posOgName and trackData as track.
        add(params, "merchantNo", merchantNo, "sid", sid, "payType", payType, "cardNo", cardNo, "pinBlock", pinBlock,
                "random", random, "cardType", cardType, "posOrderId", posOrderId, "remark", remark, "billNo", billNo,
                "posOgName", posOG, "batchNo", batchNo, "voucherNo", voucherNo, "posMerchantNo", posMerchantNo,
                "track", trackData, "deviceSn", deviceSn);
        return sendRequest(AppConfig.baseUrl + "business/payment.json", params);
    }

    protected ApiResult requestRefund(String merchantCode, String sid, String paymentAccount, String dealAmount,
                                      String cardNo, String pinBlock, String random, String series, String sysSeq,
                                      String remark, String paymentMobile, String track2, String ksn, String track3,
                                      String icData, String cardSerial, String deviceSn) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        // icData goes out as icc55 and cardSerial as cardsn.
        add(params, "merchantCode", merchantCode, "sid", sid, "paymentAccount", paymentAccount,
                "dealAmount", dealAmount, "cardNo", cardNo, "pinBlock", pinBlock, "random", random, "series", series,
                "sysSeq", sysSeq, "remark", remark, "paymentMobile", paymentMobile, "track2", track2, "ksn", ksn,
                "track3", track3, "icc55", icData, "cardsn", cardSerial, "deviceSn", deviceSn);
        return sendRequest(AppConfig.baseUrl + "business/refund.json", params);
    }

    protected ApiResult requestOrderStatus(String serialNumber) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        add(params, "series", serialNumber);
        return sendRequest(AppConfig.baseUrl + "business/order/status.json", params);
    }

    /**
     * This and requestAccountTypes skip ensureLogin, so they go out with whatever token loginUser
     * holds, even with no login.
     */
    protected ApiResult requestCardInfo(String cardNo) throws CodedException, IOException {
        return doGet(AppConfig.baseUrl + "business/card/" + cardNo + ".json", userParams());
    }

    protected ApiResult requestAccountTypes() throws CodedException, IOException {
        return doGet(AppConfig.baseUrl + "business/conf/accountTypes.json", userParams());
    }

    /** A value of the server's settings; the answer's payload holds it under its key. */
    protected ApiResult requestConfig(String key) throws IOException, CodedException {
        // No token and no login check: the settings are read without a session.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        add(params, "key", key);
        return doGet(AppConfig.baseUrl + "business/conf/param.json", params);
    }

    protected ApiResult requestUploadImage(String merchantNo, String billNo, String batchNo, String voucherNo,
                                           byte[] image) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        add(params, "merchantNo", merchantNo, "billNo", billNo, "batchNo", batchNo, "voucherNo", voucherNo);
        FileUpload upload = new FileUpload();
        // The image travels as the multipart part "signature", file name signature.jpg.
        // upload.toEntity puts the other fields into the same body.
        upload.addFile("signature", "signature.jpg", image);
        return sendMultipart(AppConfig.baseUrl + "business/signature/upload.json", upload, params);
    }

    protected ApiResult requestConfirmPayment(String sysSeq, String ksn, String encTrack, String mac, String sid,
                                              String merchantNo) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        add(params, "sysSeq", sysSeq, "ksn", ksn, "encTrack", encTrack, "mac", mac, "sid", sid, "merchantNo", merchantNo);
        return sendRequest(AppConfig.baseUrl + "business/payment/confirm.json", params);
    }

    protected ApiResult requestConfirmPaymentDetail(String merchantNo, String ksn, String encTrack, String mac,
                                                    String sid, String paymentAccount, String batchNo,
                                                    String voucherNo, String posRefLabel) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        add(params, "merchantNo", merchantNo, "ksn", ksn, "encTrack", encTrack, "mac", mac, "sid", sid,
                "paymentAccount", paymentAccount, "batchNo", batchNo, "voucherNo", voucherNo, "posRefLabel", posRefLabel);
        return sendRequest(AppConfig.baseUrl + "business/payment/confirmDetail.json", params);
    }

    protected ApiResult requestTradeStatus(String merchantNo, String serialNumber, String ksn, String encTrack,
                                           String mac, String posRefLabel, String posCertiNum, String posMerchantNo,
                                           String posGroupName) throws CodedException, IOException {
        // Status and cancel share one form; only the path differs.
        return sendTradeRequest("business/trade/status.json", merchantNo, serialNumber, ksn, encTrack, mac,
                posRefLabel, posCertiNum, posMerchantNo, posGroupName);
    }

    protected ApiResult requestCancelTrade(String merchantNo, String serialNumber, String ksn, String encTrack,
                                           String mac, String posRefLabel, String posCertiNum, String posMerchantNo,
                                           String posGroupName) throws CodedException, IOException {
        return sendTradeRequest("business/trade/cancel.json", merchantNo, serialNumber, ksn, encTrack, mac,
                posRefLabel, posCertiNum, posMerchantNo, posGroupName);
    }

    private ApiResult sendTradeRequest(String path, String merchantNo, String serialNumber, String ksn,
                                       String encTrack, String mac, String posRefLabel, String posCertiNum,
                                       String posMerchantNo, String posGroupName) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        // serialNumber goes out as "series", as in requestOrderStatus.
        add(params, "merchantNo", merchantNo, "series", serialNumber, "ksn", ksn, "encTrack", encTrack, "mac", mac,
                "posRefLabel", posRefLabel, "posCertiNum", posCertiNum, "posMerchantNo", posMerchantNo,
                "posGroupName", posGroupName);
        return sendRequest(AppConfig.baseUrl + path, params);
    }

    /** Sets the merchant's protection password for the request the security parameter names. */
    public ApiResult setPassword(String encryptedPassword, String securityParam) throws CodedException, IOException {
        // No login check and no token: only the password and the security parameter go out.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        add(params, "password", encryptedPassword, "param", securityParam);
        return sendPublicRequest(AppConfig.baseUrl + "business/password/set.json", params);
    }

    /** Checks the merchant's revocation (cancel) password. */
    public ApiResult verifyCancelPwd(String encryptedPassword) throws CodedException, IOException {
        ensureLogin();
        List<NameValuePair> params = userParams();
        add(params, "cancelPwd", encryptedPassword);
        // Like the info requests, the user id is part of the path.
        return sendRequest(userPath("business/cancelPwd/verify/"), params);
    }

    /** The fee of a merchant recharge of the given amount. */
    public ApiResult queryFee(String instbill, String querySid, String amount, String billNo, String bmercid)
            throws CodedException, IOException {
        // Recharge requests check the TransType token through prepareRequest and carry userToken
        // and termid, not the loginUser token that the business requests carry.
        prepareRequest();
        List<NameValuePair> params = buildBaseParams(true);
        // querySid goes out as srcsid and billNo as billno.
        add(params, "instbill", instbill, "srcsid", querySid, "amount", amount, "billno", billNo, "bmercid", bmercid);
        return sendRequest(AppConfig.baseUrl + "business/merchant/fee.json", params);
    }

    public ApiResult submitMerchantRecharge(SwiperInfo swiperInfo, String instbill, String fee, String feeSid,
                                            String amount, String bmercid) throws CodedException, IOException {
        // swiperInfo must not be null, because its getters are called while the form is built.
        prepareRequest();
        List<NameValuePair> params = buildBaseParams(true);
        // Card data go out as swiperInfo gives them: getEncTracks as otrack, getPinUpper as pinkey
        // and getMaskedPan as pan. The owner's phone is read from TransType at call time.
        add(params, "instbill", instbill, "fee", fee, "feeSid", feeSid, "amount", amount, "bmercid", bmercid,
                "mobile", AppConfig.TransType.ownerPhone, "otrack", swiperInfo.getEncTracks(),
                "pinkey", swiperInfo.getPinUpper(), "rnd", swiperInfo.getRnd(), "posemc", swiperInfo.getPosEmc(),
                "pan", swiperInfo.getMaskedPan(), "icc55", swiperInfo.getIcc55());
        return sendRequest(AppConfig.baseUrl + "business/merchant/recharge.json", params);
    }

    public ApiResult queryRechargeStatus(String instbill, String bmercid) throws CodedException, IOException {
        prepareRequest();
        List<NameValuePair> params = buildBaseParams(true);
        add(params, "instbill", instbill, "bmercid", bmercid);
        return sendRequest(AppConfig.baseUrl + "business/merchant/status.json", params);
    }

    public ApiResult bindBill(String instbill, String bmercid) throws CodedException, IOException {
        prepareRequest();
        List<NameValuePair> params = buildBaseParams(true);
        add(params, "instbill", instbill, "bmercid", bmercid);
        return sendRequest(AppConfig.baseUrl + "business/merchant/bind.json", params);
    }
}
