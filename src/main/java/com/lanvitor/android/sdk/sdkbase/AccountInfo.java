package com.lanvitor.android.sdk.sdkbase;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

/**
 * The logged-in account as the host app hands it to the SDKs. Absent fields are empty strings, so
 * that header values built from them never are null.
 */
public final class AccountInfo {

    /**
     * Shared "no login" value; isLoggedIn() is false because its user id is empty.
     */
    public static final AccountInfo NOT_LOGIN = new AccountInfo("", "", "", "");

    private final String mUserId;
    private final String mToken;
    private final String mShopNo;
    private final String mUserPhone;
    private final Map<String, Object> mExtras;

    public AccountInfo(String userId, String token, String shopNo, String userPhone) {
        this(userId, token, shopNo, userPhone, Collections.<String, Object>emptyMap());
    }

    public AccountInfo(String userId, String token, String shopNo, String userPhone,
                       Map<String, Object> extras) {
        mUserId = userId;
        mToken = token;
        mShopNo = shopNo;
        mUserPhone = userPhone;
        // null extras become an empty map, so getExtra() needs no null check. A map that is given
        // is kept as is, not copied, so later changes to it show through.
        mExtras = extras == null ? Collections.<String, Object>emptyMap() : extras;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public String getShopNo() {
        return mShopNo;
    }

    public String getUserPhone() {
        return mUserPhone;
    }

    public Object getExtra(String key) {
        return mExtras.get(key);
    }

    public boolean isLoggedIn() {
        // A null or empty user id means logged out; the token is not looked at.
        return !TextUtils.isEmpty(mUserId);
    }
}
