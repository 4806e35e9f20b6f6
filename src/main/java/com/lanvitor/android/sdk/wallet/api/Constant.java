/*
 * Resolves the wallet SDK's server base addresses once, at class load, from per-environment
 * builders and the configured custom addresses. It also holds H5 page addresses and fixed string
 * keys for operations and flow steps. Every base and page address is computed during static
 * initialization, in field order. WalletSdk.getConfig() and Sdk.getHostInfo() must therefore be
 * available before any member is first read. Later changes to them do not alter these values.
 */
package com.lanvitor.android.sdk.wallet.api;

import com.lanvitor.android.sdk.sdkbase.BaseUrlSelector;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletSdk;

/**
 * 钱包API常量
 *
 * @see WalletSdk#getConfig()
 */
public class Constant {

    /**
     * Compared with the host app name in the static block to pick a separate development address
     * for that app.
     */
    public static final String APP_NAME_168 = "chehang168";
    /**
     * Computed once: the builder's select() decides among the prod, pre, dev and custom addresses
     * supplied here.
     */
    public static final String BASE_URL_168_TRADE = new BaseUrlSelector.Builder()
            .setProdUrl("https://order-api.lanvitor.com")
            .setPreUrl("http://order-api.prepub.lanvitor.com")
            .setDevUrl("http://order-api.dasouche.net")
            .setCustomUrl(WalletSdk.getConfig().getTradeServerBaseUrl())
            .build().select();

    /**
     * Package-private main server base; PrepayResClient appends its API path to it.
     */
    static final String BASE_URL_MAIN = new BaseUrlSelector.Builder()
            .setProdUrl("https://niu.lanvitor.com")
            .setPreUrl("http://niu.prepub.lanvitor.com")
            .setDevUrl("http://cheniu-dev.lanvitor.com:8021")
            .setCustomUrl(WalletSdk.getConfig().getMainServerBaseUrl())
            .build().select();


    /**
     * 支付服务接口地址
     */
    static final String SERVER_DOMAIN_WALLET_NEW;

    static {
        // A static block is used because the dev address depends on the host app name, which a
        // single builder chain cannot branch on.
        BaseUrlSelector.Builder builder = new BaseUrlSelector.Builder()
                .setProdUrl("https://spay.lanvitor.com")
                .setPreUrl("http://scashier-web.prepub.lanvitor.com")
                .setCustomUrl(WalletSdk.getConfig().getWalletServerBaseUrl());

        // 开发环境下车行168使用单独的测试地址
        if (APP_NAME_168.equals(Sdk.getHostInfo().getAppName())) {
            // Only the development address differs between the two branches; prod, pre and custom
            // stay as set above.
            builder.setDevUrl("http://spay.testweb.sqaproxy.lanvitor.net");
        } else {
            builder.setDevUrl("http://spay.dev3.sqaproxy.lanvitor.com");
        }

        // Assigned once here. MobilePayResClient falls back to it only when the configured wallet
        // address is empty.
        SERVER_DOMAIN_WALLET_NEW = builder.build().select();
    }

    // f2e 静态页面地址
    private static final String SERVER_F2E_ASSETS_H5 = new BaseUrlSelector.Builder()
            .setProdUrl("https://f2e-assets.lanvitor.com")
            .setPreUrl("https://f2e-assets.lanvitor.com")
            .setDevUrl("http://f2e.lanvitor.com")
            .build().select();


    /**
     * 开通商务协议页面
     */
    public static final String URL_OPEN_POS = SERVER_F2E_ASSETS_H5 +
            "/cheniu/finance/protocol/open_business.html";

    /**
     * 钱包使用帮助
     */
    public static final String URL_WALLET_HELP = SERVER_F2E_ASSETS_H5 + "/qiniu/wallet/help/index.html";

    /**
     * 钱包开通协议
     */
    public static final String URL_WALLET_AGREEMENT = SERVER_F2E_ASSETS_H5 +
            "/cheniu/finance/protocol/agreement.html";

    /**
     * 提现说明
     */
    public static final String URL_WITHDRAW_INFO = SERVER_F2E_ASSETS_H5 +
            "/cheniu/finance/protocol/drawal.html";

    /**
     * 找回支付密码
     */
    public static final String URL_FORGET_BUSINESS_ACCOUNT_CARD_PASSWORD = SERVER_F2E_ASSETS_H5 +
            "/cheniu/finance/protocol/forget_password.html";

    /**
     * 开户行使用帮助
     */
    public static final String URL_BANK_BRANCH_TIP = SERVER_F2E_ASSETS_H5 +
            "/cheniu/finance/protocol/bank_account.html";

    /**
     * 充值说明页面
     */
    public static final String URL_CHARGE_AGREEMENT = SERVER_F2E_ASSETS_H5 +
            "/cheniu/finance/protocol/charge.html";


    /**
     * 支持选择银行卡的 KEY
     */
    public static final String KEY_SUPPORT_SELECT_BANK_CARD = "SUPPORT_SELECT_BANK_CARD";

    /**
     * 钱包入口及支付流程的 KEY
     */
    public static final String KEY_WALLET_ENTRANCE_AND_PAY = "KEY_WALLET_ENTRANCE_AND_PAY";

    /**
     * 支付操作名称
     */
    public static final String LL_PAY = "LL_PAY";

    /**
     * 收银台操作名称
     */
    public static final String WALLET_PAY = "WALLET_PAY";

    /**
     * 保证金操作名称
     */
    public static final String WALLET_EARNEST_MONEY = "KEY_KEY_EARNEST_MONEY";

    /**
     * 提现操作名称
     */
    public static final String WALLET_WITHDRAW = "WALLET_WITHDRAW";

    /**
     * 充值操作名称
     */
    public static final String WALLET_LL_RECHARGE = "WALLET_LL_RECHARGE";

    /**
     * 我的银行卡操作名称
     */
    public static final String WALLET_MY_BANK_CARD = "WALLET_MY_BANK_CARD";

    /**
     * 忘记密码页面操作名称
     */
    public static final String KEY_FORGET_PWD = "KEY_FORGET_PWD";


    /**
     * Flow step names whose string values equal their identifiers.
     */
    public static final String FORGET_PAY_PASSWORD = "FORGET_PAY_PASSWORD"; // 忘记支付密码
    public static final String SET_PAY_PASSWORD = "SET_PAY_PASSWORD"; // 设置支付密码
    public static final String CONFIRM_PAY = "CONFIRM_PAY"; // 收银台确认支付
    public static final String FORGET_PWD_ADD_CARD = "FORGET_PWD_ADD_CARD"; // 忘记密码-添加银行卡
    public static final String FORGET_PWD_CLICK_CARD = "FORGET_PWD_CLICK_CARD"; // 忘记密码-选择已有银行卡

}
