package com.lanvitor.android.sdk.NirvanaPush.network;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Interceptors the host adds to the push requests' client; they must be added before its first
 * request.
 */
public enum HttpInterceptorHolder {
    INSTANCE;

    /**
     * A plain ArrayList with no locking. It is public, so callers can also change it directly.
     */
    public final List<Interceptor> interceptors = new ArrayList<>();

    public void addInterceptor(Interceptor interceptor) {
        // addInterceptor never puts null into the list.
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }
}
