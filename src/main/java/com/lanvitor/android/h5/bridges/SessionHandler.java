/*
 * Answers the page's getData request with account and host details serialised as one JSON string.
 * The details are shop number, token, user id, nick name, H5 server host, setting and app version,
 * plus a "1" flag for each granted resource, with dashes turned into underscores.
 */
package com.lanvitor.android.h5.bridges;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.brirolio.JockeyHandler;
import com.lanvitor.android.h5.configs.Host;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.List;
import java.util.Map;

public class SessionHandler extends JockeyHandler {

    public static final String BRIDGE_NAME = "getData";

    @Override
    protected void doPerform(final Map<Object, Object> data, OnCompletedListener listener) {
        final Map<Object, Object> info = new ArrayMap<>(150);
        final AccountInfo accountInfo = Sdk.getLazyPattern().getAccountInfo();
        info.put("reportId", accountInfo.getShopNo());
        info.put("token", accountInfo.getToken());
        info.put("sellerId", accountInfo.getUserId());
        info.put("nickName", accountInfo.getExtra("nickName"));
        info.put("serverUrl", Host.get().getH5ServerHost());
        info.put("setting", Host.get().getH5Setting());
        info.put("version", Sdk.getHostInfo().getVersionName());
        // Each granted resource is exposed as a flag entry
        Object resources = accountInfo.getExtra("resources");
        if (resources instanceof List<?>) {
            for (Object resource : (List<?>) resources) {
                if (resource != null) {
                    info.put(resource.toString().replace("-", "_"), "1");
                }
            }
        }
        // The page receives JSON text rather than a structured object; null values, such as a
        // missing nick name, are left out by Gson's default settings.
        listener.onCompleted(new Gson().toJson(info));
    }
}
