package com.lanvitor.fengche.lib.base.model.dict;

/**
 * A code and its display name.
 */
public class DictModel {
    private String code;
    private String name;

    /**
     * Leaves code and name null; only the two-argument constructor sets them.
     */
    public DictModel() {
    }

    public DictModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
