/*
 * Static helpers that prepare a merchant recharge. psamSignUp loads keys and then queries the
 * recharge status. That query stores the query sid and, when the server marks the instbill as
 * unbound, binds it. Every failure surfaces as an Exception carrying the server message or a
 * generic retry text. The API calls return their results directly, so callers must run these
 * methods off the UI thread.
 */
package com.fenvetix.cashier.ui.phone.merchantrecharege;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.device.KeyLoader;
import com.fenvetix.cashier.config.AppConfig;

import org.json.JSONObject;

public class MerchantRechargeUtil {

    /**
     * Throws for any code other than "0000"; when the code is "0000" it sets the query sid and
     * binds only if "isbind" is "0".
     */
    public static void queryContributePayment(PaymentForCallTransInfo merchantPayTransInfo) throws Exception {
        ApiResult apiResult = BusinessApi2.getInstance().queryRechargeStatus(
                merchantPayTransInfo.getInstbill(), merchantPayTransInfo.getBmercid());

        if ("0000".equals(apiResult.code)) {
            JSONObject jo = (JSONObject) apiResult.payload;
            // A missing "sid" is stored as an empty string rather than left unchanged.
            merchantPayTransInfo.setQuerySid(jo.has("sid") ? jo
                    .getString("sid") : "");
            String billNo = jo.has("billno") ? jo.getString("billno") : "";

            // Any "isbind" value other than "0" returns without binding; a missing "isbind" key
            // makes getString throw.
            if (!"0".equals(jo.getString("isbind"))) {
                return;
            }
            bindInstbill(merchantPayTransInfo.getInstbill(), merchantPayTransInfo.getBmercid());
        } else {
            // A failure with an empty message gets a generic retry text so the exception never
            // carries an empty message.
            if ("".equals(apiResult.message)) {
                throw new Exception("未知错误请重试");
            } else {
                throw new Exception(apiResult.message);
            }
        }
    }

    /**
     * 签到，加主密钥，需放在子线程中请求
     *
     * @throws Exception
     */
    public static void psamSignUp(PaymentForCallTransInfo transInfo) throws Exception {
        StringBuilder taskName = new StringBuilder();
        // taskName is passed to the key loader, and its contents become the exception message when
        // loading fails.
        if (!KeyLoader.getInstance().loadKeysSyncFor(
                AppConfig.TransType.psamKeyName, taskName)) {
            throw new Exception(taskName.toString());
        }
        // The status query runs only after the keys loaded successfully.
        queryContributePayment(transInfo);
    }

    /**
     * Returns normally only for code "0000".
     */
    public static void bindInstbill(String instbill, String bmercid) throws Exception {
        ApiResult apiResult = BusinessApi2.getInstance().bindBill(instbill, bmercid);

        // A failure code that comes with an empty message throws a generic retry message.
        if ("0000".equals(apiResult.code)) {
        } else {
            if (!"".equals(apiResult.message)) {
                throw new Exception(apiResult.message);
            } else {
                throw new Exception("未知错误请重试");
            }
        }
    }
}
