/*
 * Routes an order-payment request to one of the wallet's recharge, earnest-money or payment
 * screens; payPresent forwards every argument unchanged to pay.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;

public class OrderPayment {
  /**
   * 通过 paymentCode 进行支付的支付方式
   */
  private final static String PAYMENT_TYPE_PAY_CODE = "1";
  /**
   * 默认的订单号的充值标记
   */
  private final static String RECHARGE_TYPE_DEFAULT = "201";
  /**
   * 用于判断是否是定金进行充值
   */
  private final static String RECHARGE_TYPE_EARNEST_MONEY = "202";

  /**
   * 发送用于接收支付结果广播的 Action
   */
  public final static String ACTION_PAY_RESULT = "sdk.wallet.pay.result";
  /**
   * 发送用于接收支付结果广播时的 key
   */
  public final static String KEY_PAY_RESULT_INFO = "sdk.wallet.pay.info";


  public static void pay(Context context,
                         int requestCode,
                         String orderNum,
                         String waresName,
                         String waresDesc,
                         String totalPrice,
                         String paymentCode,
                         String paymentType,
                         String paymentCodeNo,
                         String payOrderId,
                         String rechargeType,
                         String earnestMoneyId) {

    // Checks run in a fixed order and the first match wins. rechargeType is tested before
    // paymentType, so rechargeType "201" with paymentType "1" still opens the recharge screen and
    // ignores the payment code. TextUtils.equals returns false for null, so a null rechargeType
    // falls through.
    if (TextUtils.equals(RECHARGE_TYPE_EARNEST_MONEY, rechargeType)) {
      NewChargeMethodActivity.startRechargeEarnestMoney(context, totalPrice, earnestMoneyId, requestCode);
    } else if (TextUtils.equals(RECHARGE_TYPE_DEFAULT, rechargeType)) {
      PayUtils.moveToRechargeActivity(context, orderNum, totalPrice, requestCode);
    } else if (TextUtils.equals(PAYMENT_TYPE_PAY_CODE, paymentType)) {
      PayUtils.toPayByPaymentCode(context, requestCode, paymentCode, orderNum, totalPrice, paymentCodeNo);
    } else if (TextUtils.isEmpty(payOrderId)) {         // 调用充值界面
      PayUtils.moveToRechargeActivity(context, orderNum, totalPrice, requestCode);
    } else {                                            // 调用支付界面
      // Only this branch uses the wares name and description; earnestMoneyId reaches only the
      // earnest-money branch.
      PayUtils.moveToPayActivity(context, payOrderId, orderNum,
          waresName, waresDesc, true, null, requestCode);
    }
  }

  public static void payPresent(Context context,
                                int requestCode,
                                String orderNum,
                                String waresName,
                                String waresDesc,
                                String totalPrice,
                                String paymentCode,
                                String paymentType,
                                String paymentCodeNo,
                                String payOrderId,
                                String rechargeType,
                                String earnestMoneyId) {

    pay(context, requestCode, orderNum, waresName, waresDesc, totalPrice,
        paymentCode, paymentType, paymentCodeNo, payOrderId, rechargeType, earnestMoneyId);
  }


}
