/*
 * Holds a user's real-name verification record and decides which verification step, if any, to
 * show next. getAuthType reads memberType together with the person or business state and returns
 * one of the AUTH_TYPE constants, and getAuthUrl then maps that result to a link from the business
 * state. The remaining deprecated checks each read single fields directly.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * 实名档案
 */
public class AuditInfo implements Serializable {

    //个人身份信息在用户信息UserInfo中
    public UserInfo userInfo;
    /**
     * Only 1 and 2 are handled; any other value makes getAuthType return AUTH_TYPE_NONE and
     * isAuthenticated return false.
     */
    public int memberType;//身份类型 1:个人 2:企业
    public BusinessRealNameState businessRealNameState;//企业认证信息
    public PersonRealNameState personRealNameState;//个人认证信息

    public String getPhone() {
        return userInfo != null ? userInfo.phone : null;
    }

    public String getIdNumber() {
        return userInfo != null ? userInfo.idNumber : null;
    }

    public String getRealName() {
        return userInfo != null ? userInfo.realName : null;
    }

    public static class UserInfo implements Serializable {
        public String userId;
        public String realName;//真实姓名
        public String phone;//手机号
        public String idNumber;//身份证号
    }

    public static final int AUTH_TYPE_NONE = 1;
    public static final int AUTH_TYPE_PERSON = 2;//个人认证
    public static final int AUTH_TYPE_COMPANY_AUTH = 3;//企业机构认证
    public static final int AUTH_TYPE_SHOP_NEW_AUTH = 4;//运营实名认证
    public static final int AUTH_TYPE_NO_PERMISSION = -1;//无权限

    /**
     * 获取认证类型
     */
    public int getAuthType() {
        // Example: memberType 2 with hasShopAuth 1, shopAuthIsCompleted 1, shopCertifyStatus 0 and
        // hasOperateAuth 0 passes the first two business checks and yields
        // AUTH_TYPE_NO_PERMISSION; with hasOperateAuth 1 it yields AUTH_TYPE_SHOP_NEW_AUTH.
        if (memberType == 1) {
            //个人
            if (personRealNameState == null) {
                return AUTH_TYPE_NONE;
            } else if (personRealNameState.hasPersonAuth == 1) {
                // AUTH_TYPE_NONE covers both a missing state and a person with hasPersonAuth 1, so
                // the result alone cannot tell them apart.
                return AUTH_TYPE_NONE;
            } else {
                return AUTH_TYPE_PERSON;
            }
        } else if (memberType == 2) {
            //企业
            if (businessRealNameState == null) {
                return AUTH_TYPE_NONE;

            } else if (businessRealNameState.hasShopAuth == 0 || businessRealNameState.shopAuthIsCompleted == 0) {
                //没有店铺认证或未完成
                return AUTH_TYPE_COMPANY_AUTH;

            } else if(businessRealNameState.shopCertifyStatus == 0) {
                //店铺未认证
                if(businessRealNameState.hasOperateAuth == 1) {
                    //有运营实名权限
                    return AUTH_TYPE_SHOP_NEW_AUTH;
                }
                return AUTH_TYPE_NO_PERMISSION;
            } else {
                // Reached when both shop checks pass and shopCertifyStatus is nonzero.
                return AUTH_TYPE_NONE;
            }
        }
        return AUTH_TYPE_NONE;
    }

    /**
     * 获取认证相关url
     */
    @Nullable
    public String getAuthUrl(int authType) {
        //1.先处理企业认证相关逻辑
        if(authType == AUTH_TYPE_SHOP_NEW_AUTH) {
            // Precondition: businessRealNameState is non-null. getAuthType returns these two types
            // only when it is; otherwise this dereference throws NullPointerException.
            return businessRealNameState.toUrl;
        } else if(authType == AUTH_TYPE_COMPANY_AUTH) {
            return businessRealNameState.toShopAuthUrl;
        }

        //2.其他情况，不需要跳转url
        return null;
    }

    /**
     * 是否认证
     */
    @Deprecated
    public boolean isAuthenticated() {
        if (memberType == 1) {
            // The person case delegates to hasPersonAuth(), which is true only for the value 1;
            // the business case needs shopCertifyStatus to be exactly 1.
            return personRealNameState != null && personRealNameState.hasPersonAuth();
        } else if (memberType == 2) {
            return businessRealNameState != null && businessRealNameState.shopCertifyStatus == 1;
        }
        return false;
    }

    @Deprecated
    public String getBusinessProtocol() {
        // Returns the operate-verification link toUrl, not toShopAuthUrl.
        return businessRealNameState != null ? businessRealNameState.toUrl : null;
    }

    public static class BusinessRealNameState implements Serializable {
        //企业认证信息
        public int hasShopAuth;//是否拥有门店
        public int shopAuthIsCompleted;//是否完成认证
        public int shopCertifyStatus;//店铺认证认证信息 0 非 1 是
        public String shopCode;
        public String toShopAuthUrl; //去认证url
        public String toUrl; //去运营实名认证url
        //运营实名认证
        public int hasOperateAuth;// “1” 显示入口 “0” 不显示入口
    }

    public static class PersonRealNameState implements Serializable {
        public String userId;
        public String realName;//真实姓名
        public String phone;//手机号
        public String idNumber;//身份证号
        public int hasPersonAuth;//是否完成认证 “1” 是 “0” 否

        @Deprecated
        public boolean hasPersonAuth() {
            return hasPersonAuth == 1;
        }
    }

    public boolean isCompanyType() {
        return memberType == 2;
    }

    //是否完成运营实名认证
    @Deprecated
    public boolean hasNewAuth() {
        // This check and the three below dereference businessRealNameState without a null test, so
        // they need a business record to be present.
        return businessRealNameState.shopCertifyStatus == 1;
    }

    //是否未完成企业认证
    @Deprecated
    public boolean isNotShopAuthCompleted() {
        return businessRealNameState.shopAuthIsCompleted == 0;
    }

    //是否需要企业认证
    @Deprecated
    public boolean needCompanyAuth() {
        return businessRealNameState.hasShopAuth == 0;
    }

    //根据是否拥有门店判断
    @Deprecated
    public boolean hasOperateAuth() {
        // Returns true when hasShopAuth is 1; the hasOperateAuth field is not read here.
        return businessRealNameState.hasShopAuth == 1;
    }
}
