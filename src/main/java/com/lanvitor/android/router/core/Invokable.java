package com.lanvitor.android.router.core;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * invoke returns what Callable.call hands back to the caller.
 */
public interface Invokable {
    /**
     * Runs the target with its parameters by name; the Context is under the key null.
     */
    Object invoke(@NonNull Map<String, Object> params);
}
