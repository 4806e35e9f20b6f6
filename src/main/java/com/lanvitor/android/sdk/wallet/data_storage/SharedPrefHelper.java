/*
 * Stores a device id and per-user wallet data in Android SharedPreferences. The device id lives in
 * one global file, is made once as a random UUID and is then cached in a static field. Per-user
 * objects are turned into JSON with Gson and stored in a file named after the current account's
 * URL-encoded user id, or a default file when there is no id. The user file is looked up again on
 * every read and write, so a change of account switches storage without a new instance.
 */
package com.lanvitor.android.sdk.wallet.data_storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * Shared Pref Helper
 *
 */
public final class SharedPrefHelper {

    private static final String GLOBAL_DATA = "global_data";

    private static final String KEY_DEVICE_ID = "key_device_id";
    private static final String USER_DATA = "user_data";
    /**
     * My WalletInfo
     *
     * @see MyWalletInfo
     */
    private static final String KEY_MY_WALLET_INFO = "key_my_wallet_info";
    /**
     * Last Pay Method
     */
    private static final String KEY_LAST_PAY_METHOD = "key_last_pay_method";

    /**
     * Created when the class loads, so the constructor's Sdk.getHostInfo() call needs the SDK host
     * set up before getInstance is first used.
     */
    private final static SharedPrefHelper INSTANCE = new SharedPrefHelper();

    private final SharedPreferences mGlobalData;
    private SharedPreferences mUserData;

    /**
     * Static and never cleared here, so once set it holds for the rest of the process.
     */
    private static String sCachedDeviceId = null;

    public static SharedPrefHelper getInstance() {
        return INSTANCE;
    }

    private SharedPrefHelper() {
        Application application = Sdk.getHostInfo().getApplication();

        mGlobalData = application.getSharedPreferences(GLOBAL_DATA, Context.MODE_PRIVATE);
        mUserData = currentUserData();
    }

    /**
     * Resolves the preferences file of the user who is logged in now.
     */
    private static SharedPreferences currentUserData() {
        Application application = Sdk.getHostInfo().getApplication();
        String userId = null;
        try {
            // Encoding lets any user id be used as a file name, e.g. "a b" becomes "a+b" and the
            // file "user_a+b"; if anything in this chain throws, userId stays null.
            userId = URLEncoder.encode(Sdk.getLazyPattern().getAccountInfo().getUserId(), "utf-8");
        } catch (Exception e) {}
        // A null or empty id falls back to the shared "user_data" file.
        return application.getSharedPreferences(TextUtils.isEmpty(userId) ? USER_DATA : ("user_" + userId), Context.MODE_PRIVATE);
    }

    /**
     * Checks the memory cache, then the stored value, and only then makes a new id, so one id is
     * returned for the life of the install unless the global file is cleared.
     */
    public synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(sCachedDeviceId)) {
            return sCachedDeviceId;
        }

        String id = mGlobalData.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().trim();
            // apply() writes in the background; the cached field below keeps later calls from
            // depending on that write.
            mGlobalData.edit().putString(KEY_DEVICE_ID, id).apply();
        }

        sCachedDeviceId = id;
        return sCachedDeviceId;
    }


    private synchronized <T> T getFromUserData(String key, Class<T> clazz) {
        // Looked up again so reads follow the account that is logged in now.
        mUserData = currentUserData();
        String json = mUserData.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized void saveToUserData(String key, Object value) {
        mUserData = currentUserData();
        // A null value is saved as "", which getFromUserData reads back as null, so passing null
        // clears the entry.
        mUserData.edit().putString(key, value == null ? "" : new Gson().toJson(value)).apply();
    }

    @Nullable
    public synchronized MyWalletInfo getMyWalletInfo() {
        return getFromUserData(KEY_MY_WALLET_INFO, MyWalletInfo.class);
    }

    public synchronized void setMyWalletInfo(final MyWalletInfo value) {
        saveToUserData(KEY_MY_WALLET_INFO, value);
    }

    @Nullable
    public synchronized PayMethodInfo getLastPayMethod() {
        return getFromUserData(KEY_LAST_PAY_METHOD, PayMethodInfo.class);
    }

    public synchronized void setLastPayMethod(final @Nullable PayMethodInfo value) {
        saveToUserData(KEY_LAST_PAY_METHOD, value);
    }

}
