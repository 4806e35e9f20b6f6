package com.lanvitor.android.sdk.sdkbase;

import android.app.Application;
import android.support.annotation.NonNull;

/**
 * Entry of the SDK base: the host app calls {@link #init} once in Application.onCreate; until then
 * {@link #getHostInfo()} and {@link #getLazyPattern()} return null.
 */
public final class Sdk {

    /**
     * One instance backs both accountNotifier and accountObservable, so every login or logout the
     * host reports reaches every SDK that registered.
     */
    private static final AccountLogEvent ACCOUNT_LOG_EVENT = new AccountLogEvent();

    /**
     * Volatile so that threads other than the one that ran init see both values once they are set.
     */
    private static volatile HostInfo sHostInfo;
    private static volatile LazyInitial sLazyInitial;

    private Sdk() {
    }

    /**
     * A later call replaces both values; nothing keeps the earlier ones.
     */
    public static void init(@NonNull Application application, @NonNull BuildType buildType,
                            @NonNull LazyInitial lazyInitial) {
        sHostInfo = new HostInfo(application, buildType);
        sLazyInitial = lazyInitial;
    }

    public static HostInfo getHostInfo() {
        return sHostInfo;
    }

    public static LazyInitial getLazyPattern() {
        return sLazyInitial;
    }

    /**
     * The host app reports logins and logouts here.
     */
    public static AccountLogEvent accountNotifier() {
        return ACCOUNT_LOG_EVENT;
    }

    /**
     * The SDKs register here for the host app's logins and logouts.
     */
    public static AccountLogEvent accountObservable() {
        return ACCOUNT_LOG_EVENT;
    }

    /**
     * Values the host app gives each time they are asked for.
     */
    public interface LazyInitial {
        @NonNull
        AccountInfo getAccountInfo();
    }
}
