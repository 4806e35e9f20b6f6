package com.fenvetix.cashier.net;

import com.fenvetix.cashier.ui.phone.recordsquery.SerializableRecords;

/**
 * A page of trade records. The day's totals ride in the order fields: successCount in orderNo,
 * successAmount in channel, cancelCount in subject, cancelAmount in operator.
 */
public class RecordPayInfo extends PayInfo {
    /**
     * These are separate from PayInfo's enabled and name; setting one pair does not set the other.
     */
    private boolean success;
    private String errorMessage;
    private String orderNo;
    private String channel;
    private String subject;
    private String operator;
    private SerializableRecords records;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * subject and operator have no getters of their own; they are read back only through
     * getCancelCount and getCancelAmount.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * The totals share storage with the order fields, so setOrderNo also sets this count. One
     * object cannot hold both an order number and the day's totals.
     */
    public String getSuccessCount() {
        return orderNo;
    }

    public String getSuccessAmount() {
        return channel;
    }

    public String getCancelCount() {
        return subject;
    }

    public String getCancelAmount() {
        return operator;
    }

    public SerializableRecords getRecords() {
        return records;
    }

    public void setRecords(SerializableRecords records) {
        this.records = records;
    }
}
