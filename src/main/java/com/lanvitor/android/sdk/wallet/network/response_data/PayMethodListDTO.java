/*
 * Payment method list response holding the selectable channels, plus an optional extra channel
 * entry and an advertisement, each switched on by a string flag.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;
import java.util.List;

/**
 * 支付方式列表
 */
public final class PayMethodListDTO implements Serializable {
    public List<PayMethodDTO> items;
    public ExtraChannel extraChannel; //额外渠道项
    public ADChannel adChannel; //支付AD

    public static class ExtraChannel implements Serializable {
        public String title;
        public String intro;
        public String usableLogoUrl;
        public String linkUrl;
        public String isShow;

        public boolean isShow() {
            // Only the exact text "1" counts as shown; "0", "true" or null give false.
            return "1".equals(isShow);
        }
    }

    public static class ADChannel implements Serializable {
        public String picUrl;
        public String linkUrl;
        public String isShow; //是否显示 0 不显示 1 显示

        public boolean isShowAd() {
            return "1".equals(isShow);
        }
    }

    public static final class PayMethodDTO implements Serializable {
        /**
         * Stays -1 unless the response supplies an index; the PayMethodIndex constants run from 1
         * to 6, so -1 matches none of them.
         */
        public long indexId = -1L; // 无效索引

        public String channelName; // 充值渠道 通道标识
        public String title; // 这是什么渠道
        public String usableLogoUrl; // 图标
        public String disableLogoUrl; // 不可点击时的图标
        public String intro; // 简介
        public int channelEnabledByAuth; // 支持度 1 支持 0 不支持
    }
}
