package com.lanvitor.android.sdk.NirvanaPush;

import android.app.Application;

/**
 * One push channel. NirvanaPush calls every registered plugin, on the main thread.
 */
public interface IPushPlugin {
    /**
     * For PushPlugin subclasses, init sets the context that the other calls use, so it has to run
     * first.
     */
    void init(Application application, PushParam pushParam);

    void startPush();

    void stopPush();

    void setAlias(String alias);

    void deleteAlias(String alias);

    void addTag(String tag);

    void deleteTag(String tag);

    void registerPush(String userName, CallBack callBack);

    void unregisterPush(String userName, CallBack callBack);
}
