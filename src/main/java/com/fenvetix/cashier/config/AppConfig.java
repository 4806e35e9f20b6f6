package com.fenvetix.cashier.config;

import android.content.Context;

import com.fenvetix.cashier.datadefine.ScreenDensity;
import com.fenvetix.cashier.device.driver.CardReaderStatus;
import com.fenvetix.cashier.net.ShoudanRegisterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cashier's settings and the state of the running session: the server address, the merchant
 * and user the checked request names, and the reader in use. FenvetixPayment fills them when a
 * request is checked; release() forgets the session.
 */
public class AppConfig {
    public enum Environment2 {
        TEST_INTRANET, PRODUCT
    }

    /** Broadcast actions of the update download (DownloadService). */
    public static final String ACTION_DOWNLOAD_START = "com.fenvetix.cashier.download.START";
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.fenvetix.cashier.download.PROGRESS";
    public static final String ACTION_DOWNLOAD_SUCCESS = "com.fenvetix.cashier.download.SUCCESS";
    public static final String ACTION_DOWNLOAD_FAILED = "com.fenvetix.cashier.download.FAILED";
    public static final String ACTION_DOWNLOAD_CANCEL = "com.fenvetix.cashier.download.CANCEL";

    /** The cashier server, ending with "/"; the host app sets it before the first request. */
    public static String baseUrl = "";
    /**
     * Defaults to PRODUCT.
     */
    public static Environment2 environment = Environment2.PRODUCT;

    /**
     * Static Context fields live as long as the process and are not cleared by release().
     */
    public static Context context;
    public static Context appContext;

    public static String terminalId = "";
    public static String termId = "";
    public static String swiperId = "";
    public static String lastKsn = "";
    public static String audioSwiperName = "音频刷卡器";
    public static CardReaderStatus swiperStatus = CardReaderStatus.unusable;
    /**
     * Cleared in place rather than replaced, so references held elsewhere stay valid.
     */
    public static Map<String, String> swiperIdByTransType = new HashMap<String, String>();

    public static String loginName = "";
    public static LoginUser loginUser = new LoginUser();
    public static LoginInfo loginInfo = new LoginInfo();
    public static TransType transType = new TransType();

    public static MerchantInfo merchantInfo = new MerchantInfo();
    public static String merchantNo = "";
    public static String merchantName = "";
    public static String businessName = "";
    public static int merchantStatus;
    public static int authState;
    public static int registerType;
    public static ShoudanRegisterInfo registerInfo = new ShoudanRegisterInfo();
    /**
     * May be null, and release() sets it null; registerInfo is always an object after release().
     */
    public static ShoudanRegisterInfo shoudanRegisterInfo;
    public static boolean userInfoEditable = true;
    public static boolean uploadIdPhotos = true;
    public static String servicePhone = "";
    public static String minCode = "";
    public static ScreenDensity screenDensity = ScreenDensity.HDPI;

    /** The user the cashier server knows the session by. */
    public static class LoginUser {
        public String userId = "";
        public String userToken = "";
    }

    public static class LoginInfo {
        public String userId = "";
        public String token = "";
        public String sessionId = "";
    }

    /** The payer and channel of the running business. */
    public static class TransType {
        public static final String DEFAULT = "default";
        public static final String KEY_DOWNLOAD = "keyDownload";

        /**
         * Static fields: the transType instance holds none of them. release() resets only
         * userToken through ownerPhone; channelCode, terminalNo, transCode, psamKeyName, accountNo
         * and databasePrefix survive it.
         */
        public static String userToken = "";
        public static String userId = "";
        public static String loginName = "";
        public static String phoneNumber = "";
        public static String mobile = "";
        public static String ownerPhone = "";
        public static String channelCode = "";
        public static String userCard = "";
        public static String terminalNo = "";
        public static String transCode = "";
        public static String psamKeyName = "";
        public static String accountNo = "";
        public static String databasePrefix = "fenvetix";
    }

    /** The merchant and the account its collections settle to. */
    public static class MerchantInfo {
        private String merchantName = "";
        private String merchantNo = "";
        private String settleAccountName = "";
        private String settleAccountNo = "";
        private String settleAccountType = "";
        private String settleMode = "";
        private List<String> opCodes = new ArrayList<String>();

        public String getMerchantName() {
            return merchantName;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public String getMerchantNo() {
            return merchantNo;
        }

        public void setMerchantNo(String merchantNo) {
            this.merchantNo = merchantNo;
        }

        public String getSettleAccountName() {
            return settleAccountName;
        }

        public void setSettleAccountName(String settleAccountName) {
            this.settleAccountName = settleAccountName;
        }

        public String getSettleAccountNo() {
            return settleAccountNo;
        }

        public void setSettleAccountNo(String settleAccountNo) {
            this.settleAccountNo = settleAccountNo;
        }

        /**
         * Same field as getSettleAccountNo, as is getAccountNo.
         */
        public String getSettleAccount() {
            return settleAccountNo;
        }

        public String getAccountNo() {
            return settleAccountNo;
        }

        public String getSettleAccountType() {
            return settleAccountType;
        }

        public void setSettleAccountType(String settleAccountType) {
            this.settleAccountType = settleAccountType;
        }

        /**
         * Same field as getSettleAccountType.
         */
        public String getAccountType() {
            return settleAccountType;
        }

        public String getSettleMode() {
            return settleMode;
        }

        public void setSettleMode(String settleMode) {
            this.settleMode = settleMode;
        }

        public List<String> getOpCodes() {
            return opCodes;
        }

        public void setOpCodes(List<String> opCodes) {
            // Stores the list given, not a copy; null is accepted and getOpCodes will then return
            // null.
            this.opCodes = opCodes;
        }
    }

    /** Forgets the session: user, merchant and reader state; the server address stays. */
    public static void release() {
        // terminalId, termId, lastKsn, registerType, uploadIdPhotos, servicePhone, minCode,
        // environment and the contexts are left as they are.
        loginName = "";
        loginUser = new LoginUser();
        loginInfo = new LoginInfo();
        TransType.userToken = "";
        TransType.userId = "";
        TransType.loginName = "";
        TransType.phoneNumber = "";
        TransType.mobile = "";
        TransType.ownerPhone = "";
        merchantInfo = new MerchantInfo();
        merchantNo = "";
        merchantName = "";
        businessName = "";
        merchantStatus = 0;
        swiperId = "";
        swiperStatus = CardReaderStatus.unusable;
        swiperIdByTransType.clear();
        registerInfo = new ShoudanRegisterInfo();
        shoudanRegisterInfo = null;
        userInfoEditable = true;
        authState = 0;
    }
}
