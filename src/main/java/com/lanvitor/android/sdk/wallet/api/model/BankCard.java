/*
 * Holds one settlement bank card as a mutable Serializable bean that fromJson fills in place from
 * a server JSON object. It maps snake_case keys onto fields and derives a few values on the way.
 * The selected flag and bankNumTip are never touched by fromJson, so re-parsing into an existing
 * object keeps them. Getters return the stored strings unchanged, with no trimming or formatting.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.utils.JsonHelper;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 描述: 车行币 结算卡信息
 * <p/>
 */
public class BankCard implements JsonConvertable<BankCard>, Serializable {

    private static final long serialVersionUID = -7060916729868552522L;

    /**
     * Set from the id key by fromJson; it is empty, not null, when that key is absent.
     */
    private String id;
    private String old_id;
    private String bank_num;
    private String bankName;
    private String bankBranchName;
    private String cardNo;
    private String summary;
    private String ownerName;
    private String tailNum;
    /**
     * Derived rather than read directly: fromJson sets it true when is_incomplete is 0 or absent.
     */
    private boolean completed;
    private String city;
    private String province;
    private String desc;
    private String cardType;
    /**
     * cardAttribute字段：0：对公账号
     */
    private String cardAttribute;
    /**
     * 银行卡icon
     */
    private String iconUrl;

    /**
     * 单笔还款限额
     */
    private String single_pay;

    /**
     * 单日还款限额
     */
    private String single_day;
    /**
     * 是否选中
     */
    private boolean selected = false;

    /**
     * 卡号提示
     */
    private String bankNumTip;

    public String getBankNumTip() {
        return bankNumTip;
    }

    public void setBankNumTip(String bankNumTip) {
        this.bankNumTip = bankNumTip;
    }

    /**
     * 是否验证
     */
    private int isVerified;


    /**
     * Overwrites every parsed field on this instance and returns this, so callers may use either
     * the receiver or the return value. Absent keys fall back to the defaults passed to optString,
     * optInt or optBoolean where one is given.
     */
    @Override
    public BankCard fromJson(Context ctx, JSONObject jsonObject) {
        // Uses org.json's own optString, which yields an empty string rather than null when the
        // key is missing.
        id = jsonObject.optString("id");
        bankName = JsonHelper.optString(jsonObject, "bank_name");
        bankBranchName = JsonHelper.optString(jsonObject, "bank_branch_name");
        // Fallback for a blank bank name: bank_name "" with bank_branch_name "X" leaves both
        // bankName and bankBranchName as "X".
        if (StringUtils.isBlank(bankName)) bankName = bankBranchName;
        // The card number comes from the bank_code key and the summary from the from key; keep
        // these mappings when renaming fields.
        cardNo = JsonHelper.optString(jsonObject, "bank_code");
        summary = JsonHelper.optString(jsonObject, "from");
        ownerName = JsonHelper.optString(jsonObject, "owner_name");
        tailNum = JsonHelper.optString(jsonObject, "tail_num");
        // Inverted flag: is_incomplete 0 or missing gives completed true, and 1 or any other
        // non-zero value gives false.
        completed = jsonObject.optInt("is_incomplete", 0) == 0;
        city = JsonHelper.optString(jsonObject, "city");
        province = JsonHelper.optString(jsonObject, "province");
        desc = JsonHelper.optString(jsonObject, "desc");
        // cardType, cardAttribute and iconUrl are read by camelCase keys, unlike most other keys
        // here.
        cardType = JsonHelper.optString(jsonObject, "cardType");
        cardAttribute = JsonHelper.optString(jsonObject, "cardAttribute");
        iconUrl = JsonHelper.optString(jsonObject, "iconUrl");
        single_pay = JsonHelper.optString(jsonObject, "single_pay");
        single_day = JsonHelper.optString(jsonObject, "single_day");
        bank_num = JsonHelper.optString(jsonObject, "bank_num");
        // isVerified defaults to 0 when missing, old_id defaults to an empty string and
        // show_branch to false.
        isVerified = jsonObject.optInt("isVerified", 0);
        old_id = jsonObject.optString("old_id", "");
        show_branch = jsonObject.optBoolean("show_branch", false);
        return this;
    }

    /**
     * Filled only by fromJson; with no setter, it changes only by re-parsing.
     */
    private boolean show_branch;


    /************getter and setter**********************************************************************************************************/

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public void setBankBranchName(String bankBranchName) {
        this.bankBranchName = bankBranchName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTailNum() {
        return tailNum;
    }

    public void setTailNum(String tailNum) {
        this.tailNum = tailNum;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCardAttribute() {
        return cardAttribute;
    }

    /**
     * True only for the exact string "0". A null or any other cardAttribute gives false, because
     * the constant is the receiver of equals.
     */
    public boolean isBussinessAccountCard() {
        return "0".equals(cardAttribute);
    }

    public void setCardAttribute(String cardAttribute) {
        this.cardAttribute = cardAttribute;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSingle_day() {
        return single_day;
    }

    public void setSingle_day(String single_day) {
        this.single_day = single_day;
    }

    public String getSingle_pay() {
        return single_pay;
    }

    public void setSingle_pay(String single_pay) {
        this.single_pay = single_pay;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBank_num() {
        return bank_num;
    }

    public void setBank_num(String bank_num) {
        this.bank_num = bank_num;
    }


    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }


    public String getOld_id() {
        return old_id;
    }

    public void setOld_id(String old_id) {
        this.old_id = old_id;
    }

    public boolean isShowBranch() {
        return show_branch;
    }
}
