package com.lanvitor.android.sdk.sdkbase;

import android.text.TextUtils;

/**
 * Picks a base URL for the running build type: a custom URL, when one is set, wins; DEV and TEST
 * use the dev URL.
 */
public final class BaseUrlSelector {

    private final String mDevUrl;
    private final String mPreUrl;
    private final String mProdUrl;
    private final String mCustomUrl;

    private BaseUrlSelector(Builder builder) {
        mDevUrl = builder.mDevUrl;
        mPreUrl = builder.mPreUrl;
        mProdUrl = builder.mProdUrl;
        mCustomUrl = builder.mCustomUrl;
    }

    public String select() {
        // An empty custom URL counts as unset, the same as null.
        if (!TextUtils.isEmpty(mCustomUrl)) {
            return mCustomUrl;
        }
        // Read at each call. The dev URL is passed twice, so TEST gets it too. A URL the builder
        // never set comes back as null.
        return Sdk.getHostInfo().getBuildType().select(mDevUrl, mDevUrl, mPreUrl, mProdUrl);
    }

    public static final class Builder {
        private String mDevUrl;
        private String mPreUrl;
        private String mProdUrl;
        private String mCustomUrl;

        public Builder setDevUrl(String devUrl) {
            mDevUrl = devUrl;
            return this;
        }

        public Builder setPreUrl(String preUrl) {
            mPreUrl = preUrl;
            return this;
        }

        public Builder setProdUrl(String prodUrl) {
            mProdUrl = prodUrl;
            return this;
        }

        public Builder setCustomUrl(String customUrl) {
            mCustomUrl = customUrl;
            return this;
        }

        /**
         * No URL is required; the ones not set stay null.
         */
        public BaseUrlSelector build() {
            return new BaseUrlSelector(this);
        }
    }
}
