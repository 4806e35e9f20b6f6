package com.fenvetix.cashier.net;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A merchant's registration: the owner's identity, the shop's address and the settlement
 * account. The fields the server refused (parseErrorFields) are the ones left to correct; the
 * others are read-only then.
 */
public class ShoudanRegisterInfo implements Serializable {
    /** The input views of the form, named as the layouts name them. */
    private static final List<String> FORM_FIELDS = Arrays.asList("idCardId", "realName", "email",
            "businessName", "userAddress_homeAddr", "bankName", "accountNo", "accountName");

    private boolean success;
    private String errorMessage;
    /**
     * Starts true, so a fresh form is editable until the server's answer sets it.
     */
    private boolean usrInfoEditable = true;
    private String realName = "";
    private String mobileNo = "";
    /**
     * Defaults to "ID", and requestSubmitRegisterInfo sends this value as idCardType unless a
     * setter changes it.
     */
    private String idCardType = "ID";
    private String idCardNo = "";
    private String email = "";
    private String picPath1 = "";
    private String picPath2 = "";
    private String authRemark = "";
    private String province = "";
    private String provinceCode = "";
    private String city = "";
    private String businessNo = "";
    private String district = "";
    private String districtCode = "";
    private String homeAddr = "";
    private String zipCode = "";
    private String accountNamePlaceholder = "";
    private String businessName = "";
    private String businessNoField = "";
    private String businessAddr = "";
    private String accountType = "";
    private String bankNo = "";
    private String bankName = "";
    private String bankBranch = "";
    private String subBankCode = "";
    private String accountName = "";
    private String accountNo = "";
    private String bankParam = "";
    /**
     * The server's names of refused fields. They are compared with FORM_FIELDS as plain strings,
     * so they must match those names exactly.
     */
    private final Set<String> errorFields = new HashSet<String>();

    /** True while the identity is neither approved nor waiting for approval. */
    public static boolean isNotPassOrApply(String authStatus) {
        // A null status is neither, so it returns true.
        return !"PASS".equals(authStatus) && !"APPLY".equals(authStatus);
    }

    /**
     * fields must not be null.
     */
    public void parseErrorFields(JSONArray fields) {
        // Each parse replaces the earlier set instead of adding to it. An empty array therefore
        // clears it, and with it every read-only field.
        errorFields.clear();
        for (int i = 0; i < fields.length(); i++) {
            // Duplicate names collapse into one entry of the set.
            errorFields.add(fields.optString(i));
        }
    }

    public boolean hasErrorField(String field) {
        // A null name is never an error field, and the set is not consulted for it.
        return field != null && errorFields.contains(field);
    }

    /**
     * The same check as hasErrorField under another name.
     */
    public boolean hasTag(String tag) {
        return hasErrorField(tag);
    }

    /** With refused fields, every other field of the form stays as it was registered. */
    public List<String> getReadOnlyFields() {
        List<String> readOnly = new ArrayList<String>();
        // With no refused field nothing is read-only: the result is an empty list, not every
        // field.
        if (!errorFields.isEmpty()) {
            // The order follows FORM_FIELDS, not the server's. Refused names outside FORM_FIELDS
            // do not affect the result.
            for (String field : FORM_FIELDS) {
                if (!errorFields.contains(field)) {
                    readOnly.add(field);
                }
            }
        }
        return readOnly;
    }

    public List<String> getDisabledFields() {
        return getReadOnlyFields();
    }

    public String getAddressSummary() {
        // Joined with no separator: province "A", city "B" and district "C" give "ABC". Empty
        // parts drop out, but a part set to null shows as "null".
        return province + city + district;
    }

    public String getArea() {
        return getAddressSummary();
    }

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

    public boolean isUsrInfoEditable() {
        return usrInfoEditable;
    }

    public void setUsrInfoEditable(boolean usrInfoEditable) {
        this.usrInfoEditable = usrInfoEditable;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * The same as setRealName.
     */
    public void setRealNameField(String realName) {
        this.realName = realName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPicPath1(String picPath1) {
        this.picPath1 = picPath1;
    }

    public void setPicPath2(String picPath2) {
        this.picPath2 = picPath2;
    }

    /** The front of the identity card (stored by setPicPath1). */
    public String getPicPath1() {
        return picPath1;
    }

    /** The back of the identity card (stored by setPicPath2). */
    public String getPicPath2() {
        return picPath2;
    }

    public void setAuthRemark(String authRemark) {
        this.authRemark = authRemark;
    }

    public String getAuthRemark() {
        return authRemark;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** The city code (the area pickers store it here). */
    public String getBusinessNo() {
        return businessNo;
    }

    /**
     * requestSubmitRegisterInfo sends this code as "city" and getCity's name as "cityName".
     */
    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getHomeAddr() {
        return homeAddr;
    }

    public void setHomeAddr(String homeAddr) {
        this.homeAddr = homeAddr;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setAccountNamePlaceholder(String accountNamePlaceholder) {
        this.accountNamePlaceholder = accountNamePlaceholder;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /** The merchant number. */
    public String getBusinessNoField() {
        return businessNoField;
    }

    public void setBusinessNoField(String businessNoField) {
        this.businessNoField = businessNoField;
    }

    public String getBusinessAddr() {
        return businessAddr;
    }

    public void setBusinessAddr(String businessAddr) {
        this.businessAddr = businessAddr;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getSubBankCode() {
        return subBankCode;
    }

    public void setSubBankCode(String subBankCode) {
        this.subBankCode = subBankCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getBankParam() {
        return bankParam;
    }

    public void setBankParam(String bankParam) {
        // requestSubmitRegisterInfo sends this as "param".
        this.bankParam = bankParam;
    }
}
