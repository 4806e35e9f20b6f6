/*
 * Fetches the plugin list from a remote endpoint and hands it to a callback as EmptyPlugin
 * wrappers. getInstance returns a lazily created singleton. getPlugins sends an asynchronous GET
 * whose response is read as a list of DynamicPluginDTO, and mappingPlugins turns each DTO into an
 * EmptyPlugin. The hasHunter flag is set only after a successful response, so a failed request can
 * be issued again. After a success, later calls log a warning and return without ever calling the
 * callback.
 */
package com.lanvitor.watchdog.service.hunter;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lanvitor.plugincenter.engine_lib.network.HttpRequest;
import com.lanvitor.plugincenter.engine_lib.network.callback.HttpCallback;
import com.lanvitor.watchdog.service.data.DynamicPluginDTO;
import com.lanvitor.watchdog.service.helper.EmptyPlugin;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginHunter {

    private static final String HOST_NAME = "http://plugin-host.example/";

    private static final String TAG = "PluginHunter";

    private static PluginHunter instance;

    /**
     * Becomes true after the first successful fetch; from then on getPlugins returns early and its
     * callback is never invoked.
     */
    private AtomicBoolean hasHunter = new AtomicBoolean(false);

    private PluginHunter() {
    }

    public static PluginHunter getInstance() {
        if (instance == null) {
            synchronized (PluginHunter.class) {
                if (instance == null) {
                    instance = new PluginHunter();
                }
            }
        }
        return instance;
    }

    public void getPlugins(final IGetPluginsCallback callback) {
        if (hasHunter.get()) {
            Log.w(TAG, "getPlugins has fetch so do nothing");
            return;
        }

        String interfacePath = "plugin/getPlugins";
        // The anonymous TypeToken subclass captures the generic List<DynamicPluginDTO> type, so
        // the response is deserialized as a typed list rather than as raw objects.
        Type type = new TypeToken<List<DynamicPluginDTO>>() {
        }.getType();

        HttpRequest.get().url(HOST_NAME + interfacePath).build()
                .enqueue(type, new HttpCallback<List<DynamicPluginDTO>>() {
            @Override
            public void onSucceed(List<DynamicPluginDTO> data) {
                // The flag is set before the callback runs, so a getPlugins call made from inside
                // onGetSuccess already sees that a fetch has happened.
                hasHunter.set(true);
                callback.onGetSuccess(mappingPlugins(data));
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // Failure leaves hasHunter false, so the next getPlugins call sends a new request.
                callback.onGetFailed(errorCode, errorMsg);
            }
        });

    }

    private List<EmptyPlugin> mappingPlugins(List<DynamicPluginDTO> dynamicPluginDTOS) {
        List<EmptyPlugin> emptyPluginList = new ArrayList<>();
        // A null or empty response yields an empty list, so onGetSuccess receives a non-null list
        // in every case.
        if (dynamicPluginDTOS == null || dynamicPluginDTOS.isEmpty()) {
            return emptyPluginList;
        }

        for (DynamicPluginDTO each : dynamicPluginDTOS) {
            emptyPluginList.add(new EmptyPlugin(each.mapping()));
        }
        return emptyPluginList;
    }

}
