/*
 * Decides whether each wallet payment method can be used on this device and, if not, which tip to
 * show. Both public methods branch on the method's index id. They probe for the optional payment
 * SDK classes through the three class-loading checks, and they read POS and balance state from the
 * shared MyWalletInfoModel singleton. isSupported answers yes or no. getDisableTip returns null
 * when the method is usable and a user-facing reason otherwise, and it makes some extra checks of
 * its own.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Index ids used by both methods: 6 and 5 need no SDK, 1 needs Alipay, 2 needs WeChat, 3 and 4
 * need Fenvetix plus an active POS; any other id is unsupported.
 */
public final class PayMethodUtil {

    public static boolean isSupported(@NonNull PayMethodInfo payMethod) {
        if(payMethod.getIndexId() == 6L) {
            return true;
        } else if(payMethod.getIndexId() == 2L) {
            // The && short-circuits, so PayUtils is only asked when the WeChat SDK class loads; a
            // result of 0 from it counts as supported.
            return isWeChatPaySdkExist() && PayUtils.isSupportWeChatPay() == 0;
        } else if(payMethod.getIndexId() == 1L) {
            return isAlipaySdkExist();
        } else if(payMethod.getIndexId() == 3L) {
            // Unlike getDisableTip, this makes no check for MyWalletInfo.DEFAULT; whatever
            // isPosActive returns for the current wallet info decides.
            return isFenvetixSdkExists() && MyWalletInfoModel.getInstance().getMyWalletInfo().isPosActive();
        } else if(payMethod.getIndexId() == 4L) {
            return isFenvetixSdkExists() && MyWalletInfoModel.getInstance().getMyWalletInfo().isPosActive();
        } else if(payMethod.getIndexId() == 5L) {
            return true;
        } else {
            // Unknown ids are unsupported here, while getDisableTip returns no tip for them.
            return false;
        }
    }

    // 拉卡拉是否支持/拥有：类缺失时会抛出 NoClassDefFoundError
    public static boolean isFenvetixSdkExists() {
        try {
            // Touching the class literal forces the class to load; if the Fenvetix SDK is absent at
            // runtime this throws NoClassDefFoundError, so the call must stay.
            FenvetixPayment.class.getSimpleName(); // just test, never inline
            return true;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    // 微信是否支持/拥有
    public static boolean isWeChatPaySdkExist() {
        // Same class-loading probe as isFenvetixSdkExists, applied to the WeChat SDK factory
        // class.
        try {
            WXAPIFactory.class.getSimpleName(); // just test, never inline
            return true;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    // 支付宝是否支持/拥有
    public static boolean isAlipaySdkExist() {
        try {
            PayTask.class.getSimpleName(); // just test, never inline
            return true;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }


    /**
     * Returns null when the method can be used, otherwise a short message explaining why not;
     * needPayCount is only read for id 6.
     */
    @Nullable
    public static String getDisableTip(@NonNull PayMethodInfo payMethod, long needPayCount) {
        if(payMethod.getIndexId() == 6L) {
            MyWalletInfo myWalletInfo = MyWalletInfoModel.getInstance().getMyWalletInfo();
            // DEFAULT is compared by identity, so only that placeholder instance means the wallet
            // info has not been loaded; checking it first keeps an unloaded wallet from ever
            // showing a balance tip.
            if (myWalletInfo == MyWalletInfo.DEFAULT) {
                return "无法获取账户余额";
            } else if (myWalletInfo.getBalance() < needPayCount) {
                return "可用余额:" + MoneyUtil.toString(myWalletInfo.getBalance()) + "，请充值";
            } else {
                return null;
            }
        } else if(payMethod.getIndexId() == 2L) {
            if(isWeChatPaySdkExist()) {
                if(PayUtils.isSupportWeChatPay() == 0) {
                    // Beyond what isSupported checks, WeChat also needs pay params in the SDK
                    // config, so isSupported can be true while a tip is still returned.
                    if(WalletSdk.getConfig().getWeChatPayParams() != null) {
                        return null;
                    } else {
                        return "暂不支持微信支付";
                    }
                } else {
                    return "您未安装微信，暂无法使用";
                }
            } else {
                return "暂不支持微信支付";
            }
        } else if(payMethod.getIndexId() == 1L) {
            if(isAlipaySdkExist()) {
                return null;
            } else {
                return "暂不支持支付宝支付";
            }
        } else if(payMethod.getIndexId() == 3L) {
            if(isFenvetixSdkExists()) {
                MyWalletInfo myWalletInfo = MyWalletInfoModel.getInstance().getMyWalletInfo();
                if(myWalletInfo == MyWalletInfo.DEFAULT) {
                    // The DEFAULT check comes before isPosActive, so an unloaded wallet gets its
                    // own tip instead of the not-opened one.
                    return "无法获取POS开通状态";
                }
                if(myWalletInfo.isPosActive()) {
                    return null;
                } else {
                    return "未开通POS机，请先开通";
                }
            } else {
                return "暂不支持拉卡拉支付";
            }
        } else if(payMethod.getIndexId() == 4L) {
            if(isFenvetixSdkExists()) {
                MyWalletInfo myWalletInfo = MyWalletInfoModel.getInstance().getMyWalletInfo();
                if(myWalletInfo == MyWalletInfo.DEFAULT) {
                    return "无法获取POS开通状态";
                }
                if(myWalletInfo.isPosActive()) {
                    return null;
                } else {
                    return "未开通POS机，请先开通";
                }
            } else {
                return "暂不支持拉卡拉支付";
            }
        } else if(payMethod.getIndexId() == 5L) {
            // Id 5 and unknown ids both give no tip.
            return null;
        } else {
            return null;
        }
    }

}
