package com.lanvitor.android.sdk.wallet.api.model;

import java.io.Serializable;

/**
 * A card being bound, filled in step by step: owner, card number and bank, the reserved phone and
 * its SMS code.
 */
public class SupportBank implements Serializable {

    private String name;
    private String old_id;
    private String cardNo;
    private String realName;
    private String idCardNum;
    private String phoneNum;
    private String vCode;
    private String pwd;
    private String supppotBankH5;

    /** The bank's name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOld_id() {
        return old_id;
    }

    public String getCardNo() {
        return cardNo;
    }

    /** Spaces of the formatted number are dropped. */
    public void setCardNo(String cardNo) {
        // Only spaces are removed: "6222 0200 1234" becomes "622202001234". A null number stays
        // null.
        this.cardNo = cardNo == null ? null : cardNo.replace(" ", "");
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * The phone is set on the verify screen right before the card is sent to be bound.
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getvCode() {
        return vCode;
    }

    /**
     * The code is set at the same point as the phone, with the trimmed input.
     */
    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public String getPwd() {
        return pwd;
    }

    /** True when the pay password was already asked for in this flow. */
    public boolean isHasInputPayPassword() {
        return pwd != null && pwd.length() > 0;
    }

    public void setSupppotBankH5(String supppotBankH5) {
        this.supppotBankH5 = supppotBankH5;
    }
}
