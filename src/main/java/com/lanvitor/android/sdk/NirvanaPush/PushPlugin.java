package com.lanvitor.android.sdk.NirvanaPush;

import android.app.Application;
import android.content.Context;

/**
 * Base of the plugins: init keeps the application as the context the other calls use.
 */
public abstract class PushPlugin implements IPushPlugin {
    protected Context context;

    @Override
    public void init(Application application, PushParam pushParam) {
        // Keeps the Application, so no activity is held. The context is null until init runs.
        this.context = application;
    }

    /**
     * The code that marks this plugin's messages and command results.
     */
    public abstract int getPluginCode();
}
