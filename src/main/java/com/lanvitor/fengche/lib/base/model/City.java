package com.lanvitor.fengche.lib.base.model;

/**
 * A city of a province, from the city list fetched by province code.
 */
public class City {
    private String code;
    private String name;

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
}
