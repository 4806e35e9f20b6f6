/*
 * Holds the signed-in user's profile and session fields as plain strings. UserInfoManger stores it
 * as Gson JSON and reads it back, so the field names double as JSON keys. Renaming a field makes
 * previously stored data load as null for that field. Most fields have only getters and get their
 * values from Gson rather than from the constructors or setters.
 */
package com.lanvitor.android.androiddemo.user;

public class UserInfo {

    private String expired;
    private String menus;
    private String token;
    private String resources;
    private String shopCode;
    private String iid;
    private String userId;
    private String domain;
    private String userName;
    /**
     * Kept apart from userName above: the two are separate JSON keys holding separate values.
     */
    private String username;
    private String appName;
    private String roles;
    private String userPhone;
    private String hasResource;
    private String cheniuToken;
    private String organization;
    private String organizationName;
    private String maxAge;
    private String email;
    private String displayName;
    /**
     * Prefixed directly onto the token when Authorization headers are built, so any separator must
     * be part of this value.
     */
    private String tokenType;
    private String nickname;

    /**
     * Used by Gson and as the fallback when nothing is stored, leaving every field null.
     */
    public UserInfo() {
    }

    /**
     * Sets only these four fields; token, tokenType and the rest stay null.
     */
    public UserInfo(String iid, String userId, String userPhone, String shopCode) {
        this.iid = iid;
        this.userId = userId;
        this.userPhone = userPhone;
        this.shopCode = shopCode;
    }

    public UserInfo(String token, String iid, String userId, String userPhone, String shopCode) {
        this.iid = iid;
        this.userId = userId;
        this.userPhone = userPhone;
        this.shopCode = shopCode;
        this.token = token;
    }

    /**
     * The fullest constructor; every field it does not take, such as email or roles, stays null.
     */
    public UserInfo(String token, String iid, String userId, String userPhone, String shopCode, String username, String tokenType, String nickname) {
        this.iid = iid;
        this.userId = userId;
        this.userPhone = userPhone;
        this.shopCode = shopCode;
        this.token = token;
        this.username = username;
        this.tokenType = tokenType;
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMenus() {
        return menus;
    }

    public String getResources() {
        return resources;
    }

    public String getExpired() {
        return expired;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getIid() {
        return iid;
    }

    public String getAppName() {
        return appName;
    }

    public String getMaxAge() {
        return maxAge;
    }

    public String getShopCode() {
        return shopCode;
    }

    public String getOrganization() {
        return organization;
    }

    public String getEmail() {
        return email;
    }

    public String getRoles() {
        return roles;
    }

    public String getUserId() {
        return userId;
    }

    public String getDomain() {
        return domain;
    }

    public String getHasResource() {
        return hasResource;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCheniuToken() {
        return cheniuToken;
    }

    public String getToken() {
        return token;
    }
}
