/*
 * Answers a router callback with the current account's shop number: openPrivilege reads the lazily
 * provided account info, puts its shop number under "shopCode" and passes the map to
 * Router.invokeCallback with the given callback ID.
 */
package com.draranex.auction.utils;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.HashMap;
import java.util.Map;

public class AccountRouter {
    public static class Privilege {
        public static void openPrivilege(int i) {
            AccountInfo accountInfo = Sdk.getLazyPattern().getAccountInfo();
            Map<String, Object> privilege = new HashMap<>(200);
            privilege.put("shopCode", accountInfo.getShopNo());
            Router.invokeCallback(i, privilege);
        }
    }
}
