package com.fenvetix.cashier.net;

import org.json.JSONObject;

/**
 * The outcome of a business call: enabled is success, confirmed an outcome the server could not
 * tell, name the server's message. The other fields carry what the answer named.
 */
public class PayInfo {
    /**
     * Both flags start false, so a new PayInfo reads as neither success nor confirmed until a
     * setter says otherwise.
     */
    private boolean enabled;
    private boolean confirmed;
    private String name;
    private String title;
    private String remark;
    private String amount;
    private String code;
    private String message;
    private String reference;
    private String status;
    private String time;
    /**
     * Unlike the other models here, every String field and extra start null, not empty.
     */
    private JSONObject extra;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }
}
