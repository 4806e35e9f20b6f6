package com.lanvitor.android.sdk.naughty.model;

import java.util.List;

/**
 * The bundle server's answer to a history request: {"data": {"items": [...]}}.
 */
public class BundleList {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Stays null when the answer has no "items" key.
         */
        private List<BundleDetailModel> items;

        public List<BundleDetailModel> getItems() {
            return items;
        }

        public void setItems(List<BundleDetailModel> items) {
            this.items = items;
        }
    }
}
