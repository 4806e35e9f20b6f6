package com.lanvitor.fengche.lib.base.event;

/**
 * Posted when a store is chosen.
 */
public class StoreEvent {
    /**
     * Code and name of the chosen store.
     */
    private String code;
    private String name;
    /**
     * Codes of the province and city the store is in.
     */
    private String provinceCode;
    private String cityCode;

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

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
