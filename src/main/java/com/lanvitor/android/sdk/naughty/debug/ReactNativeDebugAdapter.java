/*
 * Implements the debug tool's React Native adapter by forwarding each call to RNManager, its
 * bundle manager, RNUtils or the event dispatcher. Results cross between the SDK's model classes
 * and the tool's model classes through cloneSameModel, which serializes one to JSON with Gson and
 * parses it as the other. Asynchronous calls wrap the tool's callback in an SDK LambdaCallback
 * that converts the value first. Requests such as changeBundleVersion convert in the opposite
 * direction before the SDK call.
 */
package com.lanvitor.android.sdk.naughty.debug;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.ReactNativeAdapter;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.ToolsLambdaCallback;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model.ToolsBundleDetailModel;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model.ToolsBundleModel;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model.ToolsHistoryBundleResponse;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model.ToolsPropsHistory;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.activity.SCRNBaseActivity;
import com.lanvitor.android.sdk.naughty.core.LambdaCallback;
import com.lanvitor.android.sdk.naughty.core.RNBundleManager;
import com.lanvitor.android.sdk.naughty.model.BundleDetailModel;
import com.lanvitor.android.sdk.naughty.model.BundleModel;
import com.lanvitor.android.sdk.naughty.model.PropsHistory;
import com.lanvitor.android.sdk.naughty.util.RNUtils;
import com.lanvitor.android.sdk.naughty.util.event.EventDispatcher;
import com.lanvitor.android.sdk.naughty.util.event.ISubscriber;
import com.lanvitor.android.sdk.naughty.util.history.PropsHistoryUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ReactNativeDebugAdapter implements ReactNativeAdapter {

    /**
     * One Gson instance serves every model conversion in this adapter.
     */
    private Gson gson = new Gson();

    @Override
    public String getReactNativeVersion() {
        // A fixed version string is returned, not one read at runtime.
        return "1.1.4";
    }

    @Override
    public boolean isReactNativeActivity(Activity activity) {
        // Only activities that extend SCRNBaseActivity count as React Native screens.
        return activity instanceof SCRNBaseActivity;
    }

    @Override
    public Map<String, Object> getReactNativeConstants() {
        return RNManager.getConstants();
    }

    @Override
    public void startRemoteActivity(String router,
                                    Map<String, Object> props,
                                    Context context) {
        // Component name and props are set on the RNManager instance first, so the start call that
        // follows uses them; startActivity below does the same.
        RNManager.getInstance().setComponentName(router).setProps(props).startRemoteActivity(context);
    }

    @Override
    public void startActivity(String router,
                              Map<String, Object> props,
                              Context context) {
        RNManager.getInstance().setComponentName(router).setProps(props).startActivity(context);
    }

    @Override
    public void saveServer(Context context, String server) {
        RNUtils.saveServer(context, server);
    }

    @Override
    public void resetAllAssetBundle(final ToolsLambdaCallback<Void> callback) {
        // Completion is passed through unchanged because a Void result needs no conversion.
        RNManager.getBundleManager().resetAllAssetBundle(new LambdaCallback<Void>() {
            @Override
            public void onCallback(Void value) {
                callback.onCallback(value);
            }
        });
    }

    @Override
    public void requireBundleList(final ToolsLambdaCallback<List<ToolsBundleModel>> callback) {
        RNManager.getBundleManager().requireBundleList(new LambdaCallback<List<BundleModel>>() {
            @Override
            public void onCallback(List<BundleModel> value) {
                // The anonymous TypeToken subclass keeps the generic List type, so Gson builds
                // ToolsBundleModel elements rather than plain maps.
                List<ToolsBundleModel> bundleModels = cloneSameModel(value, new TypeToken<List<ToolsBundleModel>>() {
                }.getType());
                callback.onCallback(bundleModels);
            }
        });
    }

    @Override
    public void requireBundleHistory(String bundleName,
                                     final ToolsLambdaCallback<List<ToolsBundleDetailModel>> callback) {
        RNManager.getBundleManager().requireBundleHistory(bundleName, new LambdaCallback<List<BundleDetailModel>>() {
            @Override
            public void onCallback(List<BundleDetailModel> value) {
                List<ToolsBundleDetailModel> bundleDetailModels = cloneSameModel(value, new TypeToken<List<ToolsBundleDetailModel>>() {
                }.getType());
                callback.onCallback(bundleDetailModels);
            }
        });

    }

    @Override
    public void changeBundleVersion(ToolsBundleDetailModel model,
                                    final ToolsLambdaCallback<ToolsHistoryBundleResponse> callback) {
        // The tool's model is converted into the SDK's BundleDetailModel before the call, the
        // reverse of the other conversions here.
        BundleDetailModel bundleDetailModel = cloneSameModel(model, BundleDetailModel.class);
        RNManager.getBundleManager().changeBundleVersion(bundleDetailModel,
                new LambdaCallback<RNBundleManager.HistoryBundleResponse>() {
                    @Override
                    public void onCallback(RNBundleManager.HistoryBundleResponse value) {
                        ToolsHistoryBundleResponse historyBundleResponse = cloneSameModel(value, ToolsHistoryBundleResponse.class);
                        callback.onCallback(historyBundleResponse);
                    }
                });

    }

    @Override
    public void subscribeHistoryEvent(final ToolsLambdaCallback<ToolsPropsHistory> callback) {
        // Every call adds another subscriber on this topic. Data that is not a PropsHistory,
        // including null, is ignored and never reaches the tool's callback.
        EventDispatcher.getInstance().subscribe("TOPIC_PROPS_HISTORY", new ISubscriber() {
            @Override
            public void subscribe(String topic, Object data) {
                if (data instanceof PropsHistory) {
                    ToolsPropsHistory toolsPropsHistory = cloneSameModel(data, ToolsPropsHistory.class);
                    callback.onCallback(toolsPropsHistory);
                }
            }
        });
    }

    @Override
    public ToolsPropsHistory getCurrentPropsHistory(Activity activity) {
        // TODO 应该是对应于Activity的
        PropsHistory propsHistory = PropsHistoryUtil.parseCurrentPropsHistory(PropsHistory.OperateType.MODULE_ENTER);
        ToolsPropsHistory toolsPropsHistory = cloneSameModel(propsHistory, ToolsPropsHistory.class);
        return toolsPropsHistory;
    }

    /**
     * 这里利用Gson的 相同结构的model 会自动赋值
     */
    private <T> T cloneSameModel(Object source, Type typeOfT) {
        // A null source returns null without touching Gson.
        if (source == null) {
            return null;
        }
        T t = null;
        // Fields are matched by JSON name: a source field named version holding 3 becomes
        // "version":3 and fills a target field of that name. Target fields with no match keep
        // their default values, and unmatched source fields are dropped. On any exception the
        // message is logged and null is returned, which callers pass straight on to the tool.
        try {
            t = gson.fromJson(gson.toJson(source), typeOfT);
        } catch (Exception e) {
            RNUtils.log(e.getMessage());
        }
        return t;
    }

}
