/*
 * Sends the wallet server's bank-card, payment-password, captcha and info requests through the
 * AbstractRestClient helpers, against the base chosen by getBaseUrl. Most password-area calls
 * share one endpoint and pick the operation with a service field. Each builds its fields in a
 * TreeMap so getSign walks them in key order. It then copies them into a HashMap and adds the
 * sign, which is never part of its own input. Card identification uses nested MD5 instead. Results
 * reach a ResponseCallBack, mapped to a model class through requestObject or requestObjectList, or
 * without one through doRequest.
 */
package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.IdentifyBankCard;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.api.model.SupportBankInfo;
import com.lanvitor.android.sdk.wallet.api.model.Transaction;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawCopyWriter;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawFee;
import com.lanvitor.android.sdk.wallet.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 支付相关API接口：银行卡、支付密码、附加信息等。
 *
 * @see #getInstance()
 */
public class MobilePayResClient extends AbstractRestClient {

    /**
     * Private, so instances come only from getInstance.
     */
    private MobilePayResClient() {
    }

    static private MobilePayResClient instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static MobilePayResClient getInstance() {
        if (instance == null) {
            instance = new MobilePayResClient();
        }
        return instance;
    }


    /**
     * 获取支付服务接口地址
     */
    @Override
    protected String getBaseUrl() {

        // Read on every request rather than at class load.
        String baseServerUrl = WalletSdk.getConfig().getWalletServerBaseUrl();

        // A non-empty configured wallet address wins; null or "" falls back to the base Constant
        // resolved at class load. A configuration change made after that load therefore still
        // takes effect here.
        return TextUtils.isEmpty(baseServerUrl) ? Constant.SERVER_DOMAIN_WALLET_NEW : baseServerUrl;
    }



    /**
     * 创建线下收款交易流水
     */
    public void createOfflineCollectionTransaction(final Context context, String amount, final ResponseCallBack callback) {
        // Relative to getBaseUrl, like every endpoint in this class.
        String url = "directpay/bank/v2/lklgathering.htm";
        Map<String, Object> param = new HashMap<>();
        param.put("amount", amount);

        param.put("versionCode", Sdk.getHostInfo().getVersionCode());

        // The raw JSONObject callback lets the Transaction be built with the caller's Context,
        // which Transaction.fromJson takes.
        post(url, param, new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                // A null body yields a failed Response carrying the network-error message, so it
                // goes to the failure branch.
                Response resp = Response.fromJson(response.body());
                if (resp.isSuccess()) {
                    // Expects data to be a JSON object; the parsed Transaction becomes the
                    // Response model.
                    JSONObject jsonObject = (JSONObject) resp.getData();
                    Transaction transaction = new Transaction().fromJson(context, jsonObject);
                    resp.setModel(transaction);
                    callback.onSuccess(resp);
                } else {
                    callback.onFailure(resp, null);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Server-side failures arrive as (Response, null) and transport errors as (null,
                // Throwable), so callbacks must handle either argument being null.
                callback.onFailure(null, t);
            }
        });
    }

    /**
     * 获取银行卡列表
     *
     * @param context
     * @param filterBanks 过滤银行卡参数
     * @param back
     */
    private static final String URL_MY_BANK_CARDS = "bkcard/bankCardList.json";

    /**
     * filterBanks is forwarded unchanged; the reply is mapped to a list of BankCard.
     */
    public void getMyBankCards(Context context, String filterBanks, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("filterBanks", filterBanks);
        param.put("showBusiness", "1");  //查询企业卡需要传

        // 0: GET
        requestObjectList(context, 0, URL_MY_BANK_CARDS, param, BankCard.class, back);
    }

    /**
     * 添加银行卡
     *
     * @param supportBank 银行卡信息
     * @param back
     */
    private static final String URL_ADD_BANK_CARD = "bkcard/v2/addBankCard.json";

    public void addBankCard(SupportBank supportBank, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("bank_account_no", supportBank.getCardNo());
        param.put("bank_name", supportBank.getName());
        // Card type and attribute are fixed; no caller input changes them.
        param.put("card_type", "DEBIT");
        param.put("card_attribute", "C");
        param.put("owner_name", supportBank.getRealName());
        param.put("mobile", supportBank.getPhoneNum());
        param.put("v_cap", supportBank.getvCode());
        // idcard is sent only when non-null; the other fields are put even if null.
        if (supportBank.getIdCardNum() != null) {
            param.put("idcard", supportBank.getIdCardNum());
        }

        // 1: POST
        doRequest(1, URL_ADD_BANK_CARD, param, back);
    }

    /**
     * 删除银行卡
     *
     * @param context
     * @param payPwd  支付密码
     * @param bankId  与银行卡关联的id
     * @param back
     */
    private static final String URL_DELETE_BANK_CARD = "bkcard/v2/deleteBankCard.json";

    /**
     * Sends the card id together with the payment password as v_pwd.
     */
    public void deleteBankCard(Context context, String payPwd, String bankId, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", bankId);
        param.put("v_pwd", payPwd);

        doRequest(1, URL_DELETE_BANK_CARD, param, back);
    }

