/*
 * Keeps the current user, token and token type in volatile statics backed by SharedPreferences
 * through SpManager, loading each lazily from preferences on first read. Login and logout write
 * the new values to memory and preferences before telling the Sdk account notifier, so listeners
 * that call getAccountInfo see the new state.
 */
package com.lanvitor.android.androiddemo.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvitor.android.androiddemo.utils.SpManager;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;

public class UserInfoManger {
    private static volatile UserInfo sUserInfo;
    private static volatile String sToken;
    private static volatile String sTokenType;

    //登出
    public static synchronized void logoutAccount(boolean manual) {
        // After these two calls, getUserInfo finds the stored JSON empty and returns a blank
        // UserInfo, and getToken reads back "". The logout notice therefore carries an AccountInfo
        // with null user id, shop code and mobile and an empty token.
        setUserInfo(null);
        setToken(null);
        Sdk.accountNotifier().notifyAccountLoggedOut(getAccountInfo(), manual);
    }

    //登录
    public static synchronized void loginAccount(UserInfo userInfo, boolean manual) {
        // userInfo must not be null, since its getters are called right after it is stored.
        // setUserInfo already writes the token type to preferences; setTokenType writes it again
        // and also updates the in-memory copy.
        setUserInfo(userInfo);
        setToken(userInfo.getToken());
        setTokenType(userInfo.getTokenType());
        Sdk.accountNotifier().notifyAccountLoggedIn(getAccountInfo(), manual);
    }

    /**
     * Never returns null: with nothing stored it caches and returns an empty UserInfo.
     */
    public static synchronized UserInfo getUserInfo() {
        if (sUserInfo == null) {
            String userInfoSp = SpManager.getInstance().getString(SpManager.USER_INFO_JSON);
            if (!TextUtils.isEmpty(userInfoSp)) {
                sUserInfo = new Gson().fromJson(userInfoSp, UserInfo.class);
            } else {
                sUserInfo = new UserInfo();
            }
        }
        return sUserInfo;
    }

    public static synchronized String getToken() {
        // SpManager returns "" for a missing key, so the cache becomes "" rather than staying
        // null. Preferences are then read only once, until setToken(null) clears the cache.
        if (sToken == null) {
            String tokenSp = SpManager.getInstance().getString(SpManager.TOKEN);
            sToken = tokenSp;
        }
        return sToken;
    }

    public static synchronized String getTokenType() {
        if (sTokenType == null) {
            String tokenTypeSp = SpManager.getInstance().getString("tokenType");
            sTokenType = tokenTypeSp;
        }
        return sTokenType;
    }

    /**
     * Sdk获取Token 和 User Id的接口
     *
     * @return AccountInfo
     */
    public static AccountInfo getAccountInfo() {
        UserInfo userInfo = getUserInfo();
        String token = getToken();
        // The AccountInfo user id is taken from the iid field, not from userId.
        String userId = userInfo == null ? "" : userInfo.getIid();
        String shopCode = userInfo == null ? "" : userInfo.getShopCode();
        String mobile = userInfo == null ? "" : userInfo.getUserPhone();

        AccountInfo accountInfo = new AccountInfo(userId, token, shopCode, mobile);
        return accountInfo;
    }

    private static void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;
        // A null user stores an empty string, which getUserInfo treats as nothing stored.
        String userJson = "";
        if (userInfo != null) {
            userJson =  new Gson().toJson(userInfo);
        }
        SpManager.getInstance().setString(SpManager.USER_INFO_JSON, userJson);

        if (userInfo == null) {
            SpManager.getInstance().setString("tokenType", "");
        } else {
            SpManager.getInstance().setString("tokenType", userInfo.getTokenType());
        }
    }

    private static void setToken(String token) {
        sToken = token;
        SpManager.getInstance().setString(SpManager.TOKEN, token);
    }

    private static void setTokenType(String tokenType) {
        sTokenType = tokenType;
        SpManager.getInstance().setString("tokenType", tokenType);
    }
}
