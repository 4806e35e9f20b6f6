/*
 * Wraps the cashier back end as a lazily created singleton on top of BaseApi2. Some calls build
 * their own request: a URL from AppConfig.baseUrl, often the logged-in user's id, and form pairs
 * such as userToken and verifyType "1". Other calls go through inherited request helpers. Each
 * public method turns the returned ApiResult (code, message, payload) into a model object. Most
 * treat code "0000" as success, while the confirm, status and cancel methods use
 * CommonUtils2.isSuccessCode and also check "1030". Parsing merchant info also writes global
 * fields in AppConfig, so later screens read what the last getUserInfo call left there.
 */
package com.fenvetix.cashier.network.api;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.CardInfo;
import com.fenvetix.cashier.net.CodedException;
import com.fenvetix.cashier.net.IdentityInfo;
import com.fenvetix.cashier.net.PayInfo;
import com.fenvetix.cashier.net.Placeholder;
import com.fenvetix.cashier.net.RecordPayInfo;
import com.fenvetix.cashier.net.ShoudanRegisterInfo;
import com.fenvetix.cashier.alarm.FileUpload;
import com.fenvetix.cashier.ui.common.FenvetixRegisterBankBranchActivity;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordDetail;
import com.fenvetix.cashier.ui.phone.recordsquery.SerializableRecords;
import com.fenvetix.cashier.util.BitmapLoader;
import com.fenvetix.cashier.util.CommonUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessApi2 extends BaseApi2 {
    /**
     * Shared instance, created and initialised on the first getInstance call and returned
     * unchanged afterwards.
     */
    private static BusinessApi2 instance;
    /**
     * Page size sent with every record query, so each page holds at most 20 deal details before
     * filtering.
     */
    private String pageSize = "20";
    private final String successCountKey = "successCount";
    private final String successAmountKey = "successAmount";
    private final String cancelCountKey = "cancelCount";
    private final String cancelAmountKey = "cancelAmount";
    private final String merchantNameKey = "merchantName";
    /**
     * Field names that parseRecordDetail reads from each deal detail object; sidKey is also read
     * from transaction responses.
     */
    public static final String dealStartDateTimeKey = "dealStartDateTime";
    public static final String dealTypeNameKey = "dealTypeName";
    public static final String dealTypeCode2Key = "dealTypeCode2";
    public static final String dealAmountKey = "dealAmount";
    public static final String handlingChargeKey = "handlingCharge";
    public static final String paymentAccountKey = "paymentAccount";
    public static final String collectionAccountKey = "collectionAccount";
    public static final String statusKey = "status";
    public static final String sysSeqKey = "sysSeq";
    public static final String sidKey = "sid";
    public static final String pasmKey = "pasm";
    public static final String paymentMobileKey = "paymentMobile";
    public static final String seriesKey = "series";
    public static final String withdrawKey = "withdraw";
    public static final String authCodeKey = "authCode";
    public static final String posStatusKey = "posStatus";
    public static final String merchantCodeKey = "merchantCode";
    public static final String posOgNameKey = "posOgName";
    public static final String batchNoKey = "batchNo";
    public static final String voucherCodeKey = "voucherCode";
    public static final String needCancelPasswdKey = "needCancelPasswd";
    public static final String busNameKey = "busName";
    /**
     * Blank value used as the empty request argument, the log message text and the fallback for a
     * missing service phone.
     */
    private static final String emptyString = "";

    /**
     * Area node with a display name, a code and child nodes; getRegionNames fills only the name,
     * while getRegionTree fills up to three nested levels.
     */
    public static class Region {
        String name;
        String code;
        /**
         * Starts as an empty list so getRegionTree can add children at once; toString reads its
         * size, so it must not be replaced with null.
         */
        List<Region> children = new ArrayList();

        public String getName() {
            return this.name;
        }

        public void setName(String str) {
            this.name = str;
        }

        public String getCode() {
            return this.code;
        }

        public void setCode(String str) {
            this.code = str;
        }

        public List<Region> getChildren() {
            return this.children;
        }

        public void setChildren(List<Region> list) {
            this.children = list;
        }

        @Override
        public String toString() {
            return "Region{name='" + this.name + '\'' + ", code='" + this.code + '\'' + ", children count =" + this.children.size() + '}';
        }
    }

    /**
     * Mutable pair of a display label and the value behind it.
     */
    public static class LabelValue {
        private String label;
        private String value;

        public LabelValue(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return this.label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Fixed request values: "all" and four blank strings that the query, payment, token and p_v
     * fields send as empty arguments.
     */
    public static class QueryConstants {
        public static final String allType = "all";
        public static final String emptyValueB = "";
        public static final String emptyValueC = "";
        public static final String emptyValueD = "";
        public static final String emptyValueE = "";
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private BusinessApi2() {
    }

    /**
     * Synchronized so that two threads making the first call cannot both construct and init an
     * instance; init may throw NoSuchAlgorithmException to the caller.
     */
    public static synchronized BusinessApi2 getInstance() throws NoSuchAlgorithmException {
        if (instance == null) {
            instance = new BusinessApi2();
            instance.init();
        }
        return instance;
    }

    /**
     * Asks for user info with the fixed arguments "1" and an empty string. On "0000" with an
     * object payload, every field is parsed by parseMerchantInfo. On any other code, the server
     * message is returned as an error with success false.
     */
    public ShoudanRegisterInfo getUserInfo() throws CodedException, ParseException, IOException, JSONException {
        // result.code is compared with equals, so a result whose code is null raises
        // NullPointerException here.
        ApiResult result = requestUserInfo("1", emptyString);
        ShoudanRegisterInfo shoudanRegisterInfo = new ShoudanRegisterInfo();
        // The success flag goes on the parsed instance, which replaces the first one.
        if (result.code.equals("0000")) {
            if (result.payload instanceof JSONObject) {
                shoudanRegisterInfo = parseMerchantInfo((JSONObject) result.payload);
                shoudanRegisterInfo.setSuccess(true);
            }
        } else {
            shoudanRegisterInfo.setSuccess(false);
            shoudanRegisterInfo.setErrorMessage(result.message);
        }
        return shoudanRegisterInfo;
    }

    /**
     * ensureLogin runs first because the URL and the token pair both read AppConfig.loginUser. For
     * example, user id 42 gives baseUrl + "business/info/upTicket/42.json", with the captcha sent
     * as "code".
     */
    public ApiResult getUpTicket(String captchaCode) throws Exception {
        ensureLogin();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/info/upTicket/").append(AppConfig.loginUser.userId).append(".json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("userToken", AppConfig.loginUser.userToken));
        params.add(new BasicNameValuePair("verifyType", "1"));
        params.add(new BasicNameValuePair("code", captchaCode));
        return sendRequest(url.toString(), params);
    }

    /**
     * Builds the same upTicket request as getUpTicket, but sends it through sendPlainRequest
     * instead of sendRequest.
     */
    public ApiResult getUpTicketRaw(String captchaCode) throws Exception {
        ensureLogin();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/info/upTicket/").append(AppConfig.loginUser.userId).append(".json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("userToken", AppConfig.loginUser.userToken));
        params.add(new BasicNameValuePair("verifyType", "1"));
        params.add(new BasicNameValuePair("code", captchaCode));
        return sendPlainRequest(url.toString(), params);
    }

    /**
     * Each section is read in its own try block, so a missing or malformed section leaves its
     * fields unset without stopping the rest. Side effects on AppConfig happen during parsing, not
     * at the end: merchantStatus, userInfoEditable, businessName and merchantNo.
     */
    private ShoudanRegisterInfo parseMerchantInfo(JSONObject merchantInfo) throws JSONException {
        ShoudanRegisterInfo shoudanRegisterInfo = new ShoudanRegisterInfo();
        try {
            // org.json optString returns "" for a missing key, so the null check never skips. An
            // empty or non-numeric status makes Integer.valueOf throw; the exception is logged,
            // and AppConfig.merchantStatus keeps its previous value.
            String merchantStatus = merchantInfo.optString("merchantStatus");
            if (merchantStatus != null) {
                AppConfig.merchantStatus = Integer.valueOf(merchantStatus);
            }
        } catch (Exception e) {
            CommonUtils2.logException(e);
        }
        JSONObject section;
        try {
            // User details become read-only only when idCardInfo is an object and its authStatus
            // says so. A missing or non-object user, a non-object idCardInfo, or any exception in
            // this block sets AppConfig.userInfoEditable to true.
            Object user = merchantInfo.opt("user");
            if (user == null || !(user instanceof JSONObject)) {
                AppConfig.userInfoEditable = true;
            } else {
                section = (JSONObject) user;
                shoudanRegisterInfo.setRealNameField(CommonUtils2.normalize(section.getString("realName")));
                shoudanRegisterInfo.setMobileNo(CommonUtils2.normalize(section.getString("mobileNum")));
                if (section.get("idCardInfo") instanceof JSONObject) {
                    JSONObject idCardInfo = section.getJSONObject("idCardInfo");
                    shoudanRegisterInfo.setIdCardNo(CommonUtils2.normalize(idCardInfo.getString("idCardId")));
                    // getString on a JSON null yields the text "null", which is tested here before
                    // the value is reread as an array. An array with fewer than two entries
                    // throws, which skips authRemark and authStatus and falls into the catch that
                    // makes the info editable.
                    String picPaths = idCardInfo.getString("picPaths");
                    if (!(picPaths == null || picPaths.equals("null"))) {
                        JSONArray picPathArray = idCardInfo.getJSONArray("picPaths");
                        shoudanRegisterInfo.setPicPath1(CommonUtils2.normalize(picPathArray.getString(0)));
                        shoudanRegisterInfo.setPicPath2(CommonUtils2.normalize(picPathArray.getString(1)));
                    }
                    shoudanRegisterInfo.setAuthRemark(CommonUtils2.normalize(idCardInfo.getString("authRemark")));
                    // The editable flag comes from the normalised authStatus through
                    // isNotPassOrApply and is copied to the global flag, so the form and AppConfig
                    // agree.
                    shoudanRegisterInfo.setUsrInfoEditable(ShoudanRegisterInfo.isNotPassOrApply(CommonUtils2.normalize(idCardInfo.getString("authStatus"))));
                    AppConfig.userInfoEditable = shoudanRegisterInfo.isUsrInfoEditable();
                } else {
                    AppConfig.userInfoEditable = true;
                }
            }
        } catch (Exception e) {
            AppConfig.userInfoEditable = true;
        }
        try {
            // get throws when businessAddress is absent; the empty catch then leaves every address
            // field unset. The province and district codes are stored without normalising, and the
            // city code is stored through setBusinessNo.
            Object businessAddress = merchantInfo.get("businessAddress");
            if (businessAddress instanceof JSONObject) {
                section = (JSONObject) businessAddress;
                shoudanRegisterInfo.setProvince(CommonUtils2.normalize(section.getString("provinceName")));
                shoudanRegisterInfo.setCity(CommonUtils2.normalize(section.getString("cityName")));
                shoudanRegisterInfo.setDistrict(CommonUtils2.normalize(section.getString("districtName")));
                shoudanRegisterInfo.setHomeAddr(CommonUtils2.normalize(section.getString("homeAddr")));
                shoudanRegisterInfo.setProvinceCode(section.getString("province"));
                shoudanRegisterInfo.setBusinessNo(section.getString("city"));
                shoudanRegisterInfo.setDistrictCode(section.getString("district"));
                shoudanRegisterInfo.setZipCode(CommonUtils2.normalize(section.getString("zipCode")));
            }
        } catch (Exception e) {
        }
        try {
            // All account fields share one try block, so the first missing required key stops the
            // rest. For example, if accountType is missing, businessName, the business number and
            // both AppConfig globals are already set, but the bank and account fields stay empty.
            // subBankCode and subBankName use optString and never stop the block.
            shoudanRegisterInfo.setBusinessName(CommonUtils2.normalize(merchantInfo.getString("businessName")));
            shoudanRegisterInfo.setBusinessNoField(CommonUtils2.normalize(merchantInfo.getString("merNo")));
            // The global merchant number is read from merNo, the same value stored with
            // setBusinessNoField.
            AppConfig.businessName = shoudanRegisterInfo.getBusinessName();
            AppConfig.merchantNo = CommonUtils2.normalize(merchantInfo.getString("merNo"));
            shoudanRegisterInfo.setAccountType(CommonUtils2.normalize(merchantInfo.getString("accountType")));
            shoudanRegisterInfo.setBankNo(CommonUtils2.normalize(merchantInfo.getString("bankNo")));
            shoudanRegisterInfo.setBankName(CommonUtils2.normalize(merchantInfo.getString("bankName")));
            shoudanRegisterInfo.setAccountName(CommonUtils2.normalize(merchantInfo.getString("accountName")));
            shoudanRegisterInfo.setAccountNo(CommonUtils2.normalize(merchantInfo.getString("accountNo")));
            shoudanRegisterInfo.setEmail(CommonUtils2.normalize(merchantInfo.getString("email")));
            shoudanRegisterInfo.setSubBankCode(CommonUtils2.normalize(merchantInfo.optString("subBankCode")));
            shoudanRegisterInfo.setBankBranch(CommonUtils2.normalize(merchantInfo.optString("subBankName")));
        } catch (Exception e) {
            Log.e("ex", emptyString, e);
        }
        try {
            // A server-side list of invalid fields is passed to parseErrorFields only when it is a
            // JSON array; any failure there is ignored.
            if (merchantInfo.has("error") && (merchantInfo.get("error") instanceof JSONArray)) {
                shoudanRegisterInfo.parseErrorFields(merchantInfo.getJSONArray("error"));
            }
        } catch (Exception e) {
        }
        return shoudanRegisterInfo;
    }

    /**
     * Sends the registration form. On "0000" the PayInfo is enabled and carries the payload object
     * as its extra; on any other code it is disabled, and the server message is stored as its
     * name.
     */
    public PayInfo submitOrder(ShoudanRegisterInfo shoudanRegisterInfo) throws CodedException, IOException, JSONException {
        PayInfo payInfo = new PayInfo();
        ApiResult result = requestSubmitRegisterInfo(shoudanRegisterInfo);
        if ("0000".equals(result.code)) {
            payInfo.setEnabled(true);
            if (result.payload != null && (result.payload instanceof JSONObject)) {
                payInfo.setExtra((JSONObject) result.payload);
            }
        } else {
            payInfo.setEnabled(false);
            payInfo.setName(result.message);
        }
        return payInfo;
    }

    /**
     * Every key is read with getString, so a detail that lacks any of them throws JSONException to
     * the filter and query methods. The one exception is notesdesc, which is optional.
     */
    private RecordDetail parseRecordDetail(JSONObject dealDetail) throws JSONException {
        RecordDetail recordDetail = new RecordDetail();
        recordDetail.setDealDateTime(CommonUtils2.normalize(dealDetail.getString(dealStartDateTimeKey)));
        recordDetail.setDealTypeName(CommonUtils2.normalize(dealDetail.getString(dealTypeNameKey)));
        recordDetail.setDealTyepCode(CommonUtils2.normalize(dealDetail.getString(dealTypeCode2Key)));
        // Amounts arrive as integer hundredths and are divided by 100 without formatting. For
        // example, "1250" becomes 12.5 and is stored as "12.5". An empty or non-numeric amount
        // throws NumberFormatException.
        recordDetail.setDealAmount("" + (Double.parseDouble(CommonUtils2.normalize(dealDetail.getString(dealAmountKey))) / 100.0d));
        String handlingCharge = CommonUtils2.normalize(dealDetail.getString(handlingChargeKey));
        // An empty handling charge is kept empty; any other value is divided by 100 and passed
        // through formatAmount. For example, "35" becomes 0.35 before formatting.
        if (!(handlingCharge == null || handlingCharge.equals(emptyString))) {
            handlingCharge = CommonUtils2.formatAmount("" + (Double.parseDouble(handlingCharge) / 100.0d));
        }
        recordDetail.setHandlingCharge(handlingCharge);
        recordDetail.setPaymentAccount(CommonUtils2.normalize(dealDetail.getString(paymentAccountKey)));
        recordDetail.setCollectionAccount(CommonUtils2.normalize(dealDetail.getString(collectionAccountKey)));
        recordDetail.setStatus(CommonUtils2.normalize(dealDetail.getString(statusKey)));
        recordDetail.setSysSeq(CommonUtils2.normalize(dealDetail.getString(sysSeqKey)));
        recordDetail.setSid(CommonUtils2.normalize(dealDetail.getString(sidKey)));
        recordDetail.setPasm(CommonUtils2.normalize(dealDetail.getString(pasmKey)));
        recordDetail.setPaymentMobile(CommonUtils2.normalize(dealDetail.getString(paymentMobileKey)));
        recordDetail.setSeries(CommonUtils2.normalize(dealDetail.getString(seriesKey)));
        recordDetail.setIsWithDraw(CommonUtils2.normalize(dealDetail.getString(withdrawKey)));
        recordDetail.setAuthCode(CommonUtils2.normalize(dealDetail.getString(authCodeKey)));
        recordDetail.setPosStatus(CommonUtils2.normalize(dealDetail.getString(posStatusKey)));
        recordDetail.setMerChantCode(CommonUtils2.normalize(dealDetail.getString(merchantCodeKey)));
        recordDetail.setMechantName(CommonUtils2.normalize(dealDetail.getString("merchantName")));
        recordDetail.setPosOGName(CommonUtils2.normalize(dealDetail.getString(posOgNameKey)));
        recordDetail.setBatchNo(CommonUtils2.normalize(dealDetail.getString(batchNoKey)));
        recordDetail.setVoucherCode(CommonUtils2.normalize(dealDetail.getString(voucherCodeKey)));
        recordDetail.setNeedCancelPwd(CommonUtils2.normalize(dealDetail.getString(needCancelPasswdKey)));
        recordDetail.setBusname(CommonUtils2.normalize(dealDetail.getString(busNameKey)));
        // The tip is set only when the key exists and is not JSON null, so getString cannot fail
        // on it.
        if (!dealDetail.isNull("notesdesc")) {
            recordDetail.setTips(dealDetail.getString("notesdesc"));
        }
        return recordDetail;
    }

    /**
     * Parses every detail in the page and keeps a record only if its POS status is RECEIVE_SUCCESS
     * or its deal type name is exactly "收款". Any other record is dropped.
     */
    private List<RecordDetail> filterReceived(JSONArray dealDetails) throws JSONException {
        List receivedRecords = new ArrayList();
        int i = 0;
        while (i < dealDetails.length()) {
            boolean isReceived;
            RecordDetail recordDetail = parseRecordDetail(dealDetails.getJSONObject(i));
            if (recordDetail.getPosStatus() == RecordDetail.EPosStatus.RECEIVE_SUCCESS) {
                isReceived = true;
            } else {
                isReceived = false;
            }
            if (!isReceived) {
                if ("收款".equals(recordDetail.getDealTypeName())) {
                    isReceived = true;
                }
            }
            if (isReceived) {
                receivedRecords.add(recordDetail);
            }
            i++;
        }
        return receivedRecords;
    }

    /**
     * Parses every detail in the page and keeps only records whose withdraw field is exactly the
     * text "true"; any other value, including "", is dropped.
     */
    private List<RecordDetail> filterWithdrawn(JSONArray dealDetails) throws JSONException {
        List withdrawnRecords = new ArrayList();
        for (int i = 0; i < dealDetails.length(); i++) {
            RecordDetail recordDetail = parseRecordDetail(dealDetails.getJSONObject(i));
            if (recordDetail.getIsWithDraw() != null && recordDetail.getIsWithDraw().equals("true")) {
                withdrawnRecords.add(recordDetail);
            }
        }
        return withdrawnRecords;
    }

    /**
     * Queries one page of deal records and fills the page numbers, the overall totals, per-type
     * totals and the received-payment details. The four overall figures are stored in reused
     * PayInfo fields: successCount goes to orderNo, successAmount to channel, cancelCount to
     * subject, and cancelAmount to operator.
     */
    public RecordPayInfo queryRecords(String dealType, String dealStatus, String merchantNo, String pageNo, String beginTime, String endTime, String posOgName) throws CodedException, ParseException, IOException, JSONException {
        RecordPayInfo recordPayInfo = new RecordPayInfo();
        ApiResult result = requestRecords(merchantNo, pageNo, this.pageSize, beginTime, endTime, dealType, dealStatus, posOgName, QueryConstants.emptyValueC, null);
        SerializableRecords serializableRecords = new SerializableRecords();
        if (result.code.equals("0000")) {
            recordPayInfo.setSuccess(true);
            // Success is already recorded at this point, but a non-object payload still throws
            // JSONException to the caller.
            if (!(result.payload instanceof JSONObject)) {
                throw new JSONException("**JSONException**");
            }
            JSONObject jSONObject = (JSONObject) result.payload;
            JSONObject pageResult = jSONObject.getJSONObject("pageResult");
            serializableRecords.setTotalPage(Integer.parseInt(pageResult.getString("totalPage")));
            serializableRecords.setPrePage(Integer.parseInt(pageResult.getString("pageNo")));
            // totalCount is read from the top-level payload here, while queryWithdrawRecords reads
            // it from pageResult.
            int totalCount = Integer.parseInt(jSONObject.getString("totalCount"));
            serializableRecords.setTotalCount(totalCount);
            recordPayInfo.setOrderNo(CommonUtils2.normalize(jSONObject.optString("successCount")));
            recordPayInfo.setChannel(CommonUtils2.normalize(jSONObject.optString("successAmount")));
            recordPayInfo.setSubject(CommonUtils2.normalize(jSONObject.optString("cancelCount")));
            recordPayInfo.setOperator(CommonUtils2.normalize(jSONObject.optString("cancelAmount")));
            List list;
            // Records are attached only when dealDetails is an array; otherwise the result reports
            // success with no records object set.
            if (jSONObject.get("dealDetails") instanceof JSONArray) {
                JSONArray dealDetails = jSONObject.getJSONArray("dealDetails");
                JSONArray dealCounts = jSONObject.getJSONArray("dealCount");
                list = new ArrayList();
                // Each dealCount entry becomes one TransTotal holding the type name, the success
                // count and the success amount, all as strings.
                for (int i = 0; i < dealCounts.length(); i++) {
                    JSONObject dealCount = dealCounts.getJSONObject(i);
                    SerializableRecords.TransTotal transTotal = new SerializableRecords.TransTotal();
                    transTotal.setDealTypeName(dealCount.getString("dealTypeName"));
                    transTotal.setSuccessCount(dealCount.getString("successCount"));
                    transTotal.setSuccessAmount(dealCount.getString("successAmount"));
                    list.add(transTotal);
                }
                boolean hasReceiptTotal = false;
                for (int i = 0; i < list.size(); i++) {
                    if (((SerializableRecords.TransTotal) list.get(i)).getDealTypeName().equals("收款")) {
                        hasReceiptTotal = true;
                    }
                }
                // Without a receipt entry in the totals, build one from the overall success figures
                if (hasReceiptTotal || totalCount == 0) {
                    serializableRecords.setTransTotalList(list);
                } else {
                    // Worked case: totalCount 5 and dealCount listing only other types. A "收款"
                    // total is appended, using the successCount and successAmount stored earlier
                    // in orderNo and channel.
                    SerializableRecords.TransTotal receiptTotal = new SerializableRecords.TransTotal();
                    receiptTotal.setDealTypeName("收款");
                    receiptTotal.setSuccessCount(recordPayInfo.getOrderNo());
                    receiptTotal.setSuccessAmount(recordPayInfo.getChannel());
                    list.add(receiptTotal);
                    serializableRecords.setTransTotalList(list);
                }
                // The list variable is reused for the detail list, which holds only the received
                // records, while the totals above cover every deal type.
                list = new ArrayList();
                list.addAll(filterReceived(dealDetails));
                serializableRecords.setRecordDetailList(list);
                recordPayInfo.setRecords(serializableRecords);
            }
        } else {
            recordPayInfo.setErrorMessage(result.message);
            recordPayInfo.setSuccess(false);
        }
        return recordPayInfo;
    }

    /**
     * Queries one page of withdrawal records. The deal type and status are sent blank, "18X" fills
     * the argument slot that queryRecords leaves blank, and the compensation list is passed
     * through. Only details whose withdraw flag is "true" are kept.
     */
    public RecordPayInfo queryWithdrawRecords(String merchantNo, String pageNo, String beginTime, String endTime, String posOgName, List<String> compensation) throws CodedException, ParseException, IOException, JSONException {
        RecordPayInfo recordPayInfo = new RecordPayInfo();
        SerializableRecords serializableRecords = new SerializableRecords();
        ApiResult result = requestRecords(merchantNo, pageNo, this.pageSize, beginTime, endTime, QueryConstants.emptyValueB, QueryConstants.emptyValueE, posOgName, "18X", compensation);
        if (result.code.equals("0000")) {
            recordPayInfo.setSuccess(true);
            if (!(result.payload instanceof JSONObject)) {
                throw new JSONException("**JSONException**");
            }
            JSONObject jSONObject = (JSONObject) result.payload;
            JSONObject pageResult = jSONObject.getJSONObject("pageResult");
            serializableRecords.setTotalPage(Integer.parseInt(pageResult.getString("totalPage")));
            serializableRecords.setPrePage(Integer.parseInt(pageResult.getString("pageNo")));
            // This total comes from pageResult. When it is zero, the method returns at once,
            // before setRecords is called, so no records object is attached.
            int totalCount = Integer.parseInt(pageResult.getString("totalCount"));
            serializableRecords.setTotalCount(totalCount);
            if (totalCount == 0) {
                return recordPayInfo;
            }
            JSONArray dealDetails = jSONObject.getJSONArray("dealDetails");
            List withdrawnRecords = new ArrayList();
            withdrawnRecords.addAll(filterWithdrawn(dealDetails));
            serializableRecords.setRecordDetailList(withdrawnRecords);
            recordPayInfo.setRecords(serializableRecords);
        } else {
            recordPayInfo.setErrorMessage(result.message);
            recordPayInfo.setSuccess(false);
        }
        return recordPayInfo;
    }

    /**
     * Searches today's records, page by page, for the first page that contains withdrawn records.
     * For example, with totalPage 3: page 1 has 20 details and none withdrawn, so page 2 is
     * queried next; if page 2 has one, page 2 is returned. If no page has any, the last page's
     * result is returned with an empty list.
     */
    public RecordPayInfo queryDailyRecords(String merchantNo, String posOgName, List<String> compensation) throws CodedException, IOException, JSONException {
        // The zeros and colons are not pattern letters, so SimpleDateFormat copies them literally.
        // This gives today from 00:00:00 to 23:59:59 in the device time zone.
        String dayStart = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date());
        String dayEnd = new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(new Date());
        RecordPayInfo recordPayInfo = new RecordPayInfo();
        int i = 1;
        int totalPage;
        do {
            recordPayInfo = queryWithdrawRecords(merchantNo, String.valueOf(i), dayStart, dayEnd, posOgName, compensation);
            recordPayInfo.getRecords().getRecordDetailList();
            // A failed query ends the search and returns that failure result.
            if (!recordPayInfo.isSuccess()) {
                break;
            }
            totalPage = recordPayInfo.getRecords().getTotalPage();
            int prePage = recordPayInfo.getRecords().getPrePage();
            if (recordPayInfo.getRecords().getTotalCount() == 0) {
                break;
            } else if (recordPayInfo.getRecords().getRecordDetailList().size() > 0) {
                break;
            } else {
                // The next page follows the page number the server reported, not the local
                // counter, and the loop ends once that passes totalPage.
                i = prePage + 1;
            }
        } while (i <= totalPage);
        return recordPayInfo;
    }

    /**
     * Sends a card payment built from the swiper's card number, PIN block, random number, track
     * data and device serial. AppConfig.merchantNo goes first and the merchantNo argument further
     * on. The fixed "0", "1" and a blank value fill other slots, and parseTransactionResponse
     * interprets the reply.
     */
    public PayInfo submitPayment(String sid, SwiperInfo swiperInfo, String posOrderId, String billNo, String posOG, String postBatchNo, String postVoucherNo, String merchantNo) throws IOException, JSONException, CodedException {
        return parseTransactionResponse(requestPayment(AppConfig.merchantNo, sid, "0", swiperInfo.getCardNo(), swiperInfo.getPinBlock(), swiperInfo.getRandomNumber(), "1", posOrderId, QueryConstants.emptyValueC, billNo, posOG, postBatchNo, postVoucherNo, merchantNo, swiperInfo.getTrackData(), swiperInfo.getDeviceSn()));
    }

    /**
     * Builds a refund from a previously parsed record plus fresh swiper data. The record supplies
     * the merchant code, sid, account, amount, series, system sequence and mobile. The swiper
     * supplies the card number, PIN block, tracks, KSN, IC data, card serial and device serial.
     */
    public PayInfo submitRefund(RecordDetail recordDetail, SwiperInfo swiperInfo) throws CodedException, JSONException, IOException {
        String merChantCode = recordDetail.getMerChantCode();
        String sid = recordDetail.getSid();
        String paymentAccount = recordDetail.getPaymentAccount();
        String dealAmount = recordDetail.getDealAmount();
        String series = recordDetail.getSeries();
        String sysSeq = recordDetail.getSysSeq();
        String paymentMobile = recordDetail.getPaymentMobile();
        String pinBlock = swiperInfo.getPinBlock();
        // A missing PIN block is sent as "" instead of null.
        if (pinBlock == null) {
            pinBlock = "";
        }
        return parseTransactionResponse(requestRefund(merChantCode, sid, paymentAccount, dealAmount, swiperInfo.getCardNo(), pinBlock, swiperInfo.getRandomNumber(), series, sysSeq, "", paymentMobile, swiperInfo.getTrack2(), swiperInfo.getKsn(), swiperInfo.getTrack3(), swiperInfo.getIcData(), swiperInfo.getCardSerial(), swiperInfo.getDeviceSn()));
    }

    /**
     * Maps a transaction reply to PayInfo with three outcomes. "0000" is enabled, with reply
     * fields copied into reused slots: sid to title, pan to reference, sysref to code, authcode to
     * amount, posOgName to status, batchno to time, and sysSeq to message. "1030" or "00PX" is
     * disabled but confirmed, with the message in name. Any other code is disabled with the
     * message in name.
     */
    private PayInfo parseTransactionResponse(ApiResult apiResult) {
        PayInfo payInfo = new PayInfo();
        String code = apiResult.code;
        if ("0000".equals(code)) {
            payInfo.setEnabled(true);
            try {
                payInfo.setEnabled(true);
                // A non-object payload makes this cast throw into the empty catch. The result then
                // stays enabled but carries no extra and no copied fields.
                JSONObject jSONObject = (JSONObject) apiResult.payload;
                payInfo.setExtra(jSONObject);
                // A null payload is stored as a null extra and returned at once, still enabled.
                if (jSONObject == null) {
                    return payInfo;
                }
                if (jSONObject.has(sidKey)) {
                    payInfo.setTitle(jSONObject.getString(sidKey));
                }
                if (jSONObject.has("pan")) {
                    payInfo.setReference(jSONObject.getString("pan"));
                }
                if (jSONObject.has("sysref")) {
                    payInfo.setCode(jSONObject.getString("sysref"));
                }
                if (jSONObject.has("authcode")) {
                    payInfo.setAmount(jSONObject.getString("authcode"));
                }
                if (jSONObject.has("posOgName")) {
                    payInfo.setStatus(jSONObject.getString("posOgName"));
                }
                if (jSONObject.has("batchno")) {
                    payInfo.setTime(jSONObject.getString("batchno"));
                }
                if (jSONObject.has("sysSeq")) {
                    payInfo.setMessage(jSONObject.getString("sysSeq"));
                }
            } catch (Exception e) {
            }
            return payInfo;
        } else if ("1030".equals(code) || "00PX".equals(code)) {
            payInfo.setEnabled(false);
            payInfo.setConfirmed(true);
            payInfo.setName(apiResult.message);
            return payInfo;
        } else {
            payInfo.setEnabled(false);
            payInfo.setName(apiResult.message);
            return payInfo;
        }
    }

    /**
     * Order status replies share parseTransactionResponse, so "1030" and "00PX" give a confirmed
     * but disabled result here too.
     */
    public PayInfo queryOrderStatus(String terminalTransactionSerialNumber) throws CodedException, IOException, JSONException {
        return parseTransactionResponse(requestOrderStatus(terminalTransactionSerialNumber));
    }

    /**
     * The card number is stored on the result on both branches, so callers can show it beside an
     * error. On "0000" an object payload must hold accounttype and bankname, or getString throws
     * JSONException out of the method.
     */
    public CardInfo queryAccountInfo(String cardNo) throws CodedException, IOException, JSONException {
        CardInfo cardInfo = new CardInfo();
        ApiResult result = requestCardInfo(cardNo);
        cardInfo.setCardCode(cardNo);
        if (result.code.equals("0000")) {
            cardInfo.setSuccess(true);
            if (result.payload instanceof JSONObject) {
                JSONObject jSONObject = (JSONObject) result.payload;
                String accountType = jSONObject.getString("accounttype");
                String bankName = jSONObject.getString("bankname");
                cardInfo.setCardTypeByCode(accountType);
                cardInfo.setCardName(bankName);
            }
        } else {
            cardInfo.setSuccess(false);
            cardInfo.setErrorMessage(result.message);
        }
        return cardInfo;
    }

    /**
     * Each entry's code and name are stored as IdentityInfo's idCardNo and realName. A non-"0000"
     * code gives an empty list, and a non-array payload on success makes the cast throw.
     */
    public List<IdentityInfo> listAccountTypes() throws CodedException, IOException, JSONException {
        List<IdentityInfo> accountTypes = new ArrayList();
        ApiResult result = requestAccountTypes();
        if (result.code.equals("0000")) {
            JSONArray jSONArray = (JSONArray) result.payload;
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject accountType = jSONArray.getJSONObject(i);
                IdentityInfo identityInfo = new IdentityInfo();
                identityInfo.setIdCardNo(accountType.getString("code"));
                identityInfo.setRealName(accountType.getString("name"));
                accountTypes.add(identityInfo);
            }
        }
        return accountTypes;
    }

    /**
     * Compresses the bitmap to JPEG bytes and uploads them with the bill, batch and voucher
     * numbers. The result is enabled on "0000"; otherwise it is disabled with the server message
     * as name.
     */
    public PayInfo submitImage(String merchantNo, String billNo, String postBatchNo, String postVoucherNo, Bitmap bitmap) throws CodedException, IOException {
        PayInfo payInfo = new PayInfo();
        ApiResult result = requestUploadImage(merchantNo, billNo, postBatchNo, postVoucherNo, compressToJpeg(bitmap));
        if ("0000".equals(result.code)) {
            payInfo.setEnabled(true);
        } else {
            payInfo.setEnabled(false);
            payInfo.setName(result.message);
        }
        return payInfo;
    }

    /**
     * The bitmap is scaled through BitmapLoader with 600 and encoded at JPEG quality 100. For a
     * ByteArrayInputStream, available() is the full byte count, so the single read copies all the
     * bytes. The result has the same contents as the output stream's array.
     */
    public byte[] compressToJpeg(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BitmapLoader.scaleBitmap(bitmap, 600).compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        InputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        byte[] bytes = new byte[byteArrayInputStream.available()];
        byteArrayInputStream.read(bytes);
        return bytes;
    }

    /**
     * Success is judged by CommonUtils2.isSuccessCode, not a literal "0000". On success, sid is
     * required (getString throws if it is absent) and goes to title, and sysref, if present, goes
     * to remark. "1030" gives a confirmed, disabled result without a message; "00PX" is not
     * treated specially here.
     */
    public PayInfo confirmPayment(String sysSeq, SwiperInfo swiperInfo, String sid, String merchantNo) throws JSONException, IOException, CodedException {
        ApiResult result = requestConfirmPayment(sysSeq, swiperInfo.getKsn(), swiperInfo.getEncTrack(), swiperInfo.getMac(), sid, merchantNo);
        PayInfo payInfo = new PayInfo();
        String code = result.code;
        if (CommonUtils2.isSuccessCode(code)) {
            JSONObject jSONObject = (JSONObject) result.payload;
            payInfo.setTitle(jSONObject.getString(sidKey));
            if (jSONObject.has("sysref")) {
                payInfo.setRemark(jSONObject.getString("sysref"));
            }
            payInfo.setEnabled(true);
        } else if ("1030".equals(code)) {
            payInfo.setEnabled(false);
            payInfo.setConfirmed(true);
        } else {
            payInfo.setEnabled(false);
            payInfo.setName(result.message);
        }
        return payInfo;
    }

    /**
     * Follows the same outcome rules as confirmPayment, and also attaches any object payload as
     * extra on every branch, including failures and "1030".
     */
    public PayInfo confirmPaymentDetail(String merchantNo, SwiperInfo swiperInfo, String sid, String paymentAccount, String postBatchNo, String postVoucherNo, String posRefLabel) throws JSONException, IOException, CodedException {
        ApiResult result = requestConfirmPaymentDetail(merchantNo, swiperInfo.getKsn(), swiperInfo.getEncTrack(), swiperInfo.getMac(), sid, paymentAccount, postBatchNo, postVoucherNo, posRefLabel);
        PayInfo payInfo = new PayInfo();
        String code = result.code;
        if (CommonUtils2.isSuccessCode(code)) {
            JSONObject jSONObject = (JSONObject) result.payload;
            payInfo.setTitle(jSONObject.getString(sidKey));
            if (jSONObject.has("sysref")) {
                payInfo.setRemark(jSONObject.getString("sysref"));
            }
            payInfo.setEnabled(true);
        } else if ("1030".equals(code)) {
            payInfo.setEnabled(false);
            payInfo.setConfirmed(true);
        } else {
            payInfo.setEnabled(false);
            payInfo.setName(result.message);
        }
        if (result.payload instanceof JSONObject) {
            payInfo.setExtra((JSONObject) result.payload);
        }
        return payInfo;
    }

    public PayInfo newTransactionResult() {
        return new PayInfo();
    }

    /**
     * Follows the same outcome rules as confirmPayment, but reads sysref with optString and "" as
     * the default, so a JSON null sysref cannot throw.
     */
    public PayInfo queryTradeStatus(String merchantNo, String terminalTransactionSerialNumber, SwiperInfo swiperInfo, String posRefLabel, String posCertiNum, String posMerchantNo, String posGroupName) throws JSONException, IOException, CodedException {
        ApiResult result = requestTradeStatus(merchantNo, terminalTransactionSerialNumber, swiperInfo.getKsn(), swiperInfo.getEncTrack(), swiperInfo.getMac(), posRefLabel, posCertiNum, posMerchantNo, posGroupName);
        PayInfo payInfo = new PayInfo();
        String code = result.code;
        if (CommonUtils2.isSuccessCode(code)) {
            JSONObject jSONObject = (JSONObject) result.payload;
            payInfo.setTitle(jSONObject.getString(sidKey));
            if (jSONObject.has("sysref")) {
                payInfo.setRemark(jSONObject.optString("sysref", emptyString));
            }
            payInfo.setEnabled(true);
        } else if ("1030".equals(code)) {
            payInfo.setEnabled(false);
            payInfo.setConfirmed(true);
        } else {
            payInfo.setEnabled(false);
            payInfo.setName(result.message);
        }
        return payInfo;
    }

    /**
     * Follows the same outcome rules and field mapping as queryTradeStatus, built on the cancel
     * request instead of the status request.
     */
    public PayInfo cancelTrade(String merchantNo, String terminalTransactionSerialNumber, SwiperInfo swiperInfo, String posRefLabel, String posCertiNum, String posMerchantNo, String posGroupName) throws JSONException, IOException, CodedException {
        ApiResult result = requestCancelTrade(merchantNo, terminalTransactionSerialNumber, swiperInfo.getKsn(), swiperInfo.getEncTrack(), swiperInfo.getMac(), posRefLabel, posCertiNum, posMerchantNo, posGroupName);
        PayInfo payInfo = new PayInfo();
        String code = result.code;
        if (CommonUtils2.isSuccessCode(code)) {
            JSONObject jSONObject = (JSONObject) result.payload;
            payInfo.setTitle(jSONObject.getString(sidKey));
            if (jSONObject.has("sysref")) {
                payInfo.setRemark(jSONObject.optString("sysref", emptyString));
            }
            payInfo.setEnabled(true);
        } else if ("1030".equals(code)) {
            payInfo.setEnabled(false);
            payInfo.setConfirmed(true);
        } else {
            payInfo.setEnabled(false);
            payInfo.setName(result.message);
        }
        return payInfo;
    }

    /**
     * The result code is not checked; the payload must be an object holding a "G_CSH" object with
     * a "tel" entry, or the cast or getJSONObject fails. A JSON null tel reads as "null" and is
     * returned as an empty string.
     */
    public String getServicePhone() throws JSONException, ParseException, IOException, CodedException {
        String tel = ((JSONObject) requestConfig("G_CSH").payload).getJSONObject("G_CSH").getString("tel");
        return (tel == null || "null".equals(tel)) ? emptyString : tel;
    }

    /**
     * Needs no login: only verifyType, the bank code and the area code are sent, through
     * sendPlainRequest.
     */
    public ApiResult getBankList(String code, String areaCode) throws ParseException, IOException, CodedException {
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/conf/bank.json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("verifyType", "1"));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("areaCode", areaCode));
        return sendPlainRequest(url.toString(), params);
    }

    /**
     * Turns the area list for localId into branch list entries. Anything other than "0000" with an
     * array payload gives an empty list.
     */
    public List<FenvetixRegisterBankBranchActivity.LocalInfo> getBankBranches(String localId) throws JSONException, IOException, CodedException {
        List<FenvetixRegisterBankBranchActivity.LocalInfo> localInfos = new ArrayList();
        ApiResult areas = getAreas(localId);
        if (areas.code.equals("0000") && (areas.payload instanceof JSONArray)) {
            JSONArray jSONArray = (JSONArray) areas.payload;
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject area = jSONArray.getJSONObject(i);
                FenvetixRegisterBankBranchActivity.LocalInfo localInfo = new FenvetixRegisterBankBranchActivity.LocalInfo();
                String name = area.optString("name");
                // A name containing a double quote is cut before the first one. For example,
                // Name"extra becomes Name.
                if (name.contains("\"")) {
                    name = name.split("\"")[0];
                }
                localInfo.setName(name);
                localInfo.setCode(area.optString("code"));
                localInfos.add(localInfo);
            }
        }
        return localInfos;
    }

    /**
     * The code pair is added only for a non-empty localId; otherwise the request carries only
     * verifyType.
     */
    public ApiResult getAreas(String localId) throws ParseException, IOException, CodedException {
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/conf/area.json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("verifyType", "1"));
        if (!(localId == null || "".equals(localId))) {
            params.add(new BasicNameValuePair("code", localId));
        }
        return sendPlainRequest(url.toString(), params);
    }

    /**
     * Region names are the keys of the object stored under regionLevel; codes stay unset, and the
     * order follows the JSONObject key iterator. Any exception inside the try leaves the names
     * gathered so far.
     */
    public List<Region> getRegionNames(String regionLevel) throws ParseException, IOException, CodedException {
        ApiResult result = requestConfig(regionLevel);
        List<Region> regions = new ArrayList();
        if (result.code.equals("0000")) {
            JSONObject jSONObject = (JSONObject) result.payload;
            try {
                if (jSONObject.has(regionLevel)) {
                    Iterator keys = jSONObject.getJSONObject(regionLevel).keys();
                    while (keys.hasNext()) {
                        Region region = new Region();
                        region.setName((String) keys.next());
                        regions.add(region);
                    }
                }
            } catch (Exception e) {
            }
        }
        return regions;
    }

    /**
     * Builds nested regions from the array under regionLevel, reading at most three levels:
     * regions, children and grandchildren. Deeper "children" arrays are ignored.
     */
    public List<Region> getRegionTree(String regionLevel) throws ParseException, IOException, CodedException {
        ApiResult result = requestConfig(regionLevel);
        new Placeholder();
        List<Region> regions = new ArrayList();
        if (result.code.equals("0000")) {
            JSONObject jSONObject = (JSONObject) result.payload;
            try {
                if (jSONObject.has(regionLevel)) {
                    JSONArray regionArray = jSONObject.getJSONArray(regionLevel);
                    for (int i = 0; i < regionArray.length(); i++) {
                        JSONObject regionJson = regionArray.getJSONObject(i);
                        String name = regionJson.getString("name");
                        String code = regionJson.getString("code");
                        Region region = new Region();
                        // A region is added to the result only after all its children parse. If
                        // any name or code is missing, the catch ends parsing, and the regions
                        // finished before it are returned.
                        if (regionJson.has("children")) {
                            JSONArray childArray = regionJson.getJSONArray("children");
                            for (int j = 0; j < childArray.length(); j++) {
                                JSONObject childJson = childArray.getJSONObject(j);
                                String childName = childJson.getString("name");
                                String childCode = childJson.getString("code");
                                Region childRegion = new Region();
                                if (childJson.has("children")) {
                                    JSONArray grandchildArray = childJson.getJSONArray("children");
                                    for (int k = 0; k < grandchildArray.length(); k++) {
                                        JSONObject grandchildJson = grandchildArray.getJSONObject(k);
                                        String grandchildName = grandchildJson.getString("name");
                                        String grandchildCode = grandchildJson.getString("code");
                                        Region grandchildRegion = new Region();
                                        grandchildRegion.setCode(grandchildCode);
                                        grandchildRegion.setName(grandchildName);
                                        childRegion.getChildren().add(grandchildRegion);
                                    }
                                }
                                childRegion.setCode(childCode);
                                childRegion.setName(childName);
                                region.getChildren().add(childRegion);
                            }
                        }
                        region.setCode(code);
                        region.setName(name);
                        regions.add(region);
                    }
                }
            } catch (Exception e) {
            }
        }
        return regions;
    }

    /**
     * Uses the "accountInfo/" path, without the "business/" prefix the other user calls use, and
     * sends a blank token.
     */
    public ApiResult getAccountInfo() throws CodedException, IOException, JSONException {
        ensureLogin();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("accountInfo/").append(AppConfig.loginUser.userId).append(".json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("userToken", AppConfig.loginUser.userToken));
        params.add(new BasicNameValuePair("verifyType", "1"));
        params.add(new BasicNameValuePair("token", QueryConstants.emptyValueC));
        return sendRequest(url.toString(), params);
    }

    /**
     * Unlike the other user calls, this one neither calls ensureLogin nor sends a userToken; it
     * sends the login name, channel code, param and password.
     */
    public ApiResult bindThirdParty(String channelCode, String pv, String loginName, String param, String password) throws CodedException, ParseException, IOException, JSONException {
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/thirdPartner/bind.json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("p_v", QueryConstants.emptyValueC));
        params.add(new BasicNameValuePair("loginName", loginName));
        params.add(new BasicNameValuePair("channelCode", channelCode));
        params.add(new BasicNameValuePair("param", param));
        params.add(new BasicNameValuePair("password", password));
        return sendRequest(url.toString(), params);
    }

    public ApiResult getBusinessStatus() throws CodedException, ParseException, IOException, JSONException {
        ensureLogin();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/status/").append(AppConfig.loginUser.userId).append(".json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("userToken", AppConfig.loginUser.userToken));
        params.add(new BasicNameValuePair("verifyType", "1"));
        return sendPlainRequest(url.toString(), params);
    }

    /**
     * The image count decides the pair names. With more than three images, indices 0 to 4 go out
     * as pic_0, pic_1, pic_3, pic_4 and pic_5, so exactly four images would fail on get(4). With
     * three or fewer, indices 0 to 2 go out as pic_0 to pic_2, so at least three are needed.
     */
    public ApiResult applyMerchant(List<String> imageList) throws CodedException, ParseException, IOException, JSONException {
        ensureLogin();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/mer/upapply/").append(AppConfig.loginUser.userId).append(".json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("userToken", AppConfig.loginUser.userToken));
        params.add(new BasicNameValuePair("verifyType", "1"));
        params.add(new BasicNameValuePair("pic_0", imageList.get(0)));
        params.add(new BasicNameValuePair("pic_1", imageList.get(1)));
        if (imageList.size() > 3) {
            params.add(new BasicNameValuePair("pic_3", imageList.get(2)));
            params.add(new BasicNameValuePair("pic_4", imageList.get(3)));
            params.add(new BasicNameValuePair("pic_5", imageList.get(4)));
        } else {
            params.add(new BasicNameValuePair("pic_2", imageList.get(2)));
        }
        return sendRequest(url.toString(), params);
    }

    /**
     * Sends the bytes as a multipart part named "data" with the file name "data.jpg". On "0000" it
     * returns the payload's fileName, which is "" if absent; any other code throws an Exception
     * carrying the server message.
     */
    public String uploadPicture(byte[] bitmap) throws Exception {
        ensureLogin();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/pic/upload/").append(AppConfig.loginUser.userId).append(".json");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("userToken", AppConfig.loginUser.userToken));
        params.add(new BasicNameValuePair("verifyType", "1"));
        params.add(new BasicNameValuePair("token", QueryConstants.emptyValueC));
        FileUpload fileUpload = new FileUpload();
        fileUpload.addFile("data", "data.jpg", bitmap);
        ApiResult result = sendMultipart(url.toString(), fileUpload, params);
        if (result.code.equals("0000")) {
            return ((JSONObject) result.payload).optString("fileName");
        }
        throw new Exception(result.message);
    }
}