    /**
     * 识别银行卡
     *
     * @param context
     * @param bankCardNo 银行卡号码，会过滤掉空格
     * @param type       银行卡类型
     * @param amount     金额
     * @param back
     */
    private static final String URL_BANK_IDENTIFY = "cardInfo/getInfo.json";

    /**
     * bankCardNo must be non-null, since replace is called on it directly.
     */
    public void bankCardIdentify(Context context, String bankCardNo, String type, String amount, ResponseCallBack back) {
        // Only space characters are removed: "6222 0211 0001" becomes "622202110001", while tabs
        // or other whitespace stay.
        String cardNo = bankCardNo.replace(" ", "");
        // A fixed pwd is both sent and mixed into the sign, so the receiving side can recompute
        // the sign from the request fields.
        String pwd = "1234";
        Map<String, Object> param = new HashMap<>();
        param.put("cardno", cardNo);
        param.put("pwd", pwd);
        param.put("type", type);
        param.put("amount", amount);

        //加密算法，md5(md5(cardno+pwd)+md5(cardno))
        String sign = EncryptUtils.md5(EncryptUtils.md5(cardNo + pwd) + EncryptUtils.md5(cardNo));
        // The sign covers only cardno and pwd; type and amount are sent unsigned.
        param.put("sign", sign);

        // The reply is mapped to IdentifyBankCard.
        requestObject(context, 1, URL_BANK_IDENTIFY, param, IdentifyBankCard.class, back);
    }

    //region pwd apis ---->

    /**
     * 支付密码相关操作
     */
    private static final String URL_PAY_PASSWORD = "pwd/v1/api";

    /**
     * 删除支付密码
     */
    public void delPassword(ResponseCallBack back) {
        // A TreeMap orders keys so getSign concatenates them the same way whatever the insertion
        // order.
        Map<String, String> sortedParam = new TreeMap<>();
        sortedParam.put("service", "del");

        Map<String, Object> param = new HashMap<>();
        // Signed fields are copied first and sign is added afterwards, so the sign is not part of
        // its own input.
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }


    /**
     * 获取支付密码是否设置
     */
    public void hasPassword(ResponseCallBack back) {
        // Same signing pattern with service "has"; the reply goes through doRequest with no model
        // class.
        Map<String, String> sortedParam = new TreeMap<>();
        sortedParam.put("service", "has");

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }

    /**
     * 修改支付密码
     *
     * @param password 支付密码
     * @param back
     */
    public void modifyPassword(String password, ResponseCallBack back) {
        // The password is signed along with service, so a change to either after signing would
        // break the sign.
        Map<String, String> sortedParam = new TreeMap<>();
        sortedParam.put("service", "modify");
        sortedParam.put("password", password);

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }

    /**
     * 直接修改支付密码
     *
     * @param password 新支付密码
     * @param back
     */
    public void directModifyPassword(String password, ResponseCallBack back) {
        // Same shape as modifyPassword; only the service value differs.
        Map<String, String> sortedParam = new TreeMap<>();
        sortedParam.put("service", "direct_modify");
        sortedParam.put("password", password);

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }

    /**
     * 设置支付密码
     *
     * @param password 支付密码
     * @param back
     */
    public void setPassword(String password, ResponseCallBack back) {
        // Same shape again, with service "set".
        Map<String, String> sortedParam = new TreeMap<>();
        sortedParam.put("service", "set");
        sortedParam.put("password", password);

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }


    /**
     * 获取语音验证码
     * <p>
     * phone 手机号
     */
    public void sendVoiceVCode(String phone, ResponseCallBack back) {
        sendVCode(phone, "send_voice_captcha", back);
    }

    /**
     * 获取短信验证码
     * <p>
     * phone 手机号
     */
    public void sendMessageVCode(String phone, ResponseCallBack back) {
        sendVCode(phone, "send_sms_captcha", back);
    }


    /**
     * Shared by voice and SMS sending; only the service value differs.
     */
    private void sendVCode(String phone, String service, ResponseCallBack back) {
        Map<String, String> sortedParam = new TreeMap<>();
        // In key order, phone is signed before service.
        sortedParam.put("phone", phone);
        sortedParam.put("service", service);

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }


    /**
     * 校验短信验证码
     * <p>
     * captcha 验证码
     */
    public void verifyVCode(String captcha, ResponseCallBack back) {
        Map<String, String> sortedParam = new TreeMap<>();
        // captcha sorts before service, so the signed text begins with the captcha.
        sortedParam.put("captcha", captcha);
        sortedParam.put("service", "verify_captcha");

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }


    /**
     * 校验支付密码
     * <p>
     * password
     */
    public void verifyPwdOnly(String password, ResponseCallBack back) {
        Map<String, String> sortedParam = new TreeMap<>();
        // password sorts before service in the signed text.
        sortedParam.put("password", password);
        sortedParam.put("service", "verify");


        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }


    /**
     * 校验银行卡
     *
     * @param supportBank 银行卡信息（持卡人姓名、开户行、卡号）
     * @param phoneNum    手机号
     */
    private static final String URL_VERIFY_BANK_CARD = "bkcard/v2/verifyBankCard.json";

