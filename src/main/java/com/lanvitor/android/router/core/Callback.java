package com.lanvitor.android.router.core;

import java.util.Map;

/**
 * Receives the result map that a route target hands to Router.invokeCallback.
 */
public interface Callback {
    /**
     * Called with the result map the target hands back under this callback's request code.
     */
    void onResult(Map<String, Object> result);
}
