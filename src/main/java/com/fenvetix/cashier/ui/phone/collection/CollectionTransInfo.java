/*
 * Supplies the display data for a collection transaction: fixed labels for its names, a bill list
 * that is reused as the result list, and a confirmation list. Values come from inherited fields
 * such as orderId, exMobileNum, the amount and the payment card, and from the global
 * AppConfig.merchantInfo. The second confirmation row depends on the current business code in
 * FenvetixPayment.
 */
package com.fenvetix.cashier.ui.phone.collection;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.KeyValueOption;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class CollectionTransInfo extends PaymentForCallTransInfo {

    @Override
    public List<KeyValueOption> getResultInfo() {
        // Result rows are the bill rows, so editing getBillInfo changes both lists.
        return getBillInfo();
    }

    @Override
    public String getRepayName() {
        return "收款";
    }

    @Override
    public List<KeyValueOption> getBillInfo() {
        List<KeyValueOption> billInfo = new ArrayList<KeyValueOption>();
        // A null merchant name or order id is shown as an empty string, but AppConfig.merchantInfo
        // itself must be non-null.
        billInfo.add(new KeyValueOption("商户名称", AppConfig.merchantInfo.getMerchantName() == null ? "" : AppConfig.merchantInfo.getMerchantName()));
        billInfo.add(new KeyValueOption("订单号", orderId == null ? "" : orderId));
        billInfo.add(new KeyValueOption("付款卡:", CardNoMask.maskCardNo(getPaymentCardNo())));
        billInfo.add(new KeyValueOption("交易金额:", CommonUtils2.formatAmount(getAmount()), true));
        // The time is read when the list is built, so two calls can show different times.
        billInfo.add(new KeyValueOption("交易时间:", CommonUtils2.getCurrentTime()));
        return billInfo;
    }

    @Override
    public String getSwipeAmount() {
        return "收款";
    }

    @Override
    public boolean isSignatureNeeded() {
        // Always true, so every collection asks for a signature.
        return true;
    }

    @Override
    public String getTransTypeName() {
        return "收款";
    }

    @Override
    public String getTransTitle() {
        return "收款";
    }

    @Override
    public List<KeyValueOption> getConfirmInfo() {
        List<KeyValueOption> confirmInfo = new ArrayList<KeyValueOption>();
        // A null amount is shown as an empty string instead of being passed to formatAmount.
        confirmInfo.add(new KeyValueOption("收款金额", getAmount() == null ? "" : CommonUtils2.formatAmount(getAmount()), true));
        String key = "结算账户";
        String value = "";
        // For ORDER_COLLECTION the row shows the merchant phone from exMobileNum, passed as is
        // even when null, instead of the settlement account.
        if (FenvetixPayment.getInstance().getBusinessCode() == BusinessCode.ORDER_COLLECTION) {
            key = "商户手机号";
            value = exMobileNum;
        } else {
            // Type "1" uses formatAccountNoForType1; any other type, including null, uses
            // formatAccountNo. The name and the formatted number are joined with a newline, so the
            // value spans two lines.
            if ("1".equals(AppConfig.merchantInfo.getSettleAccountType())) {
                value = AppConfig.merchantInfo.getSettleAccountName() + "\n" +
                        CommonUtils2.formatAccountNoForType1(AppConfig.merchantInfo.getSettleAccountNo());
            } else {
                value = AppConfig.merchantInfo.getSettleAccountName() + "\n" +
                        CommonUtils2.formatAccountNo(AppConfig.merchantInfo.getSettleAccountNo());
            }
        }
        confirmInfo.add(new KeyValueOption(key, value));

        return confirmInfo;
    }
}
