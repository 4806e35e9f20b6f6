/*
 * Carries one wallet bill record as a plain Serializable bean with a string field and a
 * getter/setter pair per value. It has no parsing code of its own: BillsData hands the whole
 * response to Gson, which fills these fields by matching JSON keys to field names, so renaming a
 * field leaves it null after parsing. Amounts, balances and times are kept as text exactly as
 * received; nothing here converts or validates them.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import java.io.Serializable;

/**
 * 描述: chehangbi  账单
 */
public class Bill implements Serializable {

    private static final long serialVersionUID = 889241394032232515L;

    //[流水状态]["处理中"]["成功"]["失败"]
    public static final String STATE_PROCESSING = "0";
    /**
     * These codes are Strings, so compare them with transactionStatus using equals, not ==.
     */
    public static final String STATE_SUCCESS = "1";
    public static final String STATE_FAILED = "2";
    /**
     * STATE_DONGJIE is a fourth status code beyond the three named in the comment above; no method
     * here checks any of them.
     */
    public static final String STATE_DONGJIE = "3";

    /**
     * Field names double as JSON keys for Gson and as the serialized form, so keep them in step
     * with the server's keys.
     */
    private String recordNumber;
    private String serialNumber;
    private String fundingSources;//流水来源
    private String tradeIcon;
    /**
     * Money is kept as a String, so any arithmetic needs an explicit parse by the caller.
     */
    private String transactionMoney;
    private String transactionOtherInfo;
    /**
     * Stored as received, so it is null when the response omits the key, and it may hold a value
     * outside the STATE_* codes.
     */
    private String transactionStatus;
    private String transactionInfo;
    private String transactionBalance;
    private String businessType;
    /**
     * The field is spelled recordCreatTime, and Gson matches that exact spelling against the JSON
     * key.
     */
    private String recordCreatTime;
    private String recordUpdateTime;
    private String recordName;
    private String recordDetailTitle;
    private String recordNameSfee;
    private String recordDetailTitleSfee;

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getFundingSources() {
        return fundingSources;
    }

    public void setFundingSources(String fundingSources) {
        this.fundingSources = fundingSources;
    }

    public String getRecordCreatTime() {
        return recordCreatTime;
    }

    public void setRecordCreatTime(String recordCreatTime) {
        this.recordCreatTime = recordCreatTime;
    }

    public String getRecordDetailTitle() {
        return recordDetailTitle;
    }

    public void setRecordDetailTitle(String recordDetailTitle) {
        this.recordDetailTitle = recordDetailTitle;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }

    public String getRecordUpdateTime() {
        return recordUpdateTime;
    }

    public void setRecordUpdateTime(String recordUpdateTime) {
        this.recordUpdateTime = recordUpdateTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTradeIcon() {
        return tradeIcon;
    }

    public void setTradeIcon(String tradeIcon) {
        this.tradeIcon = tradeIcon;
    }

    public String getTransactionBalance() {
        return transactionBalance;
    }

    public void setTransactionBalance(String transactionBalance) {
        this.transactionBalance = transactionBalance;
    }

    public String getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(String transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    public String getTransactionMoney() {
        return transactionMoney;
    }

    public void setTransactionMoney(String transactionMoney) {
        this.transactionMoney = transactionMoney;
    }

    public String getTransactionOtherInfo() {
        return transactionOtherInfo;
    }

    public void setTransactionOtherInfo(String transactionOtherInfo) {
        this.transactionOtherInfo = transactionOtherInfo;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getRecordNameSfee() {
        return recordNameSfee;
    }

    public void setRecordNameSfee(String recordNameSfee) {
        this.recordNameSfee = recordNameSfee;
    }

    public String getRecordDetailTitleSfee() {
        return recordDetailTitleSfee;
    }

    public void setRecordDetailTitleSfee(String recordDetailTitleSfee) {
        this.recordDetailTitleSfee = recordDetailTitleSfee;
    }
}
