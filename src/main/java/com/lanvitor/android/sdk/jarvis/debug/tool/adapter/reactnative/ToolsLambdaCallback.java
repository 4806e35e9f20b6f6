package com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative;

/**
 * A result the React Native adapter hands back to the debug tool.
 */
public interface ToolsLambdaCallback<T> {
    /**
     * value may be null: a Void callback can only receive null.
     */
    void onCallback(T value);
}
