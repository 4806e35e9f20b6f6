package com.fenvetix.cashier.net;

import java.io.Serializable;

/**
 * A code and its name: a deal type of the trade records. The account-type list fills the same two
 * fields through setIdCardNo (code) and setRealName (name).
 */
public class IdentityInfo implements Serializable {
    /**
     * Both fields start empty, so the getters return null only if a setter stored null.
     */
    private String dealTypeCode = "";
    private String dealTypeName = "";

    public String getDealTypeCode() {
        return dealTypeCode;
    }

    public void setDealTypeCode(String dealTypeCode) {
        this.dealTypeCode = dealTypeCode;
    }

    public String getDealTypeName() {
        return dealTypeName;
    }

    public void setDealTypeName(String dealTypeName) {
        this.dealTypeName = dealTypeName;
    }

    /**
     * The account-type list goes through this and setRealName, so its codes and names come back
     * from getDealTypeCode and getDealTypeName.
     */
    public void setIdCardNo(String code) {
        this.dealTypeCode = code;
    }

    public void setRealName(String name) {
        this.dealTypeName = name;
    }
}