    /**
     * Unsigned request; this overload sends no id card.
     */
    public void verifyBankCard(SupportBank supportBank, String phoneNum, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("owner_name", supportBank.getRealName());
        param.put("bank_name", supportBank.getName());
        param.put("mobile", phoneNum);
        param.put("bank_account_no", supportBank.getCardNo());
        doRequest(1, URL_VERIFY_BANK_CARD, param, back);
    }

    /**
     * 校验银行卡
     *
     * @param verifyType  校验方式
     * @param bankEncryNo 加密卡号
     * @param supportBank 银行卡信息
     * @param mobile      手机号
     */
    public void verifyBankCard(String verifyType, String bankEncryNo, SupportBank supportBank, String mobile, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("verify_type", verifyType);
        param.put("bank_encry_no", bankEncryNo);

        // Unlike addBankCard, idcard is put even when it is null.
        param.put("idcard", supportBank.getIdCardNum());
        param.put("owner_name", supportBank.getRealName());
        param.put("bank_name", supportBank.getName());
        param.put("mobile", mobile);
        param.put("bank_account_no", supportBank.getCardNo());
        doRequest(1, URL_VERIFY_BANK_CARD, param, back);
    }


    /**
     * 获取修改项相关信息
     * <p>
     * infoType      PIF01提现期控制信息     PIF02支持的银行列表      PIF12获取线下支付帐户信息
     */
    public void getChangeInfo(Context context, String infoType, ResponseCallBack back) {
        // infoType chooses the payload. The reply goes through doRequest without a model class,
        // and context is not passed on.
        Map<String, String> sortedParam = new TreeMap<>();
        sortedParam.put("info_type", infoType);
        sortedParam.put("service", "get_info");

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        doRequest(1, URL_PAY_PASSWORD, param, back);
    }



    /**
     * 校验提现金额，并获取该金额所需支付的提现费用
     */
    private static final String URL_CHECK_PAYOUT = "withdraw/checkAmount.json";

    /**
     * fee is sent under the field name amount; the reply is mapped to WithdrawFee.
     */
    public void checkPayout(Context context, String fee, String bankName, ResponseCallBack back) {
        Map<String, Object> param = new HashMap<>();
        param.put("amount", fee);
        param.put("bankName", bankName);
        requestObject(context, 1, URL_CHECK_PAYOUT, param, WithdrawFee.class, back);
    }

    /**
     * 获取提现信息
     */
    public void getWithdrawInfo(Context context, ResponseCallBack back) {
        // Same request as getChangeInfo with PIF01, but mapped to WithdrawCopyWriter through
        // requestObject.
        Map<String, String> sortedParam = new TreeMap<>();
        sortedParam.put("service", "get_info");
        sortedParam.put("info_type", "PIF01");

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        requestObject(context, 1, URL_PAY_PASSWORD, param, WithdrawCopyWriter.class, back);
    }

    /**
     * 获取线下支付帐户信息
     */
    public void getOfflineCollectInfo(Context context, ResponseCallBack back) {
        // Delegates with PIF12, so the reply is not mapped to a model.
        getChangeInfo(context, "PIF12", back);
    }

    /**
     * 获取支持的银行列表
     */
    public void getSupportBankInfo(Context context, ResponseCallBack back) {
        // Same request as getChangeInfo with PIF02, mapped to SupportBankInfo.
        Map<String, String> sortedParam = new TreeMap<>();
        sortedParam.put("info_type", "PIF02");
        sortedParam.put("service", "get_info");

        Map<String, Object> param = new HashMap<>();
        param.putAll(sortedParam);
        param.put("sign", getSign(sortedParam));

        requestObject(context, 1, URL_PAY_PASSWORD, param, SupportBankInfo.class, back);
    }

    /**
     * Salts for getSign; the host build type decides which one applies.
     */
    private static final String testSalt = "keyvalue";
    private static final String paySalt = "YOUR_PAY_SALT";

    /**
     * 获取签名
     */
    private String getSign(Map<String, String> param) {
        StringBuilder signStr = new StringBuilder();
        // DEV builds sign with testSalt; every other build type uses paySalt.
        String salt = (Sdk.getHostInfo().getBuildType() == BuildType.DEV) ? testSalt : paySalt;

        // Entries follow the map's iteration order; every caller passes a TreeMap, so keys ascend.
        // For example, {password=abc, service=verify} gives "password=abc&service=verify&".
        for (Map.Entry<String, String> stringStringEntry : param.entrySet()) {
            signStr.append(stringStringEntry.getKey());
            signStr.append("=");
            signStr.append(stringStringEntry.getValue());
            signStr.append("&");
        }
        // Drops the trailing "&". The length check keeps an empty map from deleting at index -1.
        if (signStr.length() > 0) {
            signStr.deleteCharAt(signStr.length() - 1);
        }
        // The salt part follows the last value directly, e.g. "password=abc&service=verifykey="
        // and then the salt.
        signStr.append("key=").append(salt);
        // The result of EncryptUtils.encryption is upper-cased before it is sent.
        return EncryptUtils.encryption(signStr.toString()).toUpperCase();
    }

    //endregion <---- pwd apis
}
