/*
 * Holds a set of service URLs plus a version string and an app name. They are assembled through
 * the nested Builder's chained setters and then read through getters, with no setter left after
 * construction. Any value never set on the Builder stays null, except the app name, which
 * getAppName replaces with a default.
 */
package com.lanvitor.fengche.lib.base.model;

import android.text.TextUtils;

public class ExtraAppInfo {
    private String baseUrl;
    private String erpUrl;
    private String epcUrl;
    private String unionUrl;
    private String detectingUrl;
    private String auctionUrl;
    private String version;
    private String appName;

    /**
     * Copies each of the Builder's eight values into this object, so later calls on the same
     * Builder do not change an instance already built.
     */
    public ExtraAppInfo(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.erpUrl = builder.erpUrl;
        this.unionUrl = builder.unionUrl;
        this.detectingUrl = builder.detectingUrl;
        this.auctionUrl = builder.auctionUrl;
        this.version = builder.version;
        this.appName = builder.appName;
        this.epcUrl = builder.epcUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getErpUrl() {
        return erpUrl;
    }

    public String getEpcUrl() {
        return epcUrl;
    }

    public String getUnionUrl() {
        return unionUrl;
    }

    public String getDetectingUrl() {
        return detectingUrl;
    }

    public String getAuctionUrl() {
        return auctionUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getAppName() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so an unset or empty
        // name yields "dfc"; a name of only spaces is not empty and is returned unchanged.
        if (TextUtils.isEmpty(appName)) {
            return "dfc";
        }
        return appName;
    }

    /**
     * Each setter stores one value and returns this Builder, so calls can be chained in any order,
     * and a later call for the same field overwrites the earlier one.
     */
    public static class Builder {
        private String baseUrl;
        private String erpUrl;
        private String epcUrl;
        private String unionUrl;
        private String detectingUrl;
        private String auctionUrl;
        private String version;
        private String appName;

        public Builder setUnionUrl(String unionUrl) {
            this.unionUrl = unionUrl;
            return this;
        }

        public Builder setBaseUrl(String baseRequestUrl) {
            this.baseUrl = baseRequestUrl;
            return this;
        }

        public Builder setErpUrl(String erpUrl) {
            this.erpUrl = erpUrl;
            return this;
        }

        public Builder setDetectingUrl(String detectingUrl) {
            this.detectingUrl = detectingUrl;
            return this;
        }

        public Builder setAuctionUrl(String auctionUrl) {
            this.auctionUrl = auctionUrl;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setEpcUrl(String epcUrl) {
            this.epcUrl = epcUrl;
            return this;
        }

        public ExtraAppInfo build() {
            return new ExtraAppInfo(this);
        }
    }
}
