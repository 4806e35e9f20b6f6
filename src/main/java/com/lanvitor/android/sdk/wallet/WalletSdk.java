package com.lanvitor.android.sdk.wallet;

/**
 * Entry of the wallet SDK. The host app calls {@link #init()} once and sets the wallet up through
 * the returned configuration; the wallet's screens and clients read it through {@link #getConfig()}.
 */
public final class WalletSdk {

    /**
     * Volatile, so a config set on one thread is seen by the others. Starting with an empty Config
     * means getConfig never returns null before init.
     */
    private static volatile Config sConfig = new Config();

    private WalletSdk() {
    }

    /**
     * Starts a new configuration, which replaces the one before.
     */
    public static Config init() {
        // Setters called on the old Config after this no longer reach the wallet.
        sConfig = new Config();
        return sConfig;
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static final class Config {
        private String mBusinessCode;
        private String mWalletServerBaseUrl;
        private String mMainServerBaseUrl;
        private String mTradeServerBaseUrl;
        private String mWeChatPayParams;
        private boolean mPosCollectionEnabled;
        private boolean mWithdrawEnabled;

        /**
         * Only init creates a Config, so the one from getConfig is always the current one.
         */
        private Config() {
        }

        /**
         * The platform's business code, sent with recharges, payments and withdrawals.
         */
        public Config setBusinessCode(String businessCode) {
            // Null here makes getPayAlias return an empty string.
            mBusinessCode = businessCode;
            return this;
        }

        /**
         * The spay server; when set, it is used in place of the build type's server.
         */
        public Config setWalletServerBaseUrl(String walletServerBaseUrl) {
            mWalletServerBaseUrl = walletServerBaseUrl;
            return this;
        }

        /**
         * The main (user and order) server; when set, it is used in place of the build type's
         * server.
         */
        public Config setMainServerBaseUrl(String mainServerBaseUrl) {
            mMainServerBaseUrl = mainServerBaseUrl;
            return this;
        }

        /**
         * The trade server of the pre-pay orders; when set, it is used in place of the build
         * type's server.
         */
        public Config setTradeServerBaseUrl(String tradeServerBaseUrl) {
            mTradeServerBaseUrl = tradeServerBaseUrl;
            return this;
        }

        /**
         * Shows or hides the POS collection entry on the wallet home.
         */
        public Config enablePosCollection(boolean enabled) {
            mPosCollectionEnabled = enabled;
            return this;
        }

        /**
         * Shows or hides the withdraw entry on the wallet home.
         */
        public Config enableWithdraw(boolean enabled) {
            mWithdrawEnabled = enabled;
            return this;
        }

        /**
         * May be null when the host app never set it.
         */
        public String getBusinessCode() {
            return mBusinessCode;
        }

        /**
         * Names the paying platform to the spay server: its business code.
         */
        public String getPayAlias() {
            // Gives "" rather than null when no business code was set.
            return mBusinessCode == null ? "" : mBusinessCode;
        }

        public String getWalletServerBaseUrl() {
            return mWalletServerBaseUrl;
        }

        public String getMainServerBaseUrl() {
            return mMainServerBaseUrl;
        }

        public String getTradeServerBaseUrl() {
            return mTradeServerBaseUrl;
        }

        /**
         * The WeChat pay parameters; WeChat pay is offered only when there are some.
         */
        public String getWeChatPayParams() {
            return mWeChatPayParams;
        }

        public boolean isPosCollectionEnabled() {
            return mPosCollectionEnabled;
        }

        public boolean isWithdrawEnabled() {
            return mWithdrawEnabled;
        }
    }
}
