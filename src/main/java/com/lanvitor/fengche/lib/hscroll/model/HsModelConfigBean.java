package com.lanvitor.fengche.lib.hscroll.model;

import java.io.Serializable;
import java.util.List;

/**
 * The config table of several models: one header per model (column) and one item per config row,
 * with one value per model and whether the values are all alike or differ.
 */
public class HsModelConfigBean {

    /**
     * One header per compared model; header order is the column order of every values list.
     */
    private List<HeadersBean> header;
    private List<ItemsBean> items;

    public List<HeadersBean> getHeader() {
        return header;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Serializable, so headers can go into Intents or Bundles.
     */
    public static class HeadersBean implements Serializable {
        private String brandCode;
        private String brandName;
        private String seriesCode;
        private String seriesName;
        private String modelCode;
        private String modelName;
        /**
         * The only field with a setter, so selection can be changed in the app.
         */
        private boolean isSelected;

        public String getBrandCode() {
            return brandCode;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getSeriesCode() {
            return seriesCode;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public String getModelCode() {
            return modelCode;
        }

        public String getModelName() {
            return modelName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    public static class ItemsBean {
        private String moduleName;
        private String itemName;
        /**
         * One value per header, in header order: values entry i belongs to header i.
         */
        private List<String> values;
        /**
         * Both flags come from the server as sent; nothing here derives them from the values.
         */
        private boolean alike;
        private boolean different;

        public String getModuleName() {
            return moduleName;
        }

        public String getItemName() {
            return itemName;
        }

        public List<String> getValues() {
            return values;
        }

        public boolean isAlike() {
            return alike;
        }

        public boolean isDifferent() {
            return different;
        }
    }
}
