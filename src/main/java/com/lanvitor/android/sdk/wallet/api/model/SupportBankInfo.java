/*
 * Parses the list of supported bank entries, each with a page address and a text on supported card
 * kinds, through Gson.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：银行信息
 * <p>
 */

public class SupportBankInfo implements JsonConvertable<SupportBankInfo> {
    private List<Info> items;

    @Override
    public SupportBankInfo fromJson(Context ctx, JSONObject jsonObject) throws JSONException {
        // Returns a new object rather than filling the receiver.
        return new Gson().fromJson(jsonObject.toString(), SupportBankInfo.class);
    }

    /**
     * Unlike BillsData, this returns null when the items key is absent.
     */
    public List<Info> getItems() {
        return items;
    }

    public void setItems(List<Info> items) {
        this.items = items;
    }

    /**
     * Static, so Gson can build it without an outer instance; its field names must match the JSON
     * keys.
     */
    public static class Info {

        /**
         * h5 : 页面地址
         * supportBankInfo : 支持银行卡种类
         */
        private String h5;
        private String supportBankInfo;

        public String getH5() {
            return h5;
        }

        public void setH5(String h5) {
            this.h5 = h5;
        }

        public String getSupportBankInfo() {
            return supportBankInfo;
        }

        public void setSupportBankInfo(String supportBankInfo) {
            this.supportBankInfo = supportBankInfo;
        }
    }
}
