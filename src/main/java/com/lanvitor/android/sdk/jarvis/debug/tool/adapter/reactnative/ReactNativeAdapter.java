package com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative;

import android.app.Activity;
import android.content.Context;

import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model.ToolsBundleDetailModel;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model.ToolsBundleModel;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model.ToolsHistoryBundleResponse;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model.ToolsPropsHistory;

import java.util.List;
import java.util.Map;

/**
 * What the debug tool asks of the app's React Native container: its screens, constants and
 * bundles, and the props its modules were opened with.
 */
public interface ReactNativeAdapter {
    /**
     * Reports the version used by the app's React Native container.
     */
    String getReactNativeVersion();

    boolean isReactNativeActivity(Activity activity);

    Map<String, Object> getReactNativeConstants();

    void startRemoteActivity(String router, Map<String, Object> props, Context context);

    void startActivity(String router, Map<String, Object> props, Context context);

    void saveServer(Context context, String server);

    /**
     * Completion arrives through the callback, whose value can only be null for Void.
     */
    void resetAllAssetBundle(ToolsLambdaCallback<Void> callback);

    void requireBundleList(ToolsLambdaCallback<List<ToolsBundleModel>> callback);

    void requireBundleHistory(String bundleName, ToolsLambdaCallback<List<ToolsBundleDetailModel>> callback);

    /**
     * The callback may fire more than once: DOWNLOAD first, then SUCCESS or FAILED.
     */
    void changeBundleVersion(ToolsBundleDetailModel model, ToolsLambdaCallback<ToolsHistoryBundleResponse> callback);

    /**
     * The callback gets one ToolsPropsHistory for each event, not a single reply.
     */
    void subscribeHistoryEvent(ToolsLambdaCallback<ToolsPropsHistory> callback);

    /**
     * Reads the history for the given screen on demand, unlike subscribeHistoryEvent, which pushes
     * it.
     */
    ToolsPropsHistory getCurrentPropsHistory(Activity activity);
}
