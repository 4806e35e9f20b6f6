package com.fenvetix.cashier.ui.phone.recordsquery;

import java.io.Serializable;

/**
 * One trade of the merchant as the record queries list it. Amounts are yuan.
 */
public class RecordDetail implements Serializable {
    /** Where a card payment stands: received, or revoked, and whether that went through. */
    public enum EPosStatus {
        /**
         * getPosStatus matches these names exactly against the server string. Renaming a constant
         * makes that status read as null.
         */
        RECEIVE_SUCCESS, RECEIVE_FAILURE, REVOCATION_SUCCESS, REVOCATION_FAILURE
    }

    /**
     * Every field starts as "", so an unset value reads as empty rather than null, unless a setter
     * was given null.
     */
    private String dealDateTime = "";
    private String dealTypeName = "";
    private String dealTyepCode = "";
    private String dealAmount = "";
    private String handlingCharge = "";
    private String paymentAccount = "";
    private String collectionAccount = "";
    private String status = "";
    private String sysSeq = "";
    private String sid = "";
    private String pasm = "";
    private String paymentMobile = "";
    private String series = "";
    private String isWithDraw = "";
    private String authCode = "";
    private String merChantCode = "";
    private String mechantName = "";
    private String posOGName = "";
    private String batchNo = "";
    private String voucherCode = "";
    private String busname = "";
    private String tips = "";
    /**
     * Kept as the raw server string. The enum is looked up again on every read.
     */
    private String posStatus = "";
    private String needCancelPwd = "";

    public void setDealDateTime(String dealDateTime) {
        this.dealDateTime = dealDateTime;
    }

    public String getDealDateTime() {
        return dealDateTime;
    }

    public void setDealTypeName(String dealTypeName) {
        this.dealTypeName = dealTypeName;
    }

    public String getDealTypeName() {
        return dealTypeName;
    }

    public void setDealTyepCode(String dealTyepCode) {
        this.dealTyepCode = dealTyepCode;
    }

    public String getDealTyepCode() {
        return dealTyepCode;
    }

    public void setDealAmount(String dealAmount) {
        this.dealAmount = dealAmount;
    }

    public String getDealAmount() {
        return dealAmount;
    }

    public void setHandlingCharge(String handlingCharge) {
        this.handlingCharge = handlingCharge;
    }

    public String getHandlingCharge() {
        return handlingCharge;
    }

    public void setPaymentAccount(String paymentAccount) {
        this.paymentAccount = paymentAccount;
    }

    public String getPaymentAccount() {
        return paymentAccount;
    }

    public void setCollectionAccount(String collectionAccount) {
        this.collectionAccount = collectionAccount;
    }

    public String getCollectionAccount() {
        return collectionAccount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setSysSeq(String sysSeq) {
        this.sysSeq = sysSeq;
    }

    public String getSysSeq() {
        return sysSeq;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setPasm(String pasm) {
        this.pasm = pasm;
    }

    public void setPaymentMobile(String paymentMobile) {
        this.paymentMobile = paymentMobile;
    }

    public String getPaymentMobile() {
        return paymentMobile;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getSeries() {
        return series;
    }

    public void setIsWithDraw(String isWithDraw) {
        this.isWithDraw = isWithDraw;
    }

    public String getIsWithDraw() {
        return isWithDraw;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setMerChantCode(String merChantCode) {
        this.merChantCode = merChantCode;
    }

    public String getMerChantCode() {
        return merChantCode;
    }

    /**
     * Read back through getMerchantName.
     */
    public void setMechantName(String mechantName) {
        this.mechantName = mechantName;
    }

    public void setPosOGName(String posOGName) {
        this.posOGName = posOGName;
    }

    public String getPosOGName() {
        return posOGName;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setBusname(String busname) {
        this.busname = busname;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }

    public String getMerchantName() {
        return mechantName;
    }

    public void setPosStatus(String posStatus) {
        this.posStatus = posStatus;
    }

    /** The status the server names, or null for one this screen does not know. */
    public EPosStatus getPosStatus() {
        // The match is exact and case-sensitive. A null, empty or unknown posStatus falls through
        // to null, so callers must handle null.
        for (EPosStatus status : EPosStatus.values()) {
            if (status.name().equals(posStatus)) {
                return status;
            }
        }
        return null;
    }

    public void setNeedCancelPwd(String needCancelPwd) {
        this.needCancelPwd = needCancelPwd;
    }

    /** True when revoking this trade asks for the card's PIN. */
    public boolean isNeedCancelPwd() {
        // Only "1" and lower-case "true" count. "TRUE", "0", "" and null all mean no PIN is asked.
        return "1".equals(needCancelPwd) || "true".equals(needCancelPwd);
    }
}
