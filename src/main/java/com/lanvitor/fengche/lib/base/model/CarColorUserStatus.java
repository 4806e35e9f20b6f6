package com.lanvitor.fengche.lib.base.model;

/**
 * A dictionary entry (colour or stock status); colours carry their swatch in extValues.
 */
public class CarColorUserStatus {
    private String code;
    private String name;
    /**
     * Starts as an empty ExtValues, so getExtValues() is non-null when the response has no
     * extValues field.
     */
    private ExtValues extValues = new ExtValues();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ExtValues getExtValues() {
        return extValues;
    }

    public static class ExtValues {
        /**
         * Swatch of a colour entry, as the server sends it.
         */
        private String color_value;

        public String getColor_value() {
            return color_value;
        }
    }
}
