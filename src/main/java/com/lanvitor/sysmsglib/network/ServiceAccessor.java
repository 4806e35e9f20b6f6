/*
 * Hands out one lazily created Retrofit proxy for each service interface. Each getter uses
 * double-checked locking around the inherited getRetrofit(), so at most one proxy per interface is
 * built and it is then reused by every caller.
 */
package com.lanvitor.sysmsglib.network;

public final class ServiceAccessor extends com.lanvitor.msgcenter.ServiceAccessor {
    /**
     * volatile makes sure another thread never sees a half-built proxy through the unlocked first
     * check.
     */
    private static volatile RegInfoService regInfoService;
    private static volatile SysMsgService sysMsgService;
    private static volatile SettingsService settingsService;

    public static RegInfoService getRegInfoService() {
        // The unlocked check keeps the fast path lock-free once the proxy exists.
        if (regInfoService == null) {
            synchronized (RegInfoService.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a proxy.
                if (regInfoService == null) {
                    regInfoService = getRetrofit().create(RegInfoService.class);
                }
            }
        }
        return regInfoService;
    }

    public static SysMsgService getSysMsgService() {
        if (sysMsgService == null) {
            synchronized (SysMsgService.class) {
                if (sysMsgService == null) {
                    sysMsgService = getRetrofit().create(SysMsgService.class);
                }
            }
        }
        return sysMsgService;
    }

    public static SettingsService getSettingsService() {
        if (settingsService == null) {
            synchronized (SysMsgService.class) {
                if (settingsService == null) {
                    settingsService = getRetrofit().create(SettingsService.class);
                }
            }
        }
        return settingsService;
    }
}
