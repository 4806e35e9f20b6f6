/*
 * Holds the process-wide plugin and receiver lists and fans each push operation out to every
 * registered plugin in registration order. init, registerPlugin and every plugin operation first
 * assert that they run on the main thread; adding or reading receivers does not. registerPush and
 * unregisterPush merge the per-plugin results into a single callback to the caller, fired once
 * every plugin has answered.
 */
package com.lanvitor.android.sdk.NirvanaPush;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 *  此内部类不允许外部类访问
 */

final class PushImpl {

    private static final PushImpl INSTANCE = new PushImpl();


    /**
     * Set once by init; a non-null value marks the instance as initialized and makes a second init
     * throw.
     */
    private Application application;
    private List<IPushPlugin> plugins;
    private List<IPushReceiver> pushReceivers;

    private PushImpl() {
        plugins = new ArrayList<>();
        pushReceivers = new ArrayList<>();
    }

    static PushImpl getINSTANCE() {
        return INSTANCE;
    }

    /**
     * Returns the live list itself, which MessageSender iterates to deliver events.
     */
    List<IPushReceiver> getPushReceiver() {
        return pushReceivers;
    }

    void addPushReceiver(IPushReceiver iPushReceiver) {
        if (iPushReceiver != null) {
            pushReceivers.add(iPushReceiver);
        }
    }

    void init(Application application, PushParam pushParam) {
        checkInMainThread();
        if (this.application != null) {
            throw new IllegalArgumentException("please not init twice");
        }
        this.application = application;
        if (pushParam == null) {
            // A null param is replaced by a default from PushParam.Builder, so plugins always
            // receive a non-null value.
            pushParam = new PushParam.Builder().build();
        }
        // Only plugins registered so far are initialized; a plugin added after this never has init
        // called here.
        for (IPushPlugin pushPlugin : plugins) {
            pushPlugin.init(application, pushParam);
        }
    }

    void startPush() {
        checkInMainThread();
        for (IPushPlugin pushPlugin : plugins) {
            pushPlugin.startPush();
        }
    }


    void stopPush() {
        checkInMainThread();
        for (IPushPlugin pushPlugin : plugins) {
            pushPlugin.stopPush();
        }
    }


    void setAlias(String alias) {
        checkInMainThread();
        for (IPushPlugin iPushPlugin : plugins) {
            iPushPlugin.setAlias(alias);
        }
    }

    void deleteAlias(String deleteAlias) {
        checkInMainThread();
        for (IPushPlugin iPushPlugin : plugins) {
            iPushPlugin.deleteAlias(deleteAlias);
        }
    }

    void addTag(String tag) {
        checkInMainThread();
        for (IPushPlugin iPushPlugin : plugins) {
            iPushPlugin.addTag(tag);
        }
    }

    void deleteTag(String tag) {
        checkInMainThread();
        for (IPushPlugin iPushPlugin : plugins) {
            iPushPlugin.deleteTag(tag);
        }
    }

    void registerPlugin(IPushPlugin iPushPlugin) {
        checkInMainThread();
        if (iPushPlugin != null) {
            plugins.add(iPushPlugin);
        }
    }

    void registerPush(String userName, final CallBack callBack) {
        checkInMainThread();
        CallBack wrapCallBack = null;
        // Single-element arrays let the anonymous callback update counters captured from this
        // method.
        final int[] callBackNum = {0};
        final int[] successNum = {0};
        final String[] failMsg = {""};
        if (callBack != null) {
            // The wrapper counts one answer per plugin and reports once: with two plugins, one
            // success and one failure give callBackNum 2 and successNum 1, so the caller gets
            // onFail with the collected message.
            wrapCallBack = new CallBack() {
                @Override
                public void onSuccess() {
                    callBackNum[0]++;
                    successNum[0]++;
                    if (callBackNum[0] == plugins.size()) {

                        // The caller gets onSuccess only when every answer was a success.
                        if (successNum[0] == plugins.size()) {
                            callBack.onSuccess();
                        } else {
                            callBack.onFail(failMsg[0]);
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    // Each failure appends a newline and its error, so the message starts with a
                    // newline, e.g. "\nerror A\nerror B".
                    failMsg[0] = failMsg[0] + "\n" + error;
                    callBackNum[0]++;
                    // The last answer triggers onFail whether or not earlier plugins succeeded.
                    if (callBackNum[0] == plugins.size()) {
                        callBack.onFail(failMsg[0]);
                    }
                }
            };
        }
        // With no plugins registered nothing is called and the wrapped callback never fires.
        for (IPushPlugin iPushPlugin : plugins) {
            iPushPlugin.registerPush(userName, wrapCallBack);
        }
    }

    /**
     * Same aggregation as registerPush, applied to unregisterPush on each plugin.
     */
    void unregisterPush(String userName, final CallBack callBack) {
        checkInMainThread();
        CallBack wrapCallBack = null;
        final int[] callBackNum = {0};
        final int[] successNum = {0};
        final String[] failMsg = {""};
        if (callBack != null) {
            wrapCallBack = new CallBack() {
                @Override
                public void onSuccess() {
                    callBackNum[0]++;
                    successNum[0]++;
                    if (callBackNum[0] == plugins.size()) {

                        if (successNum[0] == plugins.size()) {
                            callBack.onSuccess();
                        } else {
                            callBack.onFail(failMsg[0]);
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    failMsg[0] = failMsg[0] + "\n" + error;
                    callBackNum[0]++;
                    if (callBackNum[0] == plugins.size()) {
                        callBack.onFail(failMsg[0]);
                    }
                }
            };
        }

        for (IPushPlugin iPushPlugin : plugins) {
            iPushPlugin.unregisterPush(userName, wrapCallBack);
        }
    }

    private boolean isInMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void checkInMainThread() {
        if (!isInMainThread()) {
            // Callers off the main thread fail at once with IllegalArgumentException.
            throw new IllegalArgumentException("please operation in main thread");
        }
    }
}
