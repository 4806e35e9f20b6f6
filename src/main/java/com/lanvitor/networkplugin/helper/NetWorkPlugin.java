/*
 * Captures HTTP traffic from two paths and records each exchange as an HttpDTO tagged with the
 * last resumed activity. The first path is OkHttp calls passing through intercept, which includes
 * React Native networking once its client has been replaced by reflection with one carrying this
 * interceptor. The second is web-view requests reported through TowerConfig. getInstance builds
 * the single instance, which loads persisted settings and subscribes to web-view notifications.
 * onCreate then registers the lifecycle callbacks that track the current activity and hook React
 * Native screens, and onDestroy removes them; changing captureAll or isLatestFirst persists the
 * value and re-pushes the cache to observers.
 */
package com.lanvitor.networkplugin.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.network.NetworkingModule;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.lanvitor.android.sdk.naughty.activity.SCRNActivity;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.webview.NetworkNotifier;
import com.lanvitor.android.webview.TowerConfig;
import com.lanvitor.networkplugin.activity.CaptureNetActivity;
import com.lanvitor.networkplugin.activity.NetWorkDetailActivity;
import com.lanvitor.networkplugin.data.HttpDTO;
import com.lanvitor.watchdog.service.activity.MenuActivity;
import com.lanvitor.watchdog.service.activity.PluginDetailActivity;
import com.lanvitor.watchdog.service.data.PluginInfo;
import com.lanvitor.watchdog.service.helper.EmptyActivityLifeCycleCallbacks;
import com.lanvitor.watchdog.service.helper.Plugin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetWorkPlugin extends NetWorkObservable implements Interceptor,Plugin {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile NetWorkPlugin instance = null;
    /**
     * Body capture caps: request bodies over 3072 bytes and response bodies over 65536 bytes are
     * recorded as a placeholder message instead of their text.
     */
    private int mRequestBodyMaxLogBytes = 3 * 1024;
    private int mResponseBodyMaxLogBytes = 64 * 1024;
    /**
     * Set from the context of the first getInstance call, and used by onCreate and onDestroy to
     * register and unregister the lifecycle callbacks.
     */
    private static Application application;
    private EmptyActivityLifeCycleCallbacks mEmptyActivityLifeCycleCallbacks;
    /**
     * Listeners added to each React Native activity's instance manager, keyed by activity and
     * dropped from the map when that activity is destroyed.
     */
    private Map<Activity, ReactInstanceManager.ReactInstanceEventListener> mRNMap = new HashMap<>();
    private SettingSpf settingSpf;
    /**
     * Loaded from SettingSpf at construction; in clearData it decides whether every record is
     * removed or only those of the current activity.
     */
    private boolean captureAll;
    private boolean isLatestFirst;


    /**
     * When a resumed activity's local class name equals one of these entries, currentActivityName
     * keeps its previous value.
     */
    private String[] notRecordActivities = new String[]{CaptureNetActivity.class.getName(),
            NetWorkDetailActivity.class.getName(),
            MenuActivity.class.getName(),
            PluginDetailActivity.class.getName()};

    /**
     * Stamped on every new HttpDTO; stays empty until a resumed activity is recorded.
     */
    private String currentActivityName = "";

    /**
     * Only the first call's context is used, and it is cast to Application, so that first call
     * must pass the Application itself or a ClassCastException is thrown.
     */
    public static NetWorkPlugin getInstance(Context context) {
        if (instance == null) {
            synchronized (NetWorkPlugin.class) {
                if (instance == null) {
                    application = (Application) context;
                    instance = new NetWorkPlugin(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the persisted settings and prepares the lifecycle callbacks, which are registered only
     * later in onCreate; it also subscribes to web-view network notifications right away.
     */
    private NetWorkPlugin(Context context) {
        settingSpf = new SettingSpf(context);
        captureAll = settingSpf.isCaptureAll();
        isLatestFirst = settingSpf.isLatestFirst();
        mEmptyActivityLifeCycleCallbacks = new EmptyActivityLifeCycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // React Native hooking happens only in host builds whose type is not PROD.
                if (Sdk.getHostInfo().getBuildType() != BuildType.PROD) {
                    try {
                        // Confirms the SCRNActivity class can be loaded before the instanceof
                        // check; on ClassNotFoundException the stack trace is printed and the
                        // activity is left unhooked.
                        Class.forName("com.lanvitor.android.sdk.naughty.activity.SCRNActivity");
                        if (activity instanceof SCRNActivity) {
                            interceptorRN(activity);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mRNMap.remove(activity);
            }


            @Override
            public void onActivityResumed(Activity activity) {
                String currentName = activity.getLocalClassName();
                for (String notRecordActivityName : notRecordActivities) {
                    if (notRecordActivityName.equals(currentName)) {
                        return;
                    }
                }
                currentActivityName = currentName;
            }
        };
        interceptorH5();
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        // Request details are filled in before proceed; if chain.proceed throws, the exception
        // propagates and no HttpDTO is emitted for this request.
        HttpDTO httpDTO = new HttpDTO();
        Request request = chain.request();
        httpDTO.requestTime = System.currentTimeMillis();
        httpDTO.url = request.url().toString();
        httpDTO.method = request.method();

        httpDTO.requestHeader = request.headers().toString();

        // Copies the body into a local buffer, limited by mRequestBodyMaxLogBytes, so the captured
        // text never exceeds that size.
        httpDTO.requestBody = Utils.readBodyAsString(request, mRequestBodyMaxLogBytes);
        httpDTO.activityName = currentActivityName;

        Response response = chain.proceed(request);
        // Any failure while reading the response is stored on the record, the record is still
        // published, and the throwable is rethrown to the caller.
        try {
            httpDTO.responseHeader = response.headers().toString();
            // Reads a clone of the source's buffered bytes, so the returned response body can
            // still be consumed downstream.
            httpDTO.responseBody = Utils.readBodyAsString(response, mResponseBodyMaxLogBytes);
            httpDTO.responseTime = System.currentTimeMillis();
            notifyHttpData(httpDTO);
        } catch (Throwable e) {
            httpDTO.throwable = e;
            notifyHttpData(httpDTO);
            throw e;
        }
        return response;
    }

    @Override
    public void onCreate(Context context) {
        // Relies on the static application set by getInstance, which necessarily ran before an
        // instance existed to receive this call.
        application.registerActivityLifecycleCallbacks(mEmptyActivityLifeCycleCallbacks);
    }

    @Override
    public void onDestroy() {
        application.unregisterActivityLifecycleCallbacks(mEmptyActivityLifeCycleCallbacks);
    }

    @Override
    public PluginInfo getPlugininfo() {
        return new PluginInfo("抓包", "测试工具", "用于抓取各原生及RN页面的网络请求",
                "王小明", "1.0", "https://assets.example/assets/sccimg/tgcb/plugin/plugin_interceptor.png", null);
    }

    /**
     * Called once, from the constructor; each web-view request reported by TowerConfig becomes an
     * HttpDTO.
     */
    private void interceptorH5() {
        // H5 拦截请求
        TowerConfig.getDefault()
                .addNetworkNotifyListener(new NetworkNotifier.OnNetworkNotifyListener() {
                    @Override
                    public void onNotified(NetworkNotifier.Network network) {
                        HttpDTO httpDTO = new HttpDTO();

                        httpDTO.requestTime = network.extra.startDate;

                        httpDTO.url = network.request.url;

                        httpDTO.method = network.request.method;

                        httpDTO.requestHeader = Utils.mapToString(network.request.header);

                        httpDTO.requestBody = network.request.body;

                        httpDTO.activityName = currentActivityName;

                        httpDTO.responseHeader = Utils.mapToString(network.response.header);

                        httpDTO.responseBody = network.response.body;

                        // The notification carries a start time and a duration, so the end time is
                        // their sum; for example, start 1000 ms plus duration 250 ms gives 1250
                        // ms.
                        httpDTO.responseTime = network.extra.duration + network.extra.startDate;

                        notifyHttpData(httpDTO);
                    }
                });
    }

    /**
     * 通过反射获取rn okhttp
     */
    private void interceptorRN(Activity activity) {
        final SCRNActivity rnActivity = (SCRNActivity) activity;
        Class c = rnActivity.getClass();
        // Walks up the class hierarchy to the closest declared mDelegate field, which is read
        // below as the activity's ReactActivityDelegate.
        Field mDelegate = findUnderlying(c);
        try {
            mDelegate.setAccessible(true);
            ReactActivityDelegate reactActivityDelegate = (ReactActivityDelegate) mDelegate.get(rnActivity);

            // Runs once the React context exists, because the NetworkingModule is only reachable
            // through its CatalystInstance.
            ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener = new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    try {
                        //通过反射获取 mClient
                        NetworkingModule networkingModule = context.getCatalystInstance().getNativeModule(NetworkingModule.class);
                        Class mClass = networkingModule.getClass();
                        // The replacement client is the provider's default rebuilt with this
                        // singleton appended as an interceptor, written into the module's private
                        // mClient, so React Native requests then pass through intercept.
                        Field mClient = mClass.getDeclaredField("mClient");
                        //添加拦截器
                        OkHttpClient client = OkHttpClientProvider.getOkHttpClient()
                                .newBuilder()
                                .addInterceptor(instance)
                                .build();
                        mClient.setAccessible(true);
                        mClient.set(networkingModule, client);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The delegate makes its ReactDelegate only in its own onCreate, after this callback;
            // its host already holds the same instance manager.
            Method getReactNativeHost = ReactActivityDelegate.class.getDeclaredMethod("getReactNativeHost");
            getReactNativeHost.setAccessible(true);
            ((ReactNativeHost) getReactNativeHost.invoke(reactActivityDelegate)).getReactInstanceManager().addReactInstanceEventListener(reactInstanceEventListener);
            // Kept per activity so that onActivityDestroyed can drop it.
            mRNMap.put(activity, reactInstanceEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the mDelegate field declared on c or its nearest superclass, or null once the
     * hierarchy is exhausted without finding one.
     */
    private Field findUnderlying(Class c) {
        while (true) {
            try {
                return c.getDeclaredField("mDelegate");
            } catch (Exception e) {
                c = c.getSuperclass();
                if (null == c) {
                    return null;
                }
            }

        }

    }

    @Override
    public void onPluginClick(View v) {
        // Opens the capture list, handing it the last recorded activity name.
        CaptureNetActivity.START(v.getContext() ,currentActivityName);
    }

    @Override
    public void clearData() {
        // Locks the same monitor as the observable methods, so removal cannot interleave with
        // notifyHttpData appending. With captureAll every record goes; otherwise only records
        // whose activityName equals currentActivityName are removed.
        synchronized (this) {
            Iterator<HttpDTO> iterator = caches.iterator();
            while (iterator.hasNext()) {
                HttpDTO next = iterator.next();
                if (captureAll) {
                    iterator.remove();
                } else if (currentActivityName.equals(next.activityName)) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean isCaptureAll() {
        return captureAll;
    }

    /**
     * No-op when the value is unchanged; otherwise notifyCache hands observers the full list again
     * under the new mode, and the value is then persisted.
     */
    public void setCaptureAll(boolean captureAll) {
        if (this.captureAll == captureAll) {
            return;
        }
        this.captureAll = captureAll;
        notifyCache();
        settingSpf.setCaptureAll(captureAll);
    }

    public boolean isLatestFirst() {
        return isLatestFirst;
    }

    /**
     * Same sequence as setCaptureAll: return if unchanged, push the full cache to observers, then
     * persist.
     */
    public void setLatestFirst(boolean latestFirst) {
        if (isLatestFirst == latestFirst) {
            return;
        }
        isLatestFirst = latestFirst;
        notifyCache();
        settingSpf.setLatestFirst(isLatestFirst);
    }
}
