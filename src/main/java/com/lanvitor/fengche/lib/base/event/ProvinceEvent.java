package com.lanvitor.fengche.lib.base.event;

/**
 * Posted when a province is tapped; its cities are loaded next.
 */
public class ProvinceEvent {
    /**
     * Both fields stay null until their setters are called.
     */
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
