/*
 * Keeps the current account in memory and mirrors it in the private "account" SharedPreferences
 * file. The static initializer rebuilds the account from stored values when the class loads, login
 * and logout update memory, storage and the SDK account notifier, and privilege answers router
 * callbacks with the shop number. All writes and notifications are posted to the main thread
 * through one Handler, so calls made in order take effect in that order, but getCurrentAccountInfo
 * may still return the old value right after login or logout returns.
 */
package com.draranex.auction.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 模拟AccountModel，实现账户信息
 *
 */
public final class AccountUtil {
    private static final String KEY_USER_ID      = "userId";
    private static final String KEY_USER_TOKEN   = "userToken";
    private static final String KEY_USER_PHONE   = "userPhone";
    public static final String KEY_USER_ROLE   = "userRoles";
    public static final String KEY_SHOP_CODE   = "shopCode";

    /**
     * Read at class load, so Sdk.getHostInfo() must already work then or initialization of this
     * class fails.
     */
    private static final SharedPreferences sUserAccountSp = Sdk.getHostInfo()
        .getApplication()
        .getSharedPreferences("account", Context.MODE_PRIVATE);

    /**
     * Main-looper handler that puts every state change and notification on the UI thread, one
     * after another.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Written in the static initializer and otherwise only inside runnables posted to the main
     * thread; the field is not volatile, so readers on other threads may see a stale value.
     */
    private static AccountInfo sCurrentAccountInfo;

    static {
        // An empty or absent user ID means there is no stored login, which gives NOT_LOGIN; the
        // other stored fields are then not read.
        final String uid = sUserAccountSp.getString(KEY_USER_ID, "");
        final String shopCode = sUserAccountSp.getString(KEY_SHOP_CODE, "");
        sCurrentAccountInfo =
            TextUtils.isEmpty(uid) ? AccountInfo.NOT_LOGIN : new AccountInfo(
                uid,
                sUserAccountSp.getString(KEY_USER_TOKEN, ""),
                shopCode,
                sUserAccountSp.getString(KEY_USER_PHONE, ""),
                new ArrayMap<String, Object>() {{
                    put(KEY_USER_ROLE, sUserAccountSp.getString(KEY_USER_ROLE, ""));
                }}
            );
        // The restore notification is posted rather than sent inline, and it passes false as the
        // second argument where login passes true.
        if (sCurrentAccountInfo.isLoggedIn()) {
            // Held in a final local so the runnable reports exactly the account restored here.
            final AccountInfo accountInfo = sCurrentAccountInfo;
            sHandler.post(new Runnable() {
                @Override public void run() {
                    Sdk.accountNotifier().notifyAccountLoggedIn(accountInfo, false);
                }
            });
        }
    }

    /**
     * 获得当前的账户信息
     * @return 账户信息
     */
    @AnyThread
    @NonNull
    public static AccountInfo getCurrentAccountInfo() {
        return sCurrentAccountInfo;
    }

    /**
     * 触发通知，账户登录
     * @param userId 登录用户id
     * @param userToken 登录用户的token
     * @param phone 手机号
     * @param shopCode 用户所属门店
     * @param role 角色权限
     */
    @AnyThread
    public static void login(final String userId, final String userToken, final String phone, final String shopCode, final String role) {
        // The role is the only extra, stored under the same key that the preferences file uses.
        final Map<String, Object> extras = new HashMap<>();
        extras.put(KEY_USER_ROLE, role);
        sHandler.post(new Runnable() {
            @Override public void run() {
                // Memory is updated before the asynchronous apply() write and before notifying, so
                // listeners that call getCurrentAccountInfo see the new account.
                final AccountInfo accountInfo = new AccountInfo(userId, userToken, shopCode, phone, extras);
                sCurrentAccountInfo = accountInfo;
                sUserAccountSp.edit()
                    .putString(KEY_USER_ID, userId)
                    .putString(KEY_USER_TOKEN, userToken)
                    .putString(KEY_USER_PHONE, phone)
                    .putString(KEY_USER_ROLE, role)
                    .putString(KEY_SHOP_CODE,shopCode)
                    .apply();
                Sdk.accountNotifier().notifyAccountLoggedIn(accountInfo, true);
            }
        });
    }

    /**
     * 触发通知，账户退出登录
     */
    @AnyThread
    public static void logout() {
        sHandler.post(new Runnable() {
            @Override public void run() {
                // The outgoing account is captured first, so listeners receive the account that is
                // being logged out.
                final AccountInfo accountInfo = sCurrentAccountInfo;
                // The finally block clears memory and storage even if a listener throws, so a
                // failed notification cannot leave the account logged in.
                try {
                    Sdk.accountNotifier().notifyAccountLoggedOut(accountInfo, true);
                } finally {
                    sCurrentAccountInfo = AccountInfo.NOT_LOGIN;

                    // Blank strings are written rather than removed; the static initializer treats
                    // an empty user ID as logged out.
                    sUserAccountSp.edit()
                        .putString(KEY_USER_ID, "")
                        .putString(KEY_USER_TOKEN, "")
                        .putString(KEY_USER_PHONE, "")
                        .putString(KEY_USER_ROLE, "")
                        .putString(KEY_SHOP_CODE,"")
                        .apply();
                }
            }
        });
    }

    /**
     * Same as AccountRouter.Privilege.openPrivilege: replies to callbackId with a map that holds
     * the lazily provided account's shop number under "shopCode".
     */
    public static void privilege(int callbackId) {
        AccountInfo accountInfo = Sdk.getLazyPattern().getAccountInfo();
        Map<String, Object> privilege = new HashMap<>(200);
        privilege.put("shopCode", accountInfo.getShopNo());
        Router.invokeCallback(callbackId, privilege);
    }
}
